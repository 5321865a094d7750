package com.brilevo.videocutter.audiovideomixer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the cutter's messages to a CutCallback on the Looper of the thread that created it. After
 * the cut has finished or failed, a Looper other than the main one is quit, so its thread ends.
 */
public class CutHandler extends Handler {

    static final int OUTPUT = 1;
    static final int FINISHED = 2;
    static final int FAILED = 3;

    public interface CutCallback {
        void onCutFinished(int resultCode);

        void onCutOutput(String line);

        void onCutFailed(boolean crashed);
    }

    private final CutCallback callback;

    public CutHandler(CutCallback callback) {
        super(Looper.myLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case OUTPUT:
                callback.onCutOutput((String) msg.obj);
                return;
            case FINISHED:
                callback.onCutFinished(msg.arg1);
                break;
            case FAILED:
                callback.onCutFailed(msg.arg1 != 0);
                break;
            default:
                return;
        }
        if (getLooper() != Looper.getMainLooper()) {
            getLooper().quitSafely();
        }
    }
}
