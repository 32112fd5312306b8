/*
 * Logs each failed Volley request, tagged with the simple name of the class passed in, e.g.
 * "Request" for Request.class.
 */
package de.priritro.android.request;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Default error listener which logs the error.
 */
public class DefaultErrorListener implements Response.ErrorListener
{
    private final Class<?> mClazz;

    public DefaultErrorListener(Class<?> clazz)
    {
        mClazz = clazz;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The error itself is passed as well, so its stack trace is logged too.
        Log.e(mClazz.getSimpleName(), error.getMessage(), error);
    }
}
