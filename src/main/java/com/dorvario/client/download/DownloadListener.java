package com.dorvario.client.download;

/**
 * Told by FileDownloadClient, on the UI thread, how a download goes and how it ends.
 */
public interface DownloadListener {

    /**
     * @param percent share of all files' bytes done so far
     */
    void setWorkDone(int percent);

    /**
     * The name of the file now being downloaded; it is set before onProgressUpdate.
     */
    void setDownloadNewFile(String fileName);

    /**
     * Called after setWorkDone and setDownloadNewFile on each update.
     */
    void onProgressUpdate();

    void onDownloadFinished(int countDownloaded);

    /**
     * Called instead of onDownloadFinished when the download fails.
     */
    void onDownloadFinishedWithException(Exception e);

    void onDownloadCancelled();
}
