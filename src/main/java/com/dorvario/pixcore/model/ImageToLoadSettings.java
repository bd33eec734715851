/*
 * Holds the views, colours and flags for one picture or video load, which a loader reads through
 * the getters. The context and request manager are fixed at construction. Every other stored field
 * starts null, transparent, zero, false or empty and changes only through its setter. Width,
 * height and disk cache strategy are not stored; their getters return fixed values.
 */
package com.dorvario.pixcore.model;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvario.pixcore.OnNeedDownload;

/**
 * Where and how a picture or video is shown: the views to fill, the colours around the loading,
 * and what is known about the file while it loads.
 */
public class ImageToLoadSettings {

    /**
     * Both are set once in the constructor and have no setters.
     */
    private final Context context;
    private final RequestManager requestManager;

    /**
     * These start null and stay null until set; nothing here checks that any of them is set.
     */
    private ImageView imageView;
    private VideoView videoView;
    private ProgressBar loadingIndicator;
    private ImageView videoPlayButton;

    // Colour resources, not colour values.
    private int backgroundColorDefault = android.R.color.transparent;
    /**
     * Has the same transparent default as backgroundColorDefault, so both stay invisible until
     * set.
     */
    private int backgroundColorPreLoading = android.R.color.transparent;
    // 0 = no placeholder.
    private int placeHolderRes = 0;

    /**
     * The flag and the string are set separately, so turning the flag on without setting a
     * signature keeps the empty default.
     */
    private boolean useSignature = false;
    private String signature = "";
    /**
     * These three only record what the caller states; nothing in this class checks the file or
     * starts a download.
     */
    private boolean fileExists = false;
    private boolean downloadImage = false;
    private int rotation = 0;

    /**
     * Null unless set.
     */
    private OnNeedDownload downloadListener;

    public ImageToLoadSettings(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public Context getContext() {
        return context;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public ProgressBar getLoadingIndicator() {
        return loadingIndicator;
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    public ImageView getVideoPlayButton() {
        return videoPlayButton;
    }

    public void setVideoPlayButton(ImageView videoPlayButton) {
        this.videoPlayButton = videoPlayButton;
    }

    public int getBackgroundColorDefault() {
        return backgroundColorDefault;
    }

    public void setBackgroundColorDefault(int backgroundColorDefault) {
        this.backgroundColorDefault = backgroundColorDefault;
    }

    public int getBackgroundColorPreLoading() {
        return backgroundColorPreLoading;
    }

    public void setBackgroundColorPreLoading(int backgroundColorPreLoading) {
        this.backgroundColorPreLoading = backgroundColorPreLoading;
    }

    public int getPlaceHolderRes() {
        return placeHolderRes;
    }

    public void setPlaceHolderRes(int placeHolderRes) {
        this.placeHolderRes = placeHolderRes;
    }

    public boolean isUseSignature() {
        return useSignature;
    }

    public void setUseSignature(boolean useSignature) {
        this.useSignature = useSignature;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean getFileExists() {
        return fileExists;
    }

    public void setFileExists(boolean fileExists) {
        this.fileExists = fileExists;
    }

    public boolean getDownloadImage() {
        return downloadImage;
    }

    public void setDownloadImage(boolean downloadImage) {
        this.downloadImage = downloadImage;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * 0 = the size of the target view.
     */
    public int getWidth() {
        return 0;
    }

    /**
     * Also fixed at 0, so neither size can be set here; a subclass can override both getters,
     * since the class is not final.
     */
    public int getHeight() {
        return 0;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        // Fixed to Glide's AUTOMATIC strategy, which lets Glide choose what to keep on disk based
        // on where the data comes from.
        return DiskCacheStrategy.AUTOMATIC;
    }

    public OnNeedDownload getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(OnNeedDownload downloadListener) {
        // Replaces any listener set before; null removes it.
        this.downloadListener = downloadListener;
    }
}
