/*
 * Copies NoLocationFragment's scan button and location card out of its layout by id, failing with
 * the field name if either view is missing. unbind nulls both fields again when the fragment's
 * view is torn down.
 */
package de.priritro.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class NoLocationFragment$$ViewBinder<T extends de.priritro.android.fragment.NoLocationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_scan, "field 'mButtonScan'");
    target.mButtonScan = finder.castView(view, R.id.button_scan, "field 'mButtonScan'");
    view = finder.findRequiredView(source, R.id.no_location_card, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.no_location_card, "field 'mCardView'");
  }

  @Override public void unbind(T target) {
    target.mButtonScan = null;
    target.mCardView = null;
  }
}
