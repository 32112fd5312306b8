/*
 * Connects the views of CompanyFragment's layout to its ten package-private view fields, and
 * clears those fields again. bind() runs a find-then-cast pair for each field: it looks the view
 * up by id through the Finder, then casts it to the field's declared type. unbind() nulls the same
 * ten fields, and CompanyFragment calls it from onDestroyView so the fragment holds no views from
 * a destroyed layout.
 */
package de.priritro.android.fragment;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.priritro.android.R;

/**
 * T is bounded by CompanyFragment, so every target exposes the bound fields, which are reachable
 * because this class shares their package.
 */
public class CompanyFragment$$ViewBinder<T extends de.priritro.android.fragment.CompanyFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field if the layout lacks the id,
        // so a missing view surfaces here rather than later as a null field.
        view = finder.findRequiredView(source, R.id.company_hint_query, "field 'mCompanyQueryHint'");
        // castView relies on type inference from the assignment, so the field's declared type
        // (TextView, Button, ProgressBar, GridLayout) decides the cast.
        target.mCompanyQueryHint = finder.castView(view, R.id.company_hint_query, "field 'mCompanyQueryHint'");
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
     * After this runs, every bound field is null, so nothing may touch these views until bind runs
     * again for a new layout.
     */
    @Override public void unbind(T target) {
        target.mCompanyQueryHint = null;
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
