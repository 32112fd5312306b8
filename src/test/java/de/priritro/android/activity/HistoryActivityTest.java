/*
 * Checks the history grid of remembered products: a product created in the provider appears as one
 * grid cell, a tap opens it again with its code, and confirming the deletion after a long press
 * removes it from the provider.
 */
package de.priritro.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.priritro.android.R;
import de.priritro.android.host.AppTest;
import de.priritro.android.provider.RememberedProductProvider;

import static org.junit.Assert.assertEquals;

public class HistoryActivityTest extends AppTest {

    @Test
    public void aRememberedProductOpensAgainAndGoesWhenDeleted() throws Exception {
        RememberedProductProvider.createRawProduct("4006381333931", "EAN", "DE", RuntimeEnvironment.getApplication());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final GridView grid = (GridView) history.findViewById(R.id.history_gridview);
        await("the product", () -> grid.getChildCount() == 1);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent again = awaitStartedActivity();
        // The reopened screen gets the code under the PI extra.
        assertEquals("4006381333931", again.getStringExtra("PI"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that the dialog's button queued, so the deletion is done
        // before the provider is asked.
        ShadowLooper.idleMainLooper();
        // A fresh query of the whole provider; the try block closes the cursor.
        try (Cursor remembered = history.getContentResolver().query(RememberedProductProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, remembered.getCount());
        }
    }
}
