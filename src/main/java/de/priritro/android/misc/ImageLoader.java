package de.priritro.android.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads bitmaps from a cache or, if they are not cached, from the network via Volley.
 * Concurrent requests for the same URL are coalesced into a single network request.
 */
public final class ImageLoader {

	/** RequestQueue for dispatching ImageRequests onto. */
	private final RequestQueue mRequestQueue;

	/** Interface for the cache implementation used by this ImageLoader. */
	private final ImageCache mCache;

	/**
	 * HashMap of Cache keys -> BatchedImageRequest used to track in-flight requests so
	 * that we can coalesce multiple requests to the same URL into a single
	 * network request.
	 */
	private final Map<String, BatchedImageRequest> mInFlightRequests =
			new HashMap<>(1024);

	/**
	 * Simple cache adapter interface. It is consulted before dispatching a request to Volley,
	 * and successfully decoded image data is stored in it.
	 */
	public interface ImageCache {
		Bitmap getBitmap(String url);
		void putBitmap(String url, byte[] data);
	}

	/**
	 * Constructs a new ImageLoader.
	 * @param queue The RequestQueue to use for making image requests.
	 * @param imageCache The cache to use as an L1 cache.
	 */
	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		// get() calls the cache with no null check, so imageCache must be non-null for get() to
		// work. doParse does tolerate null.
		mRequestQueue = queue;
		mCache = imageCache;
	}

	/**
	 * Interface for the response handlers on image requests.
	 *
	 * The call flow is this:
	 * 1. onResponse(bitmap, true) is invoked with the cached bitmap, or with null if
	 * nothing was cached.
	 *
	 * 2. If nothing was cached, after the network response returns only one of the following cases will happen:
	 *   - onResponse(bitmap, false) will be called if the image was loaded.
	 *   or
	 *   - onErrorResponse will be called if there was an error loading the image.
	 */
	public interface ImageListener extends Response.ErrorListener {
		/**
		 * Listens on a bitmap response.
		 *
		 * @param bitmap The bitmap.
		 * @param isImmediate True if this was returned from the caching layer.
		 *   False if this is a second call made when the network response arrives.
		 */
		void onResponse(@Nullable Bitmap bitmap, boolean isImmediate);
	}

	/**
	 * Returns an ImageContainer for the requested URL.
	 *
	 * The cache is checked asynchronously; if the image is not cached, it is requested
	 * from the network and the listener is notified when the request is fulfilled.
	 *
	 * @param url The URL of the image to be loaded.
	 * @param listener The listener to notify.
	 */
	public ImageContainer get(final String url, final ImageListener listener) {

		// mInFlightRequests is an unsynchronized HashMap that get(), onPostExecute and cancel()
		// all touch. Keeping them on the main thread keeps that access single-threaded.
		throwIfNotOnMainThread();

		// The ImageContainer that will be returned.
		final ImageContainer container =
				new ImageContainer(url, listener);

		// The cache lookup runs off the main thread. The listener is always called first with
		// isImmediate true, passing null when nothing was cached.
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {
				return mCache.getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap cachedBitmap) {
				super.onPostExecute(cachedBitmap);
				if (container.mCanceled) {
					return;
				}
				// On a cache hit no request is made and the container is never registered.
				if (cachedBitmap != null) {
					// Fill the container.
					listener.onResponse(cachedBitmap, true);
				} else {
					// Empty container
					listener.onResponse(null, true);
					// Check to see if a request is already in-flight.
					BatchedImageRequest request = mInFlightRequests.get(url);

					// Coalescing: a second get for the same URL only joins the existing request,
					// so one download serves every container.
					if (request != null) {
						// If it is, add this request to the list of listeners.
						request.addContainer(container);
					} else {

						// Otherwise, create the request and perform it.
						ImageRequest newRequest =
								new ImageRequest(url,
										new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(Bitmap response) {
												// The entry is removed before the containers are
												// notified, so a get() for this URL made later
												// starts a new request instead of joining a finished
												// one.
												BatchedImageRequest request =
														mInFlightRequests.remove(url);

												if (request != null) {
													// Update the response
													request.onResponse(response);
												}
											}
										},
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												BatchedImageRequest request =
														mInFlightRequests.remove(url);

												if (request != null) {
													request.onErrorResponse(error);
												}
											}
										});

						mRequestQueue.add(newRequest);
						mInFlightRequests.put(url,
								new BatchedImageRequest(newRequest, container));
					}
				}
			}
		};

		// Before Honeycomb, execute() can reject when its pool is full. The lookup is then dropped
		// and this call delivers no callback.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				task.execute();
			} catch (RejectedExecutionException ex) {
				// Ignore.
			}
		} else {
			// The serial executor runs cache lookups one at a time, in call order.
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}

		return container;
	}

	private void throwIfNotOnMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
		}
	}

	/**
	 * Container object for all of the data surrounding an image request.
	 */
	public class ImageContainer implements Response.ErrorListener, Response.Listener<Bitmap> {
		/** The cache key that was associated with the request */
		private final String mUrl;

		/** The listener to notify when the bitmap is loaded. */
		private final ImageListener mListener;

		/** True once cancel() has been called on this container. */
		private boolean mCanceled;

		/**
		 * Constructs an ImageContainer object.
		 * @param url The URL that was used for the request.
		 * @param listener The listener.
		 */

		public ImageContainer(String url, ImageListener listener) {
			mUrl = url;
			mListener = listener;
		}

		@Override
		public void onResponse(Bitmap response) {
			// Notify the listeners.
			if (mListener != null) {
				mListener.onResponse(response, false);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (mListener != null) {
				mListener.onErrorResponse(error);
			}
		}

		/**
		 * Returns the URL that was used in the request to retrieve this image.
		 * @return The URL of the requested image.
		 */
		public String getUrl() {
			return mUrl;
		}

		/**
		 * Cancels the request.
		 */
		public void cancel() {
			mCanceled = true;
			// Only detaches this container. The shared request is cancelled, and the URL entry
			// dropped, only when the last container leaves.
			if (mListener != null) {
				BatchedImageRequest request = mInFlightRequests.get(mUrl);
				if (request != null) {
					boolean canceled = request.removeContainerAndCancelRequestIfNecessary(this);
					if (canceled) {
						mInFlightRequests.remove(mUrl);
					}
				}
			}
		}
	}

	/**
	 * Wrapper class used to map a Request to the set of active ImageContainer objects that are
	 * interested in its results.
	 */
	private class BatchedImageRequest implements Response.ErrorListener, Response.Listener<Bitmap> {
		/** The request being tracked */
		private final ImageRequest mRequest;

		/**
		 * List of all of the active ImageContainers that are interested in the request.
		 * On response or error, all containers in here will be notified.
		 */
		private final List<ImageContainer> mContainers = new ArrayList<>(1024);


		/**
		 * Constructs a new BatchedImageRequest object.
		 * @param request The request being tracked.
		 * @param container The containerInfo which the request is associated with.
		 */
		public BatchedImageRequest(ImageRequest request, ImageContainer container) {
			mRequest = request;
			mContainers.add(container);
		}

		/** Deliver the bitmap to all containers */
		@Override
		public void onResponse(Bitmap bitmap) {
			// Containers are notified in the order they were added.
			for (ImageContainer container : mContainers) {
				container.onResponse(bitmap);
			}
		}

		/** notify listeners about the error, no data is cached **/
		@Override
		public void onErrorResponse(VolleyError error) {
			for (ImageContainer container : mContainers) {
				container.onErrorResponse(error);
			}
		}

		/**
		 * Adds another ImageContainer to the list of those interested in the results of
		 * the request.
		 */
		public void addContainer(ImageContainer container) {
			mContainers.add(container);
		}

		/**
		 * Detatches the bitmap container from the request and cancels the request
		 * if no one is left listening.
		 * @param container The container to remove from the list
		 * @return True if the request was canceled, false otherwise.
		 */
		public boolean removeContainerAndCancelRequestIfNecessary(ImageContainer container) {
			mContainers.remove(container);
			if (mContainers.isEmpty()) {
				mRequest.cancel();
				return true;
			}
			return false;
		}
	}

	/**
	 * Handles fetching an image from a URL as a bitmap.
	 */
	private class ImageRequest extends Request<Bitmap> {
		/** The Listener to notify when the image is available */
		private final Response.Listener<Bitmap> mListener;

		/**
		 * Creates a new low priority GET request for an image, decoded as RGB_565.
		 * @param url The URL to be fetched.
		 * @param listener Listener to receive the decoded bitmap
		 * @param errorListener Error listener, or null to ignore errors.
		 */
		public ImageRequest(String url, Response.Listener<Bitmap> listener,
							Response.ErrorListener errorListener) {
			super(Method.GET, url, errorListener);
			// The first attempt times out after 1000 ms, and there are up to 2 retries. With
			// backoff 2.0 the timeout grows by twice itself each time, so the attempts get 1000,
			// 3000 and 9000 ms.
			setRetryPolicy(
					new DefaultRetryPolicy(1000, 2, 2.0F));
			mListener = listener;
		}

		@Override
		public Priority getPriority() {
			// LOW priority lets other queued requests be dispatched first.
			return Priority.LOW;
		}

		@Override
		protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
			// Serialize all decode on a global lock to reduce concurrent heap usage.
			synchronized (ImageLoader.class) {
				Response<Bitmap> parsed;
				try {
					// An out-of-memory decode becomes a ParseError for the error listeners instead
					// of escaping the network thread.
					parsed = doParse(response);
				} catch (OutOfMemoryError e) {
					parsed = Response.error(new ParseError(e));
				}
				return parsed;
			}
		}

		private Response<Bitmap> doParse(NetworkResponse response) {
			byte[] data = response.data;
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// RGB_565 takes 2 bytes per pixel with no alpha, so a 1000x1000 image needs about 2 MB
			// instead of 4 MB. Dithering softens the banding that the reduced colour depth causes.
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			decodeOptions.inDither = true;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

			Response<Bitmap> result;

			if (bitmap != null) {
				if (mCache != null) {
					// The encoded bytes are cached, not the bitmap, and only after a successful
					// decode, so data that cannot be decoded never enters the cache.
					mCache.putBitmap(getUrl(), data);
				}
				result = Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				// A null decode result means the bytes were not a decodable image.
				result = Response.error(new ParseError(response));
			}

			return result;
		}

		@Override
		protected void deliverResponse(Bitmap response) {
			mListener.onResponse(response);
		}
	}
}
