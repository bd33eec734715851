/*
 * Activity that creates an empty photo file and hands capture to CameraHelper, then returns the
 * file path and timestamp to its caller and finishes. A static runningCount, also kept in the
 * saved state, lets only the first creation launch the camera; later creations, such as after a
 * configuration change, only wait for the result. The file, waypoint id and timestamp survive
 * recreation through onSaveInstanceState and onRestoreInstanceState, and onActivityResult sends
 * the result and always closes the activity.
 */
package com.dorvario.espotoquiz.camera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvario.camera.CameraHelper;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.pixcore.model.ImageData;

import java.io.File;
import java.util.ArrayList;

public class TakePictureWithDefaultApp extends AbstractTakeMediaWithDefaultApp {
	public static final String PARAM_IN_WAYPOINT_ID = "waypointId";

	public static final String PARAM_OUT_TIMESTAMP = "timestamp";
	public static final String PARAM_OUT_IMAGEFILE = "imagefile";

	public static final String PARAM_RESTORE_IMAGEFILEPATH = "imagefilepath";
	public static final String PARAM_RESTORE_TIMESTAMP = "timestamp";
	public static final String PARAM_RESTORE_WAYPOINTID = "waypointID";
	public static final String PARAM_RESTORE_RUNNINGCOUNT = "runningCount";

	private static final String LOG_TAG = TakePictureWithDefaultApp.class.getName();

	private static final int CAMERA_REQUEST = 1888;

	/**
	 * Static, so it is shared by every instance in the process; it counts launches to stop a
	 * recreated activity from opening the camera a second time. It is also kept in the saved
	 * state, since a new process starts it at 0 again.
	 */
	private static int runningCount = 0;

	private File photoFile = null;
	private long imageTimestamp = 0;
	private int waypointId; // waypoint id to track image

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "onCreate");

		super.onCreate(savedInstanceState);

		// A fresh start resets the count; a recreation takes the saved value. For example, the
		// first start goes 0 to 1 and launches the camera, while a recreation restoring 1 goes to
		// 2 and does not launch again.
		if (savedInstanceState == null) {
			Log.i(LOG_TAG, "savedInstanceState is null");
			runningCount = 0;
		} else {
			Log.i(LOG_TAG, savedInstanceState.toString());
			runningCount = savedInstanceState.getInt(PARAM_RESTORE_RUNNINGCOUNT);
		}
		runningCount++;
		if (runningCount == 1) {
			// The caller must start this activity with extras, because getExtras() is dereferenced
			// directly to read the waypoint id.
			this.waypointId = this.getIntent().getExtras().getInt(PARAM_IN_WAYPOINT_ID);
			Log.i(LOG_TAG, "Open Foto Activity");
			this.photoFile = getNewFile();
			// The camera is started only when a file object is returned.
			if (null != this.photoFile) {
				CameraHelper.INSTANCE.startCameraForSingleFile(this, this.photoFile.getAbsolutePath(), true);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The restore keys differ from the output keys, so saved state and the returned result do
		// not share names except for "timestamp".
		outState.putString(PARAM_RESTORE_IMAGEFILEPATH, this.photoFile.getAbsolutePath());
		outState.putInt(PARAM_RESTORE_WAYPOINTID, this.waypointId);
		outState.putLong(PARAM_RESTORE_TIMESTAMP, this.imageTimestamp);
		outState.putInt(PARAM_RESTORE_RUNNINGCOUNT, runningCount);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The file is rebuilt only when a path was saved; the waypoint id and timestamp fall back
		// to 0 when they are missing.
		if (null != savedInstanceState.get(PARAM_RESTORE_IMAGEFILEPATH)) {
			this.photoFile = new File(savedInstanceState.getString(PARAM_RESTORE_IMAGEFILEPATH));
		}
		this.waypointId = savedInstanceState.getInt(PARAM_RESTORE_WAYPOINTID);
		this.imageTimestamp = savedInstanceState.getLong(PARAM_RESTORE_TIMESTAMP);
	}

	/**
	 * The path is the external picture directory plus a per-event folder, and the file name is
	 * built from the event, player id and current time. Setting imageTimestamp here keeps the
	 * returned timestamp equal to the one in the file name.
	 */
	protected File getNewFile() {
		String event = String.valueOf(SettingsPreference.getSelectedEvent());
		String playerID = SettingsPreference.getPlayerID();
		String pathOut = UtilStorage.getExternalPictureDirectory(this, true) + String.format(Constants.PATH_FORMAT, event);
		this.imageTimestamp = System.currentTimeMillis();

		File file = new File(pathOut + String.format(Constants.FILE_PHOTO_FORMAT, event, playerID, imageTimestamp));
		UtilStorage.createNewFile(this, file);

		return file;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Undoes the increment from onCreate, so a later fresh launch in the same process starts
		// counting from a lower value.
		runningCount--;
		Log.i(LOG_TAG, "runningCount:" + runningCount);

		ArrayList<ImageData> images = CameraHelper.INSTANCE.handleActivityResult(requestCode, resultCode, data);

		// A result is set only when CameraHelper reports at least one non-null image; otherwise
		// the caller receives the activity's default result.
		if (!images.isEmpty() && null != images.get(0)) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(PARAM_OUT_IMAGEFILE, this.photoFile.getPath());
			// The timestamp is sent as a String, so the receiver must read it with getStringExtra.
			resultIntent.putExtra(PARAM_OUT_TIMESTAMP, String.valueOf(this.imageTimestamp));
			this.setResult(resultCode, resultIntent);
		}

		super.onActivityResult(requestCode, resultCode, data);

		// The activity always finishes here, whether or not capture succeeded.
		this.finish();
	}
}
