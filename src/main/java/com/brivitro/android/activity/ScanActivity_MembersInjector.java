/*
 * Fills the dependency fields of a ScanActivity from Dagger providers. The static create method
 * builds an injector holding one provider per dependency. injectMembers then fills the base-class
 * fields through the base activity's injector, and fills this activity's own fields through the
 * static inject methods here. Each get call asks its provider for a value at injection time, so
 * whether two fields receive the same object depends on the provider's scoping.
 */
package com.brivitro.android.activity;

import com.mirinix.cimTracker.CimTrackerEventClient;
import com.brivitro.android.misc.Permissions;
import com.brivitro.android.misc.Settings;
import com.brivitro.android.misc.Toaster;
import com.brivitro.android.popup.PopupControl;
import com.brivitro.android.scan.ResultHandlerFactory;
import com.brivitro.android.tracking.Mixpanel;
import com.brivitro.android.tracking.PageImpressionManager;
import com.brivitro.android.tracking.TrackingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScanActivity_MembersInjector implements MembersInjector<ScanActivity> {
    /**
     * One provider per dependency; the toaster, permissions and settings providers serve both the
     * base class and ScanActivity.
     */
    private final Provider<PopupControl> popupControlProvider;
    private final Provider<Toaster> toasterProvider;
    private final Provider<CimTrackerEventClient> cimTrackerEventClientProvider;
    private final Provider<Permissions> permissionsProvider;
    private final Provider<Settings> settingsProvider;
    private final Provider<Mixpanel> mixpanelProvider;
    private final Provider<TrackingManager> trackingManagerProvider;
    private final Provider<PageImpressionManager> pageImpressionManagerProvider;
    private final Provider<ResultHandlerFactory> resultHandlerFactoryProvider;

    /**
     * Stores the providers without calling them; no value is obtained until injectMembers runs.
     */
    public ScanActivity_MembersInjector(
            Provider<PopupControl> popupControlProvider,
            Provider<Toaster> toasterProvider,
            Provider<CimTrackerEventClient> cimTrackerEventClientProvider,
            Provider<Permissions> permissionsProvider,
            Provider<Settings> settingsProvider,
            Provider<Mixpanel> mixpanelProvider,
            Provider<TrackingManager> trackingManagerProvider,
            Provider<PageImpressionManager> pageImpressionManagerProvider,
            Provider<ResultHandlerFactory> resultHandlerFactoryProvider) {
        this.popupControlProvider = popupControlProvider;
        this.toasterProvider = toasterProvider;
        this.cimTrackerEventClientProvider = cimTrackerEventClientProvider;
        this.permissionsProvider = permissionsProvider;
        this.settingsProvider = settingsProvider;
        this.mixpanelProvider = mixpanelProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.pageImpressionManagerProvider = pageImpressionManagerProvider;
        this.resultHandlerFactoryProvider = resultHandlerFactoryProvider;
    }

    /**
     * Static entry point that only forwards its arguments to the constructor in the same order.
     */
    public static MembersInjector<ScanActivity> create(
            Provider<PopupControl> popupControlProvider,
            Provider<Toaster> toasterProvider,
            Provider<CimTrackerEventClient> cimTrackerEventClientProvider,
            Provider<Permissions> permissionsProvider,
            Provider<Settings> settingsProvider,
            Provider<Mixpanel> mixpanelProvider,
            Provider<TrackingManager> trackingManagerProvider,
            Provider<PageImpressionManager> pageImpressionManagerProvider,
            Provider<ResultHandlerFactory> resultHandlerFactoryProvider) {
        return new ScanActivity_MembersInjector(
                popupControlProvider,
                toasterProvider,
                cimTrackerEventClientProvider,
                permissionsProvider,
                settingsProvider,
                mixpanelProvider,
                trackingManagerProvider,
                pageImpressionManagerProvider,
                resultHandlerFactoryProvider);
    }

    @Override
    public void injectMembers(ScanActivity instance) {
        BaseActivity_MembersInjector.injectPopupControl(instance, popupControlProvider.get());
        BaseActivity_MembersInjector.injectToaster(instance, toasterProvider.get());
        BaseActivity_MembersInjector.injectCimTrackerEventClient(
                instance, cimTrackerEventClientProvider.get());
        BaseActivity_MembersInjector.injectPermissions(instance, permissionsProvider.get());
        BaseActivity_MembersInjector.injectSettings(instance, settingsProvider.get());
        BaseActivity_MembersInjector.injectMixpanel(instance, mixpanelProvider.get());
        BaseActivity_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
        // From here on only fields declared in ScanActivity are set.
        injectPageImpressionManager(instance, pageImpressionManagerProvider.get());
        injectToaster(instance, toasterProvider.get());
        injectPermissions(instance, permissionsProvider.get());
        injectResultHandlerFactory(instance, resultHandlerFactoryProvider.get());
        injectSettings(instance, settingsProvider.get());
    }

    /**
     * Each static inject method writes one package-visible field directly, so it must live in the
     * activity's package, and it does no null check.
     */
    public static void injectPageImpressionManager(
            ScanActivity instance, PageImpressionManager pageImpressionManager) {
        instance.pageImpressionManager = pageImpressionManager;
    }

    /**
     * Sets ScanActivity's own field, which onRequestPermissionsResult uses for the denial toast;
     * the base-class field of the same name is set separately.
     */
    public static void injectToaster(ScanActivity instance, Toaster toaster) {
        instance.toaster = toaster;
    }

    /**
     * Read by onCreate to decide between requesting camera permission and starting the scanner.
     */
    public static void injectPermissions(ScanActivity instance, Permissions permissions) {
        instance.permissions = permissions;
    }

    public static void injectResultHandlerFactory(
            ScanActivity instance, ResultHandlerFactory resultHandlerFactory) {
        // Used by didScan to turn each decoded code into a ResultHandler.
        instance.resultHandlerFactory = resultHandlerFactory;
    }

    /**
     * Sets the field that onCreate passes to the camera permission request.
     */
    public static void injectSettings(ScanActivity instance, Settings settings) {
        instance.settings = settings;
    }
}
