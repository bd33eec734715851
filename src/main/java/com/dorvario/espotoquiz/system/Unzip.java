/*
 * Extracts every entry of a zip archive on disk into a destination directory. The constructor
 * stores both paths and creates the destination. unpack then walks the entries, creates the parent
 * directories for nested names, and copies each file entry in 4096-byte chunks. A file entry whose
 * resolved path lands outside the destination is skipped. The result is true once all entries are
 * processed and false on the first exception, with the files written so far left in place.
 */
package com.dorvario.espotoquiz.system;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip {

    private static final String LOG_TAG = Unzip.class.getSimpleName();

    private String mSource;
    private String mDestination;

    /**
     * @param zipFile       = file in external storage card
     * @param location      = speicherort der entpackten Daten
     */
    public Unzip(String zipFile, String location) {
        mSource = zipFile;
        mDestination = location;
        dirChecker("");
    }

    /**
     * Joins destination and dir by plain string concatenation, so a destination without a trailing
     * separator puts subdirectories beside it rather than inside it. mkdirs also creates any
     * missing parents.
     */
    private void dirChecker(String dir) {
        File f = new File(mDestination + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * @return false if the archive could not be read or a file not written
     */
    public boolean unpack() {
        FileInputStream fin = null;
        ZipFile zipFile = null;
        int unpackedFiles = 0;

        StringBuilder log = new StringBuilder();

        try {
            Log.v(LOG_TAG, mSource);

            fin = new FileInputStream(mSource);
            zipFile = new ZipFile(mSource);

            for (Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry ze = (ZipEntry) entries.nextElement();

                // For an entry name such as a/b/c.txt, pos is the last separator, so a/b is
                // created before the file is written.
                int pos = ze.getName().lastIndexOf(File.separator);
                if (pos != -1) {
                    String subDirName = ze.getName().substring(0, pos);
                    dirChecker(subDirName);

                    String subDirPath = mDestination + subDirName;
                    if (!new File(subDirPath).exists()) {
                        Log.w(LOG_TAG, "directory: " + subDirPath + " does not exists");
                    } else {
                        Log.i(LOG_TAG, "directory: " + subDirPath + " is allright");
                    }
                }

                Log.v(LOG_TAG, unpackedFiles + ": " + mDestination + ze.getName());

                // The counter goes up for every entry, including directories and skipped ones, so
                // the final log shows entries reached rather than files written.
                unpackedFiles++;

                log.append("\n");
                log.append(ze.getName());

                if (ze.isDirectory()) {
                    dirChecker(ze.getName());

                } else {
                    File outFile = new File(mDestination, ze.getName());

                    // skip entries that would be written outside the destination directory
                    if (!outFile.getCanonicalPath().startsWith(new File(mDestination).getCanonicalPath() + File.separator)) {
                        Log.w(LOG_TAG, "skipping entry outside destination: " + ze.getName());
                        continue;
                    }

                    InputStream in = zipFile.getInputStream(ze);
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
                    try {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; )
                            out.write(buffer, 0, n);
                    } finally {
                        // Closing in finally releases both streams even when a read or write
                        // throws; that exception still ends the whole unpack with false.
                        out.close();
                        in.close();
                    }
                }
            }
            fin.close();
            return true;

        } catch (Exception e) {
            log.append("\t error while unpacking: " + e.getCause());

            Log.e(LOG_TAG, e.getMessage(), e);
            return false;
        } finally {

            Log.v(LOG_TAG, unpackedFiles + " Files unpacked\n");

            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
        }
    }
}
