/*
 * Fills and clears StartscreenToolbar's four view fields: the constructor looks each id up under
 * the source view and assigns it, failing if a view is missing or has the wrong type, and unbind
 * sets them back to null.
 */
package com.brivitro.android.activity.startscreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivitro.android.R;

public class StartscreenToolbar_ViewBinding implements Unbinder {
  private StartscreenToolbar target;

  public StartscreenToolbar_ViewBinding(StartscreenToolbar target) {
    // Searches the toolbar's own view tree, matching the ButterKnife.bind(this) call in the
    // toolbar constructor.
    this(target, target);
  }

  public StartscreenToolbar_ViewBinding(StartscreenToolbar target, View source) {
    this.target = target;

    target.bigScanButton = Utils.findRequiredView(source, R.id.toolbar_big_scan_button, "field 'bigScanButton'");
    target.scanButtonHint = Utils.findRequiredView(source, R.id.toolbar_scan_button_hint, "field 'scanButtonHint'");
    target.image = Utils.findRequiredViewAsType(source, R.id.toolbar_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    StartscreenToolbar target = this.target;
    // Clearing target on the first unbind makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bigScanButton = null;
    target.scanButtonHint = null;
    target.image = null;
    target.title = null;
  }
}
