/*
 * Shows a quiz's images in a ViewPager with a row of dot indicators. newInstance packs the quiz
 * id, image list and start index into arguments, and onCreate reads them. onCreateView builds an
 * ImageAdapter, or sends the user back when there are no images. onResume positions the pager,
 * rebuilds the dots and attaches the listener that recolours them. The fragment passes itself to
 * the adapter as the Runnable whose run() returns to the previous fragment.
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
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.viewadapter.ImageAdapter;

import java.util.ArrayList;

public class QuizImageFragment extends AbstractTimerFragment implements Runnable {
	private static final String LOG_TAG = QuizImageFragment.class
			.getSimpleName();
	
	private ArrayList<TextView> dots;
	private LinearLayout dotsLayout;
	private ViewPager viewPager;
	/**
	 * Set from the display metrics in onCreateView; 1 until then.
	 */
	float screenDensity = 1;
	private int quizId;
	private ImageAdapter imageAdapter;
	private static final String QUIZ_ID = "QUIZ_ID";
	private static final String QUIZ_IMAGES = "QUIZ_IMAGES";
	private static final String QUIZ_SELECTED_IMAGE = "QUIZ_SELECTED_IMAGE";
	private ArrayList<String> quizImages;
	private int selectedImage = 0;
	/**
	 * Image count, left at 0 when the list is missing; 0 turns off the adapter, dots and listener.
	 */
	private int dotsCount = 0;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment QuizImageFragment.
	 */
	public static QuizImageFragment newInstance(int quizId, ArrayList<String> quizImages, int selectedImage) {
		QuizImageFragment fragment = new QuizImageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(QUIZ_ID, quizId);
		bundle.putStringArrayList(QUIZ_IMAGES, quizImages);
		bundle.putInt(QUIZ_SELECTED_IMAGE, selectedImage);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public QuizImageFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		if (getArguments() != null) {
			quizId = getArguments().getInt(QUIZ_ID, 0);
			checkTimerValues(quizId);
			quizImages = getArguments().getStringArrayList(QUIZ_IMAGES);
			selectedImage = getArguments().getInt(QUIZ_SELECTED_IMAGE, 0);
			
		} else {
			Log.e(LOG_TAG, "Quiz Id was not set!");
		}
	}
	
	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_quiz_image;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		screenDensity = getResources().getDisplayMetrics().density;
		
		viewPager = layout.findViewById(R.id.quiz_image_detail_pager);
		dotsLayout = layout.findViewById(R.id.quiz_image_count_dots);
		if (quizImages != null) {
			dotsCount = quizImages.size();
		}
		// With no images, neither an adapter nor a listener is set up; onResume and onPause skip
		// pager work by checking dotsCount.
		if (dotsCount <= 0) {
			// No images to show, go back
			mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
			return layout;
		} else {
			imageAdapter = new ImageAdapter(getActivity(), quizImages, QuizListPreference.INSTANCE.getBaseUrl(getContext()), ImageView.ScaleType.FIT_CENTER, this, true);
			viewPager.setAdapter(imageAdapter);
		}
		
		setUpViewPagerListener();
		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (dotsCount >= 1) {
			// The start page is the selected index offset by half of ImageAdapter.MAX_COUNT;
			// getPosition maps pager positions back to the dot index.
			viewPager.setCurrentItem(selectedImage + ImageAdapter.MAX_COUNT / 2);
			dots = new ArrayList<>();
			// Dots are rebuilt on every resume, so the old views are removed first.
			dotsLayout.removeAllViews();

			// Page indicator dots are only shown for more than one image
			if (quizImages != null && dotsCount >= 2) {
				for (int i = 0; i < dotsCount; i++) {
					TextView textView = new TextView(getContext());
					textView.setText(".");
					// The size is divided by the density, e.g. density 2 gives 50 sp and density 4
					// gives 25 sp.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (100 / screenDensity));
					textView.setTypeface(null, Typeface.BOLD);
					textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dorvario_grey));

					dots.add(textView);
					dotsLayout.addView(dots.get(i));
				}

				// Only the selected image's dot is green; the rest stay grey.
				dots.get(imageAdapter.getPosition(selectedImage)).setTextColor(ContextCompat.getColor(getContext(), R.color.dorvario_green));
			}

			// Added here and removed in onPause, so only one listener is attached.
			viewPager.addOnPageChangeListener(onPageChangeListener);
		}
		// Resume the countdown if it was already started
		if (shouldTimerStart) {
			startCountdown(quizId);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// No listener was attached when there are no images.
		if (dotsCount < 1) {
			return;
		}
		viewPager.removeOnPageChangeListener(onPageChangeListener);
	}
	
	@Override
	public void run() {
		// Returns to the previous fragment; this is the Runnable handed to the ImageAdapter.
		mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
	}
	
	private void setUpViewPagerListener() {
		onPageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// With a single image the dot list is empty, so there is nothing to recolour.
				if (dotsCount < 2) {
					return;
				}

				// All dots turn grey, then the dot for the new position turns green.
				for (int i = 0; i < dotsCount; i++) {
					dots.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.dorvario_grey));
				}

				dots.get(imageAdapter.getPosition(position)).setTextColor(ContextCompat.getColor(getContext(), R.color.dorvario_green));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			
			}
		};
	}
}
