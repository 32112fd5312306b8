/*
 * Binds the fragment's frame and image view fields from the inflated layout by their IDs and casts
 * them to the field types; unbind sets both fields to null so the fragment no longer holds the
 * views.
 */
package de.priritro.android.brochure2;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class Brochure2PageFragment$$ViewBinder<T extends de.priritro.android.brochure2.Brochure2PageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // As a required view, a missing ID makes Butter Knife throw, with the field name in the
    // message.
    view = finder.findRequiredView(source, de.priritro.android.R.id.brochure2_frame, "field 'mFrame'");
    target.mFrame = finder.castView(view, de.priritro.android.R.id.brochure2_frame, "field 'mFrame'");
    view = finder.findRequiredView(source, de.priritro.android.R.id.brochure2_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, de.priritro.android.R.id.brochure2_image_view, "field 'mImageView'");
  }

  @Override public void unbind(final T target) {
    target.mFrame = null;
    target.mImageView = null;
  }
}
