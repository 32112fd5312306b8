/*
 * Base activity that shows a popup one second after creation and lets the back button close that
 * popup before leaving. The popup-shown flag is shared by the delayed runnable that opens the
 * popup, the close listener and the back-button handler. On each start it cancels the
 * favorites-check notifications and, if a boolean resource enables it, registers crash reporting.
 * Resume and pause are forwarded to Adjust, and onDestroy removes the pending popup task. The
 * string constants are intent extra keys shared with subclasses and callers.
 */
package de.priritro.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.adjust.sdk.Adjust;

import de.priritro.android.R;
import de.priritro.android.favorites.check.FavoritesCheckControl;
import de.priritro.android.misc.StrictModeControl;
import de.priritro.android.popup.PopupControl;

import net.hockeyapp.android.CrashManager;

public abstract class ActionBarActivity extends AppCompatActivity {

    public static final String REQUEST_CODE = "barcode.intent.extra.REQUEST_CODE";

    public static final String INITIAL_PAGE_TO_LOAD = "barcode.intent.extra.INITAL_PAGE_TO_LOAD";
    public static final String FROM_NOTIFICATION = "de.priritro.android.FromNotification";
    public static final String TRACKING_CATEGORY_CODE = "barcode.intent.extra.TRACKING_CATEGORY_CODE";

    public static final String NOTIFICATION_MESSAGE = "barcode.intent.extra.NOTIFICATION_MESSAGE";
    public static final String PAGE_TITLE = "barcode.intent.extra.PAGE_TITLE";
    public static final String INITIAL_HTML = "barcode.intent.extra.INITIAL_HTML";

    public static final String TRACKING_TYPE = "de.priritro.android.TrackingType";
    public static final String TRACKING_TERM = "de.priritro.android.TrackingTerm";
    public static final String TRACKING_ADD1 = "de.priritro.android.TrackingAdd1";
    public static final String TRACKING_ADD2 = "de.priritro.android.TrackingAdd2";

    public static final String ADD_LOCATION_TO_URL = "de.priritro.android.addLocationToUrl";
    public static final String RESULT_HANDLER_URL = "de.priritro.android.ResultHandlerUrl";
    public static final String SEARCH_URL_KEY = "de.priritro.android.SearchUrl";
    public static final String SEARCH_STRING_KEY = "de.priritro.android.SearchString";
    public static final String SEARCH_SOURCE = "de.priritro.android.SearchSource";

    private PopupControl mPopupControl;
    /**
     * True only while a popup shown by showPopup is open. The delayed runnable sets it, and the
     * close listener and onBackPressed clear it.
     */
    private boolean mPopupShown = false;
    private FavoritesCheckControl mFavoritesCheckControl;
    /**
     * Created in showPopup during onCreate, so it is non-null by the time onDestroy runs.
     */
    private Handler mPopupHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictModeControl.setThreadPolicy();
        mFavoritesCheckControl = new FavoritesCheckControl(this);
        mPopupControl = PopupControl.getInstance(this);
        // Clears the flag when the popup closes through its own controls, so the next back press
        // leaves the screen instead of closing an already closed popup.
        mPopupControl.setOnCloseListener(new PopupControl.OnCloseListener() {
            @Override
            public void onClose() {
                mPopupShown = false;
            }
        });
        // Runs last in onCreate because the delayed runnable reads mPopupControl, which must
        // already be assigned.
        showPopup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so notifications are cleared each time the screen becomes visible
        // again, not only on first creation.
        mFavoritesCheckControl.cancelAllNotifications();
        checkForCrashes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        Adjust.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback. If the activity is destroyed within the
        // one-second delay, the popup runnable never runs against it.
        mPopupHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When a popup is open, the first back press only closes it and a second press leaves the
        // activity.
        if (mPopupShown) {
            mPopupShown = false;
            mPopupControl.closePopup();
        } else {
            super.onBackPressed();
        }
    }

    private void checkForCrashes() {
        // Crash reporting is switched by a boolean resource, and registration repeats on each
        // onStart while it is enabled.
        final boolean enabled = getResources().getBoolean(R.bool.hockeyapp_crash_reporting);
        if (enabled) {
            CrashManager.register(this, getString(R.string.hockeyapp_id));
        }
    }

    private void showPopup() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // The flag takes the value showPopup returns, so it stays false when the control
                // shows nothing.
                mPopupShown = mPopupControl.showPopup();
            }
        };

        mPopupHandler = new Handler();
        // The handler is bound to the thread that runs onCreate, the UI thread, so the popup opens
        // there after 1000 ms.
        mPopupHandler.postDelayed(r, 1000);
    }

}
