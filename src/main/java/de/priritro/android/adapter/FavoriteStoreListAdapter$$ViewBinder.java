/*
 * Supplies the adapter's default logo drawable, filled favorite icon and short animation duration
 * from the source context's resources. Unbind has nothing to clear, because these fields hold only
 * resources.
 */
package de.priritro.android.adapter;

import android.content.res.Resources;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class FavoriteStoreListAdapter$$ViewBinder<T extends de.priritro.android.adapter.FavoriteStoreListAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Resources res = finder.getContext(source).getResources();
    target.mDefaultDrawable = res.getDrawable(R.drawable.default_image);
    target.mFavoriteFullDrawable = res.getDrawable(R.drawable.ic_favorite_priritro_red_24dp);
    target.mShortAnimTime = res.getInteger(android.R.integer.config_shortAnimTime);
  }

  @Override public void unbind(final T target) {
  }
}
