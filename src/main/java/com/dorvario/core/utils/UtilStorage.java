/*
 * Gives static helpers for files on an Android device: resolving the app's private directory and
 * the public external directories, creating, copying, moving and deleting files and directory
 * trees, writing a Bitmap to disk and copying EXIF tags between images. Paths that start with the
 * private directory from getPrivateDir skip the storage check. Any other path needs
 * checkStorageAvailability to report writable media, and that in turn needs the write-storage
 * permission on API 23 and up. Most methods report failure by logging and returning false, null or
 * nothing; saveImageInFile is the one method that declares an exception. Several methods join a
 * directory and a name by plain string concatenation, so the directory must end with a separator
 * unless the method adds one itself.
 */
package com.dorvario.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.exceptions.ControllerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * This class represents an utility class that communicates with the storage of a
 * device. It has many useful features such as file creating or deleting.
 */
public class UtilStorage {

    private static final String LOG_TAG = "UtilStorage";

    /**
     * Name handed to Context.getDir, which creates the app's private directory if needed and
     * returns it; every private-path prefix check in this class compares against that directory.
     */
    private final static String DIR_NAME = DorvarioCoreApplication.PRIVATE_PATH;

    /**
     * Ordered from most to least access: writable media, read-only media (storageAvailable), and
     * no usable media or no permission.
     */
    private enum StorageAccess {storageWritable, storageAvailable, storageNotAvailable}

    ;

    /**
     * Uses the application-wide context, so it yields null whenever DorvarioCoreApplication has no
     * context to give.
     */
    public static String getPrivateDir() {
        return getPrivateDir(DorvarioCoreApplication.getAppContext());
    }

    private static String getPrivateDir(Context context) {
        if (context == null) return null;
        File f = context.getDir(DIR_NAME, Context.MODE_PRIVATE);
        // The trailing separator lets callers append a file name directly. It also keeps prefix
        // checks exact: ".../app_x/" does not match a sibling such as ".../app_x2/file".
        return f != null ? f.getAbsolutePath() + File.separator : "";
    }

    /**
     * The permission is checked before the media state, so a revoked permission gives
     * storageNotAvailable even when the media is mounted and writable.
     */
    private static StorageAccess checkStorageAvailability(Context context) {
        if (!isStoragePermissionGranted(context)) {
            return StorageAccess.storageNotAvailable;
        }
        boolean rc = false;
        boolean wc = false;
        // Only the two mounted states grant access. MEDIA_MOUNTED maps to storageWritable and
        // MEDIA_MOUNTED_READ_ONLY to storageAvailable; every other state, such as removed or
        // unmounted, maps to storageNotAvailable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            rc = true;
            wc = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            rc = true;
            wc = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            rc = false;
            wc = false;
        }
        // Once the flags are set, the three branches cover the three reachable combinations; read
        // without write is the read-only case.
        if (rc && wc) return StorageAccess.storageWritable;
        else if (rc && !wc) return StorageAccess.storageAvailable;
        else return StorageAccess.storageNotAvailable;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, and the result gates read-only requests as well. On
     * API 23+ a null context counts as not granted, and a denial is logged.
     */
    private static boolean isStoragePermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (context == null) return false;
            if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Log.e(LOG_TAG, "Permission is revoked");
                return false;
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Returns null when access is refused, so callers must check the result. Example: with
     * read-only media, writable=true gives null, while writable=false gives the Pictures
     * directory.
     */
    public static File getExternalPictureDirectory(Context context, boolean writable) {
        // Writable access needs writable media; read-only access is given by readable or writable
        // media. The same holds for the DCIM and root variants below.
        if ((checkStorageAvailability(context) == StorageAccess.storageWritable && writable) ||
                (checkStorageAvailability(context) != StorageAccess.storageNotAvailable && !writable))
            return Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        else
            return null;
    }

    /**
     * Same access rule as getExternalPictureDirectory, but returns the public DCIM directory.
     */
    public static File getExternalDCIMDirectory(Context context, boolean writable) {
        if ((checkStorageAvailability(context) == StorageAccess.storageWritable && writable) ||
                (checkStorageAvailability(context) != StorageAccess.storageNotAvailable && !writable))
            return Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
        else
            return null;
    }

    /**
     * Same access rule again, but returns the root of external storage instead of a named public
     * folder.
     */
    public static File getExternalDirectory(Context context, boolean writable) {
        if ((checkStorageAvailability(context) == StorageAccess.storageWritable && writable) ||
                (checkStorageAvailability(context) != StorageAccess.storageNotAvailable && !writable))
            return Environment.getExternalStorageDirectory();
        else
            return null;
    }

    /**
     * The path is joined without adding a separator, so "/a/b" plus "c.jpg" checks "/a/bc.jpg";
     * pass the directory with its trailing separator.
     */
    public static boolean checkIfFileExists(String path, String fileName) {
        File file = new File(path + fileName);
        return file.exists();
    }

    /**
     * Joins the two parts with no separator, as checkIfFileExists does.
     */
    public static boolean checkIfFileExistsAndIsNotDir(String path, String fileName) {
        return checkIfFileExistsAndIsNotDir(path + fileName);
    }

    public static boolean checkIfFileExistsAndIsNotDir(String absPath) {
        return checkIfFileExistsAndIsNotDir(new File(absPath));
    }

    public static boolean checkIfFileExistsAndIsNotDir(File f) {
        // Zero-length files count as absent. An empty file just made by createNewFile therefore
        // fails this check, and so does any directory.
        return f != null && f.exists() && !f.isDirectory() && f.length() != 0l;
    }

    public static boolean createNewFile(Context context, String absPath) {
        if (absPath == null || absPath.isEmpty()) return false;
        return createNewFile(context, new File(absPath));
    }

    /**
     * The result is whether the file exists afterwards. An existing file gives true and is left
     * untouched, and a failed creation gives false. A null file also gives false.
     */
    public static boolean createNewFile(Context context, File newFile) {
        Log.d(LOG_TAG, "createNewFile: " + newFile);
        if (newFile == null) return false;
        String privateDir = getPrivateDir(context);
        // Files outside the private directory are only created when external media is writable and
        // the permission is held; inside it no check is made.
        if (!newFile.getAbsolutePath().startsWith(privateDir)) {
            if (checkStorageAvailability(context) != StorageAccess.storageWritable) {
                Log.e(LOG_TAG, "Can not access storage");
                return false;
            }
        } else {
            Log.d(LOG_TAG, "File is in private dir, does not require permission");
        }

        boolean success = false;

        try {
            if (!newFile.exists()) {
                boolean dirSuccess = true;
                // Missing parent directories are created first; if mkdirs fails, createNewFile is
                // not attempted at all.
                if (!newFile.getParentFile().exists())
                    dirSuccess = newFile.getParentFile().mkdirs();
                success = dirSuccess && newFile.createNewFile();
                Log.i(LOG_TAG, "File created (" + success + "): " + newFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not create file: " + newFile.getAbsolutePath(), e);
        }

        return newFile.exists();
    }

    /**
     * Returns only a File handle: the directory is created, but the file itself is not. The
     * storage rule matches createNewFile, but here it is applied to the raw path string. The
     * result is null when access is refused.
     */
    public static File getNewFile(Context context, String path, String fileName) {
        boolean allowFlag;
        if (path.startsWith(getPrivateDir(context))) {
            allowFlag = true;
        } else {
            if (checkStorageAvailability(context) != StorageAccess.storageWritable) {
                Log.e(LOG_TAG, "Can not access storage");
                allowFlag = false;
            } else allowFlag = true;
        }
        if (allowFlag) {
            try {
                Log.i(LOG_TAG, "Create File");
                File dir = new File(path);
                if (!dir.exists()) {
                    // The result of mkdirs is ignored, so the returned File may point into a
                    // directory that could not be made.
                    dir.mkdirs();
                }

                return new File(dir, fileName);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Can not create new file");
            }
        }
        return null;
    }

    public static void moveFile(Context context, String inputPath, String outputPath) {
        moveFile(context, new File(inputPath), new File(outputPath));
    }

    public static void moveFile(Context context, File from, File to) {
        // The source is deleted only when the copy succeeded; copyFile logs errors instead of
        // throwing them and reports them in its result.
        if (copyFile(context, from, to))
            Log.d(LOG_TAG, "File \"" + from.getAbsolutePath() + "\" deleted: " + from.delete());
    }

    public static boolean copyFile(Context context, String src, String dst) {
        return copyFile(context, new File(src), new File(dst));
    }

    /**
     * Returns true once the data transfer runs without an exception. The destination is created
     * first through createNewFile, which applies the storage rules, but its result is ignored.
     * FileOutputStream then truncates any earlier contents, and transferFrom writes from offset 0
     * for the source's full size. Errors while closing are logged but do not change the result.
     */
    public static boolean copyFile(Context context, File src, File dst) {
        if (dst == null) return false;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            if (!dst.exists()) createNewFile(context, dst);
            inputChannel = new FileInputStream(src).getChannel();
            outputChannel = new FileOutputStream(dst).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while making a copy of dst file: [" + src.getAbsolutePath() + "] in [" + dst.getAbsolutePath() + "]", e);
            // The finally block still runs after this return, so both channels are closed on
            // failure too.
            return false;
        } finally {
            try {
                // The input channel is closed first; if its close throws, the output channel is
                // not closed by this block.
                if (inputChannel != null) inputChannel.close();
                if (outputChannel != null) outputChannel.close();
            } catch (Exception e2) {
                Log.e(LOG_TAG, "Error while making a copy of dst file: [" + src.getAbsolutePath() + "] in [" + dst.getAbsolutePath() + "]", e2);
            }
        }
        return true;
    }

    /**
     * Picks the format from the file extension: "a.jpg" or "a.JPEG" gives JPEG, "a.png" gives PNG,
     * and anything else, including mixed case like "a.Jpg", gives WEBP. thumbLength is passed to
     * Bitmap.compress as the quality value, which ranges from 0 to 100.
     */
    public static void saveImageInFile(File file, Bitmap imageToSave,
                                       int thumbLength) throws ControllerException {
        if (file == null) return;
        String name = file.getName();
        CompressFormat format = null;
        if (name.endsWith(".jpg") || name.endsWith(".JPG") || name.endsWith(".jpeg")
                || name.endsWith(".JPEG")) {
            format = CompressFormat.JPEG;
        } else if (name.endsWith(".png") || name.endsWith(".PNG")) {
            format = CompressFormat.PNG;
        } else {
            format = CompressFormat.WEBP;
        }

        saveImageInFile(file, imageToSave, thumbLength, format);
    }

    public static void saveImageInFile(File file, Bitmap imageToSave,
                                       int thumbLength, CompressFormat format) throws ControllerException {
        // A null file returns at once, and the bitmap is then not recycled.
        if (file == null) return;
        try {
            // Failure to create the file is only logged; opening the FileOutputStream then raises
            // the IOException that becomes a ControllerException.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                Log.i(LOG_TAG, "File created: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not create file: " + file.getAbsolutePath(), e);
        }
        // The whole compressed image is built in memory first and then written in a single call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        imageToSave.compress(format, thumbLength, bos);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            fos.close();

            Log.d(LOG_TAG, "File has been stored in '" + file + "'");
        } catch (IOException e) {
            throw new ControllerException("Unable to store image file to '" + file + "'", e);
        } finally {
            // The bitmap is recycled on both success and failure, so the caller must not draw or
            // reuse imageToSave after this call.
            imageToSave.recycle();
            try {
                bos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Does nothing if either file is null.
     */
    public static void copyExif(File srcFile, File destFile) {
        if (srcFile != null && destFile != null)
            copyExif(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
    }

    /**
     * Both files must exist and be non-empty, or the method returns silently. Only tags that the
     * source has are written, so tags missing from the source keep their values in the
     * destination.
     */
    public static void copyExif(String fileSrc, String fileDst) {
        if (fileSrc == null
                || fileSrc.isEmpty()
                || !checkIfFileExistsAndIsNotDir(fileSrc)
                || fileDst == null || fileDst.isEmpty()
                || !checkIfFileExistsAndIsNotDir(fileDst)) {
            return;
        }
        // The tag list is rebuilt on each call.
        ArrayList<String> exifarray = getExifArray();
        try {
            ExifInterface exifFrom = new ExifInterface(fileSrc);
            ExifInterface exifTo = new ExifInterface(fileDst);
            for (String aTagName : exifarray) {
                String aExifValue = exifFrom.getAttribute(aTagName);
                if (aExifValue != null) {
                    exifTo.setAttribute(aTagName, aExifValue);
                }
            }
            // All attributes are saved in one write after the loop. An IOException from reading or
            // saving is logged, and the destination may then keep its old tags.
            exifTo.saveAttributes();
        } catch (IOException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * this function deletes the directory referred by filePath together with all the files
     * and directories in it.
     *
     * @param filePath path of the directory to be deleted.
     * @return the result of deleting the directory itself, or true if its content could not be listed.
     */
    public static boolean deleteDirectory(String filePath) {
        if (filePath != null && !filePath.isEmpty())
            return deleteDirectory(new File(filePath));
        // An empty path is refused the same way as null, even though the warning mentions only
        // null.
        Log.w(LOG_TAG, "could not delete directory, filePath is null");
        return false;
    }

    /**
     * Deletes depth first: subdirectories are emptied by recursion and files by deleteFile, and
     * their results are ignored. If any child survives, the final delete of the directory fails
     * and returns false. A path that does not exist also returns false. If listFiles returns null,
     * as it does for a plain file, true is returned and nothing is deleted.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) return true;
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    deleteFile(f);
                }
            }
        }
        return path.delete();
    }

    /**
     * this function deletes the file indicated by the path and the name passed as a parameter.
     *
     * @param filePath name of the file in the base directory.
     * @param path     to the file.
     */
    public static void deleteFile(String path, String filePath) {
        if (path == null || filePath == null) {
            Log.w(LOG_TAG, "could not delete file, name or path are null: "
                    + path + " - " + filePath);
            return;
        }
        // A separator is added when missing, so "/a/b" plus "c.jpg" gives "/a/b/c.jpg";
        // checkIfFileExists does not do this.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        filePath = path + filePath;

        deleteFile(filePath);
    }

    public static void deleteFile(String filePath) {
        if (filePath == null) {
            Log.w(LOG_TAG, "could not delete file, filepath is null");
            return;
        }
        deleteFile(new File(filePath));
    }

    /**
     * A null or missing file is ignored silently, and a failed delete is only logged, so callers
     * get no result.
     */
    public static void deleteFile(File f) {
        if (f != null && f.exists()
                && !f.delete())
            Log.e(LOG_TAG, "Could not delete file: " + f.getAbsolutePath());
    }

    /**
     * Lists the tag names that copyExif copies. The source is read once for each name, and a name
     * the source lacks gives null and is skipped.
     */
    private final static ArrayList<String> getExifArray() {
        ArrayList<String> exifarray = new ArrayList<String>();
        exifarray.add(ExifInterface.TAG_IMAGE_WIDTH);
        exifarray.add(ExifInterface.TAG_IMAGE_LENGTH);
        exifarray.add(ExifInterface.TAG_BITS_PER_SAMPLE);
        exifarray.add(ExifInterface.TAG_COMPRESSION);
        exifarray.add(ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION);
        exifarray.add(ExifInterface.TAG_ORIENTATION);
        exifarray.add(ExifInterface.TAG_SAMPLES_PER_PIXEL);
        exifarray.add(ExifInterface.TAG_PLANAR_CONFIGURATION);
        exifarray.add(ExifInterface.TAG_Y_CB_CR_SUB_SAMPLING);
        exifarray.add(ExifInterface.TAG_Y_CB_CR_POSITIONING);
        exifarray.add(ExifInterface.TAG_X_RESOLUTION);
        exifarray.add(ExifInterface.TAG_Y_RESOLUTION);
        exifarray.add(ExifInterface.TAG_RESOLUTION_UNIT);
        exifarray.add(ExifInterface.TAG_STRIP_OFFSETS);
        exifarray.add(ExifInterface.TAG_ROWS_PER_STRIP);
        exifarray.add(ExifInterface.TAG_STRIP_BYTE_COUNTS);
        exifarray.add(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT);
        exifarray.add(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH);
        exifarray.add(ExifInterface.TAG_TRANSFER_FUNCTION);
        exifarray.add(ExifInterface.TAG_WHITE_POINT);
        exifarray.add(ExifInterface.TAG_PRIMARY_CHROMATICITIES);
        exifarray.add(ExifInterface.TAG_Y_CB_CR_COEFFICIENTS);
        exifarray.add(ExifInterface.TAG_REFERENCE_BLACK_WHITE);
        exifarray.add(ExifInterface.TAG_DATETIME);
        exifarray.add(ExifInterface.TAG_IMAGE_DESCRIPTION);
        exifarray.add(ExifInterface.TAG_MAKE);
        exifarray.add(ExifInterface.TAG_MODEL);
        exifarray.add(ExifInterface.TAG_SOFTWARE);
        exifarray.add(ExifInterface.TAG_ARTIST);
        exifarray.add(ExifInterface.TAG_COPYRIGHT);
        exifarray.add(ExifInterface.TAG_EXIF_VERSION);
        exifarray.add(ExifInterface.TAG_FLASHPIX_VERSION);
        exifarray.add(ExifInterface.TAG_COLOR_SPACE);
        exifarray.add(ExifInterface.TAG_GAMMA);
        exifarray.add(ExifInterface.TAG_PIXEL_X_DIMENSION);
        exifarray.add(ExifInterface.TAG_PIXEL_Y_DIMENSION);
        exifarray.add(ExifInterface.TAG_COMPONENTS_CONFIGURATION);
        exifarray.add(ExifInterface.TAG_COMPRESSED_BITS_PER_PIXEL);
        exifarray.add(ExifInterface.TAG_MAKER_NOTE);
        exifarray.add(ExifInterface.TAG_USER_COMMENT);
        exifarray.add(ExifInterface.TAG_RELATED_SOUND_FILE);
        exifarray.add(ExifInterface.TAG_DATETIME_ORIGINAL);
        exifarray.add(ExifInterface.TAG_DATETIME_DIGITIZED);
        exifarray.add(ExifInterface.TAG_SUBSEC_TIME);
        exifarray.add(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL);
        exifarray.add(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
        exifarray.add(ExifInterface.TAG_EXPOSURE_TIME);
        exifarray.add(ExifInterface.TAG_F_NUMBER);
        exifarray.add(ExifInterface.TAG_EXPOSURE_PROGRAM);
        exifarray.add(ExifInterface.TAG_SPECTRAL_SENSITIVITY);
        exifarray.add(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
        exifarray.add(ExifInterface.TAG_OECF);
        exifarray.add(ExifInterface.TAG_SENSITIVITY_TYPE);
        exifarray.add(ExifInterface.TAG_STANDARD_OUTPUT_SENSITIVITY);
        exifarray.add(ExifInterface.TAG_RECOMMENDED_EXPOSURE_INDEX);
        exifarray.add(ExifInterface.TAG_ISO_SPEED);
        exifarray.add(ExifInterface.TAG_ISO_SPEED_LATITUDE_YYY);
        exifarray.add(ExifInterface.TAG_ISO_SPEED_LATITUDE_ZZZ);
        exifarray.add(ExifInterface.TAG_SHUTTER_SPEED_VALUE);
        exifarray.add(ExifInterface.TAG_APERTURE_VALUE);
        exifarray.add(ExifInterface.TAG_BRIGHTNESS_VALUE);
        exifarray.add(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
        exifarray.add(ExifInterface.TAG_MAX_APERTURE_VALUE);
        exifarray.add(ExifInterface.TAG_SUBJECT_DISTANCE);
        exifarray.add(ExifInterface.TAG_METERING_MODE);
        exifarray.add(ExifInterface.TAG_LIGHT_SOURCE);
        exifarray.add(ExifInterface.TAG_FLASH);
        exifarray.add(ExifInterface.TAG_SUBJECT_AREA);
        exifarray.add(ExifInterface.TAG_FOCAL_LENGTH);
        exifarray.add(ExifInterface.TAG_FLASH_ENERGY);
        exifarray.add(ExifInterface.TAG_SPATIAL_FREQUENCY_RESPONSE);
        exifarray.add(ExifInterface.TAG_FOCAL_PLANE_X_RESOLUTION);
        exifarray.add(ExifInterface.TAG_FOCAL_PLANE_Y_RESOLUTION);
        exifarray.add(ExifInterface.TAG_FOCAL_PLANE_RESOLUTION_UNIT);
        exifarray.add(ExifInterface.TAG_SUBJECT_LOCATION);
        exifarray.add(ExifInterface.TAG_EXPOSURE_INDEX);
        exifarray.add(ExifInterface.TAG_SENSING_METHOD);
        exifarray.add(ExifInterface.TAG_FILE_SOURCE);
        exifarray.add(ExifInterface.TAG_SCENE_TYPE);
        exifarray.add(ExifInterface.TAG_CFA_PATTERN);
        exifarray.add(ExifInterface.TAG_CUSTOM_RENDERED);
        exifarray.add(ExifInterface.TAG_EXPOSURE_MODE);
        exifarray.add(ExifInterface.TAG_WHITE_BALANCE);
        exifarray.add(ExifInterface.TAG_DIGITAL_ZOOM_RATIO);
        exifarray.add(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM);
        exifarray.add(ExifInterface.TAG_SCENE_CAPTURE_TYPE);
        exifarray.add(ExifInterface.TAG_GAIN_CONTROL);
        exifarray.add(ExifInterface.TAG_CONTRAST);
        exifarray.add(ExifInterface.TAG_SATURATION);
        exifarray.add(ExifInterface.TAG_SHARPNESS);
        exifarray.add(ExifInterface.TAG_DEVICE_SETTING_DESCRIPTION);
        exifarray.add(ExifInterface.TAG_SUBJECT_DISTANCE_RANGE);
        exifarray.add(ExifInterface.TAG_IMAGE_UNIQUE_ID);
        exifarray.add(ExifInterface.TAG_CAMERA_OWNER_NAME);
        exifarray.add(ExifInterface.TAG_BODY_SERIAL_NUMBER);
        exifarray.add(ExifInterface.TAG_LENS_SPECIFICATION);
        exifarray.add(ExifInterface.TAG_LENS_MAKE);
        exifarray.add(ExifInterface.TAG_LENS_MODEL);
        exifarray.add(ExifInterface.TAG_LENS_SERIAL_NUMBER);
        exifarray.add(ExifInterface.TAG_GPS_VERSION_ID);
        exifarray.add(ExifInterface.TAG_GPS_LATITUDE_REF);
        exifarray.add(ExifInterface.TAG_GPS_LATITUDE);
        exifarray.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
        exifarray.add(ExifInterface.TAG_GPS_LONGITUDE);
        exifarray.add(ExifInterface.TAG_GPS_ALTITUDE_REF);
        exifarray.add(ExifInterface.TAG_GPS_ALTITUDE);
        exifarray.add(ExifInterface.TAG_GPS_TIMESTAMP);
        exifarray.add(ExifInterface.TAG_GPS_SATELLITES);
        exifarray.add(ExifInterface.TAG_GPS_STATUS);
        exifarray.add(ExifInterface.TAG_GPS_MEASURE_MODE);
        exifarray.add(ExifInterface.TAG_GPS_DOP);
        exifarray.add(ExifInterface.TAG_GPS_SPEED_REF);
        exifarray.add(ExifInterface.TAG_GPS_SPEED);
        exifarray.add(ExifInterface.TAG_GPS_TRACK_REF);
        exifarray.add(ExifInterface.TAG_GPS_TRACK);
        exifarray.add(ExifInterface.TAG_GPS_IMG_DIRECTION_REF);
        exifarray.add(ExifInterface.TAG_GPS_IMG_DIRECTION);
        exifarray.add(ExifInterface.TAG_GPS_MAP_DATUM);
        exifarray.add(ExifInterface.TAG_GPS_DEST_LATITUDE_REF);
        exifarray.add(ExifInterface.TAG_GPS_DEST_LATITUDE);
        exifarray.add(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF);
        exifarray.add(ExifInterface.TAG_GPS_DEST_LONGITUDE);
        exifarray.add(ExifInterface.TAG_GPS_DEST_BEARING_REF);
        exifarray.add(ExifInterface.TAG_GPS_DEST_BEARING);
        exifarray.add(ExifInterface.TAG_GPS_DEST_DISTANCE_REF);
        exifarray.add(ExifInterface.TAG_GPS_DEST_DISTANCE);
        exifarray.add(ExifInterface.TAG_GPS_PROCESSING_METHOD);
        exifarray.add(ExifInterface.TAG_GPS_AREA_INFORMATION);
        exifarray.add(ExifInterface.TAG_GPS_DATESTAMP);
        exifarray.add(ExifInterface.TAG_GPS_DIFFERENTIAL);
        exifarray.add(ExifInterface.TAG_GPS_H_POSITIONING_ERROR);
        exifarray.add(ExifInterface.TAG_INTEROPERABILITY_INDEX);
        exifarray.add(ExifInterface.TAG_THUMBNAIL_IMAGE_LENGTH);
        exifarray.add(ExifInterface.TAG_THUMBNAIL_IMAGE_WIDTH);
        exifarray.add(ExifInterface.TAG_DNG_VERSION);
        exifarray.add(ExifInterface.TAG_DEFAULT_CROP_SIZE);
        // These literal names are looked up just like the ExifInterface constants above.
        exifarray.add("ThumbnailImage");
        exifarray.add("PreviewImageStart");
        exifarray.add("PreviewImageLength");
        exifarray.add("AspectFrame");
        exifarray.add("SensorBottomBorder");
        exifarray.add("SensorLeftBorder");
        exifarray.add("SensorRightBorder");
        exifarray.add("SensorTopBorder");
        exifarray.add("ISO");
        exifarray.add("JpgFromRaw");
        exifarray.add(ExifInterface.TAG_NEW_SUBFILE_TYPE);
        exifarray.add(ExifInterface.TAG_SUBFILE_TYPE);
        return exifarray;
    }
}
