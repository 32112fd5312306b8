/*
 * Binds the layout view with id ad_unit to the activity's mPublisherAdView field when
 * ButterKnife.bind runs. It fails if that view is absent or of the wrong type, and unbind clears
 * the field again.
 */
package de.priritro.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.R;

public class NotificationsActivity$$ViewBinder<T extends NotificationsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ad_unit, "field 'mPublisherAdView'");
        target.mPublisherAdView = finder.castView(view, R.id.ad_unit, "field 'mPublisherAdView'");
    }

    @Override public void unbind(final T target) {
        target.mPublisherAdView = null;
    }
}
