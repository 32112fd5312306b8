/*
 * Fills the favorite-stores fragment's fields from its inflated layout. For each id it finds the
 * required view, casts it to the field's type and assigns it. The placeholder view also gets a
 * debounced click listener that calls onClickFavoritePlaceholder, and the title string is read
 * from resources. unbind nulls the four view fields and leaves the title string in place.
 */
package de.priritro.android.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.priritro.android.R;

public class FavoriteStoreListActivity$FavoriteStoreListFragment$$ViewBinder<T extends FavoriteStoreListActivity.FavoriteStoreListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, and ButterKnife uses it in the error it raises when
    // the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.fav_stores_favorites, "field 'mStoreList'");
    target.mStoreList = finder.castView(view, R.id.fav_stores_favorites, "field 'mStoreList'");
    view = finder.findRequiredView(source, R.id.fav_stores_progress, "field 'mProgressBar'");
    // mProgressBar is declared as a plain View, so no cast is needed.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.fav_stores_hint_empty, "field 'mNoFavoritesHint'");
    target.mNoFavoritesHint = finder.castView(view, R.id.fav_stores_hint_empty, "field 'mNoFavoritesHint'");
    view = finder.findRequiredView(source, R.id.grid_item_offer_favorite_placeholder, "field 'mFavoritePlaceholder' and method 'onClickFavoritePlaceholder'");
    target.mFavoritePlaceholder = finder.castView(view, R.id.grid_item_offer_favorite_placeholder, "field 'mFavoritePlaceholder'");
    // ButterKnife's debouncing listener ignores rapid repeat taps, so one burst of taps starts the
    // store list once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickFavoritePlaceholder();
      }
    });
    target.mTitle = finder.getContext(source).getResources().getString(R.string.my_favorite_stores);
  }

  @Override
  public void unbind(T target) {
    target.mStoreList = null;
    target.mProgressBar = null;
    target.mNoFavoritesHint = null;
    target.mFavoritePlaceholder = null;
  }
}
