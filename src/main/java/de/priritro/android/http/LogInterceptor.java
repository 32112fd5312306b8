/*
 * Logs each HTTP exchange after it completes. The request goes down the chain first; then the
 * status code, method, URL and request headers are written at debug level, and the response is
 * returned unchanged.
 */
package de.priritro.android.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import timber.log.Timber;

public final class LogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Request request = response.request();
        Timber.d("%s %s %s\n%s", response.code(), request.method(), request.urlString(),
                request.headers());
        return response;
    }
}
