package com.dorvario.client.download;

/**
 * A DownloadListener that hears only how the download ends; progress updates are ignored.
 */
public abstract class SimpleDownloadListener implements DownloadListener {

    @Override
    public void setWorkDone(int percent) {
    }

    @Override
    public void setDownloadNewFile(String fileName) {
    }

    @Override
    public void onProgressUpdate() {
    }

    /**
     * Redeclared abstract, so every subclass must handle a finished download; the other callbacks
     * stay optional.
     */
    @Override
    public abstract void onDownloadFinished(int countDownloaded);

    /**
     * Failure and cancellation pass silently unless a subclass overrides them.
     */
    @Override
    public void onDownloadFinishedWithException(Exception e) {
    }

    @Override
    public void onDownloadCancelled() {
    }
}
