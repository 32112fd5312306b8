/*
 * Volley request that Request.build configures by chaining setCredentials, setResponseParser and
 * setListener before it is queued. Volley then asks getHeaders for the Basic authorization header,
 * hands the raw response to the parser and delivers the parsed object to the listener.
 */
package de.priritro.android.request;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple volley request for building authenticated HTTP requests.
 *
 * @param <T> the response object type as consequence of the request.
 */
public class VolleyRequest<T> extends com.android.volley.Request<T>
{
    private NetworkResponseParser<T> mResponseParser;
    private Response.Listener<T> mListener;

    private final Map<String, String> mHeaders = new HashMap<String, String>();


    public VolleyRequest(int method, String url, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
    }

    public VolleyRequest<T> setCredentials(String key, String secret)
    {
        // Encodes "key:secret" in Base64 without line breaks, so no newline ends up in the header
        // value; e.g. key "a" and secret "b" give "Basic YTpi". Null values are formatted as the
        // text "null".
        mHeaders.put("Authorization", String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", key, secret).getBytes(),
                                                                                      Base64.NO_WRAP)));

        return this;
    }

    public VolleyRequest<T> setResponseParser(NetworkResponseParser<T> responseParser)
    {
        mResponseParser = responseParser;

        return this;
    }

    public VolleyRequest<T> setListener(Response.Listener<T> listener)
    {
        mListener = listener;

        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // Only reached without the header when setCredentials was never called, since it always
        // stores one.
        if (!mHeaders.containsKey("Authorization"))
        {
            throw new AuthFailureError("Authorization required");
        }

        return mHeaders;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        // With no parser set, parsing yields null rather than a response.
        return mResponseParser != null ? mResponseParser.parse(response) : null;
    }

    @Override
    protected void deliverResponse(T response)
    {
        // Without a listener the parsed result is dropped.
        if (mListener != null)
        {
            mListener.onResponse(response);
        }
    }
}
