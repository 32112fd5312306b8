/*
 * Copies the six views MainFragment needs out of its inflated layout into the fragment's fields,
 * and clears them again. bind looks up each view by id through the Finder, casts it to the field's
 * type and stores it. unbind nulls the same six fields so that a torn-down view hierarchy is not
 * kept alive. ButterKnife.bind and ButterKnife.unbind in MainFragment drive these two calls.
 */
package de.priritro.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class MainFragment$$ViewBinder<T extends de.priritro.android.fragment.MainFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines first requires a view under that id and then casts it. A layout that lacks
   * an id, or holds another widget type there, stops binding at that field with an error that
   * quotes the field name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_scan, "field 'mButtonScan'");
    target.mButtonScan = finder.castView(view, R.id.button_scan, "field 'mButtonScan'");
    view = finder.findRequiredView(source, R.id.ad_unit, "field 'mPublisherAdView'");
    target.mPublisherAdView = finder.castView(view, R.id.ad_unit, "field 'mPublisherAdView'");
    view = finder.findRequiredView(source, R.id.button_all_stores, "field 'mStoresButton'");
    target.mStoresButton = finder.castView(view, R.id.button_all_stores, "field 'mStoresButton'");
    view = finder.findRequiredView(source, R.id.progress_stores, "field 'mStoresProgress'");
    target.mStoresProgress = finder.castView(view, R.id.progress_stores, "field 'mStoresProgress'");
    view = finder.findRequiredView(source, R.id.hint_no_stores, "field 'mStoresHint'");
    target.mStoresHint = finder.castView(view, R.id.hint_no_stores, "field 'mStoresHint'");
    view = finder.findRequiredView(source, R.id.preview_stores_grid, "field 'mStoresGrid'");
    target.mStoresGrid = finder.castView(view, R.id.preview_stores_grid, "field 'mStoresGrid'");
  }

  /**
   * This must clear the same fields that bind sets. A field added to bind but left out here would
   * keep its old view after the fragment's view is gone.
   */
  @Override public void unbind(T target) {
    target.mButtonScan = null;
    target.mPublisherAdView = null;
    target.mStoresButton = null;
    target.mStoresProgress = null;
    target.mStoresHint = null;
    target.mStoresGrid = null;
  }
}
