/*
 * Adapts Volley's request model to OkHttp. executeRequest copies the URL, headers, method and body
 * into an OkHttp request and runs it synchronously on a per-request copy of the client. It then
 * turns the response status, headers and body stream back into Volley's HttpResponse. The client
 * passed to the constructor is only cloned here, never modified.
 */
package de.priritro.android.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.HttpMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs Volley's requests through the app's OkHttp client.
 */
public final class OkHttpStack extends BaseHttpStack {

    /**
     * HTTP method names by Volley's {@link Request.Method} constant.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Each request gets its own timeout, so the shared client is cloned.
        OkHttpClient client = mClient.clone();
        // One Volley timeout value is applied to connecting, reading and writing alike.
        int timeoutMs = request.getTimeoutMs();
        client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // These are added after the request's own headers, and header() replaces a value with the
        // same name, so an additional header wins over the request's.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // Volley's legacy method constant is negative and cannot index METHODS, so it is resolved
        // by the body: no body gives GET, and any body, even an empty one, gives POST. Every other
        // constant is used directly as the index.
        String method = request.getMethod() == Request.Method.DEPRECATED_GET_OR_POST
                ? (body == null ? "GET" : "POST") : METHODS[request.getMethod()];
        // OkHttp rejects methods such as POST or PUT without a body, so a bodiless request of such
        // a method sends an empty one instead.
        if (body == null && HttpMethod.requiresRequestBody(method)) {
            body = new byte[0];
        }
        builder.method(method, body == null ? null : RequestBody.create(MediaType.parse(request.getBodyContentType()), body));

        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        Headers responseHeaders = response.headers();
        // Each name and value pair becomes its own Header, so repeated headers such as several
        // Set-Cookie lines survive.
        for (int i = 0; i < responseHeaders.size(); i++) {
            headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
        }
        return new HttpResponse(response.code(), headers, (int) response.body().contentLength(),
                response.body().byteStream());
    }
}
