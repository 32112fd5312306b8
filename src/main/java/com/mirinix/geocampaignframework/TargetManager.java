/*
 * Keeps a local database of geofence and beacon targeting definitions fetched from a server, and
 * decides which linked actions to fire when the device enters or leaves a region. A download goes
 * loadBeaconDefinitionsFromServer → loadBeaconDefinitionsFromServerNow → updateBeaconDefinitions,
 * which rebuilds conditions, actions and the campaigns linking them, then starts GeoFenceService;
 * getAllGeoFences turns the stored conditions into Geofence objects and adds exit fences around
 * the last download location. A region entry runs handleEnterRegion → handleCondition →
 * processSingleAction, where getFiltersForAction either blocks the action with a reason, defers it
 * through a lingering alarm, or passes it to the action handler. Default SharedPreferences hold
 * the state shared between these paths: a throttle deadline that blocks both downloads and action
 * firing, and the coordinates sent with the last download.
 */
package com.mirinix.geocampaignframework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module for managing condition to action targeting
 */
public class TargetManager {
    /**
     * Prefix of the wake-up geofences built around beacon conditions; handleEnterRegion recognises
     * it and strips it off to get back the condition's external id.
     */
    private static final String BEACON_WAKEUP = "BEACON_WAKEUP_";
    private static final long GEOFENCE_EXPIRATION_IN_DAYS = 4;
    /**
     * Lifetime of each condition geofence: 1000*60*60*24 = 86,400,000 ms per day, times 4 days =
     * 345,600,000 ms. The int product fits before the long day count widens it.
     */
    private static final long GEOFENCE_EXPIRATION_TIME = 1000 *60 * 60 * 24 * GEOFENCE_EXPIRATION_IN_DAYS;
    /**
     * Radius in meters of every beacon wake-up fence; it is stored in the fence map as text,
     * "200.0".
     */
    public static final float DEFAULT_BEACON_SERVICE_WAKEUP_RADIUS = 200f;
    /**
     * Extra keys that carry the exit fence timer's center and radius to
     * CheckExitFenceAlarmReceiver.
     */
    public static final String PARAM_EXIT_FENCE_TIMER_LAT = "EXIT_FENCE_TIMER_LAT";
    public static final String PARAM_EXIT_FENCE_TIMER_LON = "EXIT_FENCE_TIMER_LON";
    public static final String PARAM_EXIT_FENCE_TIMER_RADIUS = "EXIT_FENCE_TIMER_RADIUS";
    /**
     * Preference keys for the coordinates sent with the last definitions request;
     * getLastDefinitionDownloadLocation reads them back as the exit fence center.
     */
    public static final String PARAM_LAST_DEFINITION_DOWNLOAD_LAT = "LAST_DEFINITION_DOWNLOAD_LAT";
    public static final String PARAM_LAST_DEFINITION_DOWNLOAD_LON = "LAST_DEFINITION_DOWNLOAD_LON";
    /**
     * Preference key for an epoch-millis deadline. Until the clock passes it, downloads are
     * skipped and every action is filtered as "throttled"; 0 means no throttling.
     */
    private final static String PREF_KEY_DOWNLOAD_THROTTLE_TS = "DOWNLOAD_THROTTLE_TS";

    private GCFManager mGcfManager;
    /**
     * Default app preferences, holding the throttle deadline and the last download location, so
     * both survive process restarts.
     */
    private SharedPreferences mPreferences;
    private Context mContext;

    private static final String TAG = "GCFTargetManager";

    // the maximum radius of the exit fence around the user location
    private static final int MAX_CONTROL_GEOFENCE_RADIUS_METERS = 50 * 1000; // 50km
    // the minimum radius of the exit fence
    private static final int MIN_CONTROL_GEOFENCE_RADIUS_METERS = 200;

    // the radius of the fallback exit fence which is added when the regular exit fence is small
    private static final int FALLBACK_EXIT_FENCE_RADIUS_METERS = 1000; // 1 km
    

    /**
     * Only stores the collaborators and resolves the preferences; no database or network work
     * happens here.
     */
    public TargetManager(Context context, GCFManager gcfManager)
    {
        mContext = context;
        mGcfManager = gcfManager;

        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Download beacon definitions and store in local db
     */
    public void loadBeaconDefinitionsFromServer(final String source) {
        // The throttle deadline comes from the last successful definitions parse; while it lies
        // ahead nothing is requested.
        if (!downloadingIsThrottled()) {

            // The location is only read here to choose the delay; getDefinitionsUrl reads it again
            // when the posted runnable runs.
            Location lastLocation = mGcfManager.getSettingsProvider().getLocation();
            // whether we need a delay before downloading the beacon definitions
            boolean delayed = lastLocation == null;

            // Runs on the main looper. With no location the request waits 2000 ms, so a location
            // that arrives in that window can still be added to the URL; otherwise it is posted
            // with no delay.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBeaconDefinitionsFromServerNow(source);
                }
            }, delayed ? 2000L : 0); // only delay this if we currently have no location
        }
        else {
            // The skip is logged only when info logging is on.
            if (mGcfManager.getSettingsProvider().displayInfoLog()) {
                Log.d(TAG, "Skipping definitions download: throttled");
            }
        }
    }

    /**
     * Builds the URL and starts an asynchronous HttpPostTask; the result only arrives later in the
     * delegate below.
     */
    protected void loadBeaconDefinitionsFromServerNow(String source) {
        if(mGcfManager.getSettingsProvider().displayInfoLog())
        {
            Log.d(TAG, "loadBeaconDefinitionsFromServer: " + source );
        }
        String definitionsJsonUrl = getDefinitionsUrl(source);

        HttpRequestDelegate<String> httpRequestDelegate = new HttpRequestDelegate<String>() {
            @Override
            public void onRequestSuccess(HttpPostTask request, String result) {
                if (mGcfManager.getSettingsProvider().displayInfoLog())
                {
                    Log.d(TAG, "Received definitions. Size: " + (result != null ? result.length() : "empty"));
                }
                // The download timestamp is set on every success callback, even with a null body
                // and before parsing.
                mGcfManager.setBeaconDefinitionsDownloadTimestamp((new Date()).getTime());

                if(result != null)
                {
                    try
                    {
                        // If the body is not valid JSON the constructor throws, so neither the
                        // database nor the geofence service is touched; otherwise the definitions
                        // are rewritten first and the service is started afterwards.
                        JSONObject resultJSON = new JSONObject(result);
                        updateBeaconDefinitions(resultJSON);
                        restartGeoService();
                    }
                    catch(JSONException e)
                    {
                        Log.d(TAG, "Error parsing beacon definitions." + e.getMessage() );
                    }
                }
            }

            @Override
            public void onRequestFail(HttpPostTask request) {
                // A failure is only logged: no timestamp, no throttle change and no retry.
                Log.d(TAG, "Error while loading beacon definitions from server" );
            }
        }; //httpRequestDelegate

        HttpPostTask mHttpPostTask = new HttpPostTask(httpRequestDelegate, null);
        mHttpPostTask.execute(definitionsJsonUrl);
    }

    /**
     * Appends the platform, an optional source and the current coordinates to the configured URL.
     * A base without "?" gets "?m=android", one that already has a query gets "&m=android".
     */
    protected String getDefinitionsUrl(String source) {
        String definitionsJsonUrl = mGcfManager.getSettingsProvider().getBeaconDefinitionsDownloadUrl();
        definitionsJsonUrl += definitionsJsonUrl.contains("?")?"&":"?";
        definitionsJsonUrl += "m=android"; // indicate android platform

        // A null or empty source adds no parameter.
        if (source != null && source.length() > 0) {
            definitionsJsonUrl += "&source=" + source;
        }

        // The coordinates are saved as floats, which drops precision, and they are saved when the
        // URL is built, before any response arrives; getAllFencesData then centers its exit fences
        // on them.
        Location location = mGcfManager.getSettingsProvider().getLocation();
        if (location != null) {
            definitionsJsonUrl += "&lat=" + location.getLatitude();
            definitionsJsonUrl += "&lon=" + location.getLongitude();
            // save this location as the last location of the definition download
            mPreferences.edit()
                    .putFloat(PARAM_LAST_DEFINITION_DOWNLOAD_LAT, (float)location.getLatitude())
                    .putFloat(PARAM_LAST_DEFINITION_DOWNLOAD_LON, (float)location.getLongitude())
                    .apply();
        }
        return definitionsJsonUrl;
    }

    /**
     * Returns every stored condition, beacon or not, with no filter; null when the database cannot
     * be opened.
     */
    public List<GeoCondition> getBeaconConditions()
    {
        List<GeoCondition> beaconConditions = null;
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return null;
        }

        GeoConditionDao conditionDao = daoSession.getGeoConditionDao();
        QueryBuilder<GeoCondition> qbCondition = conditionDao.queryBuilder();

        beaconConditions = qbCondition.list();

        return beaconConditions;
    }

    /**
     * @param regionId
     * @return true if the geofence was one of the exit fences
     */
    public boolean handleExitRegion(String regionId) {
        if(mGcfManager.getSettingsProvider().displayInfoLog())
        {
            Log.d("GCFTransitionIntentSvc", "got transition exit from Region " + regionId);
        }

        // These two ids are the ones setupExitGeoFence gives to the refresh fences in
        // getAllFencesData. They are only tracked as GEO_REGION EXIT and change no rows; the
        // return value tells them apart from condition fences.
        boolean isExitFence = regionId.equals("REFRESH_BEACON_DEFINITION_GEOFENCE") ||
                regionId.equals("REFRESH_BEACON_DEFINITION_FALLBACK_GEOFENCE");
        if (isExitFence) {
            mGcfManager.trackEvent(
                "GEO_REGION",
                "EXIT",
                "id:"+regionId,
                null,
                null,
                false);
        }
        else {
            // An id with no stored condition is ignored without any event.
            GeoCondition geoCondition = findConditionByExternId(regionId);
            if (geoCondition != null) {
                //calculate duration        
                Date exitDate = new Date();
            
                String duration = ",duration:na";
                Date enterDate = geoCondition.getGeo_enter_ts();
            
                if(enterDate != null)
                {
                    // Example: entered 95,400 ms before the exit gives 95 s, so ",duration:95".
                    // With no enter timestamp the text stays ",duration:na".
                    long durationMillis = exitDate.getTime() - enterDate.getTime();
                    long durationSeconds = durationMillis / 1000;
                    duration = ",duration:" + durationSeconds;
                }
            
                // null the ts - this event has been handled
                geoCondition.setGeo_enter_ts(null);
                // The enter timestamp was cleared just above; saving it means a second exit for
                // the same region reports duration:na.
                GeoConditionDao geoConditionDao = getGeoConditionDao();
                if (geoConditionDao != null)
                {
                    geoConditionDao.insertOrReplace(geoCondition);
                }

                mGcfManager.trackEvent(
                    "GCF_GEO",
                    "EXIT",
                    null,
                    null,
                    "id:"+regionId+""+duration,
                    false);
            }
        }
        
        return isExitFence;        
    }
    
    /**
     * Takes the external action and condition ids that scheduleLingeringAction puts into its alarm
     * intent. The action fires only if a location is known and the user is still inside the
     * condition's distance; mayLinger is false so no new alarm is scheduled, but all filters still
     * apply.
     */
    public void handleLingeringAction(String actionId, String conditionId) {        
        GeoCondition lingeringCondition = findConditionByExternId(conditionId);
        Location userLocation = mGcfManager.getSettingsProvider().getLocation();
        
        if (lingeringCondition != null && userLocation != null) {                
            float[] results = new float[1];
            Location.distanceBetween(
                lingeringCondition.getLatitude(),
                lingeringCondition.getLongitude(),
                userLocation.getLatitude(),
                userLocation.getLongitude(),
                results);
            // Location.distanceBetween gives meters. Example: condition distance 150, user 120 m
            // away → processed; 180 m away → dropped. A condition with no distance never fires
            // here.
            float distance = results[0];
       
            if ((lingeringCondition.getDistance() != null) && (distance < lingeringCondition.getDistance())) {          
                // The action must still be linked to this condition through one of its campaigns;
                // after a definitions update removes the link, the lookup returns null and nothing
                // happens.
                GeoAction action = getActionForCondition(actionId, lingeringCondition);            
                if (action != null) {                
                    processSingleAction(action, lingeringCondition,false);                                       
                }
            }
        }      
    }
    
    public void handleEnterRegion(String regionId) {
        
        // Regions are either beacon wake-up fences (prefixed) or condition fences named by the
        // condition's external id.
        Log.i(TAG, "Entering region " + regionId);

        if (regionId.startsWith(BEACON_WAKEUP)) {
            // the user has entered the beacon area wake up the beacon manager
            mGcfManager.trackEvent("GEO_BEACON_WAKEUP", null, regionId, null, null, true);

            // check whether we are supposed to handle beacon events
            if ("on".equals(mGcfManager.getBeaconAvailabilityStatus())) {
                // Stripping the prefix turns "BEACON_WAKEUP_c1" into "c1". The beacon service
                // starts only when the availability status is exactly "on"; "on".equals also copes
                // with a null status.
                String beaconRegionId = regionId.replace(BEACON_WAKEUP, "");
                Intent serviceIntent = new Intent(mContext, BeaconService.class);
                serviceIntent.putExtra("region_approached", beaconRegionId); // indicate to the beacon service which
                                                                             // condition was approached
                mContext.startService(serviceIntent);
            }
        } else {
            // The ENTER event is tracked for any non-wake-up region, even one whose condition is
            // not stored.
            mGcfManager.trackEvent("GCF_GEO", "ENTER", null, null, "condition_id:"+regionId,  true);
        
            GeoCondition geoCondition = findConditionByExternId(regionId);
            if (geoCondition != null)
            {
                // The enter time is saved before the actions run, so handleExitRegion can later
                // compute how long the user stayed.
                Date enterDate = new Date();
                // set the ts it can later be checked how long the user
                // stayed in the region
                geoCondition.setGeo_enter_ts(enterDate);
                GeoConditionDao geoConditionDao = getGeoConditionDao();
                
                if (geoConditionDao != null) {
                    geoConditionDao.insertOrReplace(geoCondition);
                }
                
                // Actions are evaluated only for conditions found in the local database.
                handleCondition(geoCondition);
       
            }     
            else if (mGcfManager.getSettingsProvider().displayInfoLog()) {
                // The missing condition is reported only when info logging is on.
                mGcfManager.trackEvent("ANDROID_DEBUG",null,"Enter region: "+regionId+ " - Condition not found in local DB !!",null,null,true);
            }
        }
    }
    

    /**
     * Fires LingeredActionsService after the action's linger duration in seconds. Example: 300 →
     * now + 300,000 ms. The request code is the action's local id, so a second schedule for the
     * same action replaces its pending alarm and updates the extras (FLAG_UPDATE_CURRENT).
     */
    private void scheduleLingeringAction(GeoAction action, GeoCondition condition) {
        
        Calendar cal = Calendar.getInstance(); 
        cal.setTimeInMillis(cal.getTimeInMillis() + (action.getLinger_duration() * 1000));
        
        Intent intent = new Intent(mContext, LingeredActionsService.class);
        intent.putExtra("actionId", action.getId_extern());
        intent.putExtra("conditionId", condition.getId_extern());        
        PendingIntent pintent = PendingIntent.getService(mContext, action.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
   
        AlarmManager alarm = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
        alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
    }

    /**
     * process which actions need to be called
     * @param actionsToProcess the actions to check
     * @param userCondition    the condition which was triggered
     */
     protected void processGeoActionsForCondition(List<GeoAction> actionsToProcess,GeoCondition userCondition) {
        // A null list, or null entries in it, are skipped; each action is processed with lingering
        // allowed.
        if(actionsToProcess != null)
        {
            for(GeoAction action: actionsToProcess)
            {
                if(action != null)
                {
                    processSingleAction(action, userCondition,true);
                }
            }
        }
    } //processGeoActionsForCondition

    /**
     * Filters come first, then lingering, then firing; mayLinger is false when called from
     * handleLingeringAction, so a deferred action is not deferred again.
     */
    protected void processSingleAction(GeoAction action, GeoCondition userCondition, boolean mayLinger) {
        String reason = null;
        try
        {
            // Any exception while filtering, including a malformed disable_time value, turns into
            // the reason "filter_time", so the action is blocked rather than fired.
            reason = getFiltersForAction(action);
        }
        catch(Exception e)
        {
            reason = "filter_time";
            if(mGcfManager.getSettingsProvider().displayInfoLog())
            {
                Log.d(TAG, "error reading json values for beacon-definitions");
            }
        }

        // Lingering applies only to unfiltered actions with a positive duration. The action is not
        // fired now, and a FILTER event with reason "lingering" is tracked.
        if (reason == null && mayLinger && action.getLinger_duration() != null && action.getLinger_duration() > 0) {
            scheduleLingeringAction(action, userCondition);       
            reason = "lingering";
        }
            
        // Order of the firing path: hand the action to the handler, stamp last_shown, track MATCH,
        // then save the action row.
        if(reason == null)
        {
            // trigger event because action not filtered
            mGcfManager.getGCFActionHandler().handleGeoCampaignEvent(action, userCondition);

            // save the last shown date so we know when we can show this the next time
            saveLastShownDate(action);

            mGcfManager.trackEvent("GCF_TARGET","MATCH",null,null,"condition_id:"+userCondition.getId_extern()+",action_id:"+action.getId_extern(),true);

        /* store the last connected beacon action infos*/
            DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
            if(daoSession == null)
            {
                Log.i(TAG, "Error opening geo-campaign database");
                return;
            }

            GeoActionDao geoActionDao = daoSession.getGeoActionDao();
            // Saving persists the last_shown set by saveLastShownDate and the show_count raised in
            // getFiltersForAction.
            geoActionDao.insertOrReplace(action);
        }
        else
        {
            // Every blocked or deferred action leaves a FILTER event carrying its reason.
            mGcfManager.trackEvent("GCF_TARGET","FILTER",null,null,"condition_id:"+userCondition.getId_extern()+",action_id:"+action.getId_extern()+",reason:"+reason,true);
        }
    }

    /**
     * Sets last_shown on the action object only; the action row is written later by
     * processSingleAction. A family row is created on first use and written here directly.
     */
    private void saveLastShownDate(GeoAction geoAction) {
        Date last_shown = new Date();
        geoAction.setLast_shown(last_shown);

        String frequencyCapFamily = geoAction.getFrequency_cap_family();
        if (!TextUtils.isEmpty(frequencyCapFamily)) {

            FamilyFrequencyCap familyFrequencyCap = findFamilyFrequencyCapByName(frequencyCapFamily);
            if (familyFrequencyCap == null) {
                familyFrequencyCap = new FamilyFrequencyCap();
                familyFrequencyCap.setFamily(frequencyCapFamily);
            }
            familyFrequencyCap.setLast_shown(last_shown);
            FamilyFrequencyCapDao familyFrequencyCapDao = getFamilyFrequencyCapDao();
            if (familyFrequencyCapDao != null) {
                familyFrequencyCapDao.insertOrReplace(familyFrequencyCap);
            }
        }
    }

    /**
     * verifies whether the action is wanted
     * @param geoAction  the action to check
     * @return null if action should be trigered
     *         value, with reason why action should be filtered
     * @throws JSONException if the time filter of the action cannot be parsed
     */
    String getFiltersForAction(GeoAction geoAction)  throws JSONException {
        // Checks run in a fixed order and the first failing one gives the reason: throttled,
        // opt_out, time_cap, family_freq_cap, the date and time reasons, then suppress_message;
        // null means fire.
        String filteredReason = null;
        // filter because too many downloads
        if (filteredReason == null && downloadingIsThrottled()) {
            // While the download throttle deadline lies ahead, every action is blocked, whatever
            // its own settings.
            filteredReason = "throttled";
        }
        // check if user has opted out for this action type
        if(filteredReason == null && geoAction.getOpted_out() == true)
        {
            filteredReason = "opt_out";
        }
        // check for enabled timecap filter
        if(filteredReason == null && !checkTimeCapFilter(geoAction))
        {
            // time_cap is checked against this action's own last_shown.
            filteredReason = "time_cap";
        }
        // check for family specific timecap filter
        if (filteredReason == null && !checkFamilyTimeCapFilter(geoAction)) {
            // family_freq_cap is checked against the last time any action of the same family was
            // shown.
            filteredReason = "family_freq_cap";
        }
        // check for time filter
        if(filteredReason == null)
        {
            // May throw JSONException from a malformed disable_time value; processSingleAction
            // maps that to "filter_time".
            filteredReason = checkDateAndTimeFilter(geoAction);
        }
        // check for suppress_message filter
        if(filteredReason == null)
        {
            // The count rises on every call that gets this far, whether or not the action then
            // fires. With suppress_message 2, counts 1 and 2 are blocked and 3 passes (3 % 3 ==
            // 0); with 0, count % 1 is always 0, so nothing is suppressed. This filter is active
            // only when the time-cap setting is on.
            int show_count = 0;
            // calculate the show_count for the action
            if(geoAction.getShow_count() != null)
            {
                show_count = geoAction.getShow_count();
            }
            show_count++;
            geoAction.setShow_count(show_count);
            
            if(mGcfManager.getSettingsProvider().getBeaconTimeCapEnabled()
               && (show_count % (geoAction.getSuppress_message()+1)) != 0)
            {
                filteredReason = "suppress_message";
            }
        }

        return filteredReason;
    }

    /**
     * Returns the first campaign action of the condition whose external id matches, or null if
     * none does.
     */
    private GeoAction getActionForCondition(String actionId, GeoCondition lingeringCondition) {                
        if (lingeringCondition != null) {
            List<GeoCampaign> campaigns = lingeringCondition.getCampaigns();
            for (GeoCampaign camp: campaigns) {
                if (camp.getAction() != null) {     
                    if (camp.getAction().getId_extern().equals(actionId)) {
                        return camp.getAction();
                    }       
                }
            }
        }
        
        return null;
    }

    /**
     * Gathers the action of each campaign linked to the condition, skips campaigns without an
     * action, and processes them all with lingering allowed.
     */
    private void handleCondition(GeoCondition geoCondition) {
        // check the campaigns for matching actions
        if(geoCondition != null)
        {
            List<GeoCampaign> campaigns = geoCondition.getCampaigns();
            List<GeoAction> actions = new LinkedList<GeoAction>();
            for(GeoCampaign camp:campaigns)
            {
                if(camp.getAction() != null)
                {
                    actions.add(camp.getAction());
                }
            }
            if(mGcfManager.getSettingsProvider().displayInfoLog())
            {
                mGcfManager.trackEvent("ANDROID_DEBUG",null,"Enter region: "+geoCondition.getId_extern()+", "+actions.size()+ " actions triggered",null,null,true);
            }                    
            processGeoActionsForCondition(actions,geoCondition);
        }    
    }
    
    /**
     *
     * @param geoAction the action to check
     * @return false, if action should be filtered
     *
     */
    private boolean checkTimeCapFilter(GeoAction geoAction) {
        // The cap is in seconds, 3600 when the action has none. An action never shown is compared
        // against epoch 0 and so passes. Example: shown 1800 s ago with cap 3600 → 1800 > 3600 is
        // false → filtered. When the time-cap setting is off, every action passes.
        final long DEFAULT_ACTION_TIME_CAP = 3600L; // default caps after 1 hour
        long timeCapMill = DEFAULT_ACTION_TIME_CAP;

        if (geoAction.getTime_cap() != null) {
            timeCapMill = geoAction.getTime_cap();
        }
        Date last_shown = geoAction.getLast_shown() != null ? geoAction.getLast_shown() : new Date(0);
        Date now = new Date();
        long diffMillis = now.getTime() - last_shown.getTime(); // time difference in milliseconds

        // calculate the diff in seconds and return true if enough time has passed
        return !mGcfManager.getSettingsProvider().getBeaconTimeCapEnabled() || (diffMillis/1000) > timeCapMill;
    }

    /**
     * Passes when the action has no family or the family has no row yet. The action's own time
     * cap, 3600 s by default, is compared with the family's last_shown, so one shown member blocks
     * the others in the same family for that long.
     */
    private boolean checkFamilyTimeCapFilter(GeoAction geoAction) {
        boolean valid = true;

        String frequencyCapFamily = geoAction.getFrequency_cap_family();
        if (TextUtils.isEmpty(frequencyCapFamily)) return valid;

        FamilyFrequencyCap familyFrequencyCap = findFamilyFrequencyCapByName(geoAction.getFrequency_cap_family());
        if (familyFrequencyCap == null) return valid;

        final long DEFAULT_ACTION_TIME_CAP = 3600L; // default caps after 1 hour
        long timeCapMill = DEFAULT_ACTION_TIME_CAP;

        if (geoAction.getTime_cap() != null) {
            timeCapMill = geoAction.getTime_cap();
        }
        Date last_shown = familyFrequencyCap.getLast_shown() != null ? familyFrequencyCap.getLast_shown() : new Date(0);
        Date now = new Date();
        long diffMillis = now.getTime() - last_shown.getTime();     // time difference in milliseconds

        // calculate the diff in seconds and return true if enough time has passed
        return !mGcfManager.getSettingsProvider().getBeaconTimeCapEnabled() || (diffMillis/1000) > timeCapMill;
    }

    /**
     * Check time filter
     *
     * @param geoAction
     * @return filter reason. null if action should not be filtered
     */
    private String checkDateAndTimeFilter(GeoAction geoAction) throws JSONException {
        // Each check can overwrite the reason, so with several matches the last one wins: end_date
        // over start_date over filter_time. The locale only affects week settings; the clock uses
        // the default time zone.
        String filterReason = null;
        Calendar calCurrentTime = Calendar.getInstance(Locale.GERMANY);

        if(geoAction.getFilter_wdays() != null && geoAction.getFilter_wdays().length() > 0)
        {
            // The JSON maps weekday keys "0" (Monday) to "6" (Sunday) to arrays of hours 0–23
            // during which the action is blocked.
            JSONObject jsonFilters = new JSONObject(geoAction.getFilter_wdays());
            String currentHour = String.valueOf(calCurrentTime.get(Calendar.HOUR_OF_DAY));
            int dayOfWeek = calCurrentTime.get(Calendar.DAY_OF_WEEK);
            int currentDay = 0;

            // indexing in json starts at 0 for monday so we need to shift down the values
            // of the days to match the number
            // sunday return 1, so we say its 6
            if(dayOfWeek == 1)
            {
                // Calendar.SUNDAY is 1, so Sunday becomes index 6.
                currentDay = 6;
            }
            // 2 because java starts counting weekdays at 2 = monday
            else
            {
                // Monday (2) becomes 0 and Saturday (7) becomes 5; Wednesday (4) gives 2.
                currentDay = dayOfWeek - 2;
            }

            // get the filters for the current weekday
            if(jsonFilters.opt(String.valueOf(currentDay)) != null)
            {
                // Each hour entry must be a JSON integer; any other type fails the Integer cast,
                // and processSingleAction then reports "filter_time".
                JSONArray filteredHoursForToday = new JSONArray(jsonFilters.opt(String.valueOf(currentDay)).toString());
                for(int i = 0; i < filteredHoursForToday.length(); i++)
                {
                    int hour = (Integer) filteredHoursForToday.get(i);
                    // Example: Monday 09:40 with {"0":[9,10]} → current day 0, hour 9 matches →
                    // "filter_time".
                    if(hour == Integer.parseInt(currentHour))
                    {
                        filterReason = "filter_time";
                    }
                }
            }
        }

        // An action whose start date is still ahead is blocked.
        if(geoAction.getStart_date() != null && geoAction.getStart_date().getTime() > calCurrentTime.getTime().getTime())
        {
            filterReason = "start_date";
        }

        if(geoAction.getEnd_date() != null)
        {
            Calendar calDeadline = Calendar.getInstance(Locale.GERMANY);
            // end deadline day + 1 so the date is valid until end of day
            calDeadline.setTime(geoAction.getEnd_date());
            // One day is added so a date-only end date, parsed at midnight, stays valid through
            // that whole day; an end date with a time stays valid for 24 hours past it.
            long deadLine = calDeadline.getTimeInMillis() + TimeUnit.DAYS.toMillis(1);

            if(deadLine < calCurrentTime.getTimeInMillis())
            {
                filterReason = "end_date";
            }
        }
        
        return filterReason;

    }

    /**
     * Rewrites the definitions in a fixed order: clear all campaign links, upsert conditions,
     * upsert actions and relink them, remove stale rows, then store the throttle deadline. A null
     * argument changes nothing.
     */
    public void updateBeaconDefinitions(JSONObject beaconDefinitions)
    {
        if(beaconDefinitions != null)
        {
            long throttleTimestamp;
            // Campaigns are dropped first because the links are rebuilt from each action's
            // "conditions" list.
            removeAllCampaigns();
            Set<Object> campaignsSet = new HashSet<Object>();

            // Conditions are stored before actions because setupActionFromRawDefinition links an
            // action only to conditions already in the database.
            JSONArray geoConditions = beaconDefinitions.optJSONArray("geo_conditions");
            if(geoConditions != null)
            {
                for(int i = 0; i < geoConditions.length(); i++)
                {
                    JSONObject geoCondition = geoConditions.optJSONObject(i);
                    GeoCondition cond = setupConditionFromRawDefinition(geoCondition);
                    if(cond != null)
                    {
                        campaignsSet.add(cond);
                    }
                }
            }

            JSONArray geoActions = beaconDefinitions.optJSONArray("geo_actions");
            if(geoActions != null)
            {
                for(int i = 0; i < geoActions.length(); i++)
                {
                    JSONObject geoAction = geoActions.optJSONObject(i);
                    GeoAction action = setupActionFromRawDefinition(geoAction);
                    if(action != null)
                    {
                        campaignsSet.add(action);
                    }
                }
            }

            // remove all actions and conditions which were NOT redownloaded
            removeAllGeoActionsAndConditionsExceptInSet(campaignsSet);

            // Example: throttle_hours 6 gives now + 6*60*60*1000 = 21,600,000 ms. A missing, zero
            // or negative value stores 0, which lifts any earlier throttle.
            int throttleHours = beaconDefinitions.optInt("throttle_hours", -1);
            // this is in hours -> convert to millis
            if (throttleHours > 0) {
                long currentTimestamp = (new Date()).getTime();
                throttleTimestamp = currentTimestamp + (throttleHours * 60 * 60 * 1000L);
            } else {
                // there is no throttling active -> reset the throttle timestamp
                throttleTimestamp = 0;
            }
            mPreferences.edit().putLong(PREF_KEY_DOWNLOAD_THROTTLE_TS, throttleTimestamp).apply();
        }
    }


    /**
     * Starts GeoFenceService with the manager's context; if the service is already running it gets
     * a new start command instead.
     */
    private void restartGeoService() {
        Context context = mGcfManager.getContext();

        if(mGcfManager.getSettingsProvider().displayInfoLog())
        {
            Log.v(TAG, "starting geoFenceService " );
        }
        Intent serviceIntent = new Intent(context, GeoFenceService.class);

        context.startService(serviceIntent);
    }

    /**
     * Deletes every campaign row, leaving actions and conditions unlinked until they are relinked.
     */
    private void removeAllCampaigns() {
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return;
        }

        GeoCampaignDao geoCampaignDao = daoSession.getGeoCampaignDao();
        geoCampaignDao.deleteAll();
    }
    
    /**
     * Unlike updateBeaconDefinitions, this also removes opted-out actions and all family frequency
     * caps.
     */
    protected void deleteAllDefinitions(){
        removeAllCampaigns();
        removeAllGeoActions();
        removeAllGeoConditions();
        removeAllFamilyFrequencyCaps();
    }

    /**
     * Reuses the stored condition with the same external id, overwrites all its fields, and saves
     * it. Without an id nothing is stored and null is returned, so an earlier row for it is then
     * removed as stale.
     */
    public GeoCondition setupConditionFromRawDefinition(JSONObject rawCondition)
    {
        GeoCondition newCondition = null;

        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return null;
        }

        GeoConditionDao conditionDao = daoSession.getGeoConditionDao();

        String conditionId = rawCondition.optString("id");
        if(conditionId != null && conditionId.length() > 0)
        {
            newCondition = findConditionByExternId(conditionId);
            if(newCondition == null)
            {
                newCondition = new GeoCondition();
                newCondition.setId_extern(conditionId);
            }

            // optString gives "" when uuid is absent, and isGeoFence treats an empty uuid as a
            // plain geofence.
            String uuid = rawCondition.optString("uuid");
            newCondition.setUuid(uuid);
            // Missing numeric fields become null through the helpers below, and setting them
            // clears any old value.
            Integer major = getIntOrNull(rawCondition,"major");
            newCondition.setMajor(major);
            Integer minor = getIntOrNull(rawCondition,"minor");
            newCondition.setMinor(minor);
            Double latitude = getDoubleOrNull(rawCondition,"latitude");
            newCondition.setLatitude(latitude);
            Double longitude = getDoubleOrNull(rawCondition,"longitude");
            newCondition.setLongitude(longitude);
            Integer distance = getIntOrNull(rawCondition,"distance");
            newCondition.setDistance(distance);

            conditionDao.insertOrReplace(newCondition);
        }

        return newCondition;
    }

    public GeoAction setupActionFromRawDefinition(JSONObject rawAction)
    {
        GeoAction newAction = null;

        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return null;
        }

        if(rawAction == null)
        {
            Log.i(TAG, "empty rawAction object");
            return null;
        }

        GeoActionDao actionDao = daoSession.getGeoActionDao();
        QueryBuilder<GeoAction> qb = actionDao.queryBuilder();

        // Reusing the stored row by external id keeps per-device state such as opted_out,
        // last_shown and show_count across downloads; only new actions start with opted_out false.
        String actionId = rawAction.optString("id");
        if(actionId != null && actionId.length() > 0)
        {
            qb.where(GeoActionDao.Properties.Id_extern.eq(actionId));
            List<GeoAction> list = qb.list();
            if(list.size() > 0)
            {
                newAction = list.get(0);
            }
            else
            {
                newAction = new GeoAction();
                newAction.setId_extern(actionId);
                newAction.setOpted_out(false);
            }
            
            newAction.setAction_url(rawAction.optString("action_url"));
            newAction.setAction_name(rawAction.optString("action_name"));
            newAction.setMessage(rawAction.optString("message"));
            // A missing time_cap is stored as 0, not null, so the 3600-second default in the cap
            // filters does not apply to downloaded actions.
            newAction.setTime_cap(rawAction.optInt("time_cap"));
            newAction.setFrequency_cap_family(rawAction.optString("frequency_cap_family"));
            // The key is read as spelled; a missing value means no suppression.
            newAction.setSuppress_message(rawAction.optInt("supress_message", 0));
            // The raw disable_time JSON text is kept and parsed only when the action is filtered.
            newAction.setFilter_wdays(rawAction.optString("disable_time"));
            // Missing or unparseable dates become null, which turns those checks off.
            newAction.setStart_date(getDateFromString(rawAction.optString("start_date")));
            newAction.setEnd_date(getDateFromString(rawAction.optString("end_date")));

            //optional value
            JSONObject bncObj = rawAction.optJSONObject("bnc");
            // Title, description and image are overwritten only when "bnc" is present; otherwise a
            // reused action keeps its old values. extra_payload below follows the same rule.
            if (bncObj != null) {
                newAction.setDescription(bncObj.optString("description"));
                newAction.setTitle(bncObj.optString("title"));
                newAction.setImage_url(bncObj.optString("image_url"));
            }
            // optional field
            JSONObject extraPayloadObj = rawAction.optJSONObject("extra_payload");
            if (extraPayloadObj != null) {
                newAction.setExtra_payload(extraPayloadObj.toString());
            }
            
            // A missing linger_duration is 0, which means fire at once.
            newAction.setLinger_duration(rawAction.optInt("linger_duration", 0)); 

            // store the action
            actionDao.insertOrReplace(newAction);

            // connect this action with the supplied conditions
            JSONArray conditionIds = rawAction.optJSONArray("conditions");
            // Links are rebuilt only when the action lists conditions; condition ids that are
            // empty or not stored are skipped.
            if(conditionIds != null && conditionIds.length() > 0)
            {
                // remove all campaigns
                newAction.resetCampaigns();

                for(int i = 0; i < conditionIds.length(); i++)
                {
                    String conditionId = conditionIds.optString(i);

                    if(conditionId.length() > 0)
                    {
                        GeoCondition cond = findConditionByExternId(conditionId);
                        if(cond != null)
                        {
                            // Each link is a new campaign row joining this action with one
                            // condition.
                            GeoCampaign camp = new GeoCampaign();
                            camp.setAction(newAction);
                            camp.setCondition(cond);

                            GeoCampaignDao campaignDao = daoSession.getGeoCampaignDao();
                            campaignDao.insertOrReplace(camp);
                        }
                    }
                }
            }
        }

        return newAction;
    }


    /**
     * Deletes every stored condition; used only by deleteAllDefinitions.
     */
    private void removeAllGeoConditions()
    {
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return;
        }

        GeoConditionDao geoConditionDao = daoSession.getGeoConditionDao();
        geoConditionDao.deleteAll();
    }

    /**
     * Deletes every family frequency cap, and with them the shared last-shown times.
     */
    private void removeAllFamilyFrequencyCaps() {
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return;
        }

        FamilyFrequencyCapDao familyFrequencyCapDao = daoSession.getFamilyFrequencyCapDao();
        familyFrequencyCapDao.deleteAll();
    }

    /**
     * Deletes every action, including opted-out ones.
     */
    private void removeAllGeoActions() {
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return;
        }

        GeoActionDao geoActionDao = daoSession.getGeoActionDao();
        geoActionDao.deleteAll();
    }

    /**
     * Some condition which are in the database are no longer on the server and thus not returned in
     * the current update -> remove them, by checking whether the items are currently in the set
     *
     * @param newItems  the items which should be saved in the database
     */
    private void removeAllGeoActionsAndConditionsExceptInSet(Set<Object> newItems)
    {
        // newItems holds both conditions and actions from this download; a stored row is kept only
        // if the set's contains finds an equal object among them.
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return;
        }

        GeoConditionDao geoConditionDao = daoSession.getGeoConditionDao();

        List<GeoCondition> allGeoConditions = allGeoConditions();
        if (allGeoConditions != null) {
            for(Object cond: allGeoConditions)
            {
                if(!newItems.contains(cond))
                {
                    // remove geo-conditions which were not in the new set
                    geoConditionDao.delete((GeoCondition) cond);
                }
            }
        }

        GeoActionDao geoActionDao = daoSession.getGeoActionDao();
        QueryBuilder<GeoAction> qbAction = geoActionDao.queryBuilder();
        List<GeoAction> allGeoActions = qbAction.list();
        if (allGeoActions != null) {
            for(Object act: allGeoActions) {
                // Opted-out actions are kept even when the server no longer sends them, so the
                // opt-out survives a later reappearance.
                if(!newItems.contains(act) && !((GeoAction)act).getOpted_out())
                {
                    // remove geo-actions which were not in the new set and not opted out
                    geoActionDao.delete((GeoAction)act);
                }
            }
        }
    }

    /**
     * @param externId
     * @return the desired GeoCondition or null if no condition exists for the given
     *         external id
     */
    public GeoCondition findConditionByExternId(String externId) {
        // Returns the first condition with this external id, or null if there is none or the
        // database cannot be opened.
        GeoCondition ret = null;

        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return null;
        }

        GeoConditionDao conditionDao = daoSession.getGeoConditionDao();
        QueryBuilder<GeoCondition> qb = conditionDao.queryBuilder();
        qb.where(GeoConditionDao.Properties.Id_extern.eq(externId));
        List<GeoCondition> list = qb.list();
        if(list.size() > 0)
        {
            ret = list.get(0);
        }

        return ret;
    }

    /**
     * Returns null when the database cannot be opened; callers then skip reading or writing family
     * caps.
     */
    @Nullable
    private FamilyFrequencyCapDao getFamilyFrequencyCapDao() {
        FamilyFrequencyCapDao familyFrequencyCapDao;
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            familyFrequencyCapDao = null;
        }
        else
        {
            familyFrequencyCapDao = daoSession.getFamilyFrequencyCapDao();
        }
        return familyFrequencyCapDao;
    }

    /**
     * Returns null when the database cannot be opened; callers skip the save or lookup.
     */
    private GeoConditionDao getGeoConditionDao() {
        GeoConditionDao geoConditionDao;
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();

        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            geoConditionDao = null;
        }
        else
        {
            geoConditionDao = daoSession.getGeoConditionDao();
        }
        return geoConditionDao;
    }

    /**
     * Returns the first cap row for the family name, or null.
     */
    private FamilyFrequencyCap findFamilyFrequencyCapByName(String family) {
        FamilyFrequencyCapDao familyFrequencyCapDao = getFamilyFrequencyCapDao();
        if (familyFrequencyCapDao != null) {
            QueryBuilder<FamilyFrequencyCap> qb = familyFrequencyCapDao.queryBuilder();
            qb.where(FamilyFrequencyCapDao.Properties.Family.eq(family));
            List<FamilyFrequencyCap> list = qb.list();
            if (list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Looks up a beacon condition by its uuid, major and minor triple and returns the first match.
     */
    public GeoCondition findConditionByUuidAndMajorAndMinor(String uuid, int major,int minor)
    {
        GeoCondition ret = null;

        GeoConditionDao conditionDao = getGeoConditionDao();
        if (conditionDao == null) return null;

        QueryBuilder<GeoCondition> qb = conditionDao.queryBuilder();
        qb.where(GeoConditionDao.Properties.Uuid.eq(uuid), GeoConditionDao.Properties.Major.eq(major),
                GeoConditionDao.Properties.Minor.eq(minor));
        List<GeoCondition> list = qb.list();
        if(list.size() > 0)
        {
            ret = list.get(0);
        }

        return ret;
    }

    /**
     * Returns null when the database is unavailable, otherwise every condition.
     */
    public List<GeoCondition> allGeoConditions() {
        List<GeoCondition> allGeoConditions;
        GeoConditionDao conditionDao = getGeoConditionDao();
        if(conditionDao == null) return null;

        QueryBuilder<GeoCondition> qbCondition = conditionDao.queryBuilder();
        allGeoConditions = qbCondition.list();
        return allGeoConditions;
    }

    /**
     * get all locations from campaigns as list
     * @return Geofence list
     */
    public ArrayList<Geofence> getAllGeoFences()
    {
        // Builds a Geofence for every entry of getAllFencesData, including the exit fences and
        // beacon wake-up fences, parsing the stored text back into numbers.
        ArrayList<Geofence> allGeofences = new ArrayList<Geofence>();

        ArrayList<HashMap<String,String>> allFences = getAllFencesData();
        for(HashMap<String,String> fenceData : allFences)
        {
            String id = fenceData.get("id_extern");
            if(id != null && id.length() > 0)
            {
                // limit the request id to 100 chars
                if(id.length() > 100)
                {
                    // Ids longer than 100 characters are cut to their first 99.
                    id = id.substring(0,99);
                }

                // Every fence reports both enter and exit transitions and expires after four days.
                Geofence.Builder builder = new Geofence.Builder()
                        .setRequestId(id)

                        .setCircularRegion(Double.parseDouble(fenceData.get("lat")), Double
                                .parseDouble(fenceData.get("lon")), Float.parseFloat(fenceData.get("distance")))

                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setExpirationDuration(GEOFENCE_EXPIRATION_TIME);

                allGeofences.add(builder.build());
            }
        }

        return allGeofences;

    } // getAllGeoFences

    /**
     * gets all geofence data for all campaigns as list of Hashmaps
     * @return List of Maps with fenceData
     */
    public ArrayList<HashMap<String,String>> getAllFencesData()
    {
        // get the latest location where the definitions have been downloaded or the current location
        Location location = getLastDefinitionDownloadLocation();
        // The center is the last download location, or the current location when none is stored.
        if (location == null) {
            location = mGcfManager.getSettingsProvider().getLocation();
        }
        // With beacons off, beacon conditions get no wake-up fence.
        boolean beaconsEnabled = mGcfManager.getBeaconAvailabilityStatus().equals("on");

        // contains all geofence and the wake up geofence for beacon conditions
        ArrayList<HashMap<String,String>> geoFenceList = new ArrayList<HashMap<String, String>>();
        // the distance from the current location to the farthest conditions
        int maxGeofenceDistance = 0; // the max distance to check calculate for the timer region
        //iterate geo conditions
        List<GeoCondition> allGeoConditions = allGeoConditions();
        for(GeoCondition condition: allGeoConditions)
        {
            // Conditions without both coordinates are left out entirely.
            if (!hasValidLocation(condition)) continue;
            if (isGeoFence(condition)) {
                // add the "actual" geofence to the list of fences - don't do this for beacons
                // since they are handled differently

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("id_extern", condition.getId_extern());
                hashMap.put("lat", condition.getLatitude().toString());
                hashMap.put("lon", condition.getLongitude().toString());
                hashMap.put("distance", condition.getDistance().toString());

                geoFenceList.add(hashMap);

                // keep track of the largest distance from the location to any geofence
                if (location != null) {
                    // Only plain geofences count toward the farthest distance, measured to their
                    // centers in meters; beacon wake-up fences do not.
                    int distance = Math.round(distFrom(
                            location.getLatitude(), location.getLongitude(),
                            condition.getLatitude(), condition.getLongitude()
                    ));
                    if (distance > maxGeofenceDistance) {
                        maxGeofenceDistance = distance;
                    }
                }
            } else {
                // Any condition that is not a plain geofence, including one with neither uuid nor
                // distance, gets a 200 m wake-up fence.
                if(beaconsEnabled) {
                    // this is a beacon condition -> add "wake up" geofence surrounding the location specified
                    addWakeUpGeoFenceForBeacon(geoFenceList, condition);
                }
            }
        }

        // add the exit fences which trigger a refresh of the definitions when the user
        // moves too far away from the location
        if (location != null) {
            // The copy is needed because location is assigned twice and so cannot be captured by
            // the anonymous comparator. The exit radius is two thirds of the farthest distance,
            // clamped to 200–50,000 m: farthest 3000 m gives 2000, 90 m gives 200, 90 km gives
            // 50,000.
            Location fLocation = location;
            // Sorts every fence, wake-up fences included, nearest first; the exit fences are then
            // inserted at the front.
            Collections.sort(geoFenceList, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> geofence1, HashMap<String, String> geofence2) {
                    float distance1 = distFrom(
                            fLocation.getLatitude(), fLocation.getLongitude(),
                            Double.parseDouble(geofence1.get("lat")), Double.parseDouble(geofence1.get("lon"))
                    );
                    float distance2 = distFrom(
                            fLocation.getLatitude(), fLocation.getLongitude(),
                            Double.parseDouble(geofence2.get("lat")), Double.parseDouble(geofence2.get("lon"))
                    );
                    // Casting the float difference to int makes fences less than a meter apart
                    // compare as equal.
                    return (int) (distance1 - distance2);
                }
            });
            // two thirds of the distance to the farthest geofence, kept within the min and max radius
            double radius = Math.min(MAX_CONTROL_GEOFENCE_RADIUS_METERS, Math.max(maxGeofenceDistance * 2.0 / 3, MIN_CONTROL_GEOFENCE_RADIUS_METERS));

            // register an exit fence based on the previously calculated radius
            setupExitGeoFence(location, geoFenceList, radius, "REFRESH_BEACON_DEFINITION_GEOFENCE");
            // register an exit fence timer that might be fired earlier than the exit fence
            setupExitFenceTimer(mContext, location, (long)radius);

            if (mGcfManager.getSettingsProvider().displayInfoLog()) {
                mGcfManager.trackEvent("ANDROID_DEBUG", "", "GCF creating exit fence: " + location.getLatitude() + "," + location.getLongitude() + " - radius " + radius, null, null, true);
            }

            // if this radius is very small, add a fallback exit fence with larger radius
            if (radius < 4 * MIN_CONTROL_GEOFENCE_RADIUS_METERS) {
                // When the radius is below 800 m, a second exit fence of 1 km is added. Example:
                // farthest fence 900 m → radius 600 → fallback added; farthest 3000 m → radius
                // 2000 → none. It is inserted after the main one and so ends up first in the list.
                setupExitGeoFence(location, geoFenceList, FALLBACK_EXIT_FENCE_RADIUS_METERS, "REFRESH_BEACON_DEFINITION_FALLBACK_GEOFENCE");
                if (mGcfManager.getSettingsProvider().displayInfoLog()) {
                    mGcfManager.trackEvent("ANDROID_DEBUG", "", "GCF creating fallback exit fence: " + location.getLatitude() + "," + location.getLongitude() + " - radius " + FALLBACK_EXIT_FENCE_RADIUS_METERS, null, null, true);
                }
            }
        } else {
            // Without any location no exit fences or timer are created, so no definitions refresh
            // is triggered by movement.
            mGcfManager.trackEvent("GEO_ERROR_NO_LOCATION", "", "no location while creating exit fence - skipping", null, null, true);
        }

        return geoFenceList;
    } // getAllFencesData

    /**
     * Both coordinates must be set; without them no fence can be built.
     */
    private boolean hasValidLocation(GeoCondition condition) {
        return condition.getLatitude() != null && condition.getLongitude() != null;
    }

    /**
     * A plain geofence has no uuid and a distance; anything else is handled as a beacon.
     */
    private boolean isGeoFence(GeoCondition condition) {
        return TextUtils.isEmpty(condition.getUuid()) && condition.getDistance() != null;
    }

    /**
     * The fence id is the prefix plus the condition id, and the radius is fixed instead of the
     * condition's own distance.
     */
    private void addWakeUpGeoFenceForBeacon(ArrayList<HashMap<String, String>> geoFenceList, GeoCondition condition) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("id_extern", BEACON_WAKEUP+condition.getId_extern());
        hashMap.put("lat", condition.getLatitude().toString());
        hashMap.put("lon", condition.getLongitude().toString());
        hashMap.put("distance", ""+DEFAULT_BEACON_SERVICE_WAKEUP_RADIUS); // use the default wakeup range
        geoFenceList.add(0, hashMap); // add it as the first item
    }

    /**
     * Create an exit geo fence around the given location and add it as the first item of the list
     */
    private void setupExitGeoFence(Location location, ArrayList<HashMap<String, String>> geoFenceList, double radius, String id) {
        // The id is what handleExitRegion checks to recognise an exit fence.
        HashMap<String, String> controlGeofenceMap = new HashMap<>();
        // the id marks this geofence as an exit fence
        controlGeofenceMap.put("id_extern", id);
        controlGeofenceMap.put("lat", "" + location.getLatitude());
        controlGeofenceMap.put("lon", "" + location.getLongitude());
        controlGeofenceMap.put("distance", "" + radius);
        geoFenceList.add(0, controlGeofenceMap);
    }

    @SuppressWarnings("ResourceType")
    public static void setupExitFenceTimer(Context context, Location startLocation, long note) {
        // the timer is only set up for exit fences below 15km
        if (note < 15000)
        {
            // 15 minutes delay per 200 meters of radius
            long alarmMillis = 15 * note * 60 * 1000 / MIN_CONTROL_GEOFENCE_RADIUS_METERS;

            // Delay is 15 minutes per 200 m of radius, counting only radii under 15,000 m.
            // Example: note 1000 → 15*1000*60,000/200 = 4,500,000 ms = 75 min; note 200 → 15 min.
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, CheckExitFenceAlarmReceiver.class);
            alarmIntent.putExtra(PARAM_EXIT_FENCE_TIMER_LAT, startLocation.getLatitude());
            alarmIntent.putExtra(PARAM_EXIT_FENCE_TIMER_LON, startLocation.getLongitude());
            alarmIntent.putExtra(PARAM_EXIT_FENCE_TIMER_RADIUS, note);
            // Request code 0 with FLAG_CANCEL_CURRENT keeps a single pending timer: each new setup
            // replaces the previous one.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Elapsed realtime is not affected by wall-clock changes.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmMillis, alarmPendingIntent);

            // The method is static, so the manager is found through the application singleton just
            // for the debug event.
            if (GCFManager.getInstanceForApplication(context).getSettingsProvider().displayInfoLog()) {
                GCFManager.getInstanceForApplication(context).trackEvent("ANDROID_DEBUG", "", "Creating exit-fence alarm, delay:" + alarmMillis / (60 * 1000) + "min", null, null, true);
            }
        }
    } // setupExitFenceTimer

    /**
     * Returns every stored action, or null when the database cannot be opened.
     */
    public List<GeoAction> allGeoActions() {
        List<GeoAction> allGeoActions;
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        if(daoSession == null)
        {
            Log.i(TAG, "Error opening geo-campaign database");
            return null;
        }

        GeoActionDao actionDao = daoSession.getGeoActionDao();
        QueryBuilder<GeoAction> qbAction = actionDao.queryBuilder();

        allGeoActions = qbAction.list();

        return allGeoActions;
    }

    /**
     * Sets the opt_out field for given actions to the given boolean
     * @param opt_out the new state for the action
     * @param externalActionIds with actions to opt out
     */
    public void optOutOrInToActions(boolean opt_out, String[] externalActionIds)
    {
        // Ids that are null, empty or not stored are skipped; each match gets the new opt-out flag
        // and is saved at once.
        DaoSession daoSession = mGcfManager.getGeoCampaignDatabase();
        GeoActionDao actionDao = daoSession.getGeoActionDao();
        for(String id:externalActionIds)
        {
            // look-up the action for the given id
            if(id != null && id.length() > 0)
            {
                QueryBuilder<GeoAction> qb = actionDao.queryBuilder();
                qb.where(GeoActionDao.Properties.Id_extern.eq(id));
                List<GeoAction> list = qb.list();
                if(list.size() > 0)
                {
                    GeoAction action = list.get(0);
                    action.setOpted_out(opt_out);
                    actionDao.insertOrReplace(action);
                }
            }
        }
    }

    /**
     * @return the location where the definitions have been updated the last time (or null if no location)
     */
    private Location getLastDefinitionDownloadLocation() {
        // Each coordinate reads 0 when missing, so a stored latitude or longitude of exactly 0
        // also counts as no location.
        Location ret = null;
        float lat = mPreferences.getFloat(PARAM_LAST_DEFINITION_DOWNLOAD_LAT, 0);
        float lon = mPreferences.getFloat(PARAM_LAST_DEFINITION_DOWNLOAD_LON, 0);
        if (lat != 0 && lon != 0) {
            // The Location carries only the two coordinates, with an empty provider name.
            ret = new Location("");
            ret.setLatitude(lat);
            ret.setLongitude(lon);
        }
        return ret;
    }

    /**
     * Tries a date with time first and then a date alone; null, empty or unparseable text gives
     * null.
     */
    private Date getDateFromString(String dateString)
    {
        Date retDate = null;
        if(dateString != null && dateString.length() > 0)
        {
            // try first to convert the date with time
            try
            {
                // note: format is in 24h
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
                // "kk" is the hour of day 1–24, so 24 is accepted for midnight.
                retDate = dateFormat.parse(dateString);
            }
            catch(ParseException e)
            {
                // try to convert date without time
                try
                {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    retDate = dateFormat.parse(dateString);
                }
                catch(ParseException ex)
                {
                    // now we give up
                }
            }
        }

        return retDate;
    }

    /**
     * -1 marks a missing key, so a real -1 also reads as null, and so does a value optInt cannot
     * convert. Example: "major": 5 gives 5; no "major" gives null.
     */
    private Integer getIntOrNull(JSONObject jsonObject,String key)
    {
        Integer ret = null;
        // opt int is 0 so the -1 workaround is used here since all definition values should be
        // >= 0 means value is present
        int valAsInt = jsonObject.optInt(key, -1);
        if(valAsInt != -1)
        {
            ret = jsonObject.optInt(key);
        }
        return ret;
    }

    /**
     * Same scheme as getIntOrNull: a missing or non-numeric value, and also a stored value of
     * exactly -1, reads as null.
     */
    private Double getDoubleOrNull(JSONObject jsonObject,String key)
    {
        Double ret = null;
        // -1 is used as the marker for a missing value -> every value other than that means value is present
        double valAsInt = jsonObject.optDouble(key, -1);

        if(valAsInt != -1)
        {
            ret = jsonObject.optDouble(key);
        }
        return ret;
    }

    /**
     * Haversine distance on a sphere of radius 6371 km, returned in meters. Example: two points
     * 0.01° of latitude apart give 6371 km * 0.0001745 rad ≈ 1.112 km → about 1112 m.
     */
    public static float distFrom(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371.0; //kilometers
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        float dist = (float) (earthRadius * c);

        // Kilometers become meters; float precision is enough for fence radii.
        return 1000 * dist;
    }

    /**
     *
     * @return true if downloading is throttled until a later time
     */
    private boolean downloadingIsThrottled() {
        // True only while the stored deadline lies in the future; with no stored value the
        // deadline is 0, so there is no throttling.
        boolean isThrottle = false;
        long throttleTimestamp = mPreferences.getLong(PREF_KEY_DOWNLOAD_THROTTLE_TS, 0);
        long current = (new Date()).getTime();
        if (current < throttleTimestamp)
        {
            isThrottle = true;
        }
        return isThrottle;
    }

}
