/*
 * Binds the five views of a notifications list row to the fields of a
 * NotificationsAdapter.ViewHolder by id, and clears them again. bind fills each field from the
 * row, and unbind nulls each field.
 */
package de.priritro.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class NotificationsAdapter$ViewHolder$$ViewBinder<T extends NotificationsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a field description that the finder uses in its error if the id is not
   * found. Four of the views are then cast to their field's widget type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.itemCircle, "field 'itemCircle'");
    // itemCircle is kept as a plain View, so it needs no cast.
    target.itemCircle = view;
    view = finder.findRequiredView(source, R.id.itemTimestamp, "field 'itemTimestamp'");
    target.itemTimestamp = (TextView) finder.castView(view, R.id.itemTimestamp, "field 'itemTimestamp'");
    view = finder.findRequiredView(source, R.id.itemText, "field 'itemText'");
    target.itemText = (TextView) finder.castView(view, R.id.itemText, "field 'itemText'");
    view = finder.findRequiredView(source, R.id.itemDescription, "field 'itemDescription'");
    target.itemDescription = (TextView) finder.castView(view, R.id.itemDescription, "field 'itemDescription'");
    view = finder.findRequiredView(source, R.id.itemImage, "field 'itemImage'");
    target.itemImage = (ImageView) finder.castView(view, R.id.itemImage, "field 'itemImage'");
  }

  /**
   * Nulls the same five fields that bind set, so the holder no longer refers to any of the row's
   * views.
   */
  @Override public void unbind(T target) {
    target.itemCircle = null;
    target.itemTimestamp = null;
    target.itemText = null;
    target.itemDescription = null;
    target.itemImage = null;
  }
}
