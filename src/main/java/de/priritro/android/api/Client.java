/*
 * A generic REST client that fetches and posts XML representations of one model type. URLs are
 * built from the static base URI, the path the ServiceEndpointMapper gives for the type, an
 * optional id and the parameters sorted by name. setBaseUri must be called first, otherwise
 * buildUrl throws. Requests are enqueued on the OkHttp client from the application object. The
 * callbacks decode the body on the network thread, then post the result or a ClientError to the
 * listeners on the main looper. Credentials are static as well and are bound into an authenticator
 * when each Client is constructed.
 */
package de.priritro.android.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import de.priritro.android.Marktjagd;

import java.io.IOException;
import java.net.Proxy;
import java.util.Arrays;

public final class Client<T> {

    /**
     * Callback interface for asynchronous GET requests.
     *
     * @param <T> the data type of this response
     */
    public interface Listener<T> {

        /**
         * Delivers the response for a successful asynchronous GET request.
         *
         * @param response GET-response from the API.
         */
        void onResponse(T response);

    }

    /**
     * Used by post; besides the decoded body, it receives the Location header as a Uri and the
     * HTTP status code.
     */
    public interface PostListener<T> {

        /**
         * Delivers the response for a successful asynchronous POST request.
         *
         * @param data The object representation of the response body.
         * @param resourceUri The URI of the newly created resource, extracted
         *                    from the Location: response header, or null if
         *                    the header is missing.
         * @param statusCode The HTTP response code.
         */
        void onResponse(T data, @Nullable Uri resourceUri, int statusCode);

    }

    /**
     * Callback interface for delivering error responses.
     */
    public interface ErrorListener {

        /**
         * Called when a request has failed.
         */
        void onErrorResponse(ClientError error);

    }

    /**
     * A URL component appended by buildUrl. Parameters are sorted by name first, so the same set
     * of parameters yields the same URL whatever order they are passed in.
     */
    public static abstract class Parameter implements Comparable<Parameter> {

        public abstract String getName();

        public abstract void appendTo(Uri.Builder uriBuilder);

        @Override
        public int compareTo(Parameter another) {
            // Compares by name only. Arrays.sort on objects is stable, so parameters with equal
            // names keep the order they were passed in.
            return this.getName().compareTo(another.getName());
        }

    }

    /**
     * Read only in the Client constructor, so setCredentials must run before a Client is created.
     * Clients created earlier keep the values that were set then.
     */
    private static String sKey;
    private static String sSecret;
    private static Uri sBaseUri;

    private final Class<T> mType;
    private final OkHttpClient mOkHttpClient;
    private final Serializer<T> mSerializer;
    private final ServiceEndpointMapper mServiceEndpointMapper;

    public Client(Class<T> type, ServiceEndpointMapper serviceEndpointMapper) {
        mType = type;
        mServiceEndpointMapper = serviceEndpointMapper;
        mSerializer = new SimpleXmlSerializer<>(type);
        mOkHttpClient = Marktjagd.getContext().getOkHttpClient();
        // Sets the authenticator on the OkHttpClient the application object returns. Every Client
        // constructed against that object replaces the authenticator with one built from the
        // current credentials.
        mOkHttpClient.setAuthenticator(buildAuthenticator(sKey, sSecret));
    }

    /**
     * Sets the credentials used by clients created afterwards.
     *
     * @param key    The key to be used in {@link Credentials#basic(String, String)}
     * @param secret The secret to be used in {@link Credentials#basic(String, String)}
     */
    public static void setCredentials(String key, String secret) {
        sKey = key;
        sSecret = secret;
    }

    /**
     * Sets the base URI for all API endpoints.
     *
     * @param baseUri The base URI to use as prefix for all API calls.
     */
    public static void setBaseUri(String baseUri) {
        sBaseUri = Uri.parse(baseUri);
    }

    /**
     * When OkHttp gets a 401 challenge, authenticate repeats the original request with a Basic
     * Authorization header built from the captured key and secret. For proxy challenges it returns
     * null, which tells OkHttp not to retry.
     */
    private static Authenticator buildAuthenticator(final String key, final String secret) {
        return new Authenticator() {

            @Override
            public Request authenticate(Proxy proxy, Response response) {
                String credential = Credentials.basic(key, secret);
                return response.request().newBuilder()
                        .header("Authorization", credential)
                        .build();
            }

            @Nullable
            @Override
            public Request authenticateProxy(Proxy proxy, Response response) {
                return null;
            }
        };
    }

    private static void logUrl(String url) {
    }

    /**
     * Example: with mapper path "offers", id 42 and no parameters, the URL is the base URI
     * followed by /offers/42.
     */
    public ClientCall get(long id, Listener<T> listener, ErrorListener errorListener, Parameter... parameters) {
        String url = buildUrl(id, parameters);
        return getByHref(url, listener, errorListener);
    }

    public ClientCall getAll(Listener<T> listener, ErrorListener errorListener, Parameter... parameters) {
        // A null id leaves out the id segment and addresses the collection path.
        String url = buildUrl(null, parameters);
        return getByHref(url, listener, errorListener);
    }

    /**
     * The href is used exactly as given, without the base URI or mapper path. The call runs on
     * OkHttp's dispatcher, and the returned ClientCall can cancel it.
     */
    public ClientCall getByHref(String href, Listener<T> listener, ErrorListener errorListener) {
        logUrl(href);
        Request request = new Request.Builder()
                .url(href)
                .header("Accept", "application/xml")
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new GetCallback<>(mSerializer, listener, errorListener));
        return new ClientCall(call);
    }

    public void post(final T data, final PostListener<T> listener, final ErrorListener errorListener) {
        // Serialization and request setup run off the calling thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts to the collection path with no parameters. If the base URI is unset, the
                // IllegalStateException is thrown on this new thread, not on the caller's.
                String url = buildUrl(null, null);
                logUrl(url);
                Request request = new Request.Builder()
                        .url(url)
                        .header("Accept", "application/xml")
                        .post(RequestBody.create(MediaType.parse("application/xml"), mSerializer.write(data)))
                        .build();
                Call call = mOkHttpClient.newCall(request);
                call.enqueue(new PostCallback<T>(mSerializer, listener, errorListener));
            }
        });
        thread.start();
    }

    /**
     * Sorts the passed parameter array in place. appendEncodedPath adds segments without escaping
     * them, so the mapper path may contain slashes for several segments.
     */
    private String buildUrl(@Nullable Long id, @Nullable Parameter[] parameters) {
        if (sBaseUri == null) {
            throw new IllegalStateException("Base URL not set");
        }
        Uri.Builder builder = sBaseUri.buildUpon();
        builder.appendEncodedPath(mServiceEndpointMapper.getPathForModel(mType));
        if (id != null) {
            builder.appendEncodedPath(String.valueOf(id));
        }
        if (parameters != null) {
            Arrays.sort(parameters);
            for (Parameter parameter : parameters) {
                parameter.appendTo(builder);
            }
        }
        return builder.build().toString();
    }

    /**
     * Static nested class, so pending calls hold no reference to the Client.
     */
    private static class GetCallback<S> implements Callback {

        private final Serializer<S> mSerializer;
        private final Listener<S> mListener;
        private final ErrorListener mErrorListener;

        public GetCallback(
                Serializer<S> serializer,
                Listener<S> listener,
                ErrorListener errorListener) {
            mSerializer = serializer;
            mListener = listener;
            mErrorListener = errorListener;
        }

        /**
         * Runs on an OkHttp worker thread, so decoding stays off the main thread.
         */
        @Override
        public void onResponse(Response response) throws IOException {
            // Non-2xx codes and decode failures are passed to ErrorRunnable.
            if (!response.isSuccessful()) {
                onFailure(response.request(), new IOException("Unexpected code " + response));
                response.body().close();
            } else {
                ResponseBody body = response.body();
                final S object;
                // Any exception from read, checked or runtime, becomes an error callback. The
                // finally block closes the body on both paths, including after the return.
                try {
                    object = mSerializer.read(body.charStream());
                } catch (Exception e) {
                    onFailure(response.request(), new IOException("Error decoding response", e));
                    return;
                } finally {
                    body.close();
                }
                // Posting to a Handler on the main looper makes listener code run on the UI
                // thread.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new ResponseRunnable<>(mListener, object));
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new ErrorRunnable(mErrorListener, e));
        }

        private static class ResponseRunnable<S> implements Runnable {

            private final Listener<S> mListener;
            private final S mObject;

            public ResponseRunnable(Listener<S> listener, S object) {
                mListener = listener;
                mObject = object;
            }

            @Override
            public void run() {
                mListener.onResponse(mObject);
            }

        }

    }

    /**
     * Same flow as GetCallback, but it also hands the Response to the main thread so the listener
     * can get the Location header and the status code.
     */
    private static class PostCallback<S> implements Callback {

        private final Serializer<S> mSerializer;
        private final PostListener<S> mListener;
        private final ErrorListener mErrorListener;

        public PostCallback(
                Serializer<S> serializer,
                PostListener<S> listener,
                ErrorListener errorListener) {
            mSerializer = serializer;
            mListener = listener;
            mErrorListener = errorListener;
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // Unlike GET, 3xx redirect responses are accepted as well, and their body is decoded
            // like that of a success.
            if (!response.isSuccessful() && !response.isRedirect()) {
                onFailure(response.request(), new IOException("Unexpected code " + response));
                response.body().close();
            } else {
                ResponseBody body = response.body();
                final S object;
                try {
                    object = mSerializer.read(body.charStream());
                } catch (Exception e) {
                    onFailure(response.request(), new IOException("Error decoding response", e));
                    return;
                } finally {
                    body.close();
                }
                Handler uiHandler = new Handler(Looper.getMainLooper());
                // The body is already closed here; the runnable reads only the headers and the
                // code from the Response.
                uiHandler.post(new ResponseRunnable<>(mListener, object, response));
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new ErrorRunnable(mErrorListener, e));
        }

        private static class ResponseRunnable<S> implements Runnable {

            private final PostListener<S> mListener;
            private final S mObject;
            private final Response mResponse;

            public ResponseRunnable(PostListener<S> listener, S object, Response response) {
                mListener = listener;
                mObject = object;
                mResponse = response;
            }

            @Override
            public void run() {
                // A missing Location header is delivered as a null Uri.
                String locationHeader = mResponse.header("Location");
                Uri resourceUri = locationHeader != null ? Uri.parse(locationHeader) : null;
                mListener.onResponse(mObject, resourceUri, mResponse.code());
            }

        }

    }

    /**
     * Shared by both callbacks. It wraps the exception as the cause of a new ClientError and runs
     * on the main thread.
     */
    private static class ErrorRunnable implements Runnable {

        private final ErrorListener mListener;
        private final Exception mException;

        public ErrorRunnable(ErrorListener listener, Exception exception) {
            mListener = listener;
            mException = exception;
        }

        @Override
        public void run() {
            mListener.onErrorResponse(new ClientError(mException));
        }

    }

}
