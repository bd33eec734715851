/*
 * Describes a file to download through its directory, name, URL and size.
 */
package com.dorvario.client.download;

public interface IServerFile {

    String getFileDir();
    String getFileName();
    String getFileUrl();
    long getFileSize();

}
