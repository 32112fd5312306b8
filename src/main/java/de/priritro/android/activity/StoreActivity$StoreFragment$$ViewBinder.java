/*
 * Butter Knife binder for StoreFragment: bind looks up the view with id R.id.ad_unit, casts it and
 * stores it in mPublisherAdView; unbind clears that field.
 */
package de.priritro.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.R;

public class StoreActivity$StoreFragment$$ViewBinder<T extends StoreActivity.StoreFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ad_unit, "field 'mPublisherAdView'");
    target.mPublisherAdView = finder.castView(view, R.id.ad_unit, "field 'mPublisherAdView'");
  }

  @Override public void unbind(final T target) {
    // Runs when the fragment calls ButterKnife.unbind in onDestroyView; from then on
    // mPublisherAdView is null until the next bind.
    target.mPublisherAdView = null;
  }
}
