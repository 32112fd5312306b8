/*
 * Drives the app through Robolectric screens and checks what reaches the tracking server, whose
 * received events the helper filters by event and action. The tests cover the session start, the
 * resending of refused events and the delay before an interstitial ad is asked for.
 */
package de.priritro.android;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import de.priritro.android.activity.TermsActivity;
import de.priritro.android.ads.AdListener;
import de.priritro.android.host.AppTest;
import de.priritro.android.misc.AppSettings;

import static org.junit.Assert.assertEquals;

public class MarktjagdTest extends AppTest {

    /**
     * Collects the tracks whose event and action both match, in the order the server lists them;
     * an empty list means none has arrived yet.
     */
    private static List<Map<String, Object>> tracks(String event, String action) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> track : sServer.tracks()) {
            if (event.equals(track.get("event")) && action.equals(track.get("action"))) {
                found.add(track);
            }
        }
        return found;
    }

    @Test
    public void appStartReachesTheTrackerWithTheDevicesUuidAndSession() throws Exception {
        // The first screen opens the tracker's session, whose start is submitted right away.
        Robolectric.buildActivity(TermsActivity.class).setup();

        await("APP/START at the tracker", () -> !tracks("APP", "START").isEmpty());
        Map<String, Object> start = tracks("APP", "START").get(0);
        // The start's meta map carries the device UUID that the settings hold.
        assertEquals(AppSettings.getInstance().getUserUuid(), ((Map<?, ?>) start.get("meta")).get("uuid"));
        assertEquals(Marktjagd.getContext().getCimTrackerManager().getSessionClient().getId(), start.get("session_id"));
    }

    @Test
    public void eventsThatTheTrackerRefusesAreSentAgainWithTheNextSubmit() throws Exception {
        sServer.setRefuseTracks(true);
        ActivityController<TermsActivity> screen = Robolectric.buildActivity(TermsActivity.class).setup();
        // Waiting for a refusal makes sure the start was sent once and failed before tracks are
        // accepted again.
        await("the refused submit", () -> sServer.refusedSubmits() > 0);

        sServer.setRefuseTracks(false);
        // Going to the background submits the kept events.
        screen.pause().stop();

        await("APP/BACKGROUND at the tracker", () -> !tracks("APP", "BACKGROUND").isEmpty());
        // Exactly one of each: the refused events came again with the background submit, neither
        // lost nor doubled.
        assertEquals(1, tracks("APP", "START").size());
        assertEquals(1, tracks("APP", "FOREGROUND").size());
    }

    @Test
    public void theInterstitialIsAskedForOnlyAfterTheInitialDelay() throws Exception {
        // The first start begins the delay, so no ad is asked for.
        Robolectric.buildActivity(TermsActivity.class).setup().pause().stop();
        await("APP/BACKGROUND at the tracker", () -> !tracks("APP", "BACKGROUND").isEmpty());
        assertEquals(0, tracks(AdListener.INTERSTITIAL, "LOAD").size());

        // Placing the install 25 hours back puts it past the delay; the restart makes the app
        // start again with this value.
        Marktjagd.getContext().getSettings().setLong("INTERSTITIAL_FIRST_INSTALL_TIMESTAMP",
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
        restartProcess();
        Robolectric.buildActivity(TermsActivity.class).setup().pause().stop();
        await("the ad's load at the tracker", () -> !tracks(AdListener.INTERSTITIAL, "LOAD").isEmpty());
    }
}
