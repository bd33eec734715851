package com.dorvario.pixcore.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A picture or video: its file on the device (directory and name) and, when it comes from the
 * server, the base URL of its remote copy.
 */
public class ImageData implements Parcelable {

    /**
     * Lowercase only, as isVideo lowercases the extension before the lookup.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "webm", "mkv");

    /**
     * Empty rather than null by default; the isEmpty checks below rely on that.
     */
    private String filePath = "";
    private String fileName = "";
    private String fileUrl = "";

    public ImageData() {
    }

    public ImageData(String absoluteFilePath) {
        this(new File(absoluteFilePath));
    }

    public ImageData(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public ImageData(File file) {
        // A bare name has no parent; the path is then empty, not null.
        this.filePath = file.getParent() != null ? file.getParent() : "";
        this.fileName = file.getName();
    }

    /**
     * Read in the same order writeToParcel writes.
     */
    protected ImageData(Parcel in) {
        filePath = in.readString();
        fileName = in.readString();
        fileUrl = in.readString();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Empty when no file name is known, which means there is nothing to show.
     */
    public String absoluteFilePath() {
        if (fileName.isEmpty()) return "";
        if (filePath.isEmpty()) return fileName;
        // e.g. "pics" and "a.jpg" give "pics/a.jpg"; a name alone is returned as it is.
        return new File(filePath, fileName).getPath();
    }

    /**
     * Empty when the media has no remote copy.
     */
    public String absoluteFileUrl() {
        if (fileUrl.isEmpty() || fileName.isEmpty()) return "";
        // Exactly one slash between: "media" and "media/" both give "media/a.jpg".
        return fileUrl.endsWith("/") ? fileUrl + fileName : fileUrl + "/" + fileName;
    }

    /**
     * The server gives no thumbnails of single files, so there is none to load first.
     */
    public String absoluteThumbUrl() {
        return "";
    }

    public File getFile() {
        return new File(absoluteFilePath());
    }

    /**
     * Glide already turns a picture by its EXIF orientation, so no further rotation is needed.
     */
    public int getRotation() {
        return 0;
    }

    public boolean isVideo() {
        int dot = fileName.lastIndexOf('.');
        // "clip.MP4" is a video; "mp4" with no dot, or "clip." with nothing after it, is not.
        return dot >= 0 && VIDEO_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(fileUrl);
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
