/*
 * A 48 dp image button that sits over a link area of a brochure page. setPositionMatrix takes the
 * link's rectangle, given as fractions of the image, scales it to the image view's size, maps it
 * through the current position matrix, and centers the button on the result by setting its
 * top-left margins in a FrameLayout. Call it again whenever the matrix changes so the button
 * follows zoom and pan. fadeIn and fadeOut play the fade animations and switch visibility at the
 * point where the animation stays visible.
 */
package de.priritro.android.brochure2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import de.priritro.android.R;
import de.priritro.android.entity.Brochure;

/**
 * A button overlay to indicate a clickable area.
 * It uses a position matrix to stay at the correct position.
 */
@SuppressLint("ViewConstructor")
public final class Brochure2ClickoutButton extends ImageButton {

    private final Brochure.PageList.Page.Link mLink;
    private final RectF                  mTmpRect;
    private final FrameLayout.LayoutParams mLayoutParams;

    @SuppressLint("RtlHardcoded")
    public Brochure2ClickoutButton(final Context context, final Brochure.PageList.Page.Link link) {
        super(context);

        mLink = link;
        mTmpRect = new RectF();

        final float        displayDensity = getResources().getDisplayMetrics().density;
        // Converts 48 dp to pixels and rounds to nearest; at density 2.0 this gives (int) 96.5 =
        // 96 px.
        final int width          = (int) (48f * displayDensity + .5f);
        final int height         = (int) (48f * displayDensity + .5f);
        mLayoutParams = new FrameLayout.LayoutParams(width, height);
        // LEFT|TOP gravity makes leftMargin and topMargin measure from the frame's top-left
        // corner, which is what setPositionMatrix relies on.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        setImageResource(R.drawable.click_out_button);
        setScaleType(ScaleType.CENTER);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }

    public void setPositionMatrix(final Matrix positionMatrix, final Rect imageViewRect) {
        final int width = imageViewRect.right - imageViewRect.left;
        final int height = imageViewRect.bottom - imageViewRect.top;
        // Link values are multiplied by the view size, so they are treated as fractions; for a
        // 1000 px wide view, left 0.1 and width 0.2 give x from 100 to 300.
        mTmpRect.set(width * mLink.getLeft(), height * mLink.getTop(), width * (mLink.getLeft() + mLink.getWidth()), height * (mLink.getTop() + mLink.getHeight()));

        // Applies the current zoom and pan, so the rectangle is now in on-screen coordinates of
        // the frame.
        positionMatrix.mapRect(mTmpRect);

        // Subtracting half the button size centers it on the link; centerX 200.3 rounds to 200,
        // minus 96 / 2 gives a left margin of 152.
        mLayoutParams.leftMargin = (int) (mTmpRect.centerX() + 0.5f) - mLayoutParams.width / 2;
        mLayoutParams.topMargin = (int) (mTmpRect.centerY() + 0.5f) - mLayoutParams.height / 2;

        setLayoutParams(mLayoutParams);
    }

    public void fadeIn() {
        final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
                // Made visible at the start so the fade-in can actually be seen.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) { }

            @Override
            public void onAnimationRepeat(final Animation animation) { }
        });

        startAnimation(fadeIn);
    }

    public void fadeOut() {
        final Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) { }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Hidden only after the animation ends, so the fade-out plays before the button
                // disappears.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) { }
        });

        startAnimation(fadeOut);
    }

}
