package com.mirinix.geocampaignframework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.altbeacon.beacon.BeaconManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class GCFManager {

    protected static final String REFRESH_BEACON_DEFINITION_GEOFENCE = "REFRESH_BEACON_DEFINITION_GEOFENCE";
    protected static final String REFRESH_BEACON_DEFINITION_FALLBACK_GEOFENCE = "REFRESH_BEACON_DEFINITION_FALLBACK_GEOFENCE";
    protected static final String APP_BACKGROUND_EVENT = "app-background";
    protected static final String APP_FOREGROUND_EVENT = "app-foreground";
    protected static final String SHUTDOWN_SERVICES_EVENT = "shutdown-services";
    protected static final String TOGGLE_RANGING_EVENT = "toggle-ranging";
    protected static final String GEO_DEFINITIONS_UPDATED_EVENT = "geo-definitions-updated";

    public static final String REFRESH_SOURCE_EXIT_FENCE_TIMER = "exit_fence_timer";

    public static final String REFRESH_SOURCE_APP_START = "app_start";
    public static final String REFRESH_SOURCE_APP_FOREGROUND = "app_foreground";
    public static final String REFRESH_SOURCE_SCHEDULER = "scheduler";
    public static final String REFRESH_SOURCE_DEBUG_MENU = "debug_menu";
    public static final String REFRESH_SOURCE_CALLBACK = "callback";

    private static final String PREF_KEY_GCF_OPTED_IN = "GCF_opted_in";
    private static final String PREF_KEY_BEACON_DEFINITIONS_TS = "BEACON_DEFINITIONS_TS";

    /**
     * The context gets passed to all internal services to handle geo campaigns
     */
    private Context mContext;

    /**
     * A pointer to a singleton instance of the manager for the application
     */
    private static GCFManager client = null;

    /**
     * The Target Manager handles the updates of definitions and stores related information
     */
    private TargetManager mTargetManager;

    /**
     * The settings provider abstracts the application specific parameters for the geo campaign framework
     */
    private GeoCampaignsSettingsProviderInterface mSettingsProvider;

    /**
     * The shared preferences are used to store flag like opt-in
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Geo- Messages get stored in a Database.
     */
    private DaoSession mDaoSession;

    /**
     * An action handler is used to post pushes and launch in-app messages
     */
    private GeoCampaignsActionHandlerInterface mActionHandler;

    /**
     * The tracker is used to allow the GCF to track events regarding campaigns
     */
    private GeoCampaignsTrackingInterface mTracker;

    private final String TAG = "GCFManager";

    /**
     * The first context passed here is kept for the lifetime of the singleton and is handed to
     * TargetManager and to every service the manager starts.
     */
    public GCFManager(Context context) {
        mContext = context;
        mTargetManager = new TargetManager(context, this);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Log.v(TAG, "examplevendor GeoCampaignFramework " + getLibraryVersion());
    }

    /**
     * Returns the current library version
     *
     * @return A string describing the current version of the library
     */
    public static String getLibraryVersion() {
        return "1.8.3-23-20160309114402";
    }

    /**
     * If the manager doesn't already exist, it is created. Otherwise, the current singleton
     * is returned.
     */
    public static GCFManager getInstanceForApplication(Context context) {
        if (client == null) {
            client = new GCFManager(context);
        }
        return client;
    }

    /**
     * Setup - use this for optional parameters. No tracking service has to be delivered.
     *
     * @param settingsProvider - a class which conforms to the interface for obtaining settings from the app
     * @param actionHandler    - a class which conforms to the interface for reacting to GCF campaign events.
     */
    public void setup(GeoCampaignsSettingsProviderInterface settingsProvider, GeoCampaignsActionHandlerInterface actionHandler) {
        setup(settingsProvider, actionHandler, null);
    }

    /**
     * Setup function for the main campaign parameters.
     *
     * @param settingsProvider - a class which conforms to the interface for obtaining settings from the app
     * @param actionHandler    - a class which conforms to the interface for reacting to GCF campaign events.
     * @param analyticsTracker - if set, the manager will use the tracker to track events which occur in campaign functions.
     */
    public void setup(GeoCampaignsSettingsProviderInterface settingsProvider, GeoCampaignsActionHandlerInterface actionHandler, GeoCampaignsTrackingInterface analyticsTracker) {

        mSettingsProvider = settingsProvider;
        mTracker = analyticsTracker;
        mActionHandler = actionHandler;


    }

    /**
     * Starts a background download of the beacon definitions from the server.
     */
    public void checkForUpdates() {
        checkForUpdates(null);
    }

    /**
     * Every call builds a new AsyncTask, since an AsyncTask instance can run only once. The source
     * string is passed through to TargetManager unchanged and may be null.
     */
    public void checkForUpdates(String source) {
        if (mSettingsProvider.displayInfoLog()) {
            Log.v(TAG, "checking for updates for source: " + source);
        }
        AsyncTask downloadDefinitions = getGeoCampaignDefinitionsAsyncTask(source);
        downloadDefinitions.execute();
    }

    /**
     * Use this method to set up the scheduled updates for your beacon definitions. The alarm is only
     * registered if it does not exist yet.
     */
    public void setupUpdateScheduler() {

        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        Intent reloadingIntent = new Intent(mContext, ReloadBeaconDefinitionsReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, reloadingIntent, PendingIntent.FLAG_NO_CREATE);

        if (alarmIntent == null) {
            alarmIntent = PendingIntent.getBroadcast(mContext, 0, reloadingIntent, 0);
            alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3 * 60 * 1000, AlarmManager.INTERVAL_DAY, alarmIntent);
        }

    }

    /**
     * This method checks the PlayService component on the device.
     *
     * @return boolean true if PlayServices are available on the device, otherwise false.
     */
    public boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                trackEvent("ANDROID_PLAY_SERVICE_NOT_ENABLED", "", resultCode + "", null, null, false);
            } else {
                Log.i("GooglePlayServices", "This device is not supported.");
                trackEvent("ANDROID_PLAY_SERVICE_NOT_SUPPORTED", "", resultCode + "", null, null, false);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Opt-In for the GCF campaigns. It stores the opt-in flag in the shared preferences.
     */
    public void optIn() {
        mSharedPreferences.edit().putBoolean(PREF_KEY_GCF_OPTED_IN, true).commit();
    }

    /**
     * Opt-Out of the GCF campaigns. It stores the opt-out flag in the shared preferences,
     * notifies the geofencing service, stops the beacon service and deletes all definitions.
     */
    public void optOut() {

        mSharedPreferences.edit().putBoolean(PREF_KEY_GCF_OPTED_IN, false).commit();

        android.os.Handler handler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                mContext.startService(new Intent(mContext, GeoFenceService.class));
                mContext.stopService(new Intent(mContext, BeaconService.class));

                //The definitions are deleted to make sure the user dont get actions executed
                mTargetManager.deleteAllDefinitions();
            }
        };

        handler.post(r);

    }

    /**
     * Gets the opt-in status from the shared preferences.
     *
     * @return true/false flag if the user has opted-in=true or opted-out=false.
     */
    public boolean hasOptedIn() {
        // Defaults to false, so a user who never chose counts as opted out.
        return mSharedPreferences.getBoolean(PREF_KEY_GCF_OPTED_IN, false);
    }

    /**
     * Returns the stored timestamp of the last beacon definitions download.
     * If there is no value set, 0 is returned which means never.
     *
     * @return long - the stored timestamp
     */
    public long getBeaconDefinitionsDownloadTimestamp() {
        return mSharedPreferences.getLong(PREF_KEY_BEACON_DEFINITIONS_TS, 0);
    }

    public long getNumberOfGeoMessages() {
        GeoMessageDao messageDao = getGeoMessageDao();
        return messageDao == null ? 0 : messageDao.count();
    }

    /**
     * Messages are ordered newest first by Created_at, so index 0 is the most recent. The returned
     * message gets the DAO attached so that it can use active-entity operations.
     */
    public GeoMessage geoMessageAtIndex(int index) {
        GeoMessage resultValue = null;

        if (index < getNumberOfGeoMessages()) {
            List<GeoMessage> allMessages = getGeoMessageDao().queryBuilder()
                    .orderDesc(GeoMessageDao.Properties.Created_at).list();
            resultValue = allMessages.get(index);
            if (resultValue != null) {
                resultValue.setMessageDao(getGeoMessageDao());
            }
        }

        return resultValue;
    }

    /**
     * A null action is ignored. The message copies the action's display fields, starts unread, and
     * has created and updated set to the same instant.
     */
    public void saveAsGeoMessage(GeoAction action) {

        if (action != null) {
            GeoMessageDao messageDao = getGeoMessageDao();
            if (messageDao == null) {
                Log.i(TAG, "Error opening geo-campaign database");
            } else {
                GeoMessage message = new GeoMessage();
                Date currentDate = new Date();

                message.setTitle(action.getTitle());
                message.setDescription(action.getDescription());
                message.setMessage(action.getMessage());
                message.setAction_url(action.getAction_url());
                message.setImage_url(action.getImage_url());
                message.setExtra_payload(action.getExtra_payload());

                message.setIs_read(false);
                message.setCreated_at(currentDate);
                message.setUpdated_at(currentDate);

                messageDao.insertOrReplace(message);
            }
        }
    }

    public void resetAllMessages() {
        GeoMessageDao messageDao = getGeoMessageDao();
        if (messageDao == null) {
            Log.i(TAG, "Error opening geo-campaign database");
        } else {
            messageDao.deleteAll();
        }
    }

    /**
     * delay_seconds takes precedence over delay_until. optLong gives 0 and optString gives "" when
     * a key is absent, so a missing key never qualifies. delay_until must be exactly eight
     * characters, the length of "HH:mm:ss". Returns null when the payload or both keys are
     * missing.
     */
    public Date getActionPushDate(GeoAction action) {
        Date result = null;
        JSONObject extraPayload = action.getExtraPayloadJSON();

        if(extraPayload != null) {
            long delaySeconds = extraPayload.optLong("delay_seconds");
            String delayUntil = extraPayload.optString("delay_until");

            if(delaySeconds > 0) {  // process delay_seconds
                result = processDelayInSeconds(action, delaySeconds);
            } else if (delayUntil != null && delayUntil.length() == "HH:mm:ss".length()) {   // process delay_until
                result = processDelayUntil(action, delayUntil);
            }
        }

        return result;
    }

    /**
     * Example: a delay of 90 adds 90000 ms to now. When the action has disable times, the result
     * moves to the next allowed hour, or becomes null if none exists.
     */
    private Date processDelayInSeconds(GeoAction action, long delay) {
        Date result = new Date();

        result.setTime(result.getTime() + delay * 1000);    // Add delay time to current time
        JSONObject disableTime = action.getDisableTime();

        if(disableTime != null && disableTime.length() > 0){
            result = getNextPossibleDateToSchedule(result, disableTime);
        }

        return result;
    }

    /**
     * The time is combined with today's date in the default time zone. If that moment has already
     * passed, 24 hours are added. For example, at 15:00 "09:30:00" gives 09:30 tomorrow. A string
     * that fails to parse gives null.
     */
    private Date processDelayUntil(GeoAction action, String delay) {
        Date result = null;
        Date now = new Date();
        String sampleFormatHours = "HH:mm:ss";
        String sampleFormatDay = "yyyy-MM-dd";
        String todayString = new SimpleDateFormat(sampleFormatDay).format(now);
        String triggerDate = todayString + " " + delay;
        DateFormat formatter = new SimpleDateFormat(sampleFormatDay + " " + sampleFormatHours);

        try {
            result = formatter.parse(triggerDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(result != null && now.after(result)) { // Check whether the current date time is past the designated date time of notification trigger
            result.setTime(result.getTime() + 24 * 60 * 60 *1000);  // Add 24 hours to result
        }

        return result;
    }

    /**
     * disableTime maps weekday keys "0" (Monday) to "6" (Sunday) to arrays of disabled hours 0 to
     * 23. A missing day counts as having no disabled hours. If the target hour is allowed, the
     * date is returned unchanged. Returns null when every hour of the week is disabled.
     */
    @Nullable
    private Date getNextPossibleDateToSchedule(Date result, JSONObject disableTime) {
        int NUM_OF_DAYS = 7;
        int LAST_DAY = NUM_OF_DAYS - 1;
        Calendar calTargetTime = Calendar.getInstance(Locale.GERMANY);

        calTargetTime.setTime(result);

        // weekday index starting with Monday = 0
        int targetDay;
        if(calTargetTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            targetDay = LAST_DAY;
        } else {
            targetDay = calTargetTime.get(Calendar.DAY_OF_WEEK) - 2;
        }
        JSONArray[] orderedDisabledTimes = new JSONArray[NUM_OF_DAYS];

        for(int i=0; i < NUM_OF_DAYS; i++) {
            // Rotates the week so that index 0 is the target day. Example: for Wednesday
            // (targetDay 2), key "2" goes to index 0, "3" to 1, and "0" (Monday) to 5.
            int orderedIndex = (NUM_OF_DAYS - targetDay + i) % NUM_OF_DAYS; // rearranging the weekdays to start with corresponding days;
            JSONArray hours = disableTime.optJSONArray(String.valueOf(i));

            if(hours == null) {
                hours = new JSONArray();
            }

            orderedDisabledTimes[orderedIndex] = hours;
        }

        JSONArray currentHours = orderedDisabledTimes[0];
        int hour = calTargetTime.get(Calendar.HOUR_OF_DAY);

        if (isDisabledHour(currentHours, hour)) {   // we need to find alternative date
            boolean canSchedule = false;

            // The search starts at the next hour of the target day. For hour 23 this gives 24, so
            // the target day contributes nothing and the search moves on to the following day.
            hour = hour + 1; // set the hour to be compared to next hour as current hour is disabled

            for (int dayInt = 0; dayInt <= orderedDisabledTimes.length; dayInt++) {  // going through days of the week

                for (int hourInt = hour; hourInt < 24; hourInt++) { // going through hours

                    if (!isDisabledHour(orderedDisabledTimes[dayInt % NUM_OF_DAYS], hourInt)) {
                        canSchedule = true;
                        calTargetTime.add(Calendar.DAY_OF_MONTH, dayInt);

                        calTargetTime.set(Calendar.HOUR_OF_DAY, hourInt);
                        // The chosen slot is the start of the first allowed hour.
                        calTargetTime.set(Calendar.MINUTE, 0);
                        calTargetTime.set(Calendar.SECOND, 0);

                        result.setTime(calTargetTime.getTimeInMillis());
                        break;
                    }
                }
                if (canSchedule) {
                    break;
                }
                hour = 0;   // set back to 0 so that other days in the week goes through
            }

            if (!canSchedule) {    // cannot find viable date to schedule
                result = null;
            }
        }

        return result;
    }

    /**
     * Exact match only. optInt turns non-numeric entries into 0, which then counts as disabling
     * midnight.
     */
    private boolean isDisabledHour(JSONArray disabledHours, int hourInt) {
        for(int i=0; i < disabledHours.length(); i++) {
            int currentHour = disabledHours.optInt(i);

            if(currentHour == hourInt) {
                return true;
            }
        }

        return false;
    }

    protected void setBeaconDefinitionsDownloadTimestamp(long date) {
        mSharedPreferences.edit().putLong(PREF_KEY_BEACON_DEFINITIONS_TS, date).commit();
    }

    /**
     * Returns null when the database could not be opened, and every caller checks for that.
     */
    protected GeoMessageDao getGeoMessageDao() {
        GeoMessageDao dao;
        DaoSession daoSession = getGeoCampaignDatabase();

        if (daoSession == null) {
            Log.i(TAG, "Error opening geo-campaign database");
            dao = null;
        } else {
            dao = daoSession.getGeoMessageDao();
        }

        return dao;
    }

    public TargetManager getTargetManager() {
        return this.mTargetManager;
    }

    protected Context getContext() {
        return mContext;
    }

    protected GeoCampaignsSettingsProviderInterface getSettingsProvider() {
        return mSettingsProvider;
    }

    protected GeoCampaignsActionHandlerInterface getGCFActionHandler() {
        return mActionHandler;
    }

    /**
     * The session is created lazily and cached. On SQLiteException the error is rethrown only when
     * displayInfoLog() is true. Otherwise null is returned and the next call tries to open the
     * database again.
     */
    protected DaoSession getGeoCampaignDatabase() {
        if (mDaoSession == null) {
            ProductionOpenHelper helper = new ProductionOpenHelper(this.mContext, "beacon-db", null);
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                mDaoSession = daoMaster.newSession();
            } catch (SQLiteException e) {
                if (mSettingsProvider.displayInfoLog()) {
                    throw e; //only in development mode we want to see the exception
                }
            }
        }

        return mDaoSession;
    }

    private AsyncTask getGeoCampaignDefinitionsAsyncTask(final String source) {

        AsyncTask<Object, Void, Void> downloadBeaconsDefinitions = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                mTargetManager.loadBeaconDefinitionsFromServer(source);
                return null;
            }
        };

        return downloadBeaconsDefinitions;
    }

    class ProductionOpenHelper extends DaoMaster.OpenHelper {
        public ProductionOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Only the step from 8 to 9 migrates in place by adding two columns. Any other version
         * pair drops every table and recreates it, losing all stored messages and definitions.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if ((oldVersion == 8) && (newVersion == 9)) {
                db.execSQL("ALTER TABLE 'GEO_ACTION' ADD COLUMN 'linger_duration' INTEGER");
                db.execSQL("ALTER TABLE 'GEO_CONDITION' ADD COLUMN 'geo_enter_ts' INTEGER");
            } else {
                DaoMaster.dropAllTables(db, true);
                onCreate(db);
            }
        }
    }

    /**
     * @return A human readable string describing the availability status of the beacon service.
     */
    protected String getBeaconAvailabilityStatus() {
        String resultValue;

        // The version check comes before the opt-in check, so old devices always report
        // unsupported. A RuntimeException from checkAvailability leaves the default "BLE
        // not-available".
        if (Build.VERSION.SDK_INT < 11) {
            resultValue = "unsupported android version";
        } else if (!hasOptedIn()) {
            resultValue = "opted-out";
        } else {
            resultValue = "BLE not-available";

            try {
                if (BeaconManager.getInstanceForApplication(mContext).checkAvailability()) {
                    resultValue = "on";
                } else {
                    resultValue = "BLE not-available";
                }
            } catch (RuntimeException e) {

            }
        }

        return resultValue;
    }

    protected void trackEvent(String eventName, String action, String additional1, String term, String additional2, boolean sendToServerWithoutWait) {
        if (mTracker != null) {
            mTracker.trackEvent(eventName, action, additional1, term, additional2, sendToServerWithoutWait);
        }
    }
}
