/*
 * Adds a scan history row to the base drawer. The row shows a disabled icon until it is marked
 * current, then it is highlighted. Tapping it opens scan history on top of the start screen.
 */
package com.brivitro.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brivitro.android.R;
import com.brivitro.android.scan.ScanHistoryActivity;

/**
 * Navigation drawer that additionally shows the scan history entry.
 */
public class NavigationDrawerView extends BaseNavigationDrawerView {

    @BindView(R.id.scan_history_link)
    TextView scanHistory;

    public NavigationDrawerView(Context context, AttributeSet attr) {
        super(context, attr);
        // scanHistory is already bound here, because the super constructor's ButterKnife.bind uses
        // the binding of this runtime class.
        setIcon(scanHistory, R.drawable.ic_history_disabled_24dp);
        scanHistory.setVisibility(VISIBLE);
    }

    @Override
    public void setScanHistoryAsCurrent() {
        setIcon(scanHistory, R.drawable.ic_history_active_24dp);
        setActive(scanHistory);
        setLocationTargetActivity(1);
    }

    @OnClick(R.id.scan_history_link)
    public void launchScanHistory() {
        // addStartscreen is true, so the start screen is placed beneath scan history in the new
        // task stack.
        startTopItem(scanHistory, ScanHistoryActivity.class, null, false, true);
    }
}
