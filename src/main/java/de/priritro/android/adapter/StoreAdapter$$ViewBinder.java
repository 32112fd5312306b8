/*
 * Fills a StoreAdapter's drawable and string fields from the resources of the context that the
 * finder resolves from the source. These are the favorite icons, the default logo image, the toast
 * texts and the analytics labels. StoreAdapter's constructor reaches this through
 * ButterKnife.bind, with the activity as the source. Unbind leaves the fields as they are because
 * they hold resources, not views.
 */
package de.priritro.android.adapter;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class StoreAdapter$$ViewBinder<T extends de.priritro.android.adapter.StoreAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mFavorite = res.getDrawable(R.drawable.ic_favorite_priritro_red_24dp);
    target.mFavoriteOutline = res.getDrawable(R.drawable.ic_favorite_outline_mj_grey_24dp);
    target.mDefaultDrawable = res.getDrawable(R.drawable.default_image);
    target.mToastFave = res.getString(R.string.store_marked_favorite);
    target.mToastUnfave = res.getString(R.string.store_unmarked_favorite);
    target.mToastNetworkFailure = res.getString(R.string.fav_stores_network_failure);
    target.mGaCategoryFave = res.getString(R.string.ga_category_favored);
    target.mGaActionFave = res.getString(R.string.ga_action_favored_add);
    target.mGaActionUnfave = res.getString(R.string.ga_action_favored_remove);
  }

  @Override public void unbind(T target) {
  }
}
