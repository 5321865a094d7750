/*
 * A single callback reporting left and right thumb values and a float pixel value.
 */
package com.brilevo.videocutter.audiovideomixer;

public interface SeekListener {
   void onValueChanged(int leftThumbVal, int rightThumbVal, float pixelValue);
}
