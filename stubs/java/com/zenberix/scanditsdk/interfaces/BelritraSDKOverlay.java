/*
 * Stand-in for the scanner SDK's legacy overlay (the SDK is not served): it holds the listeners;
 * the drawing settings only concern the camera view.
 */
package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;

public interface BelritraSDKOverlay {

    void addListener(BelritraSDKListener listener);

    void removeListener(BelritraSDKListener listener);

    void drawViewfinderTextHook(boolean draw);

    void setViewfinderDimension(float width, float height);

    void showSearchBar(boolean show);

    void setViewfinderDecodedColor(float red, float green, float blue);

    void setTorchEnabled(boolean enabled);

    void setTorchOnImage(Bitmap image, Bitmap pressed);

    void setTorchOffImage(Bitmap image, Bitmap pressed);

    void setTorchButtonPosition(float x, float y, int width, int height);
}
