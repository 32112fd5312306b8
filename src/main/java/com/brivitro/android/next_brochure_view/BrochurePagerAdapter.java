/*
 * Supplies a ViewPager with one BrochurePageView per brochure page, built on demand from the page
 * list and the shared observables and listeners handed to the constructor. instantiateItem creates
 * the view for a position, gives it a padded scale type and adds it to the container. destroyItem
 * removes the view again. Because the view itself is returned as the page key, isViewFromObject
 * only needs an identity check. Every page view shares the same click, zoom, coin and clickout
 * listeners, while loyalty coin updates are fetched per position from BrochureCoins.
 */
package com.brivitro.android.next_brochure_view;

import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.brivitro.android.brochure.BrochurePageLayout;
import com.brivitro.android.brochure.BrochurePageView;
import com.brivitro.android.entity.Brochure;
import com.brivitro.android.feature.RuntimeToggles;
import com.brivitro.android.misc.Toaster;
import com.brivitro.android.widget.FitCenterWithPaddingScaleType;

import io.reactivex.Observable;

import java.util.List;

public class BrochurePagerAdapter extends PagerAdapter {
    /**
     * Indexed directly by pager position, so every position the pager asks for must exist in this
     * list.
     */
    private final List<Brochure.PageList.Page> pages;
    private final Observable<Boolean> clickoutVisibility;
    private final BrochurePageLayout.OnClickoutClickListener clickoutClickListener;
    private final Observable<Pair<Integer, Boolean>> loyaltyCoinsVisibility;
    private final Observable<Boolean> showLoyaltyCoinAtOverlayPosition;
    private final BrochurePageLayout.OnCoinClickListener coinClickListener;
    private final BrochureCoins brochureCoins;
    private final BrochurePageView.OnZoomListener onZoomListener;
    private final Toaster toaster;
    private final RuntimeToggles runtimeToggles;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    /**
     * Not final and null-checked where it is used, so a null listener simply means no image-loaded
     * reports.
     */
    private OnImageLoadedListener imageLoadedListener;

    public BrochurePagerAdapter(List<Brochure.PageList.Page> pages,
                                Observable<Boolean> clickoutVisibility,
                                BrochurePageLayout.OnClickoutClickListener clickoutClickListener,
                                Observable<Pair<Integer, Boolean>> loyaltyCoinsVisibility,
                                Observable<Boolean> showLoyaltyCoinAtOverlayPosition,
                                BrochurePageLayout.OnCoinClickListener coinClickListener,
                                BrochureCoins brochureCoins,
                                BrochurePageView.OnZoomListener onZoomListener,
                                Toaster toaster,
                                RuntimeToggles runtimeToggles,
                                View.OnClickListener clickListener,
                                View.OnLongClickListener longClickListener,
                                OnImageLoadedListener imageLoadedListener) {

        this.pages = pages;
        this.clickoutVisibility = clickoutVisibility;
        this.clickoutClickListener = clickoutClickListener;
        this.loyaltyCoinsVisibility = loyaltyCoinsVisibility;
        this.showLoyaltyCoinAtOverlayPosition = showLoyaltyCoinAtOverlayPosition;
        this.coinClickListener = coinClickListener;
        this.brochureCoins = brochureCoins;
        this.onZoomListener = onZoomListener;
        this.toaster = toaster;
        this.runtimeToggles = runtimeToggles;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.imageLoadedListener = imageLoadedListener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        // The final lambda receives a rect and a scale, which are ignored here. It looks the page
        // up again by the captured position i and forwards it to imageLoadedListener.
        final BrochurePageView page = new BrochurePageView(container.getContext(), i, pages.get(i),
                clickoutVisibility, clickoutClickListener,
                loyaltyCoinsVisibility, showLoyaltyCoinAtOverlayPosition,
                coinClickListener, brochureCoins.getLoyaltyCoinsUpdates(i),
                onZoomListener, toaster, runtimeToggles, clickListener, longClickListener,
                (rect, scale) -> {
                    if (imageLoadedListener != null) imageLoadedListener.onImageLoaded(pages.get(i));
                });

        DisplayMetrics displayMetrics = container.getResources().getDisplayMetrics();
        // applyDimension with COMPLEX_UNIT_DIP multiplies by the screen density and the cast
        // truncates. At density 2.0 the 88 dp argument becomes 176 px, and at 2.625 it becomes 231
        // px. The other three arguments are zero.
        page.setScaleType(new FitCenterWithPaddingScaleType(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, displayMetrics), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics)));

        // The pager expects instantiateItem to add the view itself. The returned view then serves
        // as the key handed back to destroyItem and isViewFromObject.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int i, Object o) {
        // The cast holds because instantiateItem returns the page view as its key.
        container.removeView((View) o);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public interface OnImageLoadedListener {
        /**
         * Called once the page image has been successfully loaded.
         * @param page BrochurePage with loaded image.
         */
        void onImageLoaded(Brochure.PageList.Page page);
    }
}
