package de.priritro.android.brochure2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feedback on touch events is given to the listener before the call is delegated to the parent class.
 */
public final class Brochure2ViewPager extends ViewPager {

    @Nullable private OnTouchListener mOnTouchListener;

    public Brochure2ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnTouchListener != null) {
            // The listener only observes. Its return value is ignored, so it cannot consume the
            // event.
            mOnTouchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnTouchListener(@Nullable OnTouchListener l) {
        // Kept here instead of passed to super, so View's own onTouch dispatch never calls it.
        mOnTouchListener = l;
    }
}
