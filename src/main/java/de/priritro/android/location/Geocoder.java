/*
 * Looks up addresses for coordinates, and coordinates for place names, restricted to Germany. Each
 * lookup tries the platform geocoder first. When none is present, or it throws IOException, an
 * HTTP fallback queries the Google geocoding web service through Volley, parses the XML reply with
 * Simple XML into GeocodeResponse, and converts its results into platform Address objects. Results
 * are turned into FormattedAddress values, and addresses that fail conversion are dropped. Name
 * lookups reach the fallback only when the caller passes online as true.
 */
package de.priritro.android.location;

import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import de.priritro.android.Marktjagd;
import de.priritro.android.misc.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class Geocoder {
    /** Bounding box used for name lookups */
    public static final double MIN_LATITUDE = 45.0;
    /**
     * The four bounds form a box from 45 to 56 degrees latitude and 5 to 17 degrees longitude. It
     * is passed to the platform name lookup as lower-left and upper-right corners; fallback
     * results are not checked against it.
     */
    public static final double MAX_LATITUDE = 56.0;
    public static final double MIN_LONGITUDE = 5.0;
    public static final double MAX_LONGITUDE = 17.0;

    /**
     * Holds Germany's two-letter country code, which is compared with the country code of the
     * first address found for a location.
     */
    private static final String[] VALID_COUNTRIES = { Locale.GERMANY.getCountry() };

    private final android.location.Geocoder mGeocoder;
    private final GeocoderFallback mGeocoderFallback;

    public Geocoder(Context context) {
        Preconditions.checkNotNull(context);
        if (android.location.Geocoder.isPresent()) {
            // Locale.GERMANY requests German results. isPresent is false on devices without a
            // geocoding backend, and then lookups can only use the fallback.
            mGeocoder = new android.location.Geocoder(context, Locale.GERMANY);
        } else {
            mGeocoder = null;
        }
        mGeocoderFallback = new GeocoderFallback();
    }

    /**
     * Converts only the first address found. Returns null when none is found or when conversion
     * throws IllegalArgumentException.
     */
    @Nullable
    public FormattedAddress getFromLocation(double latitude, double longitude) {
        List<Address> addresses = getAddressesForLocation(latitude, longitude);

        FormattedAddress formattedAddress = null;
        if (addresses != null && !addresses.isEmpty()) {
            try {
                formattedAddress = new FormattedAddress(addresses.get(0));
            } catch (IllegalArgumentException e) {
                // Nothing to do
            }
        }

        return formattedAddress;
    }

    /**
     * True only when the first address found for the point has Germany's country code. False when
     * no address is found, including when both geocoders fail.
     */
    public boolean isLocationInValidCountry(double latitude, double longitude) {
        List<Address> addresses = getAddressesForLocation(latitude, longitude);

        boolean locationInValidCountry = false;
        if (addresses != null && !addresses.isEmpty()) {
            String countryCode = addresses.get(0).getCountryCode();
            for (String validCountry : VALID_COUNTRIES) {
                if (validCountry != null && validCountry.equals(countryCode)) {
                    locationInValidCountry = true;
                    break;
                }
            }
        }

        return locationInValidCountry;
    }

    /**
     * Asks for a single result. An IOException from the platform geocoder switches to the
     * fallback. An IllegalArgumentException, thrown for out-of-range coordinates, gives null
     * without trying the fallback.
     */
    @Nullable
    private List<Address> getAddressesForLocation(double latitude, double longitude) {
        List<Address> addresses = null;

        if (mGeocoder != null) {
            try {
                addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                addresses = mGeocoderFallback.getFromLocation(latitude, longitude, 1);
            } catch (IllegalArgumentException e) {
                // Nothing to do
            }
        } else {
            addresses = mGeocoderFallback.getFromLocation(latitude, longitude, 1);
        }

        return addresses;
    }

    /**
     * Offline-only variant: the fallback is never used, so without a platform geocoder the result
     * is always empty.
     */
    public List<FormattedAddress> getFromLocationName(String locationName) {
        Preconditions.checkNotNull(locationName);
        return getFromLocationName(locationName, false);
    }

    /**
     * Returns up to ten matches and never null; an empty list stands both for no match and for
     * every failure. Platform results are limited to the bounding box and then filtered by country
     * code. The fallback is used only when online is true and either no platform geocoder exists
     * or it threw IOException.
     */
    public List<FormattedAddress> getFromLocationName(String locationName, boolean online) {
        Preconditions.checkNotNull(locationName);

        List<Address> addresses = null;
        if (mGeocoder != null) {
            try {
                addresses = mGeocoder.getFromLocationName(locationName, 10, MIN_LATITUDE,
                        MIN_LONGITUDE, MAX_LATITUDE, MAX_LONGITUDE);

                // Filter by country
                addresses = filterByCountryGermany(addresses);
            } catch (IOException e) {
                if (online) {
                    // Not passed through filterByCountryGermany: the request itself restricts to
                    // DE.
                    addresses = mGeocoderFallback.getFromLocationName(locationName, 10);
                }
            } catch (IllegalArgumentException e) {
                // Nothing to do
            }
        } else if (online) {
            addresses = mGeocoderFallback.getFromLocationName(locationName, 10);
        }

        // An address whose conversion throws IllegalArgumentException is skipped rather than
        // ending the loop.
        List<FormattedAddress> formattedAddresses = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                try {
                    formattedAddresses.add(new FormattedAddress(address));
                } catch (IllegalArgumentException e) {
                    // Nothing to do
                }
            }
        }

        return formattedAddresses;
    }

    /**
     * Keeps, in order, the addresses whose country code equals Germany's; an address with a null
     * country code is dropped.
     */
    private List<Address> filterByCountryGermany(List<Address> addresses) {
        List<Address> filteredAddresses = new ArrayList<>();
        for (Address address : addresses) {
            if (Locale.GERMANY.getCountry().equals(address.getCountryCode())) {
                filteredAddresses.add(address);
            }
        }
        return filteredAddresses;
    }

    /**
     * Calls the web service directly. Its public methods catch every exception, including a
     * timeout, and return null. So a failure looks like an absent result, while a non-OK status
     * gives an empty list.
     */
    private static class GeocoderFallback {
        @Nullable
        public List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> results = null;
            try {
                // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals,
                // so 52.52, 13.405 becomes "latlng=52.520000,13.405000".
                String params = String.format(Locale.ENGLISH, "latlng=%f,%f", latitude, longitude);
                results = geocode(params, maxResults);
            } catch (Exception e) {
                // Nothing to do
            }
            return results;
        }

        @Nullable
        public List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> results = null;
            try {
                // The name is URL-encoded, and the country component limits matches to Germany,
                // which is why these results skip the country filter.
                String params = String.format(Locale.ENGLISH, "address=%s&components=country:DE",
                        Uri.encode(locationName));
                results = geocode(params, maxResults);
            } catch (Exception e) {
                // Nothing to do
            }
            return results;
        }

        /**
         * Blocks the calling thread for up to 5000 ms. The future serves as both success and error
         * listener, so a parse or network error surfaces here as ExecutionException.
         */
        private List<Address> geocode(String parameters, int maxResults) throws Exception {
            String url = String.format(Locale.ENGLISH,
                    "https://maps.googleapis.com/maps/api/geocode/xml?%s&language=de", parameters);
            RequestFuture<GeocodeResponse> future = RequestFuture.newFuture();
            GeocodeRequest request = new GeocodeRequest(url, future, future);
            Marktjagd.getContext().getRequestQueue().add(request);

            GeocodeResponse response;
            try {
                response = future.get(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // Cancelling before rethrowing means Volley will not deliver a late reply to a
                // future nobody waits on.
                future.cancel(true);
                throw e;
            }

            return processResponse(response, maxResults);
        }

        private List<Address> processResponse(GeocodeResponse response, int maxResults) {
            List<Address> results;

            // Any status other than "OK" yields an empty list instead of an error.
            if (response.getStatus().equals(GeocodeResponse.OK)) {
                results = new ArrayList<>();
                for (GeocodeResponse.Result result : response.getResults()) {
                    // For each field, the first component of the matching type fills the Address,
                    // and coordinates arrive as floats. The loop stops once maxResults addresses
                    // are collected, for example after the first when maxResults is 1.
                    Address address = new Address(Locale.getDefault());
                    address.setLatitude(result.getGeometry().getLocation().getLat());
                    address.setLongitude(result.getGeometry().getLocation().getLng());
                    address.setFeatureName(result.getPointOfInterest());
                    address.setThoroughfare(result.getRoute());
                    address.setSubThoroughfare(result.getStreetNumber());
                    address.setLocality(result.getLocality());
                    address.setSubLocality(result.getSubLocality());
                    address.setPostalCode(result.getPostalCode());
                    address.setCountryCode(result.getCountryCode());
                    results.add(address);
                    if (results.size() >= maxResults) {
                        break;
                    }
                }
            } else {
                results = Collections.emptyList();
            }

            return results;
        }
    }

    /**
     * Volley request that parses the body into a GeocodeResponse on a worker thread and delivers
     * it to the listener, which here is the RequestFuture.
     */
    private static class GeocodeRequest extends Request<GeocodeResponse> {
        private final Response.Listener<GeocodeResponse> mListener;

        public GeocodeRequest(String url, Response.Listener<GeocodeResponse> successListener,
                Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mListener = successListener;
        }

        @Override
        protected Response<GeocodeResponse> parseNetworkResponse(NetworkResponse response) {
            String xml = new String(response.data);
            Serializer serializer = new Persister();
            Response<GeocodeResponse> parsedResponse;
            try {
                // The false argument selects non-strict mode, so XML elements without a matching
                // field are ignored instead of failing the parse.
                GeocodeResponse geocodeResponse = serializer.read(GeocodeResponse.class, xml,
                        false);
                parsedResponse = Response.success(geocodeResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Wrapping the failure makes Volley report it to the error listener, so the
                // waiting future throws ExecutionException.
                parsedResponse = Response.error(new VolleyError(e));
            }
            return parsedResponse;
        }

        @Override
        protected void deliverResponse(GeocodeResponse response) {
            mListener.onResponse(response);
        }
    }

    /**
     * Simple XML mapping of the reply: one status element and any number of result elements.
     * Results are optional, so a reply without matches still parses.
     */
    @Root
    public static class GeocodeResponse {
        public static final String OK = "OK";

        @Element private String status;

        @ElementList(inline = true, required = false) private List<Result> results;

        public String getStatus() {
            return status;
        }

        public List<Result> getResults() {
            return results;
        }

        /**
         * One match, holding its address components and geometry; the getters search the
         * components by type.
         */
        public static class Result {
            @ElementList(inline = true) private List<AddressComponent> addressComponents;

            @Element private Geometry geometry;

            public List<AddressComponent> getAddressComponents() {
                return addressComponents;
            }

            public Geometry getGeometry() {
                return geometry;
            }

            @Nullable
            public String getPointOfInterest() {
                return getLongNameOfType(AddressComponent.TYPE_POINT_OF_INTEREST);
            }

            @Nullable
            public String getRoute() {
                return getLongNameOfType(AddressComponent.TYPE_ROUTE);
            }

            @Nullable
            public String getStreetNumber() {
                return getLongNameOfType(AddressComponent.TYPE_STREET_NUMBER);
            }

            @Nullable
            public String getLocality() {
                return getLongNameOfType(AddressComponent.TYPE_LOCALITY);
            }

            @Nullable
            public String getSubLocality() {
                return getLongNameOfType(AddressComponent.TYPE_SUBLOCALITY);
            }

            @Nullable
            public String getPostalCode() {
                return getLongNameOfType(AddressComponent.TYPE_POSTAL_CODE);
            }

            /**
             * Returns the short name of the first component typed "country", such as "DE", which
             * is the value compared with Germany's locale country code.
             */
            @Nullable
            private String getCountryCode() {
                String shortName = null;

                for (AddressComponent addressComponent : getAddressComponents()) {
                    if (addressComponent.getTypes().contains(AddressComponent.TYPE_COUNTRY)) {
                        shortName = addressComponent.getShortName();
                        break;
                    }
                }

                return shortName;
            }

            /**
             * Scans components in reply order and returns the long name of the first whose type
             * list contains typeToGet, or null when none does.
             */
            @Nullable
            private String getLongNameOfType(String typeToGet) {
                String longName = null;

                for (AddressComponent addressComponent : getAddressComponents()) {
                    if (addressComponent.getTypes().contains(typeToGet)) {
                        longName = addressComponent.getLongName();
                        break;
                    }
                }

                return longName;
            }
        }

        public static class Geometry {
            @Element private Location location;

            public Location getLocation() {
                return location;
            }
        }

        public static class Location {
            /**
             * Coordinates are parsed as float, so only about seven significant digits survive,
             * roughly five decimals for a latitude near 52.
             */
            @Element private float lat;

            @Element private float lng;

            public float getLat() {
                return lat;
            }

            public float getLng() {
                return lng;
            }
        }

        /**
         * One address part; a part can have several types, given as repeated "type" elements.
         */
        @Root(name = "address_component")
        public static class AddressComponent {
            static final String TYPE_POINT_OF_INTEREST = "point_of_interest";
            static final String TYPE_ROUTE = "route";
            static final String TYPE_STREET_NUMBER = "street_number";
            static final String TYPE_LOCALITY = "locality";
            static final String TYPE_SUBLOCALITY = "sublocality";
            static final String TYPE_POSTAL_CODE = "postal_code";
            static final String TYPE_COUNTRY = "country";

            @Element(name = "long_name") private String longName;

            @Element(name = "short_name", required = false) private String shortName;

            @ElementList(entry = "type", inline = true) private List<String> types;

            public String getLongName() {
                return longName;
            }

            private String getShortName() {
                return shortName;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
