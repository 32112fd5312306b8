/*
 * Stand-in for the scanner SDK's legacy barcode picker (the SDK is not served). The camera is a
 * device: while scanning, the picker takes its frame from the image file that the system property
 * "belritra.frame" names, decodes it with ZXing in the symbologies that are enabled, and reports
 * the code and the SDK's symbology name to the overlay's listeners. A frame without a code leaves
 * it scanning.
 */
package com.zenberix.scanditsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BelritraSDKAutoAdjustingBarcodePicker extends FrameLayout implements BelritraSDK {

    public static final String FRAME_PROPERTY = "belritra.frame";
    private static final long FRAME_INTERVAL_MS = 500;

    /** The names the SDK reports for the ZXing formats it can decode here. */
    private static final Map<BarcodeFormat, String> NAMES = new EnumMap<>(BarcodeFormat.class);

    static {
        NAMES.put(BarcodeFormat.EAN_13, "EAN13");
        NAMES.put(BarcodeFormat.UPC_A, "UPC12");
        NAMES.put(BarcodeFormat.EAN_8, "EAN8");
        NAMES.put(BarcodeFormat.UPC_E, "UPCE");
        NAMES.put(BarcodeFormat.CODE_128, "CODE128");
        NAMES.put(BarcodeFormat.CODE_39, "CODE39");
        NAMES.put(BarcodeFormat.ITF, "ITF");
        NAMES.put(BarcodeFormat.QR_CODE, "QR");
        NAMES.put(BarcodeFormat.DATA_MATRIX, "DATAMATRIX");
    }

    private final Set<BarcodeFormat> mEnabled = EnumSet.copyOf(NAMES.keySet());
    private final List<BelritraSDKListener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mScanning;

    private final Runnable mScanFrame = new Runnable() {
        @Override
        public void run() {
            if (!mScanning) {
                return;
            }
            Result result = decodeFrame();
            if (result != null) {
                for (BelritraSDKListener listener : new ArrayList<>(mListeners)) {
                    listener.didScanBarcode(result.getText(), NAMES.get(result.getBarcodeFormat()));
                }
            }
            if (mScanning) {
                mHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    private final BelritraSDKOverlay mOverlay = new BelritraSDKOverlay() {
        @Override
        public void addListener(BelritraSDKListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void removeListener(BelritraSDKListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void drawViewfinderTextHook(boolean draw) {
        }

        @Override
        public void setViewfinderDimension(float width, float height) {
        }

        // No search bar is shown in this stub, so didManualSearch is never called, unlike the real
        // overlay, whose bar reports typed entries through it.
        @Override
        public void showSearchBar(boolean show) {
        }

        @Override
        public void setViewfinderDecodedColor(float red, float green, float blue) {
        }

        @Override
        public void setTorchEnabled(boolean enabled) {
        }

        @Override
        public void setTorchOnImage(Bitmap image, Bitmap pressed) {
        }

        @Override
        public void setTorchOffImage(Bitmap image, Bitmap pressed) {
        }

        @Override
        public void setTorchButtonPosition(float x, float y, int width, int height) {
        }
    };

    /**
     * The app key and camera facing are ignored here; the real picker uses them to license the
     * scanner and open that camera.
     */
    public BelritraSDKAutoAdjustingBarcodePicker(Context context, String appKey, int cameraFacing) {
        super(context);
    }

    private Result decodeFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        Bitmap frame = null;
        if (path != null) {
            try (java.io.InputStream in = new java.io.FileInputStream(path)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (java.io.IOException e) {
                return null;
            }
        }
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, mEnabled);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void enableFormats(boolean enabled, BarcodeFormat... formats) {
        for (BarcodeFormat format : formats) {
            if (enabled) {
                mEnabled.add(format);
            } else {
                mEnabled.remove(format);
            }
        }
    }

    @Override
    public void startScanning() {
        if (!mScanning) {
            mScanning = true;
            mHandler.post(mScanFrame);
        }
    }

    @Override
    public void stopScanning() {
        mScanning = false;
        mHandler.removeCallbacks(mScanFrame);
    }

    @Override
    public BelritraSDKOverlay getOverlayView() {
        return mOverlay;
    }

    @Override
    public void setCode128Enabled(boolean enabled) {
        enableFormats(enabled, BarcodeFormat.CODE_128);
    }

    @Override
    public void setCode39Enabled(boolean enabled) {
        enableFormats(enabled, BarcodeFormat.CODE_39);
    }

    /**
     * Ignored in this stub; the real picker switches recognition of inverted, light-on-dark codes
     * here.
     */
    @Override
    public void setInverseRecognitionEnabled(boolean enabled) {
    }

    @Override
    public void setItfEnabled(boolean enabled) {
        enableFormats(enabled, BarcodeFormat.ITF);
    }

    @Override
    public void setEan13AndUpc12Enabled(boolean enabled) {
        enableFormats(enabled, BarcodeFormat.EAN_13, BarcodeFormat.UPC_A);
    }

    @Override
    public void setEan8Enabled(boolean enabled) {
        enableFormats(enabled, BarcodeFormat.EAN_8);
    }

    /**
     * Ignored in this stub; the real picker switches Micro Data Matrix recognition here.
     */
    @Override
    public void setMicroDataMatrixEnabled(boolean enabled) {
    }

    @Override
    public void setQrEnabled(boolean enabled) {
        enableFormats(enabled, BarcodeFormat.QR_CODE);
    }

    @Override
    public void setDataMatrixEnabled(boolean enabled) {
        enableFormats(enabled, BarcodeFormat.DATA_MATRIX);
    }

    /**
     * Ignored: the whole frame is decoded, while the real picker restricts scanning to a band of
     * this height.
     */
    @Override
    public void setScanningHotSpotHeight(float height) {
    }
}
