/*
 * Device stand-in for Robolectric, the host here: the app's own Application, with a MediaPlayer
 * that knows every existing file, with its real duration. robolectric.properties names it, so
 * every test and the README's start run with it.
 */
package com.brilevo.videocutter.audiovideomixer.device;

import android.net.Uri;

import com.brilevo.videocutter.audiovideomixer.YourApplication;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class DeviceApplication extends YourApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String dataSource = ReflectionHelpers.getField(source, "dataSource");
            File file = new File(Uri.parse(dataSource).getPath());
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) Ffprobe.durationMs(file), 0) : null;
        });
    }
}
