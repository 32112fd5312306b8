/*
 * Runs a full-screen, portrait barcode scanner built on the Belritra picker and acts on the first
 * code it reads. onCreate builds the picker and its overlay; if a native library cannot be linked,
 * a dialog is shown and the picker fields may stay null, so the lifecycle and finish paths check
 * them. onResume restarts scanning and tracks SHOW, and onPause stops it and tracks SUCCESS or
 * CANCEL from mScanSuccessfully. Each scan is wrapped as a ZXing Result and is either returned to
 * a calling activity or handed to a ResultHandler, which opens an intent or shows a dialog.
 */
package de.priritro.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirinix.cimTracker.CimTrackerManager;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.zenberix.scanditsdk.BelritraSDKAutoAdjustingBarcodePicker;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.scan.ResultHandler;
import de.priritro.android.scan.ResultHandlerFactory;
import de.priritro.android.scan.Belritra2ZXingFormat;
import de.priritro.android.tracking.PageImpressionManager;

public class ScanActivity extends Activity implements BelritraSDKListener
{
    /**
     * Result extra holding the raw barcode text, set when the scan is returned to a calling
     * activity.
     */
    public static final String SCAN_INTENT_EXTRA_PI = "SCAN_INTENT_EXTRA_PI";

	private CimTrackerManager mCimTrackerManager;
	private PageImpressionManager mPageImpressionManager;
    /**
     * Reset on each resume and set once a scan is acted on. onPause, which also runs after finish,
     * reports it.
     */
    private boolean mScanSuccessfully = false;

	private BelritraSDKOverlay mBelritraSDKOverlay;
	private BelritraSDK mBarcodePicker;

    @Override
	protected void onCreate(final Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
        Log.v("Scan", Build.CPU_ABI);

		mCimTrackerManager = Marktjagd.getContext().getCimTrackerManager();
		mPageImpressionManager = Marktjagd.getContext().getPageImpressionManager();

        initializeAndStartBarcodeScanning();
    }

	@Override
	protected void onDestroy()
	{
		// Null when initialization failed, in which case there is no listener to remove.
		if (mBelritraSDKOverlay != null)
		{
			mBelritraSDKOverlay.removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if (mBarcodePicker != null)
		{
			mBarcodePicker.stopScanning();
		}

		// Runs on every pause, including the one that follows finish, so a visit that ends in a
		// handled scan is reported as SUCCESS and any other pause as CANCEL.
		mCimTrackerManager.getEventClient().trackEvent("ANDROID_SCAN", mScanSuccessfully ? "SUCCESS" : "CANCEL",
                                                       AppSettings.getInstance().deviceInformation(), false);

		super.onPause();
	}

	@Override
	protected void onResume()
	{
        // Cleared before SHOW is tracked, so each foreground session reports its own outcome.
        mScanSuccessfully = false;

		if (mBarcodePicker != null)
		{
			mBarcodePicker.startScanning();
		}

		mCimTrackerManager.getEventClient().trackEvent("ANDROID_SCAN", "SHOW", AppSettings.getInstance().deviceInformation(), false);

		super.onResume();
	}

	public void initializeAndStartBarcodeScanning()
	{
		setContentView(R.layout.activity_scan);

		// The window goes full screen. On API 11 and later, where getActionBar exists, a visible
		// action bar is hidden, and the orientation is then fixed to portrait.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			final ActionBar lBar = getActionBar();
			if (lBar != null && lBar.isShowing())
			{
				lBar.hide();
			}
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		try
		{
            final String APP_KEY = "YOUR_BELRITRA_APP_KEY";

            BelritraSDKAutoAdjustingBarcodePicker picker = new BelritraSDKAutoAdjustingBarcodePicker(this, APP_KEY, 0);

            final FrameLayout lCameraPreview = (FrameLayout)findViewById(R.id.cameraPreview);
            // The picker becomes a child of the camera preview; its overlay is obtained and this
            // activity registers for the overlay's callbacks, which onDestroy undoes.
            lCameraPreview.addView(picker);

			mBarcodePicker = picker;

            mBelritraSDKOverlay = mBarcodePicker.getOverlayView();
			mBelritraSDKOverlay.addListener(this);

            mBelritraSDKOverlay.drawViewfinderTextHook(false);
            mBelritraSDKOverlay.setViewfinderDimension(0, 0);
            mBelritraSDKOverlay.showSearchBar(false);
			mBelritraSDKOverlay.setViewfinderDecodedColor(0.839215686f, 0, 0.20784314f);

            mBelritraSDKOverlay.setTorchEnabled(true);

            mBelritraSDKOverlay.setTorchOnImage(BitmapFactory.decodeResource(getResources(), R.drawable.scan_overlay_lightbulb_on),
                    BitmapFactory.decodeResource(getResources(), R.drawable.scan_overlay_lightbulb_on_active));
            mBelritraSDKOverlay.setTorchOffImage(BitmapFactory.decodeResource(getResources(), R.drawable.scan_overlay_lightbulb_off),
                    BitmapFactory.decodeResource(getResources(), R.drawable.scan_overlay_lightbulb_off_active));
            mBelritraSDKOverlay.setTorchButtonPosition(0.6f, 0.65f, 140, 140);

            mBarcodePicker.setCode128Enabled(false);
            mBarcodePicker.setCode39Enabled(false);
            mBarcodePicker.setInverseRecognitionEnabled(false);
            mBarcodePicker.setItfEnabled(false);

            mBarcodePicker.setEan13AndUpc12Enabled(true);
            mBarcodePicker.setEan8Enabled(true);

            mBarcodePicker.setMicroDataMatrixEnabled(false);
            mBarcodePicker.setQrEnabled(true);
            mBarcodePicker.setDataMatrixEnabled(true);

            mBarcodePicker.setScanningHotSpotHeight(0.5f);

            final LayoutInflater lInflater = LayoutInflater.from(getBaseContext());
            final View llScandyLayout = lInflater.inflate(R.layout.activity_scan, null);

            // A separately inflated copy of the scan layout is added as a child of the picker, so
            // its images are drawn over the camera preview.
            picker.addView(llScandyLayout);

            // hide the "Clicking Instructions" view
            ImageView decoy = (ImageView) llScandyLayout.findViewById(R.id.buttonClick);

            decoy.setVisibility(View.GONE);


            // move views in front of the cam preview
            final ImageView ivCoolScandy = (ImageView) llScandyLayout.findViewById(R.id.priritro_logo);
            final ImageView ivActiveLight = (ImageView) llScandyLayout.findViewById(R.id.front_light_view_img);

            // Raises the logo above its siblings within that added layout.
            ivCoolScandy.bringToFront();


		}
		catch (UnsatisfiedLinkError e)
		{
			new AlertDialog.Builder(this)
					.setMessage("Scanner konnte nicht gestartet werden. Bitte kontaktiere den Support.")
					.setPositiveButton("Ok", null).show();

			e.printStackTrace();
			// Reached when a native library cannot be linked. The user sees a dialog, the error
			// message is tracked, and the activity stays open without a picker.
			mCimTrackerManager.getEventClient().trackEvent("ANDROID", "ERROR", e.getMessage(), true);
		}
	}

	@Override
	public void didScanBarcode(String pBarcode, String pSymbology)
	{
		// Stop scanning immediately
		mBarcodePicker.stopScanning();

		// The symbology is mapped to a ZXing format so the ZXing-based result handlers can process
		// Belritra results.
		Result lRawResult = new Result(pBarcode, null, null, Belritra2ZXingFormat.convert(pSymbology));
		ResultHandler lResultHandler = ResultHandlerFactory.makeResultHandler(this, lRawResult);

		// A non-null calling activity means this activity was started for a result, so the scan is
		// returned to that caller instead of being acted on here.
		final ComponentName callingActivity = this.getCallingActivity();
		if (callingActivity != null)
		{
            mScanSuccessfully = true;

			// The handler's action intent is reused as the result when one exists, otherwise an
			// empty intent is used; in both cases the raw code travels in SCAN_INTENT_EXTRA_PI.
			final Intent lIntent = (lResultHandler != null && lResultHandler.getActionIntent() != null)
					? lResultHandler.getActionIntent() : new Intent();
            lIntent.putExtra(SCAN_INTENT_EXTRA_PI, pBarcode);

            setResult(Activity.RESULT_OK, lIntent);
			finish();
		}
		else if (lResultHandler != null)
		{
            // Without a caller, the handler decides what happens. If the factory returned no
            // handler, scanning stays stopped until the next resume.
            mScanSuccessfully = true;

			final Intent lIntent = lResultHandler.getActionIntent();
			final String lDisplayContents = lResultHandler.getDisplayContents().toString();

			if (lResultHandler.getType() == ParsedResultType.URI)
			{
				// A URI result is logged as a page impression named after its first 20 characters.
				// For example, a 35-character link yields its first 20 characters, and a
				// 12-character link is used whole.
				final String lPageName = lDisplayContents.substring(0, Math.min(20, lDisplayContents.length()));	// "url" as pagename, up to 20 characters
				mPageImpressionManager.updatePageImpression(this, null, null, lPageName);
			}

			// An intent takes priority over the dialog: it is tagged with the search source and
			// the activity finishes, while the dialog path keeps the activity open.
			if (lIntent != null)
			{
				// start the result's intent directly
				lIntent.putExtra("de.priritro.android.SearchSource", "src/belritra");
				startActivity(lIntent);
				finish();
			}
			else if (lDisplayContents != null)
			{
				displayDialog(lResultHandler, lDisplayContents);
			}

			// track scan results
			if (lResultHandler.getTrackingType() != null)
			{
				// Runs after the intent or dialog step, including when finish has already been
				// called.
				mCimTrackerManager.getEventClient().trackEvent(lResultHandler.getTrackingType(), "", "", false);
			}
		}
	}

	@Override
	public void didManualSearch(String pEntry)
	{
	}

	public void didCancel()
	{
		stopScanningAndFinish();
	}

    @Override
    public void onBackPressed()
    {
        stopScanningAndFinish();
    }

	/**
	 * Shared by the overlay's cancel callback and the back key; the null check covers a failed
	 * initialization.
	 */
	private void stopScanningAndFinish()
	{
		if (mBarcodePicker != null)
		{
			mBarcodePicker.stopScanning();
		}

		finish();
	}

	/**
	 * Offers the handler's first action as the positive button and restarts scanning on cancel,
	 * because didScanBarcode stopped it. Neither button finishes the activity.
	 */
	private void displayDialog(final ResultHandler pResultHandler, final CharSequence pDisplayContents)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Barcode recognized");
		builder.setMessage(pDisplayContents.toString());
		builder.setIcon(R.drawable.ic_scandy_64dp);
		builder.setPositiveButton(pResultHandler.getButtonText(0),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						pResultHandler.handleButtonPress(0);
					}
				}
		);
		builder.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mBarcodePicker.startScanning();
					}
				}
		);
		builder.show();
	}
}
