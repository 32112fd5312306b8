/*
 * Volley error listener that logs each error under a tag taken from a given class.
 */
package de.priritro.android.restclient;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorListener implements Response.ErrorListener {

    private Class<?> mClazz;

    public ErrorListener(Class<?> clazz) {
        mClazz = clazz;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The class's simple name is the log tag, so ErrorListener(CompanyRequest.class) logs
        // under "CompanyRequest".
        Log.e(mClazz.getSimpleName(), error.getMessage(), error);
    }
}
