/*
 * Checks that an ImageData written to a Parcel and read back through CREATOR keeps its paths, its
 * URL and its video flag.
 */
package com.dorvario.pixcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.pixcore.model.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class ImageDataTest {

    @Test
    public void survivesAParcel() {
        ImageData video = new ImageData("/storage/Pictures/event_7/", "clip.mp4");
        video.setFileUrl("https://files.example/media");

        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first written value.
        parcel.setDataPosition(0);
        ImageData copy = ImageData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("/storage/Pictures/event_7/clip.mp4", copy.absoluteFilePath());
        // The base URL has no trailing slash, yet the full URL has one before the file name:
        // "…/media" plus "clip.mp4" gives "…/media/clip.mp4".
        assertEquals("https://files.example/media/clip.mp4", copy.absoluteFileUrl());
        assertEquals(video.getFile(), copy.getFile());
        assertTrue(copy.isVideo());
    }
}
