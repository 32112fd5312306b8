package de.priritro.android.misc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import de.priritro.android.webview.ResultViewActivity;

import java.io.File;

/**
 * A collection of static helper methods.
 */
public final class Utils {

    /**
     * Only static helpers live here, so no instances are created.
     */
    private Utils() {
    }

    //=============================================================
    // HTTP stuff
    //=============================================================

    /**
     * Creates a cache directory for HTTP requests using Volley.
     *
     * @param context Context to use for this operation <b>(required)</b>
     * @return Cache directory
     */
    public static File createHttpCacheDir(Context context) {
        File directory =
                new File(context.getApplicationContext().getCacheDir(), "http-cache");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Calculates the cache size one should use for HTTP requests using Volley. The cache size is
     * limited to a range of 10MB to 100MB.
     *
     * @param cacheDir Cache directory to use <b>(required)</b>
     * @return Cache size in bytes
     */
    public static long calculateHttpCacheSize(File cacheDir) {
        // The result is clamped to 10–100 MB. 2% of 16 GB (about 328 MB) becomes 100 MB, and 2% of
        // 256 MB (about 5 MB) becomes 10 MB.
        long diskCacheSize = 10 * 1024 * 1024; // 10MB = minimum cache size
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and the 10 MB
            // default then stands.
            StatFs stat = new StatFs(cacheDir.getAbsolutePath());
            // The cast to long comes before the multiplication because block count times block
            // size overflows an int past 2 GB; 4,000,000 blocks of 4096 bytes is about 16.4 GB.
            // Dividing by 50 keeps 2%.
            diskCacheSize = (long) stat.getBlockCount() * stat.getBlockSize() / 50; // 2% of the disk size
        } catch (IllegalArgumentException ignored) {
        }

        // Again limit the maximum cache size
        return Math.max(Math.min(diskCacheSize, 100 * 1024 * 1024), 10 * 1024 * 1024);
    }

    //=============================================================
    // Format checks
    //=============================================================

    /**
     * @param str Integer value as string <b>(required)</b>
     * @return {@code true} if string represents an integer value
     */
    @SuppressWarnings("UnusedDeclaration")
    public static boolean isInteger(String str) {
        boolean returnVal = true;
        // Null, blank input, surrounding spaces and values outside the int range such as
        // "2147483648" return false. A leading "+" or "-" is accepted.
        try {
            //noinspection ResultOfMethodCallIgnored
            Integer.parseInt(str);
        } catch (NullPointerException | NumberFormatException exception) {
            returnVal = false;
        }
        return returnVal;
    }

    /**
     * @param str Long value as string <b>(required)</b>
     * @return {@code true} if string represents a long value
     */
    @SuppressWarnings("UnusedDeclaration")
    public static boolean isLong(String str) {
        boolean returnVal = true;
        // The same rules apply over the long range, so "9223372036854775808" returns false.
        try {
            //noinspection ResultOfMethodCallIgnored
            Long.parseLong(str);
        } catch (NullPointerException | NumberFormatException exception) {
            returnVal = false;
        }
        return returnVal;
    }

    //=============================================================
    // Misc helpers
    //=============================================================

    /**
     * Returns the app version name of the current package.
     *
     * @param context Context to use for this operation <b>(required)</b>
     * @return The app version name of the current package
     * @see {@link android.content.pm.PackageInfo#versionName}
     */
    @SuppressWarnings("UnusedDeclaration")
    public static String appVersionName(Context context) {
        // The empty string is returned when the package lookup fails.
        String appVersionName = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(context.getPackageName(), 0);

            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return appVersionName;
    }

    //=============================================================
    // Permission helpers
    //=============================================================

    /**
     * Checks if the user has granted the application permission to access the devices location.
     *
     * @param context Context to use for this operation <b>(required)</b>
     * @return {@code true} if permission has been granted
     */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests permission for the given activity to access the devices location.
     *
     * @param activity Activity for which the permission shall be requested <b>(required)</b>
     */
    public static void requestLocationPermission(Activity activity) {
        // Code 2 marks the location request, apart from the camera codes 0 and 1.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                2);
    }

    /**
     * Checks if the user has granted the application permission to access the devices camera.
     *
     * @param context Context to use for this operation <b>(required)</b>
     * @return {@code true} if permission has been granted
     */
    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests permission for the given activity to access the devices camera for scan functionality.
     *
     * @param activity Activity for which the permission shall be requested <b>(required)</b>
     */
    public static void requestCameraPermissionForScan(Activity activity) {
        // Request codes must stay distinct so the activity's result callback can tell the requests
        // apart: scan 0, upload 1, location 2. Both camera requests ask for the same permission
        // and differ only by code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                0);
    }

    /**
     * Requests permission for the given activity to access the devices camera for upload functionality.
     *
     * @param activity Activity for which the permission shall be requested <b>(required)</b>
     */
    public static void requestCameraPermissionForUpload(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                1);
    }

    /**
     * @param context Context to use for this operation <b>(required)</b>
     * @return {@code true} if device uses a tablet layout
     */
    @SuppressWarnings("UnusedDeclaration")
    public static boolean isTablet(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        int screenLayout = cfg.screenLayout;
        // Masking keeps only the size bits. LARGE and XLARGE both count as tablet, since the size
        // constants rise with screen size.
        return  (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Constructs and returns an intent for the WebView based result page.
     *
     * @param activity Activity for which the intent shall be created <b>(required)</b>
     * @param searchUrl Url to start search <b>(required)</b>
     * @param searchString String which is displayed to the user as search
     *        term <b>(required)</b>
     * @return Intent that displays search results in WebView mode
     */
    public static Intent getResultWebViewIntent(Activity activity, String searchUrl,
                                         String searchString) {
        Intent callProductSummary = new Intent(activity, ResultViewActivity.class);
        callProductSummary.setAction("de.priritro.android.PRODUCTSUMMARY");
        callProductSummary.putExtra("de.priritro.android.SearchUrl", searchUrl);
        // Location appending is always requested from this helper. The extra names are plain
        // strings and must match what the receiving activity reads.
        callProductSummary.putExtra("de.priritro.android.addLocationToUrl", true);
        callProductSummary.putExtra("barcode.intent.extra.TRACKING_CATEGORY_CODE",
                "pdet");
        callProductSummary.putExtra("de.priritro.android.SearchString", searchString);
        return callProductSummary;
    }
}
