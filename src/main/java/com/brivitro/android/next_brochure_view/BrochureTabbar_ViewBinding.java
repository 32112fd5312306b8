/*
 * Connects a BrochureTabbar to its layout. The constructor looks up the four item TextViews by id
 * in source and resolves the two color resources, and unbind clears the view references.
 * ButterKnife.bind(this) in the tabbar's constructor locates this class by its name.
 */
package com.brivitro.android.next_brochure_view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivitro.android.R;

public class BrochureTabbar_ViewBinding implements Unbinder {
  public BrochureTabbar_ViewBinding(BrochureTabbar target) {
    this(target, target);
  }

  public BrochureTabbar_ViewBinding(BrochureTabbar target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a TextView; the quoted
    // text names the field in that error.
    target.pages = Utils.findRequiredViewAsType(source, R.id.item_pages, "field 'pages'", TextView.class);
    target.storemap = Utils.findRequiredViewAsType(source, R.id.item_storemap, "field 'storemap'", TextView.class);
    target.overview = Utils.findRequiredViewAsType(source, R.id.item_overview, "field 'overview'", TextView.class);
    target.related = Utils.findRequiredViewAsType(source, R.id.item_related, "field 'related'", TextView.class);
    Context context = source.getContext();
    target.darkGrey = ContextCompat.getColor(context, R.color.ci_grey_dark);
    target.ciPrimary = ContextCompat.getColor(context, R.color.ci_primary);
  }

  @Override
  public void unbind() {
    BrochureTabbar target = this.target;
    // unbind may run only once; a second call throws because target has been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the color ints keep their values.
    target.pages = null;
    target.storemap = null;
    target.overview = null;
    target.related = null;
  }

  private BrochureTabbar target;
}
