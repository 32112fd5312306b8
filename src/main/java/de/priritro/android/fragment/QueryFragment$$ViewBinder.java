/*
 * Wires the ten annotated view fields of a QueryFragment to views in an inflated layout and clears
 * them again. bind looks up each view by resource id in the given source, casts it to the field's
 * type and assigns it; unbind sets the same fields back to null. So bind must run before the
 * fragment touches those fields, and unbind once its view is gone.
 */
package de.priritro.android.fragment;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class QueryFragment$$ViewBinder<T extends QueryFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout lacking any of these ids fails here,
   * and the quoted field name passed alongside serves only to describe that failure. The cast
   * target type is inferred from the field being assigned.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.query_hint_companies, "field 'mCompaniesHint'");
    target.mCompaniesHint = finder.castView(view, R.id.query_hint_companies, "field 'mCompaniesHint'");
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
   * Nulls exactly the fields that bind set, dropping the fragment's references to the views of a
   * destroyed layout.
   */
  @Override public void unbind(T target) {
    target.mCompaniesHint = null;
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
