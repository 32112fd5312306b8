/*
 * Displays a rounded card with four selectable items and fades it in and out with alpha animators,
 * keeping one item tinted as current. A set of flags tracks fade state: showing and hiding are
 * true while fadeIn or fadeOut run, teasing is true while the initial timer runs, and hidden is
 * true once fadeOut has finished and the view is GONE. All animations go through animate, which
 * cancels the previous one, so only one runs at a time. On first attach it shows the bar for about
 * three seconds and then fades it out, unless state was restored. A CoordinatorLayout behavior
 * lifts the bar above any Snackbar.
 */
package com.brivitro.android.next_brochure_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.AbsSavedState;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivitro.android.R;

public class BrochureTabbar extends CardView implements CoordinatorLayout.AttachedBehavior {
    /**
     * Milliseconds the tease timer runs in onAttachedToWindow before fadeOut may start.
     */
    private static final long INITIAL_SHOW_DURATION = 3000;
    /**
     * Upper width bound in dp, converted once to pixels in maxWidth and enforced in onSizeChanged.
     */
    private static final int MAX_WIDTH_DP = 392;
    private static final int RADIUS_DP = 29;
    @BindColor(R.color.ci_grey_dark)
    int darkGrey;
    @BindColor(R.color.ci_primary)
    int ciPrimary;
    @BindView(R.id.item_pages)
    TextView pages;
    @BindView(R.id.item_storemap)
    TextView storemap;
    @BindView(R.id.item_overview)
    TextView overview;
    @BindView(R.id.item_related)
    TextView related;
    private TextView currentItem;
    private Animator fadeIn;
    private Animator fadeOut;
    private Animator currentAnimator;
    private boolean teasing = false;
    private boolean hiding = false;
    private boolean showing = false;
    /**
     * Starts true, so the overridden setVisibility refuses to make the bar visible until fadeIn
     * has started.
     */
    private boolean hidden = true;
    /**
     * Set by onRestoreInstanceState; when true, onAttachedToWindow skips the initial tease.
     */
    private boolean restored = false;
    /**
     * Pixel value of MAX_WIDTH_DP for this display, for example 1176 px at density 3.0.
     */
    private final int maxWidth;

    public BrochureTabbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_WIDTH_DP, displayMetrics);
        setCardElevation(0f);
        setBackgroundResource(R.drawable.background_brochure_tabbar);
        this.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP, displayMetrics));
        // The layout must be inflated before ButterKnife.bind, which looks up the four items by id
        // inside this view.
        inflate(context, R.layout.brochure_tabbar, this);
        ButterKnife.bind(this);

        // currentItem must be non-null before switchTo or onSaveInstanceState read it, so pages
        // starts as the selection.
        currentItem = pages;
        setActive(pages);
        setInactive(storemap);
        setInactive(overview);
        setInactive(related);

        fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        ((ObjectAnimator) fadeIn).setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                showing = true;
                // Uses the superclass setter because the overridden setVisibility ignores non-GONE
                // values while hidden is still true. hidden is cleared only after the view is
                // visible.
                BrochureTabbar.super.setVisibility(VISIBLE);
                hidden = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showing = false;
            }
        });

        fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        ((ObjectAnimator) fadeOut).setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                hiding = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hiding = false;
                // Cancelling fadeOut through animate also reaches this end callback. An
                // interrupted fade therefore still leaves the view GONE and hidden until the next
                // fadeIn starts.
                BrochureTabbar.super.setVisibility(GONE);
                hidden = true;
            }
        });
    }


    /**
     * Show the tabbar with a fade.
     */
    public void show() {
        // Returns when a fade-in is already running, or when the bar is visible and no fade-out is
        // in progress. A visible bar that is fading out is faded back in.
        if (showing || (getVisibility() == VISIBLE && !hiding)) return;

        // Takes the start alpha from the view's current value rather than 0. A fade-out
        // interrupted at alpha 0.6 therefore fades back in from 0.6.
        fadeIn.setupStartValues();
        animate(fadeIn);
    }

    /**
     * Hide the tabbar with a fade.
     */
    public void hide() {
        // Skips when a fade-out is already running or the view is already GONE, so repeated calls
        // do not restart the fade.
        if (hiding || getVisibility() == GONE) return;

        fadeOut.setupStartValues();
        animate(fadeOut);
    }

    /**
     * Listener to be invoked when the pages item is selected as current item.
     * @param listener Using null will reset any previously set listener.
     */
    public void setOnPagesSelectedListener(OnItemSelectedListener listener) {
        setListener(pages, listener);
    }

    /**
     * Listener to be invoked when the storemap item is selected as current item.
     * @param listener Using null will reset any previously set listener.
     */
    public void setOnStoremapSelectedListener(OnItemSelectedListener listener) {
        setListener(storemap, listener);
    }

    /**
     * Listener to be invoked when the overview item is selected as current item.
     * @param listener Using null will reset any previously set listener.
     */
    public void setOnOverviewSelectedListener(OnItemSelectedListener listener) {
        setListener(overview, listener);
    }

    /**
     * Listener to be invoked when the related item is selected as current item.
     * @param listener Using null will reset any previously set listener.
     */
    public void setRelatedSelectedListener(OnItemSelectedListener listener) {
        setListener(related, listener);
    }

    /**
     * Selects the pages section without animating.
     */
    public void selectPages() {
        switchTo(pages, null);
    }

    /**
     * Selects the related section without animating.
     */
    public void selectRelated() {
        switchTo(related, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped when onRestoreInstanceState has already run, so a recreated view keeps its saved
        // visibility instead of teasing again.
        if (!restored) {
            // Animates nothing visible. It only provides a timed interval during which teasing is
            // true and a tap can stop the sequence.
            ValueAnimator teaseDuration = ValueAnimator.ofFloat(0f, 1f);
            teaseDuration.setDuration(INITIAL_SHOW_DURATION);
            teaseDuration.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    teasing = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    teasing = false;
                }
            });

            AnimatorSet initialTease = new AnimatorSet();
            // Both after calls attach to fadeOut, so fadeIn and the 3000 ms timer start together.
            // fadeOut begins once both have ended, about three seconds after the bar starts to
            // appear.
            initialTease.play(fadeOut).after(teaseDuration).after(fadeIn);
            animate(initialTease);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clamps only when the width grows past the limit. With maxWidth 1176 px, a 1440 px wide
        // bar gets layout width 1176, which triggers a new layout where this check no longer
        // matches.
        if (w > maxWidth) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = maxWidth;
            setLayoutParams(params);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == GONE) {
            // A running fade-in is cancelled so it does not keep raising the alpha of a view that
            // is being made GONE.
            if (showing && currentAnimator != null) {
                currentAnimator.cancel();
            }

            super.setVisibility(visibility);
        } else {
            // Other values are applied only while the bar is not hidden, so callers cannot reveal
            // a faded-out bar. Only fadeIn, which calls the superclass setter directly, can do
            // that.
            if (!hidden) super.setVisibility(visibility);
        }
    }

    @Override
    public CoordinatorLayout.Behavior<BrochureTabbar> getBehavior() {
        // Returns a new instance on each call; Behavior holds no state.
        return new Behavior();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            // Marks the view so that onAttachedToWindow does not play the initial tease.
            restored = true;
            SavedState savedState = (SavedState) state;
            hidden = savedState.hidden;
            if (hidden) {
                BrochureTabbar.super.setVisibility(GONE);
            }

            // Uses switchTo with a null listener, so restoring a selection never fires the item
            // callbacks. An unknown id leaves the current item unchanged.
            switch (savedState.currentItem) {
                case R.id.item_pages:
                    switchTo(pages, null);
                    break;
                case R.id.item_storemap:
                    switchTo(storemap, null);
                    break;
                case R.id.item_overview:
                    switchTo(overview, null);
                    break;
                case R.id.item_related:
                    switchTo(related, null);
                    break;
            }
            // The wrapped framework state is passed on. A plain AbsSavedState goes straight to the
            // superclass, and any other type is ignored.
            super.onRestoreInstanceState(savedState.getSuperState());
        } else if (state instanceof AbsSavedState) {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // Stores the current item's view id, which onRestoreInstanceState matches against the four
        // item ids.
        return new SavedState(parcelable, currentItem.getId(), hidden);
    }

    /**
     * Cancelling fires the old animator's end callbacks before the new animator starts. Those
     * callbacks reset showing, hiding or teasing, and for fadeOut they set the view GONE.
     */
    private void animate(Animator animator) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        currentAnimator = animator;
        currentAnimator.start();
    }

    private void setListener(final TextView item, final OnItemSelectedListener listener) {
        View.OnClickListener onClickListener = null;
        if (listener != null) {
            onClickListener = v -> switchTo(item, listener);
        }
        item.setOnClickListener(onClickListener);

        // Each tap first interrupts fading. During the tease it cancels the running sequence so
        // fadeOut never starts, and during a fade-out it fades the bar back in. The selection
        // change and callback happen only with a non-null listener.
        item.setOnClickListener(v -> {
            if (currentAnimator != null) {
                if (teasing) currentAnimator.cancel();
                if (hiding) show();
            }
            if (listener != null) {
                switchTo(item, listener);
            }
        });
    }

    private void switchTo(TextView item, OnItemSelectedListener listener) {
        // Selecting the current item again does nothing, so listeners fire only on a real change.
        if (currentItem != item) {
            setInactive(currentItem);
            currentItem = item;
            setActive(currentItem);

            if (listener != null) {
                listener.onItemSelected();
            }
        }
    }

    private void setActive(TextView item) {
        item.setTextColor(ciPrimary);
        // Index 1 of getCompoundDrawables is the top drawable, which each item must have. mutate
        // gives this view its own drawable state, so the tint does not change other views that
        // share the resource.
        item.getCompoundDrawables()[1].mutate().setTint(ciPrimary);
    }

    private void setInactive(TextView item) {
        item.setTextColor(darkGrey);
        item.getCompoundDrawables()[1].mutate().setTint(darkGrey);
    }

    public interface OnItemSelectedListener {
        void onItemSelected();
    }

    private static class Behavior extends CoordinatorLayout.Behavior<BrochureTabbar> {
        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, BrochureTabbar child, View dependency) {
            // Any Snackbar layout in the same CoordinatorLayout becomes a dependency, so
            // onDependentViewChanged runs as it moves.
            return dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, BrochureTabbar child, View dependency) {
            if (dependency instanceof Snackbar.SnackbarLayout) {
                // Keeps the bar just above the snackbar. A 144 px snackbar at translationY 144,
                // still off screen, gives 0; fully shown at 0, it gives -144.
                child.setTranslationY(dependency.getTranslationY() - dependency.getHeight());
                return true;
            }
            return false;
        }
    }

    private static class SavedState extends BaseSavedState {
        final int currentItem;
        final boolean hidden;

        public SavedState(Parcelable superState, int currentItem, boolean hidden) {
            super(superState);
            this.currentItem = currentItem;
            this.hidden = hidden;
        }

        SavedState(Parcel in) {
            super(in);
            this.currentItem = in.readInt();
            // Fields are read in the order writeToParcel writes them, after the superclass state.
            // hidden is stored as an int, 1 for true.
            this.hidden = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentItem);
            out.writeInt(hidden ? 1 : 0);
        }

        /**
         * Parcelable requires this so the framework can rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
