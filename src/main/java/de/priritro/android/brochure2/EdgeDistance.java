package de.priritro.android.brochure2;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Provides the functionality to correct movement vectors in {@link de.priritro.android.brochure2.Brochure2PageLayout}
 * in order to prevent the user from creating unnecessary margins. It limits movement vectors so that
 * the scaled drawable doesn't move further than to the viewport edges. In addition, if the (scaled)
 * image is smaller than the viewport on a particular axis, the compensation centers it on that axis.
 */
final class EdgeDistance {

    /**
     * Held by reference, not copied; each call maps the drawable with the matrix as it is at that
     * moment.
     */
    private final Matrix mMatrix;
    private final RectF mDrawableRect;
    /**
     * Scratch rectangle overwritten by every call.
     */
    private final RectF mDrawableRectMapped;
    private final Rect mViewportRect;

    /**
     * @param viewportRect Border rectangle to which drawable has to be fit into.
     * @param drawableRect Rectangle describing the original drawable size.
     * @param matrix Matrix mapping. This is the ImageMatrix of the ImageView.
     */
    public EdgeDistance(Rect viewportRect, Rect drawableRect, Matrix matrix) {
        mMatrix = matrix;
        mViewportRect = viewportRect;
        mDrawableRect = new RectF(drawableRect);
        mDrawableRectMapped = new RectF();
    }

    /**
     * Limit movements on the x axis so that the drawable doesn't move further than to the
     * viewport edge.
     *
     * @param distanceX The scroll distance +/-.
     * @return The permitted part of the distance, 0 if no movement is permitted.
     */
    public float limitX(float distanceX) {
        float limit = 0;
        // A negative distance moves the content right. A negative leftOffset is how far the
        // drawable's left edge lies past the viewport's, and max of two negatives keeps the
        // smaller move. Example: leftOffset -30 and distance -50 give -30.
        if (distanceX < 0) {
            // Calculate the distance to left side and limit it with -distanceX.
            mMatrix.mapRect(mDrawableRectMapped, mDrawableRect);
            final float leftOffset = mDrawableRectMapped.left - mViewportRect.left;
            if (leftOffset < 0) {
                limit = Math.max(leftOffset, distanceX);
            }
        } else if (0 < distanceX) {
            // Calculate the distance to right side and limit it with distanceX.
            mMatrix.mapRect(mDrawableRectMapped, mDrawableRect);
            // Mirror case for the right edge. Example: rightOffset 20 and distance 50 give 20.
            final float rightOffset = mDrawableRectMapped.right - mViewportRect.right;
            if (0 < rightOffset) {
                limit = Math.min(rightOffset, distanceX);
            }
        }
        return limit;
    }

    /**
     * Limit movements on the y axis so that the drawable doesn't move further than to the
     * viewport edge.
     *
     * @param distanceY The scroll distance +/-.
     * @return The permitted part of the distance, 0 if no movement is permitted.
     */
    public float limitY(float distanceY) {
        float limit = 0;
        // Same rules as limitX, on the vertical axis.
        if (distanceY < 0) {
            // Calculate the distance to top side and limit it with -distanceY.
            mMatrix.mapRect(mDrawableRectMapped, mDrawableRect);
            final float topOffset = mDrawableRectMapped.top - mViewportRect.top;
            if (topOffset < 0) {
                limit = Math.max(topOffset, distanceY);
            }
        } else if (0 < distanceY) {
            // Calculate the distance to bottom side and limit it with distanceY.
            mMatrix.mapRect(mDrawableRectMapped, mDrawableRect);
            final float bottomOffset = mDrawableRectMapped.bottom - mViewportRect.bottom;
            if (0 < bottomOffset) {
                limit = Math.min(bottomOffset, distanceY);
            }
        }
        return limit;
    }

    /**
     * Calculate the correction translation on the x axis: centers a drawable narrower than the
     * viewport, or removes a visible margin of a wider one.
     */
    public float compensateX() {
        mMatrix.mapRect(mDrawableRectMapped, mDrawableRect);
        final float drawableWidth = mDrawableRectMapped.right - mDrawableRectMapped.left;
        float transX = 0;
        // Compares with right, which equals the width only because the viewport starts at 0.
        if (drawableWidth < mViewportRect.right) {
            // Rounded to a whole pixel. Example: viewport 1000 and drawable 600 give 400 × 0.5 +
            // 0.5 = 200.5, truncated to 200.
            float absX = (int) ((mViewportRect.right - drawableWidth) * 0.5f + 0.5f);
            transX = absX - mDrawableRectMapped.left;
        } else if (mViewportRect.right < drawableWidth) {
            // A wider drawable can show a margin on at most one side, and the left is checked
            // first. Equal width needs no correction.
            if (0 < mDrawableRectMapped.left - mViewportRect.left) {
                transX = mViewportRect.left - mDrawableRectMapped.left;
            } else if (0 < mViewportRect.right - mDrawableRectMapped.right) {
                transX = mViewportRect.right - mDrawableRectMapped.right;
            }
        }
        return transX;
    }

    /**
     * Calculate the correction translation on the y axis: centers a drawable lower than the
     * viewport, or removes a visible margin of a higher one.
     */
    public float compensateY() {
        mMatrix.mapRect(mDrawableRectMapped, mDrawableRect);
        final float drawableHeightScaled = mDrawableRectMapped.bottom - mDrawableRectMapped.top;
        float transY = 0;
        // Same rules as compensateX, using bottom as the height.
        if (drawableHeightScaled < mViewportRect.bottom) {
            float absY = (int) ((mViewportRect.bottom - drawableHeightScaled) * 0.5f + 0.5f);
            transY = absY - mDrawableRectMapped.top;
        } else if (mViewportRect.bottom < drawableHeightScaled) {
            if (0 < mDrawableRectMapped.top - mViewportRect.top) {
                transY = mViewportRect.top - mDrawableRectMapped.top;
            } else if (0 < mViewportRect.bottom - mDrawableRectMapped.bottom) {
                transY = mViewportRect.bottom - mDrawableRectMapped.bottom;
            }
        }
        return transY;
    }
}
