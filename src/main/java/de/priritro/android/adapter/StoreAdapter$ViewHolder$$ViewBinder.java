/*
 * Looks up each widget of a store grid cell inside the source view and assigns it, cast to its
 * widget type, to the matching field of a StoreAdapter.ViewHolder; unbind clears the same eight
 * fields to null.
 */
package de.priritro.android.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.priritro.android.R;
import de.priritro.android.misc.NetworkImageView;
import de.priritro.android.widget.BadgeView;

public class StoreAdapter$ViewHolder$$ViewBinder<T extends de.priritro.android.adapter.StoreAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each lookup is cast and stored before the next one
    // replaces it.
    View view;
    // findRequiredView throws with the quoted field description when the id is missing from the
    // layout, and castView throws with the same description when the view has another type, so the
    // layout and the holder field types must stay in step.
    view = finder.findRequiredView(source, R.id.store_logo, "field 'logo'");
    target.logo = finder.<NetworkImageView>castView(view, R.id.store_logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.store_title, "field 'title'");
    target.title = finder.<TextView>castView(view, R.id.store_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.store_address_line_1, "field 'addressLine1'");
    target.addressLine1 = finder.<TextView>castView(view, R.id.store_address_line_1, "field 'addressLine1'");
    view = finder.findRequiredView(source, R.id.store_address_line_2, "field 'addressLine2'");
    target.addressLine2 = finder.<TextView>castView(view, R.id.store_address_line_2, "field 'addressLine2'");
    view = finder.findRequiredView(source, R.id.store_distance, "field 'distance'");
    target.distance = finder.<TextView>castView(view, R.id.store_distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.store_badge, "field 'badge'");
    target.badge = finder.<BadgeView>castView(view, R.id.store_badge, "field 'badge'");
    view = finder.findRequiredView(source, R.id.store_btn_favorite, "field 'btnFavorite'");
    target.btnFavorite = finder.<ImageButton>castView(view, R.id.store_btn_favorite, "field 'btnFavorite'");
    view = finder.findRequiredView(source, R.id.store_progress_favorite, "field 'progressFavorite'");
    target.progressFavorite = finder.<ProgressBar>castView(view, R.id.store_progress_favorite, "field 'progressFavorite'");
  }

  /**
   * Drops every reference that bind set, so the holder no longer keeps the cell's views; any field
   * later added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.logo = null;
    target.title = null;
    target.addressLine1 = null;
    target.addressLine2 = null;
    target.distance = null;
    target.badge = null;
    target.btnFavorite = null;
    target.progressFavorite = null;
  }
}
