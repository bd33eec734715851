/*
 * Builds the list of files to download for an event from the fileList array in the reply's data
 * element. Each entry's folder is appended to the app's private directory. An entry is kept only
 * if its canonical path stays inside that directory.
 */
package com.dorvario.espotoquiz.response;

import com.dorvario.client.download.IServerFile;
import com.dorvario.core.utils.UtilStorage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EventFileListResponse extends SuccessResponse {

	private final ArrayList<IServerFile> eventFiles = new ArrayList<IServerFile>();

	public EventFileListResponse(JsonObject jsonObject) {
		super(jsonObject);

		JsonArray fileList = getArray(getDataElement(), "fileList");
		for (int i = 0; i < fileList.size(); i++) {
			JsonObject fileInfo = fileList.get(i).getAsJsonObject();

			String fileName = getString(fileInfo, "fname");
			String privateDir = UtilStorage.getPrivateDir();
			String fileDir = privateDir + getString(fileInfo, "ffolder");
			Long fileSize = getLong(fileInfo, "fsize");
			String fileUrl = getString(fileInfo, "fwoher");

			if (!isWithinDir(privateDir, fileDir, fileName)) {
				continue;
			}

			this.eventFiles.add(new FileDownloadResponse(fileName, fileDir, fileSize, fileUrl));
		}

	}

	/**
	 * Compares canonical paths, so '..' segments and symbolic links are resolved first and a
	 * folder that climbs above the base is rejected. Appending the separator stops a sibling such
	 * as 'files2' from matching a base 'files'. An I/O error while resolving also rejects the
	 * entry.
	 */
	private static boolean isWithinDir(String baseDir, String dir, String name) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			File target = name != null ? new File(dir, name) : new File(dir);
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(base) || targetPath.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public ArrayList<IServerFile> getEventFiles() {
		return eventFiles;
	}

}
