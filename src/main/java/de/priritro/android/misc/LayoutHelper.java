/*
 * Turns a GridLayout, whose XML column and row counts describe the wanted shape, into a stack of
 * horizontal rows rebuilt from an adapter whenever the adapter reports a change. The grid is
 * switched to one column, and each row is a LinearLayout of equal-width weighted cells.
 */
package de.priritro.android.misc;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.priritro.android.R;
import de.priritro.android.adapter.Adapter;

import java.lang.ref.WeakReference;

public final class LayoutHelper {

    public void initGridLayout(final Context context, final GridLayout grid, final Adapter<?> adapter) {
        // The observer stays registered on the adapter, so only weak references to the context and
        // the grid are held. Once either is collected, changes are ignored.
        final WeakReference<Context> weakContext = new WeakReference<>(context);
        final WeakReference<GridLayout> weakGrid = new WeakReference<>(grid);
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.default_ui_element_margin);
        // Both counts are read before setColumnCount(1) overwrites them. They fix the cell layout
        // and the adapter limit; for example, 3 columns and 2 rows cap the adapter at 6 items.
        final int columns = grid.getColumnCount();
        final int maxRows = grid.getRowCount();
        grid.setColumnCount(1);
        adapter.setLimit(columns * maxRows);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                final Context context = weakContext.get();
                final GridLayout grid = weakGrid.get();
                if (context != null && grid != null) {
                    int cnt = adapter.getCount();
                    grid.removeAllViews();
                    // A new row starts only while cnt is positive, so no empty row is added.
                    // Example with 3 columns and 4 items: row 0 takes items 0 to 2 and cnt drops
                    // to 1. Row 1 takes item 3 plus two Space cells, and cnt ends at -2.
                    for (int i = 0; i < maxRows && 0 < cnt; i++) {
                        LinearLayout row = new LinearLayout(context);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        for (int j = 0; j < columns; j++) {
                            View child;
                            if (0 < cnt) {
                                child = adapter.getView((i * columns) + j, null, row);
                            } else {
                                // Fill the rest of the last row with empty cells
                                child = new Space(context);
                            }
                            // Zero width with weight 1 splits each row evenly between its cells.
                            // The last column gets no right margin, and cells in row maxRows - 1
                            // get no bottom margin.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                            lp.setMargins(0, 0, j == columns - 1 ? 0 : margin, i == maxRows - 1 ? 0 : margin);
                            child.setLayoutParams(lp);
                            row.addView(child);
                            cnt--;
                        }
                        grid.addView(row, GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        });
        // Called after setLimit and the observer registration, so both are in place when the
        // adapter starts.
        adapter.start();
    }

}
