/*
 * Stand-in for the scanner SDK's legacy picker interface (the SDK is not served): only the members
 * that the app calls.
 */
package com.zenberix.scanditsdk.interfaces;

public interface BelritraSDK {

    enum Symbology {
        EAN13, UPC12, UPCE, CODE39, PDF417, DATAMATRIX, QR, ITF, CODE11, CODE128, CODE93, MSI_PLESSEY,
        GS1_DATABAR, GS1_DATABAR_EXPANDED, GS1_DATABAR_LIMITED, CODABAR, EAN8, AZTEC, MAXICODE,
        TWO_DIGIT_ADD_ON, FIVE_DIGIT_ADD_ON
    }

    void startScanning();

    void stopScanning();

    BelritraSDKOverlay getOverlayView();

    void setCode128Enabled(boolean enabled);

    void setCode39Enabled(boolean enabled);

    void setInverseRecognitionEnabled(boolean enabled);

    void setItfEnabled(boolean enabled);

    void setEan13AndUpc12Enabled(boolean enabled);

    void setEan8Enabled(boolean enabled);

    void setMicroDataMatrixEnabled(boolean enabled);

    void setQrEnabled(boolean enabled);

    void setDataMatrixEnabled(boolean enabled);

    void setScanningHotSpotHeight(float height);
}
