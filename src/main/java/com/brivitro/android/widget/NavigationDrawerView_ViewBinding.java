/*
 * Extends the base drawer binding with the scan history row. The base constructor binds every
 * shared link first, then this one binds scan history and its click listener. unbind clears scan
 * history before handing over to the base unbind.
 */
package com.brivitro.android.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivitro.android.R;

public class NavigationDrawerView_ViewBinding extends BaseNavigationDrawerView_ViewBinding {
  /**
   * Kept apart from the base's own target field, so each class checks its own bound state in
   * unbind.
   */
  private NavigationDrawerView target;

  private View scanHistoryLink;

  @UiThread
  public NavigationDrawerView_ViewBinding(NavigationDrawerView target) {
    this(target, target);
  }

  @UiThread
  public NavigationDrawerView_ViewBinding(final NavigationDrawerView target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.scan_history_link, "field 'scanHistory' and method 'launchScanHistory'");
    target.scanHistory = Utils.castView(view, R.id.scan_history_link, "field 'scanHistory'", TextView.class);
    scanHistoryLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchScanHistory();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationDrawerView target = this.target;
    // A second unbind throws here before it reaches the base class.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanHistory = null;

    scanHistoryLink.setOnClickListener(null);
    scanHistoryLink = null;

    // Called last, so the base clears its fields and listeners after the scan history ones.
    super.unbind();
  }
}
