/*
 * Binds one scan history row: finds six child views by id, casts each to its expected type and
 * stores it in the ViewHolder, then resolves two colors from the row's context into int fields.
 */
package com.brivitro.android.scan;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brivitro.android.R;

public class ScanHistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ScanHistoryAdapter.ViewHolder target;

  public ScanHistoryAdapter$ViewHolder_ViewBinding(ScanHistoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if an id is missing or the view
    // has another type, so the row layout must contain all six ids.
    target.image = Utils.findRequiredViewAsType(source, R.id.product_image, "field 'image'", SimpleDraweeView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.priceRange = Utils.findRequiredViewAsType(source, R.id.product_price_range, "field 'priceRange'", TextView.class);
    target.rating = Utils.findRequiredViewAsType(source, R.id.product_rating, "field 'rating'", RatingBar.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);

    // Colors are read once here from the row's context; the ViewHolder keeps the int values and
    // does not re-read them.
    Context context = source.getContext();
    target.primary = ContextCompat.getColor(context, R.color.ci_primary);
    target.activeItemBackground = ContextCompat.getColor(context, R.color.background_navigation_drawer_active_item);
  }

  /**
   * Clears only the view references; the two color ints are plain values holding no view and are
   * left as they are. A second call throws because target is already null.
   */
  @Override
  public void unbind() {
    ScanHistoryAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.priceRange = null;
    target.rating = null;
    target.date = null;
    target.checkbox = null;
  }
}
