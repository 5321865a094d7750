package com.brilevo.videocutter.audiovideomixer;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Cuts audio with the ffmpeg program, run as a child process. Each line of its output goes to
 * onCutOutput; progress lines end in a carriage return. Exit 0 gives onCutFinished(0); an end by
 * a signal, as when the process is destroyed, gives onCutFailed(true); any other exit gives
 * onCutFailed(false).
 */
public class AudioCutter {

    /**
     * The running ffmpeg, so that it can be destroyed to cancel the cut.
     */
    public Process process;
    private final String ffmpeg;

    public AudioCutter(Context context) throws IOException {
        ffmpeg = findProgram("ffmpeg");
    }

    private static String findProgram(String name) throws FileNotFoundException {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.canExecute()) {
                return file.getPath();
            }
        }
        throw new FileNotFoundException(name + " is not installed");
    }

    /**
     * Starts cutting in from start (HH:mm:ss.SSS) for duration (HH:mm:ss.SSS) into the mp3 out,
     * and returns at once. The callback runs on the Looper of the calling thread.
     */
    public void cutAudio(File in, File out, CutHandler.CutCallback callback, String start, String duration) {
        final CutHandler handler = new CutHandler(callback);
        final CutProcess running;
        try {
            running = new CutProcess(new ProcessBuilder(ffmpeg, "-nostdin", "-y", "-ss", start, "-t", duration,
                    "-i", in.getPath(), "-vn", "-codec:a", "libmp3lame", "-f", "mp3", out.getPath())
                    .redirectErrorStream(true).start());
        } catch (IOException e) {
            handler.obtainMessage(CutHandler.FAILED, 0, 0).sendToTarget();
            return;
        }
        process = running;
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder line = new StringBuilder();
                try (Reader reader = new InputStreamReader(running.getInputStream())) {
                    for (int c = reader.read(); c != -1; c = reader.read()) {
                        line.append((char) c);
                        if (c == '\n' || c == '\r') {
                            handler.obtainMessage(CutHandler.OUTPUT, line.toString()).sendToTarget();
                            line.setLength(0);
                        }
                    }
                } catch (IOException e) {
                    // Destroying the process closes its output.
                }
                int exit;
                try {
                    exit = running.waitFor();
                } catch (InterruptedException e) {
                    exit = -1;
                }
                // A process killed by a signal exits with 128 + the signal.
                if (exit == 0) {
                    handler.obtainMessage(CutHandler.FINISHED, 0, 0).sendToTarget();
                } else {
                    handler.obtainMessage(CutHandler.FAILED, running.destroyed || exit > 128 ? 1 : 0, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The ffmpeg process, noting whether it was destroyed: ffmpeg catches the signal itself and
     * then exits with 255, or with 1 while it is still opening its input.
     */
    private static final class CutProcess extends Process {

        private final Process process;
        volatile boolean destroyed;

        CutProcess(Process process) {
            this.process = process;
        }

        @Override
        public OutputStream getOutputStream() {
            return process.getOutputStream();
        }

        @Override
        public InputStream getInputStream() {
            return process.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return process.getErrorStream();
        }

        @Override
        public int waitFor() throws InterruptedException {
            return process.waitFor();
        }

        @Override
        public int exitValue() {
            return process.exitValue();
        }

        @Override
        public void destroy() {
            destroyed = true;
            process.destroy();
        }
    }
}
