/*
 * Fills the six widget fields of MainFragment.OffersViewHolder from one offers section of the
 * layout. The holder's constructor passes that section's root as the source, so ids such as
 * header_offers resolve only within that section. This is what lets the popular-offers and
 * new-offers sections reuse the same ids. unbind nulls the same six fields.
 */
package de.priritro.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class MainFragment$OffersViewHolder$$ViewBinder<T extends de.priritro.android.fragment.MainFragment.OffersViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required. A section layout missing any of these ids, or holding a
   * different widget type under one, fails at that field and names it in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_offers, "field 'header'");
    target.header = finder.castView(view, R.id.header_offers, "field 'header'");
    view = finder.findRequiredView(source, R.id.button_all_offers, "field 'btnMore'");
    target.btnMore = finder.castView(view, R.id.button_all_offers, "field 'btnMore'");
    view = finder.findRequiredView(source, R.id.progress_offers, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_offers, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.hint_no_offers, "field 'hint'");
    target.hint = finder.castView(view, R.id.hint_no_offers, "field 'hint'");
    view = finder.findRequiredView(source, R.id.frame_offers, "field 'frame'");
    target.frame = finder.castView(view, R.id.frame_offers, "field 'frame'");
    view = finder.findRequiredView(source, R.id.preview_offers_grid, "field 'gridLayout'");
    target.gridLayout = finder.castView(view, R.id.preview_offers_grid, "field 'gridLayout'");
  }

  @Override public void unbind(T target) {
    target.header = null;
    target.btnMore = null;
    target.progressBar = null;
    target.hint = null;
    target.frame = null;
    target.gridLayout = null;
  }
}
