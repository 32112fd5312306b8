/*
 * At the end of the hint fade-in, sets showHint so scrolling back restores the hint, and saves the
 * setting that stops later fade-ins.
 */
package com.brivitro.android.activity.startscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ScanButtonHintListener extends AnimatorListenerAdapter {
    final StartscreenToolbar toolbar;

    ScanButtonHintListener(StartscreenToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        toolbar.showHint = true;
        toolbar.settings.setBoolean("TOOLBAR_SCAN_BUTTON_HINT_SHOWN", true);
    }
}
