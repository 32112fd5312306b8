/*
 * Checks when the rating reminder appears over an activity and what its "now" button does. Each
 * test stores the day the reminder was last shown as an epoch day in the app's settings and then
 * builds TermsActivity.
 */
package de.priritro.android.popup;

import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.bp.LocalDate;

import java.util.concurrent.TimeUnit;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.TermsActivity;
import de.priritro.android.host.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RatingReminderPopupTest extends AppTest {

    private static final String LAST_SHOWN = "de.marktjagd.android.Settings.POPUP_DAY_RATING_REMINDER";

    @Test
    public void aWeekAfterItWasLastShownTheReminderLeadsToTheStore() throws Exception {
        // Seven days back is the first day on which the reminder shows; the test below uses six,
        // where it stays hidden.
        Marktjagd.getContext().getSettings().setLong(LAST_SHOWN, LocalDate.now().toEpochDay() - 7);
        Robolectric.buildActivity(TermsActivity.class).setup();
        // Advances the main looper by one second, so work posted with a delay of up to that long
        // runs before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        PopupWindow reminder = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        reminder.getContentView().findViewById(R.id.popup_rr_btn_now).performClick();

        assertEquals("https://play.google.com/store/apps/details?id=de.priritro.android",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(reminder.isShowing());
        // Clicking stores today's epoch day, which starts the week over.
        assertEquals(LocalDate.now().toEpochDay(), Marktjagd.getContext().getSettings().getLong(LAST_SHOWN));
    }

    @Test
    public void withinTheWeekTheReminderStaysHidden() {
        Marktjagd.getContext().getSettings().setLong(LAST_SHOWN, LocalDate.now().toEpochDay() - 6);
        Robolectric.buildActivity(TermsActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
