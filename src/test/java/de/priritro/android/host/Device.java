/*
 * Sets up what the device reports to the app under Robolectric: permissions through the shadow
 * application, a location fix through the secure settings and the shadow LocationManager, the
 * geocoder's places through HostShadows.PlacesGeocoder, and the camera's frame as a PNG file whose
 * path goes into a system property. locateAt calls grant and knowPlaces itself, so one call leaves
 * location permitted, enabled, fixed and nameable. This state is static for the run, and
 * knowPlaces and pointCameraAt replace whatever an earlier call set.
 */
package de.priritro.android.host;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's answers that the app asks the host for: permissions, the location fix and the
 * places that its geocoder knows.
 */
public final class Device {

    /** Near the stand-in data's stores in Dresden. */
    public static final double DRESDEN_LATITUDE = 51.0508;
    /**
     * These are also the coordinates of the first place in knowPlaces, so a reverse geocode at
     * this point finds that place at distance zero.
     */
    public static final double DRESDEN_LONGITUDE = 13.7383;

    private Device() {
    }

    /**
     * Only street, postal code, city and coordinates are set, which are the fields that the
     * geocoder shadow matches on and copies.
     */
    private static Address place(String street, String zipcode, String city, double latitude, double longitude) {
        Address address = new Address(Locale.GERMANY);
        address.setCountryCode("DE");
        address.setThoroughfare(street);
        address.setPostalCode(zipcode);
        address.setLocality(city);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * The places that the device's geocoder knows.
     */
    public static void knowPlaces() {
        // setPlaces clears before adding, so calling this again leaves exactly these three places,
        // not duplicates.
        HostShadows.PlacesGeocoder.setPlaces(Arrays.asList(
                place("Prager Straße", "01069", "Dresden", DRESDEN_LATITUDE, DRESDEN_LONGITUDE),
                place("Königsbrücker Straße", "01099", "Dresden", 51.0650, 13.7510),
                place("Grimmaische Straße", "04109", "Leipzig", 51.3399, 12.3752)));
    }

    public static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Location on, permitted and fixed at the given place.
     */
    public static void locateAt(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // High accuracy mode marks location as switched on in the system settings; the two
        // permissions granted just before are what a permission check then sees.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix gets an accuracy of 20 m and the current wall-clock time, so its age is near
        // zero when the app reads it.
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        knowPlaces();
    }

    /**
     * The camera sees the code: the scanner's frame is an image of it, or of nothing for null.
     */
    public static void pointCameraAt(String contents, com.google.zxing.BarcodeFormat format) throws Exception {
        java.io.File frame = java.io.File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        int size = 300;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Null contents give an all-unset matrix, so every pixel below becomes white: a frame with
        // no code in it. Otherwise ZXing encodes the text into a 300 by 300 matrix, and throws if
        // the text does not suit the format.
        com.google.zxing.common.BitMatrix code = contents == null ? new com.google.zxing.common.BitMatrix(size, size)
                : new com.google.zxing.MultiFormatWriter().encode(contents, format, size, size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        javax.imageio.ImageIO.write(image, "png", frame);
        System.setProperty(com.zenberix.scanditsdk.BelritraSDKAutoAdjustingBarcodePicker.FRAME_PROPERTY, frame.getPath());
    }
}
