/*
 * Runs the app end to end under Robolectric from a plain main method. JUnitCore.runClasses takes
 * only classes, so main hands the arguments to Run through system properties, runs Run and exits
 * with 0 on success or 1 otherwise. Run.launch starts StandInServer, points the app's base URL at
 * it and sets up the device location. It then starts StartupActivity and, screen by screen, prints
 * and saves each one, answers its permission request, and either follows the activity it starts or
 * returns to the one below.
 */
package de.priritro.android.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import de.priritro.android.activity.StartupActivity;
import de.priritro.android.misc.AppSettings;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with the stand-in server: the application, then the launcher
 * activity (or the cim2:// link given as an argument), and follows each screen that the app opens,
 * printing its activity and texts and saving a picture of it under target/screens.
 *
 * <p>Arguments: [cim2://link] [--location=latitude,longitude] (by default near the stand-in
 * data's stores in Dresden) [--no-location] (the location permission is then refused).
 */
public final class Launcher {

    /**
     * Caps the screens followed, so an app that keeps opening activities or moving back and forth
     * still ends the run; a return to a screen below also counts as a screen.
     */
    private static final int MAX_SCREENS = 8;

    public static void main(String[] args) {
        // Any argument other than the two location flags is taken as the link, so with several the
        // last one wins. "--no-location" stores an empty string, which launch reads as no
        // location: no fix is set and location permissions are refused.
        for (String arg : args) {
            if (arg.startsWith("--location=")) {
                System.setProperty("launcher.location", arg.substring("--location=".length()));
            } else if (arg.equals("--no-location")) {
                System.setProperty("launcher.location", "");
            } else {
                System.setProperty("launcher.link", arg);
            }
        }
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The launch itself, in Robolectric's Android.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static final class Run {

        @Test
        public void launch() throws Exception {
            StandInServer.start();
            AppSettings.getInstance().setBaseUrl(StandInServer.URL);
            // The default is the Dresden coordinates joined by a comma. A value such as
            // "51.3399,12.3752" is split at the comma into latitude and longitude; a value without
            // a comma, or with something other than numbers, fails the run with an exception.
            String location = System.getProperty("launcher.location",
                    Device.DRESDEN_LATITUDE + "," + Device.DRESDEN_LONGITUDE);
            if (!location.isEmpty()) {
                Device.locateAt(Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1]));
            }

            String link = System.getProperty("launcher.link");
            Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // Both the launcher intent and a link go to StartupActivity explicitly, with the link
            // carried as the intent's data.
            intent.setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);

            File screens = new File("target/screens");
            screens.mkdirs();
            Deque<ActivityController<? extends Activity>> backStack = new ArrayDeque<>();
            ActivityController<? extends Activity> current = start(intent);
            for (int screen = 1; screen <= MAX_SCREENS; screen++) {
                Activity activity = current.get();
                View root = activity.getWindow().getDecorView();
                System.out.println("Screen " + screen + ": " + activity.getClass().getName());
                System.out.println("  " + AppTest.texts(root));
                File picture = new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png");
                save(root, picture);
                System.out.println("  picture: " + picture.getPath());

                answerPermissionRequest(activity, !location.isEmpty());
                Intent next = AppTest.nextStartedActivity();
                if (next != null) {
                    // A screen that started another is paused, stopped and pushed onto the back
                    // stack. If it is finishing, it is dropped instead.
                    if (!activity.isFinishing()) {
                        backStack.push(current.pause().stop());
                    }
                    current = start(next);
                } else if (activity.isFinishing() && !backStack.isEmpty()) {
                    // Back to the screen below, as Android returns to it.
                    current = backStack.pop().restart().resume();
                    settle();
                } else {
                    break;
                }
            }
        }

        private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller;
        }

        /**
         * The user's answer to a permission request: the location as the arguments say, anything
         * else granted.
         */
        private static void answerPermissionRequest(Activity activity, boolean grantLocation) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    // Permissions whose names contain LOCATION, such as ACCESS_FINE_LOCATION, are
                    // granted only when a location was given, and all others are always granted.
                    boolean granted = grantLocation || !request.requestedPermissions[i].contains("LOCATION");
                    results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    if (granted) {
                        // Granting on the application as well keeps later permission checks in
                        // line with the result delivered below.
                        Device.grant(request.requestedPermissions[i]);
                    }
                }
                // Robolectric shows no permission dialog, so the result goes straight to the
                // activity with the request's own code and permission order.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                settle();
            }
        }

        /**
         * Lets the app's requests and the main looper run for a moment.
         */
        private static void settle() {
            // Waits 3000 ms of wall-clock time, idling the main looper about every 50 ms, so that
            // replies from other threads, such as the server's, get posted and then run on the
            // main thread.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                SystemClock.sleep(50);
            }
        }

        private static void save(View root, File file) throws Exception {
            // Width and height are raised to at least 1 because a bitmap cannot be created with a
            // zero size, which is what a view that was never laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
