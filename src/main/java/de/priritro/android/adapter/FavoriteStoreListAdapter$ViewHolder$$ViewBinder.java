/*
 * Binds each view field of a favorite-store row holder to its child view in the row layout, and
 * sets those fields back to null on unbind.
 */
package de.priritro.android.adapter;

import android.view.View;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class FavoriteStoreListAdapter$ViewHolder$$ViewBinder<T extends de.priritro.android.adapter.FavoriteStoreListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a layout missing any of these ids fails at bind time instead of
    // leaving a null field. The quoted field name appears in that failure's message, and castView
    // then checks the view against the field's declared type.
    view = finder.findRequiredView(source, R.id.store_logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.store_logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.store_title, "field 'title'");
    target.title = finder.castView(view, R.id.store_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.store_address_line_1, "field 'addressLine1'");
    target.addressLine1 = finder.castView(view, R.id.store_address_line_1, "field 'addressLine1'");
    view = finder.findRequiredView(source, R.id.store_address_line_2, "field 'addressLine2'");
    target.addressLine2 = finder.castView(view, R.id.store_address_line_2, "field 'addressLine2'");
    view = finder.findRequiredView(source, R.id.store_distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.store_distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.store_badge, "field 'badge'");
    target.badge = finder.castView(view, R.id.store_badge, "field 'badge'");
    // viewMain and viewUndo are declared as plain View, so the found view is assigned without a
    // cast.
    view = finder.findRequiredView(source, R.id.store_view_main, "field 'viewMain'");
    target.viewMain = view;
    view = finder.findRequiredView(source, R.id.store_view_undo, "field 'viewUndo'");
    target.viewUndo = view;
    view = finder.findRequiredView(source, R.id.store_btn_favorite, "field 'btnFavorite'");
    target.btnFavorite = finder.castView(view, R.id.store_btn_favorite, "field 'btnFavorite'");
    view = finder.findRequiredView(source, R.id.store_progress_favorite, "field 'progressFavorite'");
    target.progressFavorite = finder.castView(view, R.id.store_progress_favorite, "field 'progressFavorite'");
    view = finder.findRequiredView(source, R.id.store_btn_undo, "field 'btnUndo'");
    target.btnUndo = finder.castView(view, R.id.store_btn_undo, "field 'btnUndo'");
  }

  /**
   * Drops every view reference, so the holder no longer points at the row's views after unbinding.
   */
  @Override public void unbind(final T target) {
    target.logo = null;
    target.title = null;
    target.addressLine1 = null;
    target.addressLine2 = null;
    target.distance = null;
    target.badge = null;
    target.viewMain = null;
    target.viewUndo = null;
    target.btnFavorite = null;
    target.progressFavorite = null;
    target.btnUndo = null;
  }
}
