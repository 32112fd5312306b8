/*
 * A text view whose background is one rounded GradientDrawable. The constructor sets the corner
 * radius, a default colour and white text, and setBadgeColor later recolours that same drawable.
 */
package de.priritro.android.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A short white text on a rounded coloured background, e.g. a count or "new".
 */
public class BadgeView extends AppCompatTextView {

    private final GradientDrawable mBackground = new GradientDrawable();

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 8 density-independent pixels; for example, it is 16 px at density 2.
        mBackground.setCornerRadius(getResources().getDisplayMetrics().density * 8);
        setBadgeColor(0xFFE3000F);
        setBackground(mBackground);
        setTextColor(0xFFFFFFFF);
    }

    public void setBadgeColor(@ColorInt int color) {
        mBackground.setColor(color);
        invalidate();
    }
}
