/*
 * Activity that creates an empty video file, hands capture to CameraHelper and returns the file
 * path and timestamp to its caller. Capture starts only on a fresh creation; a recreated instance
 * gets its file, waypoint id and timestamp back from saved state and waits for the result.
 * onActivityResult sets a result only when CameraHelper reports a non-null first item, and it
 * always finishes the activity. The output keys have the same values as those of the picture
 * activity, so callers can read both results in the same way.
 */
package com.dorvario.espotoquiz.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.dorvario.camera.CameraHelper;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.pixcore.model.ImageData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TakeVideoWithDefaultApp extends AbstractTakeMediaWithDefaultApp {

	public static final int VIDEO_LIMIT_SEC = 15;
	public static final int VIDEO_QUALITY = 0;
	public static final String PARAM_IN_WAYPOINT_ID = "waypointId";
	public static final String PARAM_OUT_TIMESTAMP = "timestamp";
	public static final String PARAM_OUT_IMAGEFILE = "imagefile";
	public static final String PARAM_RESTORE_VIDEOFILEPATH = "videofilepath";
	public static final String PARAM_RESTORE_TIMESTAMP = "timestamp";
	public static final String PARAM_RESTORE_WAYPOINTID = "waypointID";
	private static final String LOG_TAG = TakeVideoWithDefaultApp.class.getName();
	private static final int VIDEO_REQUEST = 2888;

	private File videoFile = null;
	private int waypointId; // waypoint id to track image
	private long imageTimestamp = 0;

	/**
	 * The field is reset to null here so that a null test reliably shows that no file has been
	 * created yet.
	 */
	public TakeVideoWithDefaultApp() {
		this.videoFile = null;
	}

	// On Activity Create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Only a fresh creation opens the camera; after recreation the fields come back through
		// onRestoreInstanceState and the pending result still arrives in onActivityResult.
		if (savedInstanceState == null) {
			Log.i(LOG_TAG, "savedInstanceState is null");
			this.openCameraActivity();
		}
	}

	/**
	 * The video path key is optional because onSaveInstanceState writes it only for a non-null
	 * file; the waypoint id and timestamp default to 0.
	 */
	protected void restoreCameraProperties(Bundle savedInstanceState) {
		if (null != savedInstanceState.get(PARAM_RESTORE_VIDEOFILEPATH)) {
			this.videoFile = new File(savedInstanceState.getString(PARAM_RESTORE_VIDEOFILEPATH));
		}
		this.waypointId = savedInstanceState.getInt(PARAM_RESTORE_WAYPOINTID);
		this.imageTimestamp = savedInstanceState.getLong(PARAM_RESTORE_TIMESTAMP);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Leaving the key out when there is no file matches the presence check in
		// restoreCameraProperties.
		if (null != this.videoFile) {
			outState.putString(PARAM_RESTORE_VIDEOFILEPATH, this.videoFile.getAbsolutePath());
		}
		outState.putInt(PARAM_RESTORE_WAYPOINTID, this.waypointId);
		outState.putLong(PARAM_RESTORE_TIMESTAMP, this.imageTimestamp);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.restoreCameraProperties(savedInstanceState);
	}

	protected void openCameraActivity() {
		// The starting intent must carry extras, because getExtras() is dereferenced without a
		// check.
		this.waypointId = this.getIntent().getExtras().getInt(PARAM_IN_WAYPOINT_ID);
		Log.i(LOG_TAG, "Open Video Activity");
		this.videoFile = getNewFile();
		// If no file object is returned, the activity finishes without setting a result, so the
		// caller gets the default result.
		if (this.videoFile != null) {
			Log.i(LOG_TAG, "Create file for video: " + this.videoFile.getAbsolutePath());
			CameraHelper.INSTANCE.startCameraForSingleFile(this, this.videoFile.getAbsolutePath(), true);
		} else {
			Log.e(LOG_TAG, "Can not create a new File for video");
			this.finish();
		}
	}

	/**
	 * Same naming scheme as for photos, inside the external picture directory, but with the video
	 * file format. Setting imageTimestamp here ties the returned timestamp to the file name.
	 */
	protected File getNewFile() {

		String event = String.valueOf(SettingsPreference.getSelectedEvent());
		String playerID = SettingsPreference.getPlayerID();
		String pathOut = UtilStorage.getExternalPictureDirectory(this, true) + String.format(Constants.PATH_FORMAT, event);
		this.imageTimestamp = System.currentTimeMillis();

		File file = new File(pathOut + String.format(Constants.FILE_VIDEO_FORMAT, event, playerID, imageTimestamp));
		UtilStorage.createNewFile(this, file);
		return file;
	}

	private void copy(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	private String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null) {
				return "";
			}
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<ImageData> images = CameraHelper.INSTANCE.handleActivityResult(requestCode, resultCode, data);

		// The camera result counts as usable only if CameraHelper returns a list whose first
		// element is not null; an empty list skips setting a result.
		if (!images.isEmpty() && null != images.get(0)) {
			setVideoResult(resultCode, this.videoFile);
		}

		super.onActivityResult(requestCode, resultCode, data);

		// Finishing happens in every case, so each launch of this activity returns to the caller
		// exactly once.
		this.finish();
	}

	/**
	 * Passes the camera's resultCode through to the caller; a null file leaves the result unset.
	 */
	protected void setVideoResult(int resultCode, File file) {
		if (null != file) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(PARAM_OUT_IMAGEFILE, file.getPath());
			resultIntent.putExtra(PARAM_OUT_TIMESTAMP, String.valueOf(this.imageTimestamp));
			this.setResult(resultCode, resultIntent);
		}
	}
}
