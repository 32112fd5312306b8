/*
 * ButterKnife binder that fills the activity's six view fields from its inflated layout. bind
 * looks up each id through the Finder, which reports the quoted field name when a required view is
 * missing, and casts the view to the field's type. unbind nulls the same fields.
 */
package de.priritro.android.brochure2;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.priritro.android.R;

public class Brochure2Activity$$ViewBinder<T extends Brochure2Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.brochure2_pager, "field 'mPager'");
    target.mPager = (ViewPager) finder.castView(view, R.id.brochure2_pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.brochure2_sliding_layout, "field 'mSlidingLayout'");
    target.mSlidingLayout = (SlidingUpPanelLayout) finder.castView(view, R.id.brochure2_sliding_layout, "field 'mSlidingLayout'");
    view = finder.findRequiredView(source, R.id.brochure2_slider_toolbar, "field 'mSliderToolbar'");
    target.mSliderToolbar = (TextView) finder.castView(view, R.id.brochure2_slider_toolbar, "field 'mSliderToolbar'");
    view = finder.findRequiredView(source, R.id.brochure2_slider_drag_surface, "field 'mSliderDragSurface'");
    // The field is declared as a plain View, so no cast is needed here.
    target.mSliderDragSurface = view;
    view = finder.findRequiredView(source, R.id.brochure2_slider_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.brochure2_slider_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.brochure2_slider_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.brochure2_slider_progress_bar, "field 'mProgressBar'");
  }

  /**
   * Clears every field that bind set, so the activity no longer holds references to its views
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.mPager = null;
    target.mSlidingLayout = null;
    target.mSliderToolbar = null;
    target.mSliderDragSurface = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;
  }
}
