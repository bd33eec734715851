package com.dorvario.pixcore;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.pixcore.model.ImageData;

/**
 * Fetches a media file that is not on the device yet; onDownloaded is called when the fetch is
 * over, whether or not the file arrived.
 */
public interface OnNeedDownload {
    /**
     * onDownloaded carries no result, so whether the file arrived must be checked on the file
     * itself.
     */
    void onNeedDownload(ImageData imageData, Callback onDownloaded);
}
