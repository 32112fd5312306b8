/*
 * Checks the reasons for which the target manager holds back a geo action: the filter gives the
 * name of the rule that stops the action, or null when none does. Each test starts from a baseline
 * action that passes, sets one field, and clears it again so the next assertion is answered by the
 * rule under test. Family caps are read from the campaign database, and both caps are switched off
 * through the app's settings.
 */
package com.mirinix.geocampaignframework;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import de.priritro.android.Marktjagd;
import de.priritro.android.host.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TargetManagerTest extends AppTest {

    private static GCFManager geo() {
        return GCFManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
    }

    private static String filter(GeoAction action) throws Exception {
        return geo().getTargetManager().getFiltersForAction(action);
    }

    /**
     * Baseline that passes every filter: not opted out, no dates, no weekday hours and no last
     * showing, so the time cap of 3600 has nothing to count from.
     */
    private static GeoAction action() {
        GeoAction action = new GeoAction();
        action.setOpted_out(false);
        action.setTime_cap(3600);
        action.setSuppress_message(0);
        return action;
    }

    @Test
    public void anActionIsHeldBackInItsDisabledHoursAndOutsideItsDates() throws Exception {
        Calendar now = Calendar.getInstance(Locale.GERMANY);
        // The filter counts the days from Monday, 0, to Sunday, 6.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int hour = now.get(Calendar.HOUR_OF_DAY);
        GeoAction action = action();
        action.setFilter_wdays("{\"" + today + "\": [" + hour + "]}");
        assertEquals("filter_time", filter(action));
        // The next hour wraps 23 to 0 and the next day wraps 6 to 0, so neither entry covers the
        // present hour of today.
        action.setFilter_wdays("{\"" + today + "\": [" + (hour + 1) % 24 + "], \"" + (today + 1) % 7 + "\": [" + hour + "]}");
        assertNull(filter(action));

        action.setStart_date(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
        assertEquals("start_date", filter(action));
        action.setStart_date(null);
        // An end date holds to the end of its day.
        Calendar midnight = Calendar.getInstance(Locale.GERMANY);
        // Seconds and milliseconds keep their present values, so this is a moment just after the
        // start of today, still today.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        action.setEnd_date(midnight.getTime());
        assertNull(filter(action));
        // A day and a millisecond before that moment always lies on an earlier day, so the end
        // date has passed.
        action.setEnd_date(new Date(midnight.getTimeInMillis() - TimeUnit.DAYS.toMillis(1) - 1));
        assertEquals("end_date", filter(action));
    }

    @Test
    public void anActionIsHeldBackWithinItsOwnAndItsFamilysTimeCapWhileTheCapIsOn() throws Exception {
        GeoAction shown = action();
        shown.setLast_shown(new Date());
        assertEquals("time_cap", filter(shown));

        FamilyFrequencyCap family = new FamilyFrequencyCap();
        family.setFamily("frischmarkt");
        family.setLast_shown(new Date());
        geo().getGeoCampaignDatabase().getFamilyFrequencyCapDao().insert(family);
        GeoAction sibling = action();
        // The sibling was never shown itself; only the stored family record can hold it back.
        sibling.setFrequency_cap_family("frischmarkt");
        assertEquals("family_freq_cap", filter(sibling));

        Marktjagd.getContext().getSettings().setBoolean("BEACON_TIME_CAP_ENABLED", false);
        assertNull(filter(shown));
        assertNull(filter(sibling));

        // Opting out holds the action back even while the caps are off.
        shown.setOpted_out(true);
        assertEquals("opt_out", filter(shown));
    }
}
