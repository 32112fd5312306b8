/*
 * Attaches five view references of a `ScanHistoryView` by resource id, and clears them again on
 * `unbind`. The one-argument constructor uses the target as its own root view. `unbind` works
 * once, and a second call throws.
 */
package com.brivitro.android.scan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivitro.android.R;

public class ScanHistoryView_ViewBinding implements Unbinder {
  private ScanHistoryView target;

  public ScanHistoryView_ViewBinding(ScanHistoryView target) {
    // The view itself is the root searched for its child ids.
    this(target, target);
  }

  public ScanHistoryView_ViewBinding(ScanHistoryView target, View source) {
    this.target = target;

    // Butterknife's required lookup fails, naming the quoted field, when the id is absent from
    // `source`.
    target.migrationContainer = Utils.findRequiredView(source, R.id.scan_history_migration, "field 'migrationContainer'");
    // The typed lookup also casts the found view to `TextView`.
    target.migration = Utils.findRequiredViewAsType(source, R.id.migration_progress, "field 'migration'", TextView.class);
    target.emptyHistory = Utils.findRequiredView(source, R.id.empty_scan_history, "field 'emptyHistory'");
    target.historyContainer = Utils.findRequiredView(source, R.id.scan_history_container, "field 'historyContainer'");
    target.history = Utils.findRequiredViewAsType(source, R.id.scan_history, "field 'history'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScanHistoryView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing `target` before the fields is what makes any later `unbind` call hit the exception
    // above.
    this.target = null;

    target.migrationContainer = null;
    target.migration = null;
    target.emptyHistory = null;
    target.historyContainer = null;
    target.history = null;
  }
}
