/*
 * Builds the start-screen app bar by inflating its layout, binding the scan button, hint, image
 * and title views, and sending clicks on the big button and on the image to one
 * OnScanButtonClickListener. An offset listener switches between two states as the bar scrolls:
 * expanded, with the big scan button, brand logo and an optional hint or title, and collapsed,
 * where the image becomes a clickable scan icon. The first-run hint fades in after a delay once
 * settings exist. ScanButtonHintListener then flips showHint and stores the flag that keeps it
 * from fading in again.
 */
package com.brivitro.android.activity.startscreen;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivitro.android.R;
import com.brivitro.android.feature.RuntimeToggles;
import com.brivitro.android.misc.Settings;
import com.brivitro.android.tracking.Mixpanel;
import com.brivitro.android.widget.SearchSuggestionsAdapter;

import io.reactivex.functions.Consumer;

public class StartscreenToolbar extends AppBarLayout {
    /**
     * Delay in milliseconds before the hint fade-in starts, as postDelayed expects.
     */
    private static final int HINT_DELAY = 3000;

    @BindView(R.id.toolbar_big_scan_button) View bigScanButton;
    @BindView(R.id.toolbar_scan_button_hint) View scanButtonHint;
    @BindView(R.id.toolbar_image) ImageView image;
    @BindView(R.id.toolbar_title) TextView title;

    private OnScanButtonClickListener scanButtonClickListener;

    /**
     * Set by ScanButtonHintListener once the fade-in ends; until then the expanded state leaves
     * the hint's visibility as it is.
     */
    boolean showHint = false;
    Settings settings;
    /**
     * True while a title replaces the image, so scroll changes swap title and image instead of
     * only changing the icon.
     */
    private boolean hasTitle = false;

    public StartscreenToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout must be inflated into this view before ButterKnife.bind can find the
        // annotated views.
        inflate(context, R.layout.startscreen_toolbar, this);
        ButterKnife.bind(this);

        image.setVisibility(VISIBLE);
        // The image is only clickable in the collapsed state, where it shows the scan icon, so
        // both listeners reach the same callback.
        image.setOnClickListener(v -> onScanButtonClick());
        bigScanButton.setOnClickListener(v -> onScanButtonClick());

        // Swap the big scan button for the small toolbar one once it scrolls out of view
        addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            // Sums the button's padding and height to get the threshold for collapsing.
            final int bigScanButtonHeight = bigScanButton.getPaddingTop() + bigScanButton.getHeight() + bigScanButton.getPaddingBottom();
            // The visible bar height is its full height plus the negative offset, so with height
            // 300 and offset -200, 100 visible pixels below a threshold of 120 select the
            // collapsed state.
            if (layout.getHeight() + verticalOffset < bigScanButtonHeight) {
                image.setImageResource(R.drawable.ic_scan_button_32dp);
                image.setClickable(true);
                bigScanButton.setVisibility(INVISIBLE);
                // The hint is hidden on collapse; it comes back on expand only if showHint is set.
                scanButtonHint.setVisibility(GONE);
                if (hasTitle) {
                    title.setVisibility(GONE);
                    image.setVisibility(VISIBLE);
                }
            } else {
                image.setImageResource(R.drawable.ic_action_bar_brand_logo);
                image.setClickable(false);
                bigScanButton.setVisibility(VISIBLE);
                if (showHint) {
                    scanButtonHint.setVisibility(VISIBLE);
                }
                if (hasTitle) {
                    title.setVisibility(VISIBLE);
                    image.setVisibility(GONE);
                }
            }

            // Runs on every offset change because the image's visibility or drawable may have
            // changed.
            centerToolbarImage();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the call in setSettings, so the hint check runs whichever of attachment and
        // settings comes later; it does nothing while settings is null.
        showHintIfNeeded();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recenters when the bar's own size changes.
        centerToolbarImage();
    }

    public void setScanButtonClickListener(OnScanButtonClickListener scanButtonClickListener) {
        this.scanButtonClickListener = scanButtonClickListener;
    }

    public void setTitle(int resId) {
        title.setText(resId);
        image.setVisibility(GONE);
        title.setVisibility(VISIBLE);
        // Recorded so the scroll listener keeps the title shown instead of the image.
        hasTitle = true;
    }

    public void setTitle(String title) {
        // A null title restores the image and clears hasTitle.
        if (title != null) {
            this.title.setText(title);
            image.setVisibility(GONE);
            this.title.setVisibility(VISIBLE);

            hasTitle = true;
        } else {
            this.title.setVisibility(GONE);
            image.setVisibility(VISIBLE);

            hasTitle = false;
        }
    }

    public void setSettings(Settings settings) {
        this.settings = settings;

        showHintIfNeeded();
    }

    private void centerToolbarImage() {
        if (image.getVisibility() == View.VISIBLE) {
            // Uses measured widths with integer division, so a 1080 px bar and a 96 px image put
            // the image at x = 540 - 48 = 492.
            image.setX(getMeasuredWidth() / 2 - image.getMeasuredWidth() / 2);
        }
    }

    private void onScanButtonClick() {
        if (scanButtonClickListener != null) {
            scanButtonClickListener.onScanButtonClick();
        }
    }

    private void showHintIfNeeded() {
        if (settings != null && !settings.getBoolean("TOOLBAR_SCAN_BUTTON_HINT_SHOWN")) {
            // Starts fully transparent but visible so the delayed animation can fade it in to
            // alpha 1.
            scanButtonHint.setAlpha(0);
            scanButtonHint.setVisibility(VISIBLE);
            // The listener fires when the fade-in ends and records the hint as shown in settings.
            postDelayed(() -> scanButtonHint.animate()
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .alpha(1)
                    .setListener(new ScanButtonHintListener(StartscreenToolbar.this)),
                HINT_DELAY);
        }
    }

    public interface OnScanButtonClickListener {
        void onScanButtonClick();
    }

    public void startSearch(String query, String category) {}

    public void setMixpanel(Mixpanel mixpanel) {
    }

    public void setRuntimeToggles(RuntimeToggles runtimeToggles) {
    }

    public void setSearchModeListener(Consumer<Boolean> searchModeListener) {
    }

    public void setNoLocationMode(boolean noLocationMode) {
    }

    public boolean isInSearchMode() {
        return false;
    }

    public void setSpeechInputClickListener(Runnable speechInputClickListener) {}

    public void closeSearchMode() {
    }

    public void setSearchSuggestionsAdapter(SearchSuggestionsAdapter searchSuggestionsAdapter) {
    }

    public void animateTabs(TabLayout tabLayout) {
    }
}
