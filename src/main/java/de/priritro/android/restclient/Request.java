/*
 * Volley request base that builds its URL from a static base URI, a path and query parameters, and
 * can append the last known location as a geo parameter. It sends a shared Basic Authorization
 * header and parses XML bodies into the given class with one shared Simple XML serializer.
 * setBaseUri must run before any request is built, and setAuthorization before one is sent. Parsed
 * objects go to an optional listener that can be replaced later; parse failures go to Volley's
 * error listener.
 */
package de.priritro.android.restclient;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import de.priritro.android.Marktjagd;
import de.priritro.android.api.ClientUtils;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.location.LocationHistory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class Request<T> extends com.android.volley.Request<T> {

    /**
     * One Persister is shared by every request and by TrackingsRequest's body writing; the matcher
     * swaps in DateTransform for Date fields only.
     */
    protected static final Serializer sSerializer = new Persister(new Matcher() {
        @Override
        @Nullable
        public Transform<?> match(Class type) throws Exception {
            if (type.equals(Date.class)) {
                return new DateTransform();
            }
            // Returning null makes the serializer fall back to its built-in transforms for every
            // other type.
            return null;
        }
    });

    /**
     * Static and shared by all requests; it holds only what setAuthorization puts in it.
     */
    private static final Map<String, String> sHeaders = new HashMap<>(32);
    /**
     * Read by buildUrl in every constructor, so it must be set first or URL building fails.
     */
    private static Uri sBaseUri;
    private final Class<T> mClass;
    private Response.Listener<T> mListener;

    public Request(int method,
                   String path,
                   @Nullable List<Parameter> parameters,
                   Class<T> clazz,
                   @Nullable Response.Listener<T> listener,
                   @Nullable Response.ErrorListener errorListener) {
        // Requests built with this constructor get the last known location appended as a geo
        // parameter.
        this(method, path, parameters, clazz, listener, errorListener, true);
    }

    public Request(int method,
                   String path,
                   @Nullable List<Parameter> parameters,
                   Class<T> clazz,
                   @Nullable Response.Listener<T> listener,
                   @Nullable Response.ErrorListener errorListener,
                   boolean useGeoParameterAsDefault) {
        // The URL is computed before the object exists, which is why buildUrl and the state it
        // reads are static.
        super(method, buildUrl(path, parameters, useGeoParameterAsDefault), errorListener);
        this.mClass = clazz;
        this.mListener = listener;
    }

    public static void setBaseUri(String baseUri) {
        sBaseUri = Uri.parse(baseUri);
    }

    public static void setAuthorization(String key, String secret) {
        // The key and secret are joined as "key:secret" and Base64 encoded without line breaks, as
        // Basic authentication requires.
        String auth = "Basic " + Base64.encodeToString(String.format("%s:%s", key, secret).getBytes(), Base64.NO_WRAP);
        sHeaders.put("Authorization", auth);
    }

    private static String buildUrl(String path, @Nullable List<Parameter> parameters, boolean useGeoParameterAsDefault) {
        // The path is appended to the base URI as already encoded, so callers must not pass
        // unescaped characters.
        Uri.Builder builder = sBaseUri.buildUpon();
        builder.appendEncodedPath(path);

        // a missing list is treated as an empty one
        if (parameters == null) {
            parameters = new ArrayList<>();
        }

        // Adds a geo parameter only when a last location exists; without one, the URL has no geo
        // at all.
        if (useGeoParameterAsDefault) {
            LocationHistory locationHistory = Marktjagd.getContext().getLocationHistory();
            FormattedAddress location = locationHistory.getLast();
            if (location != null) {
                parameters.add(new GeoParameter(location));
            }
        }

        // Parameters are appended in list order, so a default geo parameter comes after the
        // caller's own ones.
        for (Parameter p : parameters) {
            p.append(builder);
        }
        return builder.build().toString();
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // Missing authorization makes Volley fail the request with AuthFailureError instead of
        // sending it unauthenticated.
        if (!sHeaders.containsKey("Authorization")) {
            throw new AuthFailureError("Authorization required");
        }
        return sHeaders;
    }

    @Override
    protected final void deliverResponse(T response) {
        // With no listener, a successful response is dropped without notice; setListener can
        // attach one before delivery.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> ret;
        // The body is decoded with the platform default charset.
        String data = new String(response.data);
        try {
            // The false turns off strict mode, so XML elements with no mapping in mClass are
            // skipped rather than failing the parse.
            T object = sSerializer.read(mClass, data, false);
            ret = Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any parse exception becomes a VolleyError, which Volley hands to the error listener.
            ret = Response.error(new VolleyError(e));
        }
        return ret;
    }

    public final void setListener(Response.Listener<T> listener) {
        mListener = listener;
    }

    /**
     * A key with one or more values; each value becomes its own query parameter under the same
     * key.
     */
    public static class Parameter {

        private final String mKey;
        private final String[] mValues;

        /**
         * Values are stored as given, so Parameter("id", "1", "2") adds "id=1&id=2".
         */
        public Parameter(String key, String... values) {
            this.mKey = key;
            this.mValues = values;
        }

        /**
         * Boxed longs are turned into their decimal strings, so 7L becomes "7".
         */
        public Parameter(String key, Long... values) {
            this.mKey = key;

            // convert array of long to array of string
            mValues = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                mValues[i] = String.valueOf(values[i]);
            }
        }

        /**
         * The boolean is sent as "true" or "false".
         */
        public Parameter(String key, boolean value) {
            this(key, new String[]{String.valueOf(value)});
        }

        /**
         * Private, but the outer Request can call it from buildUrl because nested classes share
         * access.
         */
        private void append(Uri.Builder builder) {
            for (String value : mValues) {
                builder.appendQueryParameter(mKey, value);
            }
        }
    }

    /**
     * Reads and writes Date fields with the format from ClientUtils.getDateFormat.
     */
    private static class DateTransform implements Transform<Date> {

        /**
         * The serializer may cache one DateTransform for all threads, so access to this field is synchronized.
         */
        private final DateFormat mDateFormat = ClientUtils.getDateFormat();

        @Override
        public synchronized Date read(String value) throws Exception {
            return mDateFormat.parse(value);
        }

        @Override
        public synchronized String write(Date value) throws Exception {
            return mDateFormat.format(value);
        }
    }
}
