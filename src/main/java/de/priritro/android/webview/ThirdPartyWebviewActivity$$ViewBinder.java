/*
 * ButterKnife binder for ThirdPartyWebviewActivity. bind finds R.id.ad_unit in the source and
 * fails if it is missing, then casts it to PublisherAdView and stores it in the target's field.
 * unbind clears that field.
 */
package de.priritro.android.webview;

import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.priritro.android.R;

public class ThirdPartyWebviewActivity$$ViewBinder<T extends ThirdPartyWebviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ad_unit, "field 'mPublisherAdView'");
    target.mPublisherAdView = (PublisherAdView) finder.castView(view, R.id.ad_unit, "field 'mPublisherAdView'");
  }

  @Override public void unbind(final T target) {
    target.mPublisherAdView = null;
  }
}
