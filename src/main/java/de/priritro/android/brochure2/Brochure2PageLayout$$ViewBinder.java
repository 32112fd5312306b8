/*
 * Binds the page layout's image view field: bind finds the required child view by its id and casts
 * it into the target's field, and unbind sets that field back to null.
 */
package de.priritro.android.brochure2;

import android.view.View;

import butterknife.ButterKnife;

import de.priritro.android.R;

// Generated code from Butter Knife. Do not modify!
public class Brochure2PageLayout$$ViewBinder<T extends Brochure2PageLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.brochure2_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.brochure2_image_view, "field 'mImageView'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
  }
}
