/*
 * Immutable Serializable record of one captured picture: the file, its rotation and its capture
 * timestamp, all set once in the constructor and read through getters.
 */
package com.dorvario.espotoquiz.camera;

import java.io.File;
import java.io.Serializable;

public class TakePictureOutcome implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the class's fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7896302617069165405L;
	private final File file;
	private final long timeStamp;
	private final int rotation;

	/**
	 * Rotation comes before timestamp here, unlike the field order, so callers must pass (file,
	 * rotation, timeStamp).
	 */
	public TakePictureOutcome(File file, int rotation, long timeStamp) {
		this.file = file;
		this.rotation = rotation;
		this.timeStamp = timeStamp;
	}

	public File getFile() {
		return this.file;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}

	public int getRotation() {
		return this.rotation;
	}

}
