/*
 * Shows one brochure page image inside a zoomable frame and forwards zoom events to an outside
 * listener. Once attached, a pre-draw listener waits until the image view has a measured size and
 * then loads a page image URL sized to it. The first zoom-in requests a URL at twice that size,
 * with the normal-size URL passed alongside. Three loyalty-coin streams are combined and their
 * latest values are pushed to the frame on the main thread. Detaching clears that subscription and
 * removes the pre-draw listener, and the next attach sets both up again.
 */
package com.brivitro.android.brochure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.brivitro.android.R;
import com.brivitro.android.entity.Brochure;
import com.brivitro.android.feature.RuntimeToggles;
import com.brivitro.android.loyalty.LoyaltyCoin;
import com.brivitro.android.misc.Toaster;
import com.brivitro.android.misc.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * Only the programmatic constructor exists, so the view cannot be inflated from XML; lint's
 * warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class BrochurePageView extends FrameLayout implements BrochurePageLayout.OnZoomListener {

    /**
     * Multiplies the measured size for the zoom URL, e.g. a 540x960 image view asks for 1080x1920.
     */
    private static final int FACTOR_HIGH_RESOLUTION = 2;

    /**
     * Pager index of this page, compared with the selected page id from the loyalty visibility
     * stream.
     */
    private final int position;
    private final Brochure.PageList.Page page;
    private final Observable<Boolean> clickoutVisibility;
    private final BrochurePageLayout.OnClickoutClickListener clickoutClickListener;
    /**
     * Each pair holds a selected page id and a visibility flag; id -1 applies the flag to every
     * page.
     */
    private final Observable<Pair<Integer, Boolean>> loyaltyCoinsVisibility;
    private final Observable<Boolean> showLoyaltyCoinAtOverlayPosition;
    private final BrochurePageLayout.OnCoinClickListener coinClickListener;
    private final Observable<List<LoyaltyCoin>> loyaltyCoins;
    private final OnZoomListener onZoomListener;
    private final RuntimeToggles runtimeToggles;

    /**
     * Both views are null until ButterKnife.bind in the constructor fills them.
     */
    @BindView(R.id.brochure_frame) BrochurePageLayout frame;
    @BindView(R.id.brochure_image_view) BrochureImageView imageView;

    /**
     * Holds the combined loyalty subscription created in initImageView; it is cleared on detach
     * and refilled on each attach.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set on the first zoom-in, so this view requests the larger URL at most once.
     */
    private boolean highResLoaded = false;
    /**
     * Non-null only from attach until detach.
     */
    private OnPreDrawListener preDrawListener;

    public BrochurePageView(Context context,
            int position,
            Brochure.PageList.Page page,
            Observable<Boolean> clickoutVisibility,
            BrochurePageLayout.OnClickoutClickListener clickoutClickListener,
            Observable<Pair<Integer, Boolean>> loyaltyCoinsVisibility,
            Observable<Boolean> showLoyaltyCoinAtOverlayPosition,
            BrochurePageLayout.OnCoinClickListener coinClickListener,
            Observable<List<LoyaltyCoin>> loyaltyCoins,
            OnZoomListener onZoomListener,
            Toaster toaster,
            RuntimeToggles runtimeToggles,
            final View.OnClickListener clickListener,
            final OnLongClickListener longClickListener,
            BrochureImageView.OnImageLoadedListener imageLoadedListener
    ) {
        super(context);

        this.position = position;
        this.page = page;
        this.clickoutVisibility = clickoutVisibility;
        this.clickoutClickListener = clickoutClickListener;
        this.loyaltyCoinsVisibility = loyaltyCoinsVisibility;
        this.showLoyaltyCoinAtOverlayPosition = showLoyaltyCoinAtOverlayPosition;
        this.coinClickListener = coinClickListener;
        this.loyaltyCoins = loyaltyCoins;
        this.onZoomListener = onZoomListener;
        this.runtimeToggles = runtimeToggles;

        // Inflation must come before bind, since bind looks up the ids among the children that
        // inflation adds to this view.
        inflate(context, R.layout.brochure_page_view, this);
        ButterKnife.bind(this);

        // Progress bar shown by the drawee hierarchy while an image loads, drawn with the accent
        // colour over a faint background.
        ProgressBarDrawable progressBarDrawable = new ProgressBarDrawable();
        progressBarDrawable.setColor(getResources().getColor(R.color.ci_primary_accent, null));
        progressBarDrawable.setBackgroundColor(getResources().getColor(R.color.white_10, null));
        progressBarDrawable.setBarWidth(getResources().getDimensionPixelSize(R.dimen.webview_progress_bar_height));
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(progressBarDrawable)
                .build();
        imageView.setHierarchy(hierarchy);
        // A failed load is both logged and reported to the user through the toaster.
        imageView.setOnImageLoadFailedListener(e -> {
            Utils.logThrowable(e, "Failed to fetch image");
            toaster.informUserOfRequestError(e);
        });

        // The pager adapter passes null here, so the listener is only added when one is given.
        if (imageLoadedListener != null) {
            imageView.addImageLoadedListener(imageLoadedListener);
        }

        // These listeners may be null too, as the adapter passes null for both.
        frame.setOnClickListener(clickListener);
        frame.setOnLongClickListener(longClickListener);
    }

    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        // Changes the existing hierarchy in place, replacing the FIT_CENTER set in the
        // constructor.
        imageView.getHierarchy().setActualImageScaleType(scaleType);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // All frame wiring and subscriptions happen here rather than in the constructor, because
        // detach tears them down and a re-attached view needs them again.
        initImageView();
    }

    @Override
    protected void onDetachedFromWindow() {
        disposables.clear();
        // Removed here in case the image was never measured while attached, so the listener would
        // still be registered.
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onZoomOut() {
        if (onZoomListener != null) {
            onZoomListener.onZoomOut();
        }
    }

    @Override
    public void onZoomIn() {
        if (!highResLoaded) {
            highResLoaded = true;

            // These are the sizes the pre-draw listener already used for the normal image, so the
            // zoom URL matches it at double scale.
            int width = imageView.getMeasuredWidth();
            int height = imageView.getMeasuredHeight();

            // An unmeasured view returns early, which also skips the onZoomListener call below.
            if (width <= 0 || height <= 0) {
                return;
            }
            // With a 540x960 view the first URL is built for 1080x1920 and the second for 540x960.
            imageView.loadImage(page.getImage().getUrl(width * FACTOR_HIGH_RESOLUTION, height * FACTOR_HIGH_RESOLUTION, 2048),
                    page.getImage().getUrl(width, height, 2048));
        }

        if (onZoomListener != null) {
            onZoomListener.onZoomIn();
        }
    }

    /**
     * @return Brochure page image URL or null if view not yet measured
     */
    public String getImageUrl() {
        int width = imageView.getMeasuredWidth();
        int height = imageView.getMeasuredHeight();

        // A zero size means layout has not run yet; the null keeps the pre-draw listener waiting.
        return (width == 0 || height == 0) ? null :
                page.getImage().getUrl(width, height, 2048);
    }

    private void initImageView() {
        preDrawListener = new OnPreDrawListener();
        imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // Registering this view as the frame's zoom listener routes frame zooms through onZoomIn
        // and onZoomOut above.
        frame.setOnZoomListener(this);
        frame.setPage(page, runtimeToggles);
        frame.setClickoutVisibility(clickoutVisibility);
        frame.setClickoutClickListener(clickoutClickListener);
        frame.setCoinClickListener(coinClickListener);
        // combineLatest emits only after all three streams have emitted once, then again on each
        // emission with the latest value of every stream; the three differently typed values
        // travel in one Object array.
        disposables.add(Observable.combineLatest(loyaltyCoins, loyaltyCoinsVisibility, showLoyaltyCoinAtOverlayPosition,
                (coins, visibility, showAtOverlay) -> new Object[]{coins, visibility, showAtOverlay})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectArray -> {
                    List<LoyaltyCoin> loyaltyCoins = (List<LoyaltyCoin>) objectArray[0];
                    Pair<Integer, Boolean> pair = (Pair<Integer, Boolean>) objectArray[1];
                    int selectedPageId = pair.first;
                    boolean isLoyaltyCoinVisible = pair.second;
                    boolean showLoyaltyCoinAtOverlayPosition = (boolean) objectArray[2];

                    frame.setLoyaltyCoins(loyaltyCoins);
                    frame.showLoyaltyCoinAtOverlayPosition(showLoyaltyCoinAtOverlayPosition);

                    // Id -1 applies the visibility to every page; any other id changes only the
                    // page at that position, and other pages keep their current state.
                    if (selectedPageId == -1) {
                        frame.setLoyaltyCoinsVisibility(isLoyaltyCoinVisible);
                    } else if (selectedPageId == position) {
                        frame.setLoyaltyCoinsVisibility(isLoyaltyCoinVisible);
                    }
                }));
    }

    public interface OnZoomListener {
        void onZoomIn();
        void onZoomOut();
    }

    /**
     * Runs before each frame is drawn until the image view has a size, then removes itself and
     * loads the normal-size image once; returning true always lets the draw go ahead.
     */
    private class OnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // Guards against the bound image view being absent, in which case drawing simply
            // continues.
            if (imageView == null) return true;

            String url = getImageUrl();

            if (url != null) {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                imageView.loadImage(url);
            }

            return true;
        }
    }
}
