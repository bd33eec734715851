/*
 * Pages through a list of quiz images in a ViewPager that reports MAX_COUNT pages and maps each
 * page onto the list by modulo, so swiping appears to cycle. Each page inflates either a zoomable
 * or a plain image layout. If the image file exists in the app's private PATH_RAETSEL directory,
 * it is decoded down to newImageWidth by newImageHeight; otherwise it is loaded from baseUrl
 * through Glide. Pages are keyed by their inflated root view, and no pager state is saved or
 * restored.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.espotoquiz.system.Util;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {
    private static final String LOG_TAG = ImageAdapter.class.getSimpleName();
    /**
     * 2400 pages; with 3 images, page 2399 shows image 2399 % 3 = 2.
     */
    public static int MAX_COUNT = 2 * 1200;
    public static int newImageHeight = 1024;
    public static int newImageWidth = 800;

    // Attributes
    private ArrayList<String> imageFileNames;
    private LayoutInflater inflater;
    private Context context;
    private String baseUrl = "";
    private ImageView.ScaleType scaleType;
    private Runnable callback;
    private int layoutResId;
    private boolean allowZoom = false;

    /**
     * Pager adapter that cycles through the given images.
     * The last character of baseUrl is cut off.
     */
    public ImageAdapter(Context context, ArrayList<String> imageFileNames, String baseUrl,
                        ImageView.ScaleType scaleType, Runnable callback, boolean allowZoom) {
        this.context = context;
        this.imageFileNames = imageFileNames;
        this.scaleType = scaleType;
        this.callback = callback;
        this.allowZoom = allowZoom;

        inflater = LayoutInflater.from(context);
        // baseUrl must be non-empty, since substring(0, -1) throws. The trailing character is cut
        // off because each image name gets a leading slash, e.g. base/ plus a.png gives
        // base/a.png.
        this.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);

        if (allowZoom) {
            this.layoutResId = R.layout.quiz_image_with_zoom;
        } else {
            this.layoutResId = R.layout.quiz_image;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return MAX_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int imagePosition = getPosition(position);
        ImageView imageView;
        View inflatedView = inflater.inflate(layoutResId, container, false);

        if (allowZoom) {
            imageView = inflatedView.findViewById(R.id.quiz_item_image_with_zoom);
        } else {
            imageView = inflatedView.findViewById(R.id.quiz_item_image);
        }
        String imageName = imageFileNames.get(imagePosition);
        // Names are given a leading slash so they join onto both the private directory path and
        // the shortened baseUrl.
        if(imageName.length() > 0 && !imageName.startsWith("/")){
            imageName = "/" + imageName;
        }

        File localDownloadedImage = new File(UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL + imageName);
        if (!localDownloadedImage.exists()) {
            // not stored locally, load it from the server instead
            Log.e(LOG_TAG, "Image: " + localDownloadedImage.getAbsolutePath() + " does not exist!");
            Log.d(LOG_TAG, "BildUrl: " +baseUrl + imageName);
            // Glide caches the download on disk with DiskCacheStrategy.ALL and shows the
            // placeholder drawable until it arrives.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_v2);
            Glide.with(context)
                    .load(baseUrl + imageName)
                    .apply(options).into(imageView);
        } else {
            // Local files are decoded with sampling toward the current static size, 800 by 1024,
            // rather than at full size.
            imageView.setImageDrawable(DrawableUtil.decodeSampledBitmapDrawableFromFile(
                    UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL + imageName,
                    newImageWidth, newImageHeight,
                    context));
        }
        imageView.setScaleType(scaleType);
        if(callback != null){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.singleButtonVibration(context);
                    callback.run();
                }
            });
        }
        // The inflated root is returned as the page key; isViewFromObject compares it by equals,
        // and destroyItem removes this same view.
        container.addView(inflatedView, 0);
        return inflatedView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        //NOP
    }

    /**
     * Together with the no-op restoreState, nothing is saved for the pager to restore later.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Maps a pager page to a list index: with 3 images, page 5 gives 2 and -1 gives -1 + 3 = 2; an
     * empty list gives 0.
     */
    public int getPosition(int position) {
        int imageFileCount = imageFileNames.size();
        if (imageFileCount > 0) {
            return position % imageFileCount >= 0 ?
                        position % imageFileCount :
                        position + imageFileCount;
        } else {
            return 0;
        }
    }
}
