/*
 * POSTs a tracking list to trackings/collection as an XML body written by the shared serializer,
 * at low priority, with no geo parameter and no listeners, and discards the server's answer.
 */
package de.priritro.android.restclient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import de.priritro.android.entity.TrackingList;

import java.io.ByteArrayOutputStream;

public final class TrackingsRequest extends Request<TrackingList> {

    private final TrackingList mTrackings;

    public TrackingsRequest(TrackingList trackings) {
        // Null parameters and listeners, and false so that no location is added to the tracking
        // URL.
        super(Method.POST, "trackings/collection", null, TrackingList.class, null, null, false);
        mTrackings = trackings;
    }

    @Override
    public com.android.volley.Request.Priority getPriority() {
        // LOW lets Volley's queue dispatch higher-priority requests, such as content loads, ahead
        // of tracking uploads.
        return com.android.volley.Request.Priority.LOW;
    }

    @Override
    public String getBodyContentType() {
        return "application/xml";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            sSerializer.write(mTrackings, out);
        } catch (Exception e) {
            // A serialization failure fails the request instead of sending a partial body.
            e.printStackTrace();
            throw new RuntimeException("Could not serialize tracking list", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<TrackingList> parseNetworkResponse(NetworkResponse response) {
        // the response body is ignored
        return Response.success(null, null);
    }
}
