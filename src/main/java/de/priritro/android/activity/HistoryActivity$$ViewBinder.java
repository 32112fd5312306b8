/*
 * Binds the history screen's grid, wrapper and ad view to the activity's fields by resource ID,
 * with findRequiredView failing if a view is absent, and clears those fields again on unbind. Each
 * lookup passes a field description used in its error message.
 */
package de.priritro.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.R;

public class HistoryActivity$$ViewBinder<T extends HistoryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.history_gridview, "field 'mGridView'");
        target.mGridView = finder.castView(view, R.id.history_gridview, "field 'mGridView'");
        view = finder.findRequiredView(source, R.id.history_wrapper, "field 'mWrapper'");
        target.mWrapper = finder.castView(view, R.id.history_wrapper, "field 'mWrapper'");
        view = finder.findRequiredView(source, R.id.ad_unit, "field 'mPublisherAdView'");
        target.mPublisherAdView = finder.castView(view, R.id.ad_unit, "field 'mPublisherAdView'");
    }

    @Override
    public void unbind(final T target) {
        // Nulling the fields drops the activity's references to the views.
        target.mGridView = null;
        target.mWrapper = null;
        target.mPublisherAdView = null;
    }
}
