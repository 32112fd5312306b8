/*
 * Attaches cookies from the given CookieManager to each outgoing OkHttp request and feeds the
 * response headers back into it. Cookies are read before the call proceeds and stored after it
 * returns, so a cookie set by one response takes effect from the next request that uses the same
 * manager.
 */
package de.priritro.android.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Sends the cookies of the shared jar with each request and stores the cookies of its response.
 */
public final class CimCookieInterceptor implements Interceptor {

    private final CookieManager mCookieManager;

    public CimCookieInterceptor(CookieManager cookieManager) {
        mCookieManager = cookieManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        URI uri = request.uri();
        Request.Builder builder = request.newBuilder();
        // The manager selects the cookies matching the request URI and returns them as header
        // names with value lists; an empty list adds nothing.
        Map<String, List<String>> cookies = mCookieManager.get(uri, request.headers().toMultimap());
        for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
            for (String value : entry.getValue()) {
                // addHeader appends, so cookie headers the request already carried are kept.
                builder.addHeader(entry.getKey(), value);
            }
        }
        Response response = chain.proceed(builder.build());
        mCookieManager.put(uri, response.headers().toMultimap());
        return response;
    }
}
