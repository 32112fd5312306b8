/*
 * An ImageView that reports every drawable passed to setImageDrawable to one optional listener,
 * including null, before the view applies it. Only a single listener is held; setting a new one
 * replaces the old, and null removes it.
 */
package de.priritro.android.brochure2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class Brochure2ImageView extends ImageView {

    public interface OnSetDrawableListener {

        void onSetDrawable(@Nullable Drawable drawable);

    }

    @Nullable
    private OnSetDrawableListener mOnSetDrawableListener;

    public Brochure2ImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSetDrawableListener(@Nullable final OnSetDrawableListener listener) {
        mOnSetDrawableListener = listener;
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        if (mOnSetDrawableListener != null) {
            // Runs before super.setImageDrawable, so during the callback the view still shows the
            // previous drawable.
            mOnSetDrawableListener.onSetDrawable(drawable);
        }

        super.setImageDrawable(drawable);
    }

}
