/*
 * Acts as the launch screen. It records launch-time state, then hands the choice of destination to
 * a shared StartupPresenter, which calls back into the navigation and tracking methods below.
 * onCreate sets up tracking, consumes the stored first-run flag and reports a VIEW intent's link
 * data before attaching itself to the presenter. onStart then either opens the location-permission
 * screen or asks the presenter to locate the user. The first-run Adjust event is held until
 * onResume, after Adjust.onResume. Each navigation method starts its target with an optional
 * campaign extra; all but startMainActivity always clear the current task.
 */
package de.priritro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.mirinix.cimTracker.CimTrackerManager;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.brochure2.Brochure2Activity;
import de.priritro.android.cim_notifications.Helper;
import de.priritro.android.entity.Brochure;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.entity.Product;
import de.priritro.android.entity.Store;
import de.priritro.android.favorites.check.FavoritesCheckControl;
import de.priritro.android.misc.FavoritesManager;
import de.priritro.android.misc.Settings;
import de.priritro.android.misc.StrictModeControl;
import de.priritro.android.misc.Utils;
import de.priritro.android.presenter.StartupPresenter;
import de.priritro.android.tracking.GoogleAnalyticsTracker;
import de.priritro.android.tracking.TrackerFactory;

public final class StartupActivity extends Activity implements StartupPresenter.View {

    /**
     * Flag, if the first run event still has to be sent to Adjust.
     */
    private boolean mAdjustFirstRun = false;

    /**
     * Visitor id sent with the first run event.
     */
    private String mVisitorId;

    //*
    //* member
    //*

    private StartupPresenter mPresenter;
    /**
     * Taken from the app-wide context object rather than created here; used only to report
     * notification clicks.
     */
    private CimTrackerManager mCimTrackerManager;
    /**
     * Created by the factory for each activity instance; only the two localization callbacks use
     * it.
     */
    private GoogleAnalyticsTracker mTracker;

    //*
    //* init
    //*

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictModeControl.setThreadPolicy();

        // Enable Favorites-Check
        FavoritesCheckControl mFavoritesCheckControl = new FavoritesCheckControl(this);
        // Runs on every creation of this activity, not only on the first run.
        mFavoritesCheckControl.enablePeriodicalChecks();

        Marktjagd mj = Marktjagd.getContext();
        Settings mSettings = mj.getSettings();

        // Read on each launch but used only if this is the first run, when it is sent with the
        // event in onResume.
        mVisitorId = mSettings.getString("de.marktjagd.android.Settings.VISITOR_ID");
        mTracker = TrackerFactory.createGoogleAnalyticsTracker(this);
        mCimTrackerManager = mj.getCimTrackerManager();

        // Check for first launch after a fresh installation
        if (mSettings.getBoolean("de.marktjagd.android.Settings.FIRST_RUN")) {
            // The stored flag is cleared immediately, before the event is sent, so no later launch
            // is treated as a first run even if this one never reaches onResume; the pending send
            // lives only in mAdjustFirstRun.
            mSettings.setBoolean("de.marktjagd.android.Settings.FIRST_RUN", false);

            mAdjustFirstRun = true;
        }

        // Report cim notification click
        String action = getIntent().getAction();

        // Comparing from the constant side means an intent with no action just skips this block. A
        // normal launcher start carries the MAIN action, so both reports are skipped then.
        if (Intent.ACTION_VIEW.equals(action)) {
            Adjust.appWillOpenUrl(getIntent().getData());
            Helper.trackNotificationClick(getIntent(), mCimTrackerManager);
        }

        // The presenter is a shared instance. Attaching here, before onStart calls locateUser,
        // gives it a view to call back into.
        mPresenter = StartupPresenter.getInstance();
        mPresenter.attachView(this);
    }

    //*
    //* Activity
    //*

    @Override
    protected void onStart() {
        super.onStart();

        // Without location permission, ask the user once before locating
        if (!Utils.hasLocationPermission(this) && !Marktjagd.getContext().getSettings().hasSeenLocationRequest()) {
            // The presenter is not asked to locate in this branch. onStart runs again when this
            // screen comes back to the foreground, and the check is repeated then.
            startActivity(new Intent(this, LocationPermissionsRequestActivity.class));
        }
        else {
            // Reached when permission is granted or the request screen was already shown. The
            // presenter's outcome can only come back through the methods under Presenter.View.
            mPresenter.locateUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Adjust.onResume();

        // Track the first run event once, after Adjust has resumed
        if (mAdjustFirstRun) {
            // Cleared before tracking so a later onResume, for example after returning from the
            // permission screen, does not send the event a second time.
            mAdjustFirstRun = false;
            trackAdjustFirstRun(mVisitorId);
        }
    }

    @Override
    protected void onPause() {
        Adjust.onPause();
        super.onPause();
    }

    //*
    //* Presenter.View
    //*

    @Override
    public void startMainActivity(boolean clearTask, @Nullable String campaign) {
        // Unlike every other route, clearing the task is optional here. With clearTask false the
        // main screen is pushed on top of this task and this screen stays below it unless
        // finishActivity is also called.
        Intent intent = new Intent(this, MainActivity.class);
        if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // campaign may be null; putExtra then stores a null string under the key.
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startMainActivityForQuery(String query, @Nullable String campaign) {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task's activities, this one
        // included, so pressing back in the target leaves the app instead of returning to startup.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("query", query);
        // Always true for this route. The offer and store list query routes send only the query
        // text, without this flag.
        intent.putExtra("query_bypass_keywords", true);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startMainActivityForCompany(Company company, @Nullable String campaign) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("company", company);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startMainActivityForIndustry(Industry industry, @Nullable String campaign) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("industry", industry);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startBrochureActivity(Brochure brochure, @Nullable Integer page, @Nullable String campaign) {
        Intent intent = new Intent(this, Brochure2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("brochure", brochure);
        // A null page leaves start_page out of the intent entirely. Otherwise the page is shifted
        // down by one, so page 1 is sent as 0 and page 5 as 4.
        if (page != null) {
            intent.putExtra("start_page", page - 1);
        }
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startProductActivity(Product product, @Nullable String campaign) {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("product", product);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startStoreActivity(Store store, @Nullable String campaign) {
        Intent intent = new Intent(this, StoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("store", store);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startFavoriteStoreListActivity(@Nullable String campaign) {
        Intent intent = new Intent(this, FavoriteStoreListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startShoppingListActivity(@Nullable String campaign) {
        Intent intent = new Intent(this, ShoppingListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startOfferListActivity(@Nullable String campaign) {
        Intent intent = new Intent(this, OfferListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startOfferListActivityForQuery(String query, @Nullable String campaign) {
        Intent intent = new Intent(this, OfferListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("query", query);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startOfferListActivityForIndustry(Industry industry, @Nullable String campaign) {
        Intent intent = new Intent(this, OfferListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("industry", industry);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startOfferListActivityForCompany(Company company, @Nullable String campaign) {
        Intent intent = new Intent(this, OfferListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("company", company);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startOfferListActivityForStore(Store store, @Nullable String campaign) {
        Intent intent = new Intent(this, OfferListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("store", store);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startOfferListActivityForFavoriteStores(@Nullable String campaign) {
        Intent intent = new Intent(this, OfferListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Favorites are passed as the enum constant's name string, STORE, not as the enum value,
        // so the receiving screen has to read it as text.
        intent.putExtra("favorites", FavoritesManager.Type.STORE.name());
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startStoreListActivity(@Nullable String campaign) {
        Intent intent = new Intent(this, StoreListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startStoreListActivityForQuery(String query, @Nullable String campaign) {
        Intent intent = new Intent(this, StoreListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("query", query);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startStoreListActivityForIndustry(Industry industry, @Nullable String campaign) {
        Intent intent = new Intent(this, StoreListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("industry", industry);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void startStoreListActivityForCompany(Company company, @Nullable String campaign) {
        Intent intent = new Intent(this, StoreListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("company", company);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
    }

    @Override
    public void showError() {
        // The only error feedback in this screen; it shows a message and does not navigate or
        // finish.
        Toast.makeText(this, R.string.locating_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void trackGaAutoLocalizationEnabled() {
        // The enabled and disabled events share one category and differ only in their action
        // string.
        mTracker.trackEvent(getString(R.string.ga_category_localization), getString(R.string.ga_action_localization_startup_on));
    }

    @Override
    public void trackGaAutoLocalizationDisabled() {
        mTracker.trackEvent(getString(R.string.ga_category_localization), getString(R.string.ga_action_localization_startup_off));
    }

    @Override
    public void finishActivity() {
        // Gives the presenter a way to close this screen, since it holds only the view interface.
        finish();
    }

    //*
    //* private
    //*

    private void trackAdjustFirstRun(String visitorId) {
        // Both the event token and the parameter key are string resources. visitorId is whatever
        // the settings held when onCreate ran, and it is sent as given.
        AdjustEvent event = new AdjustEvent(getString(R.string.adjust_event_first_run));
        event.addCallbackParameter(getString(R.string.adjust_key_visitor_id), visitorId);
        Adjust.trackEvent(event);
    }

}
