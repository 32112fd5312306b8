/*
 * Connects ShoppingListFragment's annotated view fields and its placeholder click handler to the
 * views of an inflated layout. bind looks up each view by id in the given source, casts it to the
 * field's type and assigns it. It also attaches a click listener to the placeholder. unbind clears
 * the same four fields so the fragment holds no views after its layout is gone.
 */
package de.priritro.android.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.priritro.android.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class ShoppingListActivity$ShoppingListFragment$$ViewBinder<T extends ShoppingListActivity.ShoppingListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails at once if an id is absent from the layout, so each bound id must exist
   * in the fragment's layout. The quoted text names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shopping_list_list, "field 'mShoppingList'");
    target.mShoppingList = finder.castView(view, R.id.shopping_list_list, "field 'mShoppingList'");
    view = finder.findRequiredView(source, R.id.shopping_list_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.shopping_list_progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.shopping_list_hint_empty, "field 'mNoItemsHint'");
    target.mNoItemsHint = finder.castView(view, R.id.shopping_list_hint_empty, "field 'mNoItemsHint'");
    // The placeholder is the only view bound to both a field and a method. The same view object
    // gets the field assignment and the debounced listener that forwards taps to
    // onClickShoppingListPlaceholder.
    view = finder.findRequiredView(source, R.id.grid_item_shopping_list_placeholder, "field 'mShoppingListPlaceholder' and method 'onClickShoppingListPlaceholder'");
    target.mShoppingListPlaceholder = finder.castView(view, R.id.grid_item_shopping_list_placeholder, "field 'mShoppingListPlaceholder'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickShoppingListPlaceholder();
      }
    });
  }

  /**
   * Nulls the same four fields that bind sets; called from the fragment's onDestroyView.
   */
  @Override public void unbind(T target) {
    target.mShoppingList = null;
    target.mProgressBar = null;
    target.mNoItemsHint = null;
    target.mShoppingListPlaceholder = null;
  }
}
