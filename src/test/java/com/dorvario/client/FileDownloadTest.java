/*
 * Tests RequestClient.downloadFile against a LocalServer that serves raw file bytes. A zip with
 * one entry must be unpacked under the file's directory, keeping its subfolder, and the listener
 * told that one file came. Bytes that are no zip archive must end in
 * onDownloadFinishedWithException alone. Each test waits through waitFor, which runs the main
 * looper, for the listener's callbacks.
 */
package com.dorvario.client;

import static com.dorvario.client.ClientTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.dorvario.client.ClientTestSupport.LocalServer;
import com.dorvario.client.ClientTestSupport.TestUseCase;
import com.dorvario.client.download.IServerFile;
import com.dorvario.client.download.SimpleDownloadListener;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.UtilStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Robolectric runs the tests with the core application, which UtilStorage.getPrivateDir relies on
 * for its path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class FileDownloadTest {

    @Test
    public void downloadsAndUnpacksAZipAndTellsTheListenerHowManyFilesCame() throws Exception {
        // Builds the archive in memory: one entry "branding/logo.txt" holding the four bytes of
        // "logo".
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("branding/logo.txt"));
            zip.write("logo".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] file = bytes.toByteArray();
        // A directory of its own under the private dir, apart from the "broken" one of the other
        // test.
        String dir = UtilStorage.getPrivateDir() + "event";

        try (LocalServer server = new LocalServer()) {
            server.answer("/files/branding.zip", file);
            IServerFile serverFile = new IServerFile() {
                @Override public String getFileDir() { return dir; }
                @Override public String getFileName() { return "branding.zip"; }
                @Override public String getFileUrl() { return server.baseUrl() + "/files/branding.zip"; }
                // Reports the exact byte length the server sends.
                @Override public long getFileSize() { return file.length; }
            };
            // -1 marks that no callback has come yet, since a count of 0 is a valid result.
            AtomicInteger downloaded = new AtomicInteger(-1);

            RequestClient.INSTANCE.downloadFile(TestUseCase.GET_DATA, serverFile, new SimpleDownloadListener() {
                @Override
                public void onDownloadFinished(int countDownloaded) {
                    downloaded.set(countDownloaded);
                }
            }, false);
            waitFor(() -> downloaded.get() != -1);

            // The archive has one entry, so the count must be 1, and its text must be unpacked at
            // the entry's relative path under dir.
            assertEquals(1, downloaded.get());
            assertEquals("logo", Files.readString(new File(dir, "branding/logo.txt").toPath()));
        }
    }

    @Test
    public void aZipThatCannotBeUnpackedFinishesWithTheException() throws Exception {
        // Plain text, so unpacking must fail even though the download itself gets status 200.
        byte[] file = "not a zip archive".getBytes(StandardCharsets.UTF_8);
        String dir = UtilStorage.getPrivateDir() + "broken";

        try (LocalServer server = new LocalServer()) {
            server.answer("/files/offline.zip", file);
            IServerFile serverFile = new IServerFile() {
                @Override public String getFileDir() { return dir; }
                @Override public String getFileName() { return "offline.zip"; }
                @Override public String getFileUrl() { return server.baseUrl() + "/files/offline.zip"; }
                @Override public long getFileSize() { return file.length; }
            };
            // Collects every callback, so the assertion would also catch a "finished" reported
            // next to or instead of "failed".
            List<String> outcomes = Collections.synchronizedList(new ArrayList<>());

            RequestClient.INSTANCE.downloadFile(TestUseCase.GET_DATA, serverFile, new SimpleDownloadListener() {
                @Override
                public void onDownloadFinished(int countDownloaded) {
                    outcomes.add("finished " + countDownloaded);
                }

                @Override
                public void onDownloadFinishedWithException(Exception e) {
                    outcomes.add("failed");
                }
            }, false);
            // Stops at the first callback; anything recorded by then is checked below.
            waitFor(() -> !outcomes.isEmpty());

            // Exactly one outcome, the failure, and no finish with a count.
            assertEquals(List.of("failed"), outcomes);
        }
    }
}
