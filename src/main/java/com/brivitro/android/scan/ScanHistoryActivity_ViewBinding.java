/*
 * Looks up the activity's toolbar once at bind time and stores it in the activity's toolbar field;
 * unbind clears that field again and may run only once, since a second call throws
 * IllegalStateException.
 */
package com.brivitro.android.scan;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivitro.android.R;
import com.brivitro.android.activity.startscreen.StartscreenToolbar;

public class ScanHistoryActivity_ViewBinding implements Unbinder {
  private ScanHistoryActivity target;

  public ScanHistoryActivity_ViewBinding(ScanHistoryActivity target) {
    // Uses the window's decor view as the root, so the lookup searches the whole window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public ScanHistoryActivity_ViewBinding(ScanHistoryActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.startscreen_toolbar, "field 'toolbar'", StartscreenToolbar.class);
  }

  @Override
  public void unbind() {
    ScanHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
