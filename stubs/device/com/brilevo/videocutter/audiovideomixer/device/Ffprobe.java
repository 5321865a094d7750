/*
 * Part of the device stand-ins for Robolectric, the host here: reads a media file's duration with
 * ffprobe (Debian's ffmpeg package), as a device's media framework would.
 */
package com.brilevo.videocutter.audiovideomixer.device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Ffprobe {

    private Ffprobe() {
    }

    /**
     * The duration in milliseconds, or 0 where ffprobe finds no media in the file.
     */
    static long durationMs(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return process.waitFor() == 0 ? Math.round(Double.parseDouble(out) * 1000) : 0;
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return 0;
        }
    }
}
