/*
 * Turns a scanned calendar event into the platform's insert-event screen. Its one action copies
 * the title, begin and end time, all-day flag, location and description from the parsed event into
 * an insert intent on the events table. The intent is started through launchIntent of the base
 * class.
 */
package de.priritro.android.scan;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;

import de.priritro.android.R;

/**
 * Handler for scanned calendar events, offering to add the event to the calendar.
 */
public final class CalendarResultHandler extends ResultHandler {

    private static final int[] buttons = {
            R.string.button_add_calendar,
    };

    public CalendarResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public int getButtonCount() {
        return buttons.length;
    }

    @Override
    public int getButtonText(int index) {
        return buttons[index];
    }

    @Override
    public void handleButtonPress(int index) {
        // The cast requires a calendar result; with only one button, the index is ignored.
        CalendarParsedResult event = (CalendarParsedResult) getResult();
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
        // Timestamps are milliseconds since the epoch, as the calendar extras expect. A negative
        // end such as -1 is replaced by the start, so a start of 1000 gives an end of 1000.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
        // An event without an end lasts as long as it starts.
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                event.getEndTimestamp() < 0 ? event.getStartTimestamp() : event.getEndTimestamp());
        // The all-day flag is taken from the start only and applies to the whole inserted event.
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isStartAllDay());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        launchIntent(intent);
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_calendar;
    }
}
