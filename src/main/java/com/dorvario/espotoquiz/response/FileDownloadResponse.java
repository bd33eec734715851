/*
 * Immutable value holding one downloadable file's name, target directory, size and source URL,
 * read by the download client through IServerFile.
 */
package com.dorvario.espotoquiz.response;

import com.dorvario.client.download.IServerFile;

public class FileDownloadResponse implements IServerFile {

	private final String fileName;
	private final String fileDir;
	private final Long fileSize;
	private final String fileUrl;

	public FileDownloadResponse(String fileName, String fileDir, Long fileSize, String fileUrl) {
		this.fileName = fileName;
		this.fileDir = fileDir;
		this.fileSize = fileSize;
		this.fileUrl = fileUrl;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getFileDir() {
		return fileDir;
	}

	@Override
	public long getFileSize() {
		// Unboxes the stored Long, so a file built with a null size throws NullPointerException
		// here.
		return fileSize;
	}

	@Override
	public String getFileUrl() {
		return fileUrl;
	}

}
