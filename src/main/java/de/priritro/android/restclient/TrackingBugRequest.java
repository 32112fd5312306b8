package de.priritro.android.restclient;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * Calls a third party's tracking pixel. The URL is absolute and gets no credentials; the response
 * is ignored.
 */
public final class TrackingBugRequest extends com.android.volley.Request<Void> {

    public TrackingBugRequest(String url) {
        super(Method.GET, url, null);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, null);
    }

    @Override
    protected void deliverResponse(Void response) {
    }
}
