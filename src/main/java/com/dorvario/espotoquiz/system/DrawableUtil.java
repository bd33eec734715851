package com.dorvario.espotoquiz.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.DorvarioQuizApplication;

import java.io.File;

public class DrawableUtil {
    private static final String LOG_TAG = DrawableUtil.class.getSimpleName();

    /**
     * Es metoden som billedet bliver bearbejder. Dette vil skalerer billede.
     */
    public static BitmapDrawable decodeSampledBitmapDrawableFromFile(
            String filepath, int reqWidth, int reqHeight, Context context) {
        BitmapDrawable background;
        try {
            // Først en decodes med BitmapFactory.Optionen og sættar
            // inJustDecodeBounds = true.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);

            // Får cutter de størrelse med disse option
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);

            // Skaler des filer images indhold.
            options.inJustDecodeBounds = false;
            // A null context falls back to the current activity.
            context = contextOrCurrentActivity(context);

            // If decoding fails, decodeFile returns null, which is passed on to the drawable.
            background = new BitmapDrawable(context.getResources(),
                    BitmapFactory.decodeFile(filepath, options));

        } catch (OutOfMemoryError oom) {
            Log.e(LOG_TAG, "OutOfMemory", oom);
            return null;
        }
        return background;
    }

    // Uden context bruges den aktuelle aktivitet.
    private static Context contextOrCurrentActivity(Context context) {
        Log.d(LOG_TAG, "--context: " + context);
        if (context == null) {
            context = DorvarioQuizApplication.getCurrentActivity();
        }
        return context;
    }

    /**
     * Der henter rotations infromation for et file.
     *
     * @param file som skal checkes
     * @return retuner rotasion i degrees.
     */
    public static int getRotation(File file) {
        // Returns 0 for a null file, an unreadable EXIF or any orientation other than the three
        // rotations. Mirrored orientations are ignored.
        int rotation = 0;
        if (file != null) {
            try {
                ExifInterface exif = new ExifInterface(file.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }

        return rotation;
    }

    /**
     * Denne metoden kan man bruge til at rotere billede
     *
     * @param bm      bitmap som skal roteres
     * @param degrees hvor mange grader
     * @return den roterede bitmap; den originale bitmap bliver recycled, hvis en ny blev lavet.
     */
    public static Bitmap rotateBitmap(Bitmap bm, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotatedBitmap = null;
        try {
            // If this throws OutOfMemoryError, null is returned and bm is left unrecycled.
            rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
            // createBitmap may return bm itself. It must not be recycled in that case, since it is
            // the return value.
            if (bm != rotatedBitmap) {
                bm.recycle();
            }
        } catch (OutOfMemoryError oom) {
            Log.e(LOG_TAG, "", oom);
        }

        return rotatedBitmap;
    }

    /**
     * Denne metode roterer og scaler bitmapen
     *
     * @param bm      Bitmap som skal roteres og scales.
     * @param newW    Ønsket med målt i pixels
     * @param newH    Ønsket højde målet i pixels
     * @param degrees degrees til at rotere
     * @return den nye bitmap; den originale bitmap bliver recycled, hvis en ny blev lavet.
     */
    public static Bitmap scaleAndRotateBitmap(Bitmap bm, float newW,
                                              float newH, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // preScale applies the scale before the rotation. newW and newH are therefore the target
        // size before rotation, e.g. 1000x500 scaled to 500x250 and then rotated 90 to give
        // 250x500.
        matrix.preScale(newW / bm.getWidth(), newH / bm.getHeight());
        Bitmap newBM = null;

        try {
            newBM = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
            if (bm != newBM) {
                bm.recycle();
            }
        } catch (OutOfMemoryError oom) {
            Log.e(LOG_TAG, "", oom);
        }

        return newBM;
    }

    /**
     * Dette skalerer billed baese på des nævte pixels.
     *
     * @param reqWidth cuttes til denne bredde
     * @param reqHeight cuttes til denne højde
     */
    public static Bitmap decodeSampledBitmapFromFile(String filepath, float reqWidth,
                                                     float reqHeight) {
        Bitmap bitmap;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);

            // The float targets are truncated to int, e.g. 799.9 becomes 799.
            options.inSampleSize = calculateInSampleSize(options, (int) reqWidth,
                    (int) reqHeight);
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(filepath, options);
        } catch (OutOfMemoryError oom) {
            Log.e(LOG_TAG, "", oom);
            return null;
        }

        return bitmap;
    }

    /**
     * Dette metoden gør inSionSize på billet
     *
     * @param options        optione som billet skal skalduleres med
     * @param reqWidthInPx   den ønskede bredde i pixels.
     * @param reqHeightInPx  den ønskede højde i pixels
     * @return Retuner inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidthInPx, int reqHeightInPx) {
        // henter billede height and widt
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If the image already fits, the result stays 1. Images are never upscaled by sampling.
        if (height > reqHeightInPx || width > reqWidthInPx) {
            // Udregner dem halver alt for de sammer på opløsningen
            // for nas sigende værdie.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Der udregnes den største inSampleSize som er en potens af
            // to
            // og gør at den halve heidth og bredde forblivere større
            // end den
            // ønskede størrelse.
            while ((halfHeight / inSampleSize) >= reqHeightInPx
                    && (halfWidth / inSampleSize) >= reqWidthInPx) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Rewrites imageFile in place: EXIF rotation is applied and the size is clamped between min
     * and max. The file is returned in every case. Any failure, including Errors, is only logged.
     */
    public static File postProcessing(File imageFile, float minWidthInPx, float minHeightInPx,
                                      float maxWidthInPx, float maxHeightInPx, int quality) {
        try {
            Bitmap bitmap;
            if (imageFile == null) {
                Log.e(LOG_TAG, "Path is null. Can not load and postprocess picture.");
            } else {
                int rotation = DrawableUtil.getRotation(imageFile);
                Log.i(LOG_TAG, "Image is rotated: " + rotation);

                // Decoding samples against the minimum size. This is why the bitmap may come out
                // below the minimum and take the upscale branch.
                bitmap = DrawableUtil.decodeSampledBitmapFromFile(
                        imageFile.getPath(),
                        minWidthInPx, minHeightInPx);
                if (bitmap == null) {
                    Log.e(LOG_TAG, "Bitmap is null. Can not load and postprocess picture.");
                } else {
                    Bitmap newBitMap = null;
                    // Dimensions are measured before rotation, so the choice of the scaling side
                    // refers to the stored pixel orientation.
                    if (bitmap.getHeight() < minHeightInPx
                            || bitmap.getWidth() < minWidthInPx) {
                        // Hvis min er for små
                        // The side furthest below its minimum sets the scale, so both reach it
                        float newH;
                        float newW;

                        if (minHeightInPx / bitmap.getHeight() > minWidthInPx / bitmap.getWidth()) {
                            // height is furthest below its minimum
                            newW = minHeightInPx / bitmap.getHeight() * bitmap.getWidth();
                            newH = minHeightInPx;
                            // width is furthest below its minimum
                        } else {
                            newW = minWidthInPx;
                            newH = minWidthInPx / bitmap.getWidth() * bitmap.getHeight();
                        }

                        // Den nye størrelse bruges også ved fallback-dekodningen nedenfor
                        minWidthInPx = newW;
                        minHeightInPx = newH;

                        newBitMap = DrawableUtil.scaleAndRotateBitmap(bitmap, newW,
                                newH, rotation);
                    } else if (bitmap.getHeight() > maxHeightInPx
                            || bitmap.getWidth() > maxWidthInPx) {
                        // Hvis billet er forstor
                        // proportionalt jævnt
                        // ændres målden
                        float newH;
                        float newW;

                        if (maxHeightInPx / bitmap.getHeight() < maxWidthInPx / bitmap.getWidth()) {
                            // height is furthest over its maximum
                            newW = maxHeightInPx / bitmap.getHeight() * bitmap.getWidth();
                            newH = maxHeightInPx;
                            // width is furthest over its maximum
                        } else {
                            newW = maxWidthInPx;
                            newH = maxWidthInPx / bitmap.getWidth() * bitmap.getHeight();
                        }

                        newBitMap = DrawableUtil.scaleAndRotateBitmap(bitmap, newW,
                                newH, rotation);
                    } else {


                        newBitMap = DrawableUtil.rotateBitmap(bitmap, rotation);
                    }

                    if (newBitMap == null) {
                        // The fallback decode happens when scaling or rotation ran out of memory.
                        // It reloads the file without rotation or exact scaling.
                        newBitMap = DrawableUtil.decodeSampledBitmapFromFile(
                                imageFile.getPath(), minWidthInPx, minHeightInPx);
                    }

                    if (newBitMap != null) {
                        UtilStorage.saveImageInFile(imageFile, newBitMap, quality);
                        // The bitmap is recycled after saving. The source was already recycled by
                        // the scale/rotate helpers when they made a new one.
                        newBitMap.recycle();
                    } else {
                        Log.e(LOG_TAG, "Bitmap is null. Can not load and postprocess picture.");
                    }
                }
            }
        } catch (Exception | Error e) {
            Log.e(LOG_TAG, "", e);
        }

        return imageFile;
    }

    /**
     * Indstiller baggrundsbilledet og beskriver for en hvis min version vil
     * fejlen blive fanget
     *
     * @param view          Viewet som skal have
     * @param drawableResId id for drawalen som skal sættes.
     */
    public static void setBackgroundDrawable(Context context, View view,
                                             int drawableResId) {
        Drawable drawable;
        drawable = ContextCompat.getDrawable(context, drawableResId);
        // Devices below API 16 lack setBackground, so the deprecated call is needed there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // deprecated in API level 16
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
