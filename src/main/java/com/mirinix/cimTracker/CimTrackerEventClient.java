/*
 * Collects tracked events as ordered maps in one shared in-memory list and sends them in batches
 * from a single background thread. Every public trackEvent overload ends in the private
 * seven-argument one. That method stamps the session, time, revision and optional location,
 * appends the map under the list's lock, and may ask for a submit. submitEvents fills in missing
 * session ids, copies out the events that have one and calls send. Only after a successful
 * response does it remove exactly those map instances, so events added in the meantime stay. send
 * makes the HTTP call synchronously and is reached only from the executor task.
 */
package com.mirinix.cimTracker;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the tracked events and submits them to the tracking server, as one form POST to
 * {base}/tracks/submit with the device's metadata and the events as JSON. Events that could not be
 * submitted stay for the next submit.
 */
public class CimTrackerEventClient {

    private static final String TAG = "CimTrackerEventClient";
    private static final String SUBMIT_PATH = "/tracks/submit";
    /**
     * Content type of the body built in send, where both form values are URL-encoded.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    private final TrackerSettingsProviderInterface mSettingsProvider;
    private final CimTrackerSessionClient mSessionClient;
    /**
     * The constructor sets the provider's cookie manager on this client, so every submit shares
     * that cookie store.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient();
    /**
     * serializeNulls keeps keys whose value is null, such as term, add2, extras, lat and lon, in
     * the JSON instead of dropping them.
     */
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    /**
     * One submit at a time, in the order asked for.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by itself. Submitted events are removed.
     */
    private final List<Map<String, Object>> mEvents = new ArrayList<>();

    public CimTrackerEventClient(Context context, TrackerSettingsProviderInterface settingsProvider,
                                 @Nullable MobileAnalyticsManager analytics, CimTrackerSessionClient sessionClient) {
        mSettingsProvider = settingsProvider;
        mSessionClient = sessionClient;
        // The cookie handler is set once here, so the provider's cookie manager is fixed for this
        // client's lifetime.
        mHttpClient.setCookieHandler(settingsProvider.getCookieManager());
    }

    public void trackEvent(String event, String action, String add1, boolean submitNow) {
        // Only add1 is given; term, add2 and extras are stored as null.
        trackEvent(event, action, add1, null, null, null, submitNow);
    }

    public void trackEvent(String event, String action, String add1, @Nullable Map<String, ?> extras) {
        // Never submits at once; the event waits for a later submitEvents call.
        trackEvent(event, action, add1, null, null, extras, false);
    }

    public void trackEvent(String event, String action, String add1, String term, String add2, boolean submitNow) {
        trackEvent(event, action, add1, term, add2, null, submitNow);
    }

    /**
     * A page impression is the event "PI" with the page type as its action and its duration in
     * milliseconds.
     */
    public void trackEvent(PageImpression pageImpression, boolean submitNow) {
        // add2 reads "duration:1500" for an impression stopped after 1500 ms, or "duration:null"
        // when getDuration is null because stopImpression was not called.
        trackEvent("PI", pageImpression.getPageType(), pageImpression.getContext(), pageImpression.getTerm(),
                "duration:" + pageImpression.getDuration(), null, submitNow);
    }

    private void trackEvent(String event, String action, String add1, String term, String add2,
                            @Nullable Map<String, ?> extras, boolean submitNow) {
        // LinkedHashMap keeps insertion order, so the JSON keys appear in the order they are put.
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("event", event);
        track.put("action", action);
        track.put("add1", add1);
        track.put("term", term);
        track.put("add2", add2);
        track.put("extras", extras);
        // May be null here; submitEvents fills it in later from the session that is open at submit
        // time.
        track.put("session_id", mSessionClient.getId());
        // Wall-clock milliseconds at tracking time, separate from the sent_at that send adds at
        // submit time.
        track.put("created_at", System.currentTimeMillis());
        track.put("revision", mSettingsProvider.getRevision());
        // The location is asked for only when location tracking is enabled; otherwise, or when the
        // provider has no fix, lat and lon are stored as null.
        Location location = mSettingsProvider.isLocationEnabledForTracking() ? mSettingsProvider.getLocation() : null;
        track.put("lat", location != null ? location.getLatitude() : null);
        track.put("lon", location != null ? location.getLongitude() : null);
        if (mSettingsProvider.displayInfoLog()) {
            Log.i(TAG, "Track " + track);
        }
        // Appending under the list's lock keeps it consistent with the executor task, which reads
        // and prunes the same list.
        synchronized (mEvents) {
            mEvents.add(track);
        }
        // Submitting only queues a background task, so the event is not yet sent when this method
        // returns.
        if (submitNow) {
            submitEvents();
        }
    }

    /**
     * Sends the kept events in the background. An event belongs to the session that was open when
     * it was tracked; one tracked without a session is sent with the next session that opens.
     */
    public void submitEvents() {
        // Tasks run one after another on the single-thread executor, so two sends never overlap.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Read once per run, so every event stamped in this pass gets the same id; if it
                // is null, events without a session stay in the list unchanged.
                String sessionId = mSessionClient.getId();
                List<Map<String, Object>> events = new ArrayList<>();
                synchronized (mEvents) {
                    // The maps are shared, not copied, so an id written here stays in the list's
                    // map and is kept across a failed send.
                    for (Map<String, Object> event : mEvents) {
                        if (event.get("session_id") == null) {
                            event.put("session_id", sessionId);
                        }
                        if (event.get("session_id") != null) {
                            events.add(event);
                        }
                    }
                }
                // Nothing is sent when no event has a session; after a failed send the events stay
                // in the list for the next submit.
                if (!events.isEmpty() && send(events)) {
                    synchronized (mEvents) {
                        // An identity set matches the exact map instances just sent; equals-based
                        // matching could also remove a different event with equal fields, such as
                        // two identical events in the same millisecond.
                        Set<Map<String, Object>> sent = Collections.newSetFromMap(new IdentityHashMap<Map<String, Object>, Boolean>());
                        sent.addAll(events);
                        // Events tracked while send was running are not in the set and remain for
                        // the next submit.
                        for (Iterator<Map<String, Object>> it = mEvents.iterator(); it.hasNext(); ) {
                            if (sent.contains(it.next())) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the response is successful; an IOException or
     * IllegalArgumentException gives false and leaves the events in place.
     */
    private boolean send(List<Map<String, Object>> events) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("model", "android");
        meta.put("locale", Locale.getDefault().toString());
        meta.put("uuid", mSettingsProvider.getUuid());
        meta.put("brand", mSettingsProvider.getBrand());
        // sent_at carries the submit time in milliseconds, next to the created_at inside each
        // event.
        String url = mSettingsProvider.getTrackingBaseUrl() + SUBMIT_PATH + "?sent_at=" + System.currentTimeMillis();
        try {
            // Each JSON value is URL-encoded so that characters such as & and = inside it cannot
            // split the form fields.
            String body = "meta=" + encode(mGson.toJson(meta)) + "&tracks=" + encode(mGson.toJson(events));
            Request request = new Request.Builder().url(url).post(RequestBody.create(FORM, body)).build();
            // execute blocks this background thread until the response arrives.
            Response response = mHttpClient.newCall(request).execute();
            // The body is closed at once because only the status code is used; closing releases
            // the connection.
            response.body().close();
            if (!response.isSuccessful()) {
                Log.w(TAG, "Tracks refused: " + response.code());
            }
            return response.isSuccessful();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Failed to send tracks", e);
            return false;
        }
    }

    @NonNull
    private static String encode(String value) throws UnsupportedEncodingException {
        // UnsupportedEncodingException is a subclass of IOException, so send's catch covers it.
        return URLEncoder.encode(value, "UTF-8");
    }
}
