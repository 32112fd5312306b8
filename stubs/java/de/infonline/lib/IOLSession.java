/*
 * Stand-in for the INFOnline measurement library (not served). Audience measurement is an outside
 * service and is not rebuilt: the session only records whether it runs, and events are logged.
 */
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

public final class IOLSession {

    private static boolean sRunning;

    private IOLSession() {
    }

    public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
    }

    public static void startSession() {
        sRunning = true;
    }

    public static void terminateSession() {
        sRunning = false;
    }

    public static void onActivityStart() {
    }

    public static void onActivityStop() {
    }

    public static void logEvent(IOLEventType type, String category, String comment) {
        if (sRunning) {
            Log.d("IOLSession", type + " " + category + " " + comment);
        }
    }
}
