/*
 * Connects the nine views of an IndustryFragment's inflated layout to that fragment's
 * package-visible fields, and later disconnects them. bind looks up each view by resource id in
 * source through the ButterKnife Finder, requires it to be present and casts it to the field's
 * type. unbind sets the same fields to null. The fragment calls bind through ButterKnife.bind in
 * onCreateView and unbind through ButterKnife.unbind in onDestroyView, so the fields hold views
 * only between those two calls.
 */
package de.priritro.android.fragment;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class IndustryFragment$$ViewBinder<T extends de.priritro.android.fragment.IndustryFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted strings only name the target field in the error that ButterKnife raises when a
   * required view is missing or has the wrong type. The cast type comes from each field's declared
   * type, so a layout change to another view class fails here.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup, and each lookup is followed at once by its cast
    // and assignment.
    View view;
    view = finder.findRequiredView(source, R.id.header_offers, "field 'mOffersHeader'");
    target.mOffersHeader = finder.castView(view, R.id.header_offers, "field 'mOffersHeader'");
    view = finder.findRequiredView(source, R.id.button_all_offers, "field 'mOffersButton'");
    target.mOffersButton = finder.castView(view, R.id.button_all_offers, "field 'mOffersButton'");
    view = finder.findRequiredView(source, R.id.progress_offers, "field 'mOffersProgress'");
    target.mOffersProgress = finder.castView(view, R.id.progress_offers, "field 'mOffersProgress'");
    view = finder.findRequiredView(source, R.id.hint_no_offers, "field 'mOffersHint'");
    target.mOffersHint = finder.castView(view, R.id.hint_no_offers, "field 'mOffersHint'");
    view = finder.findRequiredView(source, R.id.preview_offers_grid, "field 'mOffersGrid'");
    target.mOffersGrid = finder.castView(view, R.id.preview_offers_grid, "field 'mOffersGrid'");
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
   * Nulls exactly the nine fields that bind assigns, so the fragment stops holding views of a
   * destroyed layout. Any field added to bind must also be cleared here.
   */
  @Override public void unbind(final T target) {
    target.mOffersHeader = null;
    target.mOffersButton = null;
    target.mOffersProgress = null;
    target.mOffersHint = null;
    target.mOffersGrid = null;
    target.mStoresButton = null;
    target.mStoresProgress = null;
    target.mStoresHint = null;
    target.mStoresGrid = null;
  }
}
