/*
 * ButterKnife binder for UiControl that reads three color values from the resources of the
 * source's context into int fields; unbind has nothing to clear because only plain ints are set.
 */
package de.priritro.android.brochure2;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import de.priritro.android.R;

public class Brochure2Activity$UiControl$$ViewBinder<T extends Brochure2Activity.UiControl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mBlackColor = res.getColor(R.color.black);
    target.mRedColor = res.getColor(R.color.priritro_ci_red);
    target.mDarkRedColor = res.getColor(R.color.priritro_ci_red_dark);
  }

  @Override public void unbind(T target) {
  }
}
