/*
 * Extracts every entry of the ZIP archive at mSource into the directory mDestination. The
 * constructor creates the destination directory. unpack then walks the archive's entries in order:
 * it skips any entry whose canonical path would leave the destination, creates parent directories,
 * and streams each file entry to disk. Paths are built by appending entry names straight onto
 * mDestination, so a destination of "/data/x/" and an entry "a/b.txt" give "/data/x/a/b.txt".
 */
package com.dorvario.client.download

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipFile

class Unzip(private val mSource: String, private val mDestination: String) {

    companion object {
        private val LOG_TAG: String = Unzip::class.java.simpleName
    }

    init {
        makeDirIfNotExistent("")
    }

    /**
     * Appends directory to mDestination without adding a separator, then creates every missing
     * level with mkdirs; a failed mkdirs is not reported.
     */
    private fun makeDirIfNotExistent(directory: String) {
        val d = File("$mDestination$directory")
        if (!d.isDirectory) {
            d.mkdirs()
        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, so an entry "../y"
     * under base "/data/x" resolves to "/data/y" and is rejected. The trailing separator on the
     * prefix stops a sibling such as "/data/x2" from matching.
     */
    private fun isInsideDestination(target: File): Boolean {
        val base = File(mDestination).canonicalPath
        val path = target.canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return path == base || path.startsWith(prefix)
    }

    fun unpack() {
        var sourceStream: FileInputStream? = null
        var zf: ZipFile? = null
        var entryCount = 0
        try {
            Log.v(LOG_TAG, mSource)
            sourceStream = FileInputStream(mSource)
            zf = ZipFile(mSource)
            val entries = zf.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                // Both forms of the path are checked: the concatenated one and the File(parent,
                // child) one that the write below uses. Directory entries only need the first.
                if (!isInsideDestination(File("$mDestination${entry.name}")) ||
                    (!entry.isDirectory && !isInsideDestination(File(mDestination, entry.name)))
                ) {
                    Log.w(LOG_TAG, "skipping entry outside of destination: ${entry.name}")
                    continue
                }
                // For "a/b/c.txt" the last separator is at index 3, so "a/b" is created before the
                // file is written; top-level entries have no separator and skip this step.
                val lastIndex: Int = entry.name.lastIndexOf(File.separator)
                if (lastIndex != -1) {
                    val path: String = entry.name.substring(0, lastIndex)
                    makeDirIfNotExistent(path)
                    val dirPath = "$mDestination$path"
                    if (!File(dirPath).exists()) Log.w(LOG_TAG, "directory: $dirPath does not exists") else Log.i(
                        LOG_TAG,
                        "directory: $dirPath is allright"
                    )
                }
                Log.v(LOG_TAG, "$entryCount: $mDestination${entry.name}")
                entryCount++
                if (!entry.isDirectory) {
                    val file = File(mDestination, entry.name)
                    val input = zf.getInputStream(entry)
                    file.outputStream().buffered().use { output ->
                        input.copyTo(output)
                    }
                } else {
                    makeDirIfNotExistent(entry.name)
                }
            }
            // Any exception aborts the remaining entries; it is logged and rethrown, so callers
            // can tell a partial unpack from a full one.
            sourceStream.close()
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
            throw e
        } finally {
            Log.v(LOG_TAG, "$entryCount Files unpacked\n")
            // Closing failures are only logged, so they do not replace an exception already thrown
            // from the try block.
            try {
                sourceStream?.close()
                zf?.close()
            } catch (e: Exception) {
                Log.e(LOG_TAG, "", e)
            }
        }
    }
}
