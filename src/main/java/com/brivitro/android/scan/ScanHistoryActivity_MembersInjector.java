/*
 * Fills the injected fields of a ScanHistoryActivity from sixteen Dagger providers. The
 * constructor and the static create factory only store the providers; nothing is resolved until
 * injectMembers runs, and there each provider's get is called once for every field it feeds.
 * Fields handled by BaseActivity_MembersInjector are set first, then those handled by
 * NavigationMenuActivity_MembersInjector, and last this activity's own fields through the public
 * static setters, which assign ScanHistoryActivity fields directly. Because the setters are static
 * and public, other code can set one field without building the whole injector.
 */
package com.brivitro.android.scan;

import android.support.v4.content.LocalBroadcastManager;

import com.mirinix.cimTracker.CimTrackerEventClient;
import com.brivitro.android.activity.BaseActivity_MembersInjector;
import com.brivitro.android.activity.NavigationMenuActivity_MembersInjector;
import com.brivitro.android.feature.RuntimeToggles;
import com.brivitro.android.feature.Toggles;
import com.brivitro.android.location.LocationManager;
import com.brivitro.android.misc.AppSettings;
import com.brivitro.android.misc.Permissions;
import com.brivitro.android.misc.Settings;
import com.brivitro.android.misc.Toaster;
import com.brivitro.android.notifications.NotificationsManager;
import com.brivitro.android.popup.PopupControl;
import com.brivitro.android.tracking.Mixpanel;
import com.brivitro.android.tracking.TrackingManager;
import com.brivitro.android.uri_matching.ActivityNavigationUriMatcherListenerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector contract, which fills fields of an instance that already
 * exists, such as an activity the system created, rather than constructing it.
 */
public final class ScanHistoryActivity_MembersInjector implements MembersInjector<ScanHistoryActivity> {
  /**
   * Each field holds one provider that is asked for a value at every injection; whether repeated
   * calls return the same object depends on how that binding is scoped, not on this class.
   */
  private final Provider<PopupControl> popupControlProvider;

  /**
   * Read twice per injection, once for the BaseActivity setter and once for this class's
   * injectToaster; permissions, settings and runtimeToggles are read twice in the same way.
   */
  private final Provider<Toaster> toasterProvider;

  private final Provider<CimTrackerEventClient> cimTrackerEventClientProvider;

  private final Provider<Permissions> permissionsProvider;

  private final Provider<Settings> settingsProvider;

  /**
   * Feeds two targets, the BaseActivity and the NavigationMenuActivity Mixpanel setters, with a
   * separate get call for each.
   */
  private final Provider<Mixpanel> mixpanelProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<LocalBroadcastManager> localBroadcastManagerProvider;

  private final Provider<NotificationsManager> notificationsManagerProvider;

  private final Provider<Toggles> togglesProvider;

  private final Provider<RuntimeToggles> runtimeTogglesProvider;

  private final Provider<ScanHistoryPresenterFactory> presenterFactoryProvider;

  private final Provider<ScanHistoryLoaderFactory> loaderFactoryProvider;

  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<ActivityNavigationUriMatcherListenerFactory> activityNavigationUriMatcherListenerFactoryProvider;

  /**
   * Only stores the providers and calls none of them, so a binding that fails to build shows up
   * later, when injectMembers runs.
   */
  public ScanHistoryActivity_MembersInjector(
      Provider<PopupControl> popupControlProvider,
      Provider<Toaster> toasterProvider,
      Provider<CimTrackerEventClient> cimTrackerEventClientProvider,
      Provider<Permissions> permissionsProvider,
      Provider<Settings> settingsProvider,
      Provider<Mixpanel> mixpanelProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider,
      Provider<NotificationsManager> notificationsManagerProvider,
      Provider<Toggles> togglesProvider,
      Provider<RuntimeToggles> runtimeTogglesProvider,
      Provider<ScanHistoryPresenterFactory> presenterFactoryProvider,
      Provider<ScanHistoryLoaderFactory> loaderFactoryProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<ActivityNavigationUriMatcherListenerFactory>
          activityNavigationUriMatcherListenerFactoryProvider) {
    this.popupControlProvider = popupControlProvider;
    this.toasterProvider = toasterProvider;
    this.cimTrackerEventClientProvider = cimTrackerEventClientProvider;
    this.permissionsProvider = permissionsProvider;
    this.settingsProvider = settingsProvider;
    this.mixpanelProvider = mixpanelProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.localBroadcastManagerProvider = localBroadcastManagerProvider;
    this.notificationsManagerProvider = notificationsManagerProvider;
    this.togglesProvider = togglesProvider;
    this.runtimeTogglesProvider = runtimeTogglesProvider;
    this.presenterFactoryProvider = presenterFactoryProvider;
    this.loaderFactoryProvider = loaderFactoryProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.activityNavigationUriMatcherListenerFactoryProvider =
        activityNavigationUriMatcherListenerFactoryProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor, returning the injector typed
   * as the MembersInjector interface.
   */
  public static MembersInjector<ScanHistoryActivity> create(
      Provider<PopupControl> popupControlProvider,
      Provider<Toaster> toasterProvider,
      Provider<CimTrackerEventClient> cimTrackerEventClientProvider,
      Provider<Permissions> permissionsProvider,
      Provider<Settings> settingsProvider,
      Provider<Mixpanel> mixpanelProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<LocalBroadcastManager> localBroadcastManagerProvider,
      Provider<NotificationsManager> notificationsManagerProvider,
      Provider<Toggles> togglesProvider,
      Provider<RuntimeToggles> runtimeTogglesProvider,
      Provider<ScanHistoryPresenterFactory> presenterFactoryProvider,
      Provider<ScanHistoryLoaderFactory> loaderFactoryProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<ActivityNavigationUriMatcherListenerFactory>
          activityNavigationUriMatcherListenerFactoryProvider) {
    return new ScanHistoryActivity_MembersInjector(
        popupControlProvider,
        toasterProvider,
        cimTrackerEventClientProvider,
        permissionsProvider,
        settingsProvider,
        mixpanelProvider,
        trackingManagerProvider,
        locationManagerProvider,
        localBroadcastManagerProvider,
        notificationsManagerProvider,
        togglesProvider,
        runtimeTogglesProvider,
        presenterFactoryProvider,
        loaderFactoryProvider,
        appSettingsProvider,
        activityNavigationUriMatcherListenerFactoryProvider);
  }

  /**
   * Runs the two base-class injectors before this class's own setters, so the activity's own
   * fields are written last.
   */
  @Override
  public void injectMembers(ScanHistoryActivity instance) {
    // Each get happens here, at injection time; if one throws, injectMembers stops and every field
    // after it stays unset.
    BaseActivity_MembersInjector.injectPopupControl(instance, popupControlProvider.get());
    BaseActivity_MembersInjector.injectToaster(instance, toasterProvider.get());
    BaseActivity_MembersInjector.injectCimTrackerEventClient(
        instance, cimTrackerEventClientProvider.get());
    BaseActivity_MembersInjector.injectPermissions(instance, permissionsProvider.get());
    BaseActivity_MembersInjector.injectSettings(instance, settingsProvider.get());
    BaseActivity_MembersInjector.injectMixpanel(instance, mixpanelProvider.get());
    BaseActivity_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
    // Fields handled by NavigationMenuActivity_MembersInjector, with Mixpanel fetched a second
    // time for it below.
    NavigationMenuActivity_MembersInjector.injectLocationManager(
        instance, locationManagerProvider.get());
    NavigationMenuActivity_MembersInjector.injectLocalBroadcastManager(
        instance, localBroadcastManagerProvider.get());
    NavigationMenuActivity_MembersInjector.injectNotificationsManager(
        instance, notificationsManagerProvider.get());
    NavigationMenuActivity_MembersInjector.injectToggles(instance, togglesProvider.get());
    NavigationMenuActivity_MembersInjector.injectRuntimeToggles(
        instance, runtimeTogglesProvider.get());
    NavigationMenuActivity_MembersInjector.injectMixpanel(instance, mixpanelProvider.get());
    // ScanHistoryActivity's own fields; these setters write to the instance directly instead of
    // going through a base-class injector.
    injectPresenterFactory(instance, presenterFactoryProvider.get());
    injectLoaderFactory(instance, loaderFactoryProvider.get());
    injectRuntimeToggles(instance, runtimeTogglesProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectActivityNavigationUriMatcherListenerFactory(
        instance, activityNavigationUriMatcherListenerFactoryProvider.get());
    injectToaster(instance, toasterProvider.get());
    injectPermissions(instance, permissionsProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * Each static setter writes one field as given, null included, so these fields cannot be private
   * and must be reachable from this package.
   */
  public static void injectPresenterFactory(
      ScanHistoryActivity instance, ScanHistoryPresenterFactory presenterFactory) {
    instance.presenterFactory = presenterFactory;
  }

  public static void injectLoaderFactory(
      ScanHistoryActivity instance, ScanHistoryLoaderFactory loaderFactory) {
    instance.loaderFactory = loaderFactory;
  }

  public static void injectRuntimeToggles(
      ScanHistoryActivity instance, RuntimeToggles runtimeToggles) {
    instance.runtimeToggles = runtimeToggles;
  }

  public static void injectAppSettings(ScanHistoryActivity instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectActivityNavigationUriMatcherListenerFactory(
      ScanHistoryActivity instance,
      ActivityNavigationUriMatcherListenerFactory activityNavigationUriMatcherListenerFactory) {
    instance.activityNavigationUriMatcherListenerFactory =
        activityNavigationUriMatcherListenerFactory;
  }

  public static void injectToaster(ScanHistoryActivity instance, Toaster toaster) {
    instance.toaster = toaster;
  }

  public static void injectPermissions(ScanHistoryActivity instance, Permissions permissions) {
    instance.permissions = permissions;
  }

  public static void injectSettings(ScanHistoryActivity instance, Settings settings) {
    instance.settings = settings;
  }
}
