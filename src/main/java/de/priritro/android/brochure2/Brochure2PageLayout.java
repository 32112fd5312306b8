/*
 * Shows one zoomable page image with clickout buttons laid over it, each of which opens its link's
 * URL. Touch events go to a scale detector and a gesture detector. Pinch, drag and double tap
 * change mMatrix, and updateChildren pushes mMatrix to the image view and to every clickout so
 * they stay aligned. mReferenceMatrix is the fit-centre mapping of the drawable into the padded
 * content area, recomputed on each drawable change, and it is the baseline for zoom limits and
 * resets. mIsPagingAllowed decides whether a drag is left to the parent pager or pans the page.
 */
package de.priritro.android.brochure2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.priritro.android.R;
import de.priritro.android.entity.Brochure;
import de.priritro.android.misc.TrackingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout for a single page. It contains one {@link de.priritro.android.brochure2.Brochure2ImageView},
 * which displays the page, and the clickout buttons as child views. The matrix used to position the
 * image view is applied to the clickout buttons.
 */
public final class Brochure2PageLayout extends FrameLayout {

    /**
     * Filled by ButterKnife.bind in onFinishInflate, so it is null until inflation finishes.
     */
    @Bind(R.id.brochure2_image_view) Brochure2ImageView mImageView;
    /**
     * Running matrix animation, kept so the next animateTransformation can cancel it; the
     * animator's listener clears it on end or cancel.
     */
    @Nullable private Animator mCurrentAnimator;
    @Nullable private OnZoomListener mOnZoomListener;
    /**
     * Read when a clickout is clicked, not when it is created, so a later setTrackingSource still
     * affects existing buttons.
     */
    private CharSequence mTrackingSource;
    /**
     * While false, onDown asks the parent not to intercept and onScroll pans the page; set false
     * by any pinch step or double-tap zoom-in, and true again only on a reset to the reference
     * matrix.
     */
    private boolean mIsPagingAllowed = true;
    /**
     * False only between onScaleBegin and onScaleEnd; while true, drags are clamped by
     * EdgeDistance so the page edges stop at the viewport.
     */
    private boolean mIsPanningLimited = true;
    private boolean mIsClickoutsVisible = true;
    /**
     * Set on each drawable change; clickouts are faded in only while it is true.
     */
    private boolean mDrawableNotNull = false;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Identity until the first drawable arrives.
     */
    private final Matrix mReferenceMatrix = new Matrix();
    /**
     * Current image matrix: the reference fit followed by the user's zoom and pan.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Content-area size with origin 0,0, and the drawable's intrinsic size; both stay empty until
     * a non-null drawable is set.
     */
    private final Rect mViewportRect;
    private final Rect mDrawableRect;
    private final Matrix mTmpMatrix;
    private final RectF mTmpSrc;
    private final RectF mTmpDest;
    private final List<Brochure2ClickoutButton> mClickouts;
    /**
     * Scratch arrays for getValues. Every change here uses only scale and translate, so index 0 is
     * the uniform scale.
     */
    private final float[] mReferenceMatrixValues = new float[9];
    private final float[] mMatrixValues = new float[9];
    private final int mAnimationDuration;

    public Brochure2PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new OnScaleGestureListener());
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
        mViewportRect = new Rect();
        mDrawableRect = new Rect();
        mTmpMatrix = new Matrix();
        mTmpSrc = new RectF();
        mTmpDest = new RectF();
        mClickouts = new ArrayList<>();
        mAnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // With quick scale off, a double tap and drag does not zoom, and double taps reach
        // onDoubleTapEvent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mScaleGestureDetector.setQuickScaleEnabled(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first because initImageView dereferences mImageView.
        ButterKnife.bind(this);
        initImageView();
    }

    /**
     * Appends one button per link on each call, so calling it twice on the same layout adds every
     * button twice. Each link's URL is parsed once and captured by its click listener, which
     * starts an ACTION_VIEW intent and then records a lead.
     */
    public void setPage(final Activity activity, final Brochure brochure, final Brochure.PageList.Page page) {
        for (Brochure.PageList.Page.Link link : page.getLinks()) {
            final Uri target = Uri.parse(link.getUrl());
            Brochure2ClickoutButton clickout = new Brochure2ClickoutButton(getContext(), link);
            clickout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(target);
                    getContext().startActivity(intent);
                    TrackingService.trackLead(activity, brochure, mTrackingSource, null, target, page);
                }
            });
            // Hidden until a drawable is present and visibility is enabled; see
            // revealClickoutsIfVisible.
            clickout.setVisibility(GONE);
            mClickouts.add(clickout);
            addView(clickout);
        }
    }

    public void setOnZoomListener(@Nullable OnZoomListener listener) {
        mOnZoomListener = listener;
    }

    public void setTrackingSource(CharSequence source) {
        mTrackingSource = source;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        result = mScaleGestureDetector.onTouchEvent(event);
        // The gesture detector is called before the ||, so both detectors see every event; super
        // handles the event only when neither detector consumed it.
        result = mGestureDetector.onTouchEvent(event) || result;
        return result || super.onTouchEvent(event);
    }

    /**
     * Enabling is deferred while there is no drawable, and onSetDrawable then reveals the buttons;
     * disabling fades them out at once.
     */
    public void setClickoutVisibility(boolean enabled) {
        mIsClickoutsVisible = enabled;
        if (enabled) {
            if (mDrawableNotNull) {
                for (Brochure2ClickoutButton clickout : mClickouts) {
                    clickout.fadeIn();
                }
            }
        } else {
            for (Brochure2ClickoutButton clickout : mClickouts) {
                clickout.fadeOut();
            }
        }
    }

    private void initImageView() {
        mImageView.setOnSetDrawableListener(new Brochure2ImageView.OnSetDrawableListener() {
            @Override
            public void onSetDrawable(@Nullable Drawable drawable) {
                // Update the scale factor.
                mReferenceMatrix.invert(mTmpMatrix);
                if (drawable != null) {
                    mDrawableRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // Example: a 1080x1920 content area and an 800x1200 drawable give a scale of
                    // min(1.35, 1.6) = 1.35, a scaled size of 1080x1620 and a y offset of
                    // (1920-1620)/2 = 150.
                    mViewportRect.set(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
                    mTmpSrc.set(mDrawableRect);
                    mTmpDest.set(mViewportRect);
                    mReferenceMatrix.setRectToRect(mTmpSrc, mTmpDest, Matrix.ScaleToFit.CENTER);
                } else {
                    mReferenceMatrix.reset(); // invalidate.
                }
                mMatrix.preConcat(mTmpMatrix);
                mMatrix.preConcat(mReferenceMatrix);
                updateChildren();
                mDrawableNotNull = drawable != null;
                // The flag must be updated before this call, because the reveal checks it.
                revealClickoutsIfVisible();
            }
        });
    }

    private void callOnZoomInListener() {
        if (mOnZoomListener != null) {
            mOnZoomListener.onZoomIn();
        }
    }

    private void callOnZoomOutListener() {
        if (mOnZoomListener != null) {
            mOnZoomListener.onZoomOut();
        }
    }

    /**
     * The single place where mMatrix reaches the views, so every change to mMatrix must be
     * followed by this call. Each clickout receives the matrix and the drawable's intrinsic rect.
     */
    private void updateChildren() {
        mImageView.setImageMatrix(mMatrix);
        for (Brochure2ClickoutButton clickout : mClickouts) {
            clickout.setPositionMatrix(mMatrix, mDrawableRect);
        }
    }

    /**
     * Only the target's scale (index 0) and translation are used. When these already match, no
     * animator starts, and after the cancel mCurrentAnimator stays null.
     */
    private void animateTransformation(Matrix target) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        mMatrix.getValues(mMatrixValues);
        final float scaleStart = mMatrixValues[0];
        final float transXStart = mMatrixValues[Matrix.MTRANS_X];
        final float transYStart = mMatrixValues[Matrix.MTRANS_Y];
        float[] targetValues = new float[9];
        target.getValues(targetValues);
        final float scaleDiff = targetValues[0] - scaleStart;
        final float transXDiff = targetValues[Matrix.MTRANS_X] - transXStart;
        final float transYDiff = targetValues[Matrix.MTRANS_Y] - transYStart;
        if (scaleDiff != 0 || transXDiff != 0 || transYDiff != 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(mAnimationDuration);
            animator.setInterpolator(new DecelerateInterpolator(2f));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Starts at 0, matching the animator's first value; it holds the previous frame's
                // fraction.
                float oldValue = 0;
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (Float) animation.getAnimatedValue();
                    // Each frame applies the ratio of the new interpolated scale to the previous
                    // one, so the product reaches the target. Example: 1→2 with frames 0.5 and 1
                    // gives 1.5 × (2/1.5) = 2.
                    float scaleInc = (scaleStart + scaleDiff * value) / (scaleStart + scaleDiff * oldValue);
                    float diff = value - oldValue;
                    // preScale leaves the translation column unchanged, so after the last frame
                    // the translation is exactly start plus the summed diffs, which equals the
                    // target.
                    mMatrix.preScale(scaleInc, scaleInc);
                    mMatrix.postTranslate(transXDiff * diff, transYDiff * diff);
                    updateChildren();
                    oldValue = value;
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mCurrentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCurrentAnimator = null;
                }
            });
            animator.start();
            mCurrentAnimator = animator;
        }
    }

    private void revealClickoutsIfVisible() {
        if (mIsClickoutsVisible && mDrawableNotNull) {
            for (Brochure2ClickoutButton clickout : mClickouts) {
                clickout.fadeIn();
            }
        }
    }

    public interface OnZoomListener {
        void onZoomIn();
        void onZoomOut();
    }

    private class OnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Panning stays unclamped during a pinch so the focus-point scaling is not fought by
            // edge limits.
            mIsPanningLimited = false;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mIsPagingAllowed = false;
            mReferenceMatrix.getValues(mReferenceMatrixValues);
            final float initialScale = mReferenceMatrixValues[0];
            mMatrix.getValues(mMatrixValues);
            // Prospective scale after this step. The zoom callbacks fire on every scale event, not
            // only when the 1.2× threshold is crossed.
            final float scale = mMatrixValues[0] * detector.getScaleFactor();
            if (initialScale * 1.2f < scale) {
                callOnZoomInListener();
            } else {
                callOnZoomOutListener();
            }
            // A step that would leave [fit, 4×fit] is dropped whole, so the scale can stop short
            // of a bound. With fit 1.35 the range is 1.35 to 5.4.
            if (initialScale <= scale && scale <= initialScale * 4) { // Limit zoom range.
                // Scaling about the focus keeps the point between the fingers fixed on screen.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                updateChildren();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mIsPanningLimited = true;
            mMatrix.getValues(mMatrixValues);
            float scale = mMatrixValues[0];
            mReferenceMatrix.getValues(mReferenceMatrixValues);
            final float initialScale = mReferenceMatrixValues[0];
            // A pinch that ends more than 20% above fit keeps its zoom and only snaps the edges;
            // otherwise the page animates back to the fit and paging is allowed again.
            if (scale > initialScale * 1.2f) {
                minimizeVisibleEdges();
            } else { // Reset view matrix.
                Matrix targetMatrix = new Matrix();
                targetMatrix.set(mReferenceMatrix);
                mIsPagingAllowed = true;
                animateTransformation(targetMatrix);
            }
        }

        // Moves the page back so that no unnecessary margins stay visible.
        private void minimizeVisibleEdges() {
            mMatrix.getValues(mMatrixValues);
            float scale = mMatrixValues[0];
            mReferenceMatrix.getValues(mReferenceMatrixValues);
            final float initialScale = mReferenceMatrixValues[0];
            // Near fit scale no edge correction is applied.
            if (scale <= initialScale * 1.2f) {
                return;
            }
            EdgeDistance d = new EdgeDistance(mViewportRect, mDrawableRect, mMatrix);
            float transX = d.compensateX();
            float transY = d.compensateY();
            // Animates only when the edges actually need correcting.
            if (transX != 0 || transY != 0) {
                Matrix targetMatrix = new Matrix();
                targetMatrix.set(mMatrix);
                targetMatrix.postTranslate(transX, transY);
                animateTransformation(targetMatrix);
            }
        }
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            boolean result = true;
            final ViewParent parent = getParent();
            // When zoomed, this keeps the pager from taking the drag. Returning false when paging
            // is allowed leaves the down event unclaimed.
            if (parent != null && !mIsPagingAllowed) {
                parent.requestDisallowInterceptTouchEvent(true);
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result;
            if (mIsPagingAllowed) { // Leave the gesture to the ViewPager.
                result = false;
            } else {
                if (mIsPanningLimited) {
                    EdgeDistance d = new EdgeDistance(mViewportRect, mDrawableRect, mMatrix);
                    // Scroll distances point against the finger's motion, hence the negation.
                    // Example: if the page extends 30 px past the left edge and distanceX is -50,
                    // limitX returns -30, so the page moves 30 px right and its left edge meets
                    // the viewport.
                    mMatrix.postTranslate(-d.limitX(distanceX), -d.limitY(distanceY));
                } else {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                }
                updateChildren();
                result = true;
            }
            return result;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            boolean result;
            switch (e.getAction()) {
                // Only the up event of the second tap zooms; the down and move events of that tap
                // are not consumed.
                case MotionEvent.ACTION_UP:
                    doDoubleTapZoom(e);
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        /**
         * Three tiers relative to fit scale f. Below 1.5f it zooms to 2f, below 3f it zooms to 4f,
         * and otherwise it resets. Example with f = 1.35: 1.35 → 2.7 → 5.4 → back to 1.35. Zooming
         * is about the tap point.
         */
        private void doDoubleTapZoom(MotionEvent e) {
            Matrix targetMatrix = new Matrix();
            mMatrix.getValues(mMatrixValues);
            final float scale = mMatrixValues[0];
            mReferenceMatrix.getValues(mReferenceMatrixValues);
            final float initialScale = mReferenceMatrixValues[0];
            if (scale < initialScale * 1.5f) { // Increase scale by factor 2.
                callOnZoomInListener();
                final float scaleRel = initialScale * 2.f / scale;
                targetMatrix.set(mMatrix);
                targetMatrix.postScale(scaleRel, scaleRel, e.getX(), e.getY());
                EdgeDistance d = new EdgeDistance(mViewportRect, mDrawableRect, targetMatrix);
                // Corrections are computed on the target matrix, so the animation ends with no
                // margins and a centred axis where the page is smaller than the viewport.
                targetMatrix.postTranslate(d.compensateX(), d.compensateY());
                mIsPagingAllowed = false;
            } else if (scale < initialScale * 3.f) { // Increase scale by factor 4.
                callOnZoomInListener();
                final float scaleRel = initialScale * 4.f / scale;
                targetMatrix.set(mMatrix);
                targetMatrix.postScale(scaleRel, scaleRel, e.getX(), e.getY());
                EdgeDistance d = new EdgeDistance(mViewportRect, mDrawableRect, targetMatrix);
                targetMatrix.postTranslate(d.compensateX(), d.compensateY());
                mIsPagingAllowed = false;
            } else { // Reset view matrix.
                callOnZoomOutListener();
                targetMatrix.set(mReferenceMatrix);
                mIsPagingAllowed = true;
            }
            // In the reset branch the target is the reference matrix itself.
            animateTransformation(targetMatrix);
        }
    }
}
