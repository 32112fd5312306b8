/*
 * Uploads tracking events stored on the device to a tracking server as a background task scheduled
 * through the Google Play services GCM network manager. onRunTask passes the task's extras to
 * flushTracks, which reads the base URL, brand and uuid, loads every stored track and posts them
 * all in one gzip-compressed form body. TracksBody streams metadata and tracks while OkHttp writes
 * the request, recording first-send timestamps and collecting the ids it wrote. Those ids are
 * deleted from the database only after a successful response. The returned code tells the
 * scheduler whether the run succeeded, failed or should be rescheduled.
 */
package com.mirinix.cimTracker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mirinix.cimTracker.TracksDatabase.TrackList;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonWriter;
import com.brivitro.android.App;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.UnrepeatableRequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CimTrackerTaskService extends GcmTaskService {
    /**
     * Keys of the task extras read by flushTracks; whoever schedules the task must put the base
     * URL under ARG_TRACKING_BASE_URL, or every run fails.
     */
    public static final String
            TAG = "com.mirinix.cimTracker.TrackService",
            ARG_UUID = "uuid",
            ARG_BRAND = "brand",
            ARG_TRACKING_BASE_URL = "trackingBaseUrl";

    @Inject OkHttpClient okHttpClient;
    @Inject CimTrackerEventClient cimTrackerEventClient;

    @Override
    public void onCreate() {
        // Fields are injected before super.onCreate; injectService blocks until the application
        // has finished its onCreate.
        App.injectService(this);
        super.onCreate();
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        // GcmTaskService calls this when previously scheduled tasks have been cleared; asking the
        // event client to submit later schedules the upload again.
        cimTrackerEventClient.submitEventsLater();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        return flushTracks(this, taskParams.getExtras(), okHttpClient);
    }

    /**
     * Result mapping: missing extras or an empty base URL give RESULT_FAILURE with no retry; an
     * empty database gives RESULT_SUCCESS; a non-2xx response gives RESULT_FAILURE; an IOException
     * or one of the listed runtime exceptions during the call gives RESULT_RESCHEDULE.
     */
    static int flushTracks(final Context context, final Bundle extras,
                           final OkHttpClient okHttpClient) {
        if (extras == null) {
            Timber.w("No Intent extras available, aborting...");
            return GcmNetworkManager.RESULT_FAILURE;
        }

        String trackingBaseUrl = extras.getString(ARG_TRACKING_BASE_URL);
        String brand = extras.getString(ARG_BRAND);
        String uuid = extras.getString(ARG_UUID);

        if (TextUtils.isEmpty(trackingBaseUrl)) {
            Timber.w("No track url specified in settings, aborting...");
            return GcmNetworkManager.RESULT_FAILURE;
        }

        // Built from the extras, so a missing brand or uuid only leaves that key out of the
        // metadata.
        final String metadata = buildMetadataString(brand, uuid);
        final TracksDatabase tracksDatabase = new TracksDatabase(context);
        final TrackList tracks = tracksDatabase.readAllTracks();

        if (tracks.isEmpty()) {
            Timber.d("Skipping flushTracks : empty tracks database.");
            return GcmNetworkManager.RESULT_SUCCESS;
        }

        // The body is generated while the request is sent, so serialization errors surface from
        // execute() below.
        final TracksBody tracksBody = new TracksBody(
                trackingBaseUrl, metadata, tracksDatabase, tracks);
        final Request request = tracksBody.getRequest();
        Response response = null;

        try {
            // JsonIOException, IllegalStateException and NoSuchElementException can come out of
            // TracksBody.writeTo during execute, which is why they are caught alongside
            // IOException.
            response = okHttpClient.newCall(request).execute();

            if (!response.isSuccessful()) {
                Timber.w("Unsuccessful response code, aborting...");
                return GcmNetworkManager.RESULT_FAILURE;
            }
        } catch (IOException |JsonIOException | IllegalStateException | NoSuchElementException ex) {
            Timber.w(ex, "Failure to send tracks to server, rescheduling another go...");
            return GcmNetworkManager.RESULT_RESCHEDULE;
        } finally {
            tracksDatabase.close();

            if (response != null) {
                response.close();
            }
        }

        // Only ids actually written into the body are deleted, so tracks stored after
        // readAllTracks stay for the next run.
        tracksDatabase.deleteTracks(tracksBody.getSentTracks());
        Timber.d("Successfully sent all tracks.");
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    /**
     * putOpt skips null values, so brand "b" with a null uuid gives an object with model, locale
     * (such as de_DE) and brand, and no uuid key.
     */
    private static String buildMetadataString(String brand, String uuid) {
        JSONObject metadata = new JSONObject();

        try {
            metadata.put("model", "android");
            metadata.put("locale", Locale.getDefault().toString());
            metadata.putOpt("uuid", uuid);
            metadata.putOpt("brand", brand);
        } catch (JSONException ex) {
            Timber.w(ex, "Value not allowed in JSON object");
        }
        return metadata.toString();
    }

    /**
     * Marked UnrepeatableRequestBody so OkHttp does not retry by writing it a second time; writing
     * has side effects on timestamps and sentTracks.
     */
    private static class TracksBody extends RequestBody implements UnrepeatableRequestBody {
        private static final MediaType CONTENT_TYPE
                = MediaType.parse("application/x-www-form-urlencoded");
        private static final String
                TRACK_MULTIPLE_URL = "/tracks/submit",
                CONTENT_ENCODING = "gzip";

        private static final FieldNamingStrategy FIELD_NAMING_STRATEGY
                = new LowerCaseFieldNamingStrategy();

        private final String trackingBaseUrl;
        private final String metadata;
        private final Gson gson;
        /**
         * Captured once, so the sent_at query parameter and every first-attempt timestamp written
         * in this request carry the same time.
         */
        private final Date now = new Date();
        private final TrackList tracks;
        private final TracksDatabase database;
        /**
         * Database ids of the tracks serialized into the body, filled by writeTo.
         */
        private final Collection<Integer> sentTracks = new HashSet<>();

        private TracksBody(final String trackingBaseUrl, final String metadata,
                           final TracksDatabase database, final TrackList tracks) {
            this.trackingBaseUrl = trackingBaseUrl;
            this.metadata = metadata;
            this.database = database;
            this.tracks = tracks;
            // serializeNulls writes null fields as explicit JSON nulls; the naming strategy turns
            // camelCase field names into lower_snake_case keys.
            this.gson = new GsonBuilder()
                    .serializeNulls()
                    .setFieldNamingStrategy(FIELD_NAMING_STRATEGY)
                    .create();
        }

        public Request getRequest() {
            // A base URL B gives B/tracks/submit?sent_at=<milliseconds>.
            String url = trackingBaseUrl + TRACK_MULTIPLE_URL + "?sent_at=" + now.getTime();

            // The gzip Content-Encoding header matches the GzipSink used in writeTo; contentLength
            // keeps RequestBody's default of -1, so the length is not declared up front.
            return new Request.Builder()
                    .header("Content-Encoding", CONTENT_ENCODING)
                    .url(url)
                    .post(this)
                    .build();
        }

        public Collection<Integer> getSentTracks() {
            return sentTracks;
        }

        @Override
        public MediaType contentType() {
            return CONTENT_TYPE;
        }

        @Override
        public void writeTo(final BufferedSink sink) throws IOException {
            // The gzip trailer is written only when writeTracks closes its JsonWriter, whose close
            // reaches this buffered sink and the GzipSink, so writeTracks must remain the last
            // step.
            final BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));

            writeMetadata(gzipSink);
            // Produces the form meta=<encoded JSON>&tracks=<encoded JSON array>.
            gzipSink.writeByte('&');
            writeTracks(gzipSink);
        }

        private void writeMetadata(BufferedSink sink) throws IOException {
            sink.writeUtf8("meta");
            sink.writeByte('=');
            // URL encoding stops characters in the JSON such as & and = from breaking the form
            // fields; {"a":1} becomes %7B%22a%22%3A1%7D.
            sink.writeUtf8(URLEncoder.encode(metadata, "UTF-8"));
        }

        private void writeTracks(BufferedSink sink) throws IOException {
            sink.writeUtf8("tracks");
            sink.writeByte('=');

            // URLEncoder emits only ASCII, so the default charset of OutputStreamWriter does not
            // change the bytes produced.
            final JsonWriter jsonWriter = new JsonWriter(new URLEncodingWriter(
                    new OutputStreamWriter(sink.outputStream())));

            jsonWriter.beginArray();
            for (Track track : tracks) {
                // The first attempt is recorded before serializing, so the JSON already carries
                // it.
                rememberFirstAttempt(track);

                Timber.d("Track written: %s", track.toString());

                gson.toJson(track, Track.class, jsonWriter);
                // An id is added only after its track serialized; if serialization throws midway,
                // the request fails and nothing is deleted.
                sentTracks.add(track.getDatabaseIdentifier());
            }
            jsonWriter.endArray();
            jsonWriter.flush();
            jsonWriter.close();
        }

        /**
         * Sets the first attempt once, both in the database and on the object, so retries keep the
         * original time.
         */
        private void rememberFirstAttempt(Track track) {
            if (track.getFirstSendAttempt() == null) {
                database.setTrackSendAttemptTimestamp(track, now.getTime());
                track.setFirstSendAttempt(now);
            }
        }
    }

    /**
     * URL-encodes each chunk written through it as UTF-8 before passing it on; '{' becomes %7B and
     * a space becomes '+'.
     */
    private static class URLEncodingWriter extends FilterWriter {
        private final Writer out;

        public URLEncodingWriter(Writer out) {
            super(out);
            this.out = out;
        }

        @Override
        public void write(int c) throws IOException {
            out.write(URLEncoder.encode(String.valueOf((char) c), "UTF-8"));
        }

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            out.write(URLEncoder.encode(String.valueOf(cbuf, off, len), "UTF-8"));
        }

        @Override
        public void write(String str, int off, int len) throws IOException {
            out.write(URLEncoder.encode(str.substring(off, off + len), "UTF-8"));
        }
    }

    /**
     * Translates camelCase field names into lower_snake_case.
     */
    private static class LowerCaseFieldNamingStrategy implements FieldNamingStrategy {

        @Override
        public String translateName(Field field) {
            String name = field.getName();
            StringBuilder separatedName = new StringBuilder();
            int len = name.length();
            char ch;
            for(int i = 0; i < len; i++) {
                ch = name.charAt(i);

                if(Character.isUpperCase(ch) && separatedName.length() != 0) {
                    separatedName.append('_');
                }

                separatedName.append(ch);
            }

            return separatedName.toString().toLowerCase(Locale.GERMAN);
        }
    }
}
