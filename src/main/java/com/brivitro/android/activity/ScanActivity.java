/*
 * Runs a full-screen portrait barcode scanner and turns each recognized code into either a result
 * for a calling activity or an in-app action. onCreate injects dependencies, then either starts
 * scanning at once or first asks for camera permission, and onRequestPermissionsResult continues
 * the start when permission is granted. Setup builds the picker with a fixed symbology set and
 * overlay and registers this activity as its listener. After that, the lifecycle methods and the
 * back press drive the picker. didScan stops scanning, wraps the code as a ZXing Result and routes
 * it through a ResultHandler to a returned intent, a launched action or a dialog.
 */
package com.brivitro.android.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.brivitro.android.R;
import com.brivitro.android.misc.Permissions;
import com.brivitro.android.misc.Settings;
import com.brivitro.android.misc.Toaster;
import com.brivitro.android.misc.Utils;
import com.brivitro.android.scan.ResultHandler;
import com.brivitro.android.scan.ResultHandlerFactory;
import com.brivitro.android.scan.Belritra2ZXingFormat;
import com.brivitro.android.tracking.PageImpressionManager;
import com.belritra.barcodepicker.BarcodePicker;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ScanOverlay;
import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.barcodepicker.BelritraLicense;
import com.belritra.recognition.Barcode;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

public class ScanActivity extends BaseActivity implements OnScanListener {
    /**
     * Passed to the library's license setter before the scan settings and picker are created.
     */
    private static final String BELRITRA_APK_APP_KEY = "YOUR_BELRITRA_APP_KEY";
    /**
     * Extra key under which the raw decoded text is put in the result intent returned to a calling
     * activity.
     */
    public static final String SCAN_INTENT_EXTRA_PI = "SCAN_INTENT_EXTRA_PI";

    @Inject PageImpressionManager pageImpressionManager;
    @Inject Toaster toaster;
    @Inject Permissions permissions;
    @Inject ResultHandlerFactory resultHandlerFactory;
    @Inject Settings settings;

    /**
     * Null until setup assigns it, so it stays null while camera permission is pending, after a
     * denial, or when setup failed early; every lifecycle method checks it first.
     */
    private BarcodePicker barcodePicker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the injected fields, including those of the base
        // class, are set before any base setup code reads them.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        if (!permissions.hasCameraPermission()) {
            Utils.requestCameraPermissionForScan(settings, this);
        } else {
            initializeAndStartBarcodeScanning();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // camera permission request
            case 0:
            {
                // An empty result array means the request was interrupted, so it is handled like a
                // denial: the toast is shown and the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cimTrackerEventClient.trackUserEvent("ANDROID_CAMERA_PERMISSION", "CLICK", "yes", null, null);
                    initializeAndStartBarcodeScanning();
                } else {
                    toaster.showLong(R.string.camera_permissions_toast);
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        if (barcodePicker != null) {
            // Detaching the listener keeps the picker from calling didScan on a destroyed
            // activity.
            barcodePicker.setOnScanListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (barcodePicker != null) {
            // Restarting here also resumes scanning after didScan stopped it and the user left and
            // came back.
            barcodePicker.startScanning();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodePicker != null) {
            barcodePicker.stopScanning();
        }
        super.onPause();
    }

    public void initializeAndStartBarcodeScanning() {
        setContentView(R.layout.activity_scan);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.hide();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            BelritraLicense.setAppKey(BELRITRA_APK_APP_KEY);

            ScanSettings settings = ScanSettings.create();
            // Only EAN-13, UPC-A, EAN-8, Data Matrix and QR are enabled; the three linear formats
            // in this block are switched off explicitly.
            settings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE128, false);
            settings.setSymbologyEnabled(Barcode.SYMBOLOGY_CODE39, false);
            settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, true);
            settings.setSymbologyEnabled(Barcode.SYMBOLOGY_UPCA, true);
            settings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN8, true);
            settings.setSymbologyEnabled(Barcode.SYMBOLOGY_DATA_MATRIX, true);
            settings.setSymbologyEnabled(Barcode.SYMBOLOGY_QR, true);
            settings.setSymbologyEnabled(Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5, false);

            settings.setCameraFacingPreference(0);

            // With one code per frame, didScan can read index 0 as the single code of that frame.
            settings.setMaxNumberOfCodesPerFrame(1);

            settings.setMicroDataMatrixEnabled(false);

            // The active area is given in fractions of the preview: a top of 0.25 and a bottom of
            // 0.75 keep the middle half of the height across the full width.
            settings.setRestrictedAreaScanningEnabled(true);
            // scan only the middle band of the portrait preview
            settings.setActiveScanningArea(1, new RectF(0f, 0.25f, 1f, 0.75f));

            barcodePicker = new BarcodePicker(this, settings);
            barcodePicker.setOnScanListener(this);

            ScanOverlay overlay = barcodePicker.getOverlayView();
            overlay.setGuiStyle(4);
            // Each colour component is scaled from the 0 to 255 range to the 0 to 1 range the
            // overlay takes.
            overlay.setViewfinderDecodedColor(214f / 255f, 0f / 255f, 53f / 255f);
            overlay.setTorchEnabled(true);
            overlay.setTorchOnImage(BitmapFactory.decodeResource(getResources(), R.drawable.scan_overlay_lightbulb_on),
                    BitmapFactory.decodeResource(getResources(), R.drawable.scan_overlay_lightbulb_on_active));
            overlay.setTorchOffImage(BitmapFactory.decodeResource(getResources(), R.drawable.scan_overlay_lightbulb_off),
                    BitmapFactory.decodeResource(getResources(), R.drawable.scan_overlay_lightbulb_off_active));
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            // Margins are converted from pixels to density-independent units; on a 1080x1920
            // screen at density 3 this gives margins of 270 and 480 with a 40 by 40 button.
            overlay.setTorchButtonMarginsAndSize((int)((0.75f * displaymetrics.widthPixels) / displaymetrics.density),
                    (int)((0.75f * displaymetrics.heightPixels) / displaymetrics.density), 40, 40);

            setContentView(barcodePicker);

            // Inflated with attachToRoot false and then added at child index 1, so the layout is
            // drawn above the picker's first child.
            View mainView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_scan, barcodePicker, false);
            barcodePicker.addView(mainView, 1);
        } catch (UnsatisfiedLinkError ex) {
            new AlertDialog.Builder(this).setMessage("Scanner konnte nicht gestartet werden. Bitte kontaktiere den Support.").setPositiveButton("Ok", null).show();
            ex.printStackTrace();
        }
    }

    @Override
    public void didScan(ScanSession scanSession) {
        // Scanning is stopped first so no further codes are reported while this one is handled; it
        // restarts only through the dialog's cancel button or onResume.
        scanSession.stopScanning();

        Barcode barcode = scanSession.getNewlyRecognizedCodes().get(0);
        scanSession.clear();

        String contents = barcode.getData();
        // The Belritra symbology name is mapped to a ZXing format so the existing result handlers
        // can process the code.
        Result zxingResult = new Result(contents, null, null, Belritra2ZXingFormat.convert(barcode.getSymbologyName()));

        // The factory may return null, and both branches below handle that case.
        ResultHandler resultHandler = resultHandlerFactory.makeResultHandler(this, zxingResult);
        // A non-null calling activity means this activity was started for a result.
        if (getCallingActivity() != null) {
            // we are used as a code scanner
            Intent intent = resultHandler != null ? resultHandler.getActionIntent() : null;
            if (intent == null) {
                intent = new Intent();
            }
            // The raw contents go into the handler's action intent when one exists and into an
            // empty intent otherwise, so the caller always gets the text.
            intent.putExtra(SCAN_INTENT_EXTRA_PI, contents);
            setResult(RESULT_OK, intent);
            finish();
            return;
        } else if (resultHandler != null) {
            Intent action = resultHandler.getActionIntent();
            CharSequence content = resultHandler.getDisplayContents();

            if (resultHandler.getType() == ParsedResultType.URI && !TextUtils.isEmpty(content)) {
                // Only the first 20 characters are recorded: a 35-character URI gives its first
                // 20, while an 8-character one is kept whole.
                String search = content.toString().substring(0, Math.min(20, content.length()));
                pageImpressionManager.updatePageImpression(this, null, null, search);
            }

            if (action != null) {
                // Marks the launched action with this scanner as its search source.
                action.putExtra("com.brivitro.android.SearchSource", "src/belritra");
                startActivity(action);
            } else if (content != null) {
                // With no action intent, the displayed contents are shown in a confirmation dialog
                // instead.
                displayDialog(resultHandler, content);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the camera explicitly before finishing.
        stopScanningAndFinish();
    }

    private void stopScanningAndFinish() {
        if (barcodePicker != null) {
            barcodePicker.stopScanning();
        }
        finish();
    }

    private void displayDialog(ResultHandler resultHandler, CharSequence content) {
        // Skips the dialog once the activity is closing, since its window would outlive the
        // activity.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Barcode recognized");
        builder.setMessage(content.toString());
        builder.setIcon(R.drawable.ic_scandy_64dp);

        // The positive button runs the handler's first action, index 0, and cancel restarts the
        // scanning that didScan stopped.
        builder.setPositiveButton(resultHandler.getButtonText(0),
                (dialogInterface, item) -> resultHandler.handleButtonPress(0));
        builder.setNegativeButton(getString(R.string.button_cancel),
                (dialogInterface, i) -> barcodePicker.startScanning());

        builder.show();
    }
}
