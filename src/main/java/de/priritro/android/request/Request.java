package de.priritro.android.request;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.LinkedList;
import java.util.List;

/**
 * Generic request class.
 *
 * @param <T> the response object type as consequence of the request.
 */
public abstract class Request<T>
{
    protected abstract int getMethod();

    protected abstract String getPath();

    /**
     * Shared by every request. buildUrl dereferences sBaseUri, so setBaseUri must run before the
     * first queue().
     */
    private static String sKey;
    private static String sSecret;
    private static Uri sBaseUri;
    /**
     * One listener for all requests; errors are logged under the tag "Request".
     */
    private static Response.ErrorListener sErrorListener = new DefaultErrorListener(Request.class);

    /**
     * Insertion order is kept, and it is the order of the query string.
     */
    private List<Parameter> mParameters = new LinkedList<Parameter>();
    private com.android.volley.RequestQueue mRequestQueue;
    private NetworkResponseParser<T> mResponseParser;
    private Response.Listener<T> mListener;

    /**
     * Construct a request without any default parameters.
     *
     * @param requestQueue the request queue to insert the request into.
     */
    public Request(com.android.volley.RequestQueue requestQueue)
    {
        mRequestQueue = requestQueue;
    }

    /**
     * Set the API credentials to be used in all requests.
     *
     * @param key the API key.
     * @param secret the API secret.
     */
    public static void setCredentials(String key, String secret)
    {
        sKey = key;
        sSecret = secret;
    }

    /**
     * Set the base uri to be used in all requests.
     *
     * @param baseUri the base URI of the server to access.
     */
    public static void setBaseUri(String baseUri)
    {
        sBaseUri = Uri.parse(baseUri);
    }

    public Request<T> setResponseParser(NetworkResponseParser<T> networkResponseParser)
    {
        mResponseParser = networkResponseParser;

        return this;
    }

    public Request<T> setListener(Response.Listener<T> listener)
    {
        mListener = listener;

        return this;
    }

    /**
     * Set or overwrite a parameter to this request. Any previous parameter with the same key gets removed before it
     * gets added again to the request.
     *
     * @param parameter the parameter to be added to the request.
     * @return the original request object.
     */
    public Request<T> setParameter(Parameter parameter)
    {
        // Walks backwards so a removal does not shift entries still to be checked. A replaced key
        // moves to the end of the query.
        for (int i = mParameters.size() - 1; i >= 0; --i)
        {
            if (mParameters.get(i).mKey.equals(parameter.mKey))
            {
                mParameters.remove(i);
            }
        }

        mParameters.add(parameter);

        return this;
    }

    /**
     * Queue the request. Automatically builds the request with all given parameters.
     *
     * @return the original request object.
     */
    public Request<T> queue()
    {
        // The URL and credentials are read now, so later changes do not affect a request that is
        // already queued.
        mRequestQueue.add(build());

        return this;
    }

    /**
     * Build the request.
     *
     * @return the volley request ready to be queued.
     */
    private VolleyRequest<T> build()
    {
        return new VolleyRequest<T>(getMethod(), buildUrl(), sErrorListener).setCredentials(sKey, sSecret).setResponseParser(
                mResponseParser).setListener(mListener);
    }

    private String buildUrl()
    {
        final Uri.Builder builder = sBaseUri.buildUpon();

        // Encoded path: the path from getPath is appended as is, without escaping.
        builder.appendEncodedPath(getPath());

        for (final Parameter parameter : mParameters)
        {
            // Multi-value parameters repeat the key, e.g. "?sort=popularity&sort=distance".
            parameter.appendTo(builder);
        }

        return builder.build().toString();
    }

    public static class Parameter
    {
        private String mKey;
        private String[] mValues;

        public Parameter(String key, boolean value)
        {
            // Sent as "true" or "false".
            this(key, String.valueOf(value));
        }

        public Parameter(String key, String... values)
        {
            mKey = key;
            mValues = values;
        }

        public Parameter(String key, Long... values)
        {
            mKey = key;
            mValues = new String[values.length];
            int i = 0;
            // Each element is unboxed, so a null id throws NullPointerException.
            for (final long value : values)
            {
                mValues[i++] = String.valueOf(value);
            }
        }

        private void appendTo(Uri.Builder builder)
        {
            // One key=value pair per value; a parameter with no values appends nothing.
            for (final String value : mValues)
            {
                builder.appendQueryParameter(mKey, value);
            }
        }
    }
}
