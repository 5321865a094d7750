package com.brilevo.videocutter.audiovideomixer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app, its storage, media that a test puts on the device, and waiting
 * for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Application app;
    File storage;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
    }

    void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    void grantStorage() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main Looper until the condition holds, for up to 30 seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A file of the given bytes, indexed in the MediaStore by the device's media scanner.
     */
    File putMedia(String path, byte[] content) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        MediaScannerConnection.scanFile(app, new String[]{file.getPath()}, null, null);
        return file;
    }

    /**
     * A real mp3 of a sine tone, made with ffmpeg with any further output options (such as a low
     * sample rate), and indexed in the MediaStore.
     */
    File putMp3(String path, int seconds, String... options) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin",
                "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        command.addAll(Arrays.asList(options));
        command.addAll(Arrays.asList("-codec:a", "libmp3lame", file.getPath()));
        Process ffmpeg = new ProcessBuilder(command).inheritIO().start();
        assertTrue(ffmpeg.waitFor() == 0);
        MediaScannerConnection.scanFile(app, new String[]{file.getPath()}, null, null);
        return file;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }
}
