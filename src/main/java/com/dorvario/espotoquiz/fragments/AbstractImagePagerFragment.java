/*
 * Shows a swipeable strip of quiz images above the HTML content of the web-view base class, with a
 * row of dots marking the current image. onCreateView builds the ImageAdapter from the subclass's
 * getImageList and the stored base URL, or hides the image area when that list is null or empty.
 * onResume restores the saved pager position, rebuilds the dots and attaches a page listener that
 * recolours them, and onPause removes that listener again. The fragment itself is handed to the
 * adapter as a Runnable, and run opens the detail view for the image now shown.
 */
package com.dorvario.espotoquiz.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.viewadapter.ImageAdapter;

import java.util.ArrayList;

public abstract class AbstractImagePagerFragment extends AbstractWebViewFragment implements Runnable {

    private static final String LOG_TAG = AbstractImagePagerFragment.class.getSimpleName();

    private ArrayList<TextView> dots;
    private LinearLayout dotsLayout;
    private ImageAdapter imageAdapter;
    private ViewPager viewPager;
    /**
     * Display density used to scale the dot text size in onResume; it stays 1.0 until onCreateView
     * reads it.
     */
    private float screenDensity = 1.0f;

    /**
     * Number of images, set once in onCreateView: 0 hides the image area, 1 shows the pager
     * without dots, and 2 or more add one dot per image.
     */
    private int dotsCount = 0;

    /**
     * Pager position restored in onResume and updated on each page change. It starts at
     * ImageAdapter.MAX_COUNT / 2, and imageAdapter.getPosition turns a pager position into an
     * index into the dots and image list.
     */
    private int currentPosition = ImageAdapter.MAX_COUNT / 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        screenDensity = getResources().getDisplayMetrics().density;
        viewPager = layout.findViewById(R.id.quiz_image_viewpager);
        dotsLayout = layout.findViewById(R.id.quiz_image_count_dots);
        if(getImageList() != null) {
            dotsCount = getImageList().size();
        }

        if(dotsCount >= 1) {
            Log.d(LOG_TAG, "----check: " + getActivity() + " \t" + getImageList() + " \t" + QuizListPreference.INSTANCE.getBaseUrl(getContext()));
            imageAdapter = new ImageAdapter(getActivity(), getImageList(),
                    QuizListPreference.INSTANCE.getBaseUrl(getContext()), ImageView.ScaleType.CENTER_CROP, this, false);
            viewPager.setAdapter(imageAdapter);
        } else {
            layout.findViewById(R.id.quiz_image_layout).setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(dotsCount >= 1) {
            // The pager comes back to the last selected page after a pause because currentPosition
            // outlives the listener.
            viewPager.setCurrentItem(currentPosition);


            // Dots are rebuilt from scratch on every resume, and removeAllViews drops the previous
            // set so dots don't pile up.
            dots = new ArrayList<>();
            dotsLayout.removeAllViews();

            if ((getImageList() != null) && (dotsCount >= 2)) {
                for (int i = 0; i < dotsCount; i++) {
                    TextView dot = new TextView(getContext());
                    dot.setText(".");
                    // Dividing by density keeps the dot's pixel size fixed: at density 2.0 the
                    // size is 50 sp, which at the default font scale is 100 px, the same as 100 sp
                    // at density 1.0.
                    dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100 / screenDensity);
                    dot.setTypeface(null, Typeface.BOLD);
                    dot.setTextColor(ContextCompat.getColor(getContext(), R.color.dorvario_grey));
                    dots.add(dot);
                    dotsLayout.addView(dots.get(i));
                }
                // Highlights the dot of the restored page, since setCurrentItem above ran before the
                // page change listener below was added.
                dots.get(imageAdapter.getPosition(viewPager.getCurrentItem())).setTextColor(
                        ContextCompat.getColor(getContext(), R.color.dorvario_green));
            }

            // A new listener is added on each resume; onPause clears all listeners, so only one is
            // attached while resumed.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                    // called when the page scrolling state changes.
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // called when the page is being scrolled
                }

                public void onPageSelected(int pos) {
                    currentPosition = pos;

                if (dotsCount >= 2) { //wichtig, check umd indexoutofbound exception zu vermeiden
                    // Every dot goes back to grey first, so only the dot for the selected image is
                    // green.
                    for (int i = 0; i < dotsCount; i++) {
                        dots.get(i).setTextColor(
                                ContextCompat.getColor(getContext(), R.color.dorvario_grey));
                    }
                    dots.get(imageAdapter.getPosition(pos)).setTextColor(
                            ContextCompat.getColor(getContext(), R.color.dorvario_green));
                }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(dotsCount >= 1) {
            viewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void run() {
        // Passes the list index, not the raw pager position, so the details open at the same
        // image; imageAdapter exists only when there is at least one image.
        mListener.onShowImageDetails(getImageList(), imageAdapter.getPosition(viewPager.getCurrentItem()));
    }

    protected abstract ArrayList<String> getImageList();
}
