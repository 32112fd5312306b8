/*
 * Turns callback-based place lookups into RxJava Singles that resolve to a UserLocation:
 * current-place detection, text autocomplete, place detail fetch by id and reverse geocoding. Each
 * entry method wraps a private worker in Single.create, most with a ten-second timeout, and the
 * worker completes the emitter from a Task completion listener. The autocomplete session token is
 * shared state. fetchForQuery creates it lazily and reuses it for every query. fetchPlace sends it
 * with the detail request and clears it after a successful fetch, so the next query opens a new
 * session.
 */
package com.brivitro.android.location;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.brivitro.android.misc.Permissions;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Places {
	/**
	 * Seconds, applied via timeout() in locate, predictionsForQuery and forPlaceId; when it fires
	 * the Single fails with a TimeoutException, and a Task result arriving later goes to a
	 * disposed emitter and is ignored.
	 */
	private static final long REQUEST_TIMEOUT = 10;
	private static final long CONNECTION_TIMEOUT = REQUEST_TIMEOUT;

	/**
	 * Country restriction for the primary autocomplete request; Austrian results come from a
	 * second request using COUNTRY_CODE_AUSTRIA.
	 */
	private static final String AUTOCOMPLETE_RESULTS_COUNTRY = "DE";

	/**
	 * Each box is built from a southwest and a northeast corner, so it is an axis-aligned
	 * rectangle that also covers border strips of neighbouring countries.
	 */
	private static final LatLngBounds BOUNDING_BOX_GERMANY = new LatLngBounds.Builder()
			.include(new LatLng(47.2701, 5.8663))
			.include(new LatLng(55.0991, 15.0419)).build();

	private static final LatLngBounds BOUNDING_BOX_SWITZERLAND = new LatLngBounds.Builder()
			.include(new LatLng(45.8179, 5.9559))
			.include(new LatLng(47.8083, 10.4920)).build();

	private static final LatLngBounds BOUNDING_BOX_AUSTRIA = new LatLngBounds.Builder()
			.include(new LatLng(46.3723, 9.5307))
			.include(new LatLng(49.0205, 17.1608)).build();

	private static final LatLngBounds BOUNDING_BOX_FRANCE = new LatLngBounds.Builder()
			.include(new LatLng(41.3300, -5.2200))
			.include(new LatLng(51.2000, 9.5500)).build();

	private static final LatLngBounds BOUNDING_BOX_GERMANY_AND_AUSTRIA = new LatLngBounds.Builder()
			.include(BOUNDING_BOX_GERMANY.northeast)
			.include(BOUNDING_BOX_GERMANY.southwest)
			.include(BOUNDING_BOX_AUSTRIA.northeast)
			.include(BOUNDING_BOX_AUSTRIA.southwest).build();

	private static final String COUNTRY_CODE_AUSTRIA = "AT";

	private final LocationHistory locationHistory;
	private final Geocoder geocoder;
	private final Permissions permissions;

	private final PlacesClient client;
	/**
	 * Mutable state shared by fetchForQuery and fetchPlace: null before the first query and again
	 * after each successful place fetch.
	 */
	private AutocompleteSessionToken autocompleteSessionToken;

	public Places(LocationHistory locationHistory, Geocoder geocoder,
				  Permissions permissions, PlacesClient client) {
		this.locationHistory = locationHistory;
		this.geocoder = geocoder;
		this.permissions = permissions;
		this.client = client;
	}

	/**
	 * Permission and provider problems arrive as errors on the Single, not as exceptions thrown
	 * from this call.
	 */
	Single<UserLocation> locate() {
		return Single.create((SingleOnSubscribe<UserLocation>) this::doLocate)
				.timeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
	}

	/**
	 * Items are emitted one by one only after the whole list has arrived; an empty list completes
	 * with no items, and a failed request errors the Observable.
	 */
	Observable<AutocompletePrediction> predictionsForQuery(String query) {
		return Single.<List<AutocompletePrediction>>create(emitter -> fetchForQuery(emitter, query))
				.timeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
				.flattenAsObservable(list -> list);
	}

	/**
	 * Meant to follow predictionsForQuery, so the detail fetch carries the same session token as
	 * the queries that produced the prediction.
	 */
	Single<UserLocation> forPrediction(AutocompletePrediction prediction) {
		return forPlaceId(prediction.getPlaceId());
	}

	Single<UserLocation> forPlaceId(String placeId) {
		return Single.create((SingleOnSubscribe<UserLocation>) emitter -> fetchPlace(emitter, placeId))
				.timeout(REQUEST_TIMEOUT, TimeUnit.SECONDS);
	}

	Single<UserLocation> forLocation(Location location) {
		return forLocation(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Warning: This is a potentially long running operation.
	 * Don't call it via main thread.
	 */
	Single<UserLocation> forLocation(final double lat, final double lng) {
		// Any exception thrown by getFromLocation, such as an IOException from the geocoder, is
		// caught by Single.create and delivered as an error.
		return Single.<UserLocation>create(emitter -> {
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			if (!addresses.isEmpty()) {
				final StringBuilder formatted = new StringBuilder();
				final Address address = addresses.get(0);
				// The bound is inclusive: lines "Main St 1" and "Berlin" become "Main St 1,
				// Berlin", and a maximum index of -1 leaves the text empty.
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (formatted.length() > 0) {
						formatted.append(", ");
					}
					formatted.append(address.getAddressLine(i));
				}
				emitter.onSuccess(new UserLocation(lat, lng, formatted.toString(), 0));
			} else {
				// tryOnError does nothing if the subscriber has already disposed, instead of
				// raising an undeliverable error.
				emitter.tryOnError(new RuntimeException("Couldn't fetch address for location"));
			}
		});
	}

	boolean isLocationInValidCountry(final double lat, final double lng) {
		final LatLng latLng = new LatLng(lat, lng);
		// The two literals are identical, so the first branch is always taken. A point passes when
		// it lies in either rectangle; for example, (52.52, 13.40) lies within the Germany box's
		// latitude range of 47.27 to 55.10 and longitude range of 5.87 to 15.04.
		return "priritro".equals("priritro")
				? BOUNDING_BOX_GERMANY.contains(latLng) || BOUNDING_BOX_AUSTRIA.contains(latLng)
				: getBoundingBox().contains(latLng);
	}

	private void doLocate(final SingleEmitter<UserLocation> emitter) {
		// Permission is checked before providers, and both checks run before any request is made,
		// so the Single fails at once.
		if (!permissions.hasLocationPermission()) {
			emitter.tryOnError(new RuntimeException("Can't connect to location services without location permission!"));
			return;
		}

		if (!permissions.hasLocationProvidersEnabled()) {
			emitter.tryOnError(new RuntimeException("Can't locate without location providers available!"));
			return;
		}

		// getLocationForPlace reads LAT_LNG and ADDRESS, so both must stay in this field list.
		final List<Place.Field> requestedFields = Arrays.asList(
				Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
		final FindCurrentPlaceRequest request = FindCurrentPlaceRequest.builder(requestedFields).build();
		final Task<FindCurrentPlaceResponse> task = client.findCurrentPlace(request);

		task.addOnCompleteListener(result -> {
			if (result.isSuccessful()) {
				final List<PlaceLikelihood> likelihoods = result.getResult().getPlaceLikelihoods();
				if (likelihoods.size() > 0) {
					// Select most likely place
					PlaceLikelihood mostLikely = likelihoods.get(0);
					// The strict comparison keeps the earliest of tied entries; likelihoods 0.3,
					// 0.5, 0.5 select the second entry.
					for (PlaceLikelihood l : likelihoods) {
						if (mostLikely.getLikelihood() < l.getLikelihood()) {
							mostLikely = l;
						}
					}
					// The source value 2 separates current-place results from the 0 used for
					// fetched and geocoded places.
					final UserLocation location = getLocationForPlace(mostLikely.getPlace(), 2);
					emitter.onSuccess(location);
					return;
				}
			}

			// Reached both on failure and on success with an empty likelihood list; the latter has
			// no exception and yields the "unavailable" error.
			if (result.getException() != null) {
				emitter.tryOnError(result.getException());
			} else {
				emitter.tryOnError(new RuntimeException("Failed to get place: unavailable"));
			}
		});
	}

	private void fetchForQuery(SingleEmitter<List<AutocompletePrediction>> emitter, String query) {
		// Derived from the latest history entry, so the Germany request favours the user's last
		// known area.
		final LatLngBounds hintBounds = getHintBounds();

		// Get the results of both Austria and Germany regardless of last location.
		if (autocompleteSessionToken == null) {
			autocompleteSessionToken = AutocompleteSessionToken.newInstance();
		}
		Task<FindAutocompletePredictionsResponse> task = fetchForQueryAndCountry(query,
				AUTOCOMPLETE_RESULTS_COUNTRY, hintBounds, autocompleteSessionToken);

		if ("priritro".equals("priritro")) {
			// With no history, the Austria request is biased to the Austria box instead of the
			// Germany-wide fallback returned by getHintBounds.
			final LatLngBounds austriaHintBounds = locationHistory.isEmpty() ? BOUNDING_BOX_AUSTRIA : hintBounds;
			// Both requests start here, before any chaining, so they run in parallel and the chain
			// only waits for their results.
			Task<FindAutocompletePredictionsResponse> austriaTask = fetchForQueryAndCountry(query,
					COUNTRY_CODE_AUSTRIA, austriaHintBounds, autocompleteSessionToken);

			// getResult throws if either request failed; that failure makes the combined task
			// fail, and the listener below reports its exception.
			task = task.continueWithTask(germanyTask ->
					austriaTask.continueWith(austriaTask1 -> {
						final List<AutocompletePrediction> germanyPredictions = germanyTask.getResult().getAutocompletePredictions();
						final List<AutocompletePrediction> austriaPredictions = austriaTask1.getResult().getAutocompletePredictions();
						List<AutocompletePrediction> allPredictions = new ArrayList<>(germanyPredictions);
						allPredictions.addAll(austriaPredictions);
						// String.compareTo is case-sensitive and compares character codes, so
						// "Berlin" sorts before "Wien" and any uppercase initial sorts before a
						// lowercase one. Results from the two countries end up interleaved.
						Collections.sort(allPredictions, (lhs, rhs) -> {
							String leftText = lhs.getPrimaryText(null).toString();
							String rightText = rhs.getPrimaryText(null).toString();
							return leftText.compareTo(rightText);
						});

						return FindAutocompletePredictionsResponse.newInstance(allPredictions);
					}));
		}

		// Handles the merged task and the single-country task in the same way.
		task.addOnCompleteListener(autocompleteTask -> {
			if (autocompleteTask.isSuccessful()) {
				FindAutocompletePredictionsResponse response = autocompleteTask.getResult();
				emitter.onSuccess(response.getAutocompletePredictions());
			} else {
				if (autocompleteTask.getException() != null) {
					emitter.tryOnError(autocompleteTask.getException());
				} else {
					emitter.tryOnError(new RuntimeException("Failed to predictions: unavailable"));
				}
			}
		});
	}

	@SuppressLint("MissingPermission")
	private Task<FindAutocompletePredictionsResponse> fetchForQueryAndCountry(String query,
																			  String country,
																			  LatLngBounds bounds,
																			  AutocompleteSessionToken token) {
		// The bounds only bias the ranking, setCountry restricts results to that country, and
		// GEOCODE limits them to geographic results such as addresses and localities.
		final FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
				.setQuery(query)
				.setLocationBias(RectangularBounds.newInstance(bounds))
				.setCountry(country)
				.setTypeFilter(TypeFilter.GEOCODE)
				.setSessionToken(token)
				.build();

		return client.findAutocompletePredictions(request);
	}

	private void fetchPlace(SingleEmitter<UserLocation> emitter, String placeId) {
		// Specify the fields to return.
		final List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

		// Construct a request object, passing the place ID and fields array.
		final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
				.setSessionToken(autocompleteSessionToken)
				.build();

		client.fetchPlace(request).addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				// Clearing the token ends the autocomplete session once a place is chosen; after a
				// failure the token is kept, so a retry stays in the same session.
				autocompleteSessionToken = null;

				// Get the Place object from the response.
				final FetchPlaceResponse response = task.getResult();
				final Place place = response.getPlace();

				final UserLocation location = getLocationForPlace(place, 0);
				emitter.onSuccess(location);
			} else {
				if (task.getException() != null) {
					emitter.tryOnError(task.getException());
				} else {
					emitter.tryOnError(new RuntimeException("Failed to place: unavailable"));
				}
			}
		});
	}

	@NonNull
	private LatLngBounds getHintBounds() {
		final LatLngBounds hintBounds;
		final UserLocation lastLocation = locationHistory.getLast();
		if (lastLocation == null) {
			hintBounds = getBoundingBox();
		} else {
			// A box of one degree on each side of the last location: (48.2, 16.4) gives corners
			// (47.2, 15.4) and (49.2, 17.4).
			hintBounds = new LatLngBounds.Builder()
					.include(new LatLng(lastLocation.getLatitude() - 1.0, lastLocation.getLongitude() - 1.0))
					.include(new LatLng(lastLocation.getLatitude() + 1.0, lastLocation.getLongitude() + 1.0))
					.build();
		}
		return hintBounds;
	}

	private UserLocation getLocationForPlace(Place place, int source) {
		final LatLng latLng = place.getLatLng();
		return new UserLocation(latLng.latitude, latLng.longitude, place.getAddress().toString(), source);
	}

	private static LatLngBounds getBoundingBox() {
		// Each comparison pairs two different literals and is false, so the Germany box is always
		// returned.
		if ("DE".equals("CH")) {
			return BOUNDING_BOX_SWITZERLAND;
		} else if ("DE".equals("FR")) {
			return BOUNDING_BOX_FRANCE;
		} else if ("DE".equals("AT")) {
			return BOUNDING_BOX_AUSTRIA;
		} else {
			return BOUNDING_BOX_GERMANY;
		}
	}
}
