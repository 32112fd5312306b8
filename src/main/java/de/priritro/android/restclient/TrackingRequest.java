/*
 * Posts one tracking to the "trackings" path as an XML body. getBody serializes the tracking anew
 * each time the body is read, and parseNetworkResponse reports success without reading the reply.
 */
package de.priritro.android.restclient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import de.priritro.android.entity.Tracking;

import java.io.ByteArrayOutputStream;

/**
 * Posts one tracking (click, show, lead or inquiry) to the API.
 */
public final class TrackingRequest extends Request<Tracking> {

    private final Tracking mTracking;

    public TrackingRequest(Tracking tracking) {
        super(Method.POST, "trackings", null, Tracking.class, null, null, false);
        mTracking = tracking;
    }

    @Override
    public String getBodyContentType() {
        return "application/xml";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // If serializing throws, the trace is only printed and the request still sends
            // whatever bytes were written, possibly none.
            sSerializer.write(mTracking, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    protected Response<Tracking> parseNetworkResponse(NetworkResponse response) {
        // the response body is ignored
        return Response.success(null, null);
    }
}
