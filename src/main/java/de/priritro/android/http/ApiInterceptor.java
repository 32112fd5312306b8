/*
 * Adds one fixed Basic authorization header to every request that passes through an OkHttp client.
 * The header value is built once from the key and secret and reused for each call.
 */
package de.priritro.android.http;

import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends the API credentials as HTTP Basic authorization with every request.
 */
public final class ApiInterceptor implements Interceptor {

    private final String mCredential;

    public ApiInterceptor(String key, String secret) {
        mCredential = Credentials.basic(key, secret);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization value the request already had rather than adding a
        // second one.
        Request request = chain.request().newBuilder()
                .header("Authorization", mCredential)
                .build();
        return chain.proceed(request);
    }
}
