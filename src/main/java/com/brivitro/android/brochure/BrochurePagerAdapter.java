/*
 * Builds the pages of a brochure pager, one view per position. Each position holds either a
 * brochure page view or a related-offers page with its own presenter, as the page list decides.
 * The shared visibility streams and listeners go to every brochure page, while the loyalty coin
 * stream is taken from the list per position. The list calls back on data changes, and since every
 * item reports POSITION_NONE, each change makes the pager drop and rebuild all its current pages.
 */
package com.brivitro.android.brochure;

import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitro.android.feature.RuntimeToggles;
import com.brivitro.android.misc.Toaster;

import io.reactivex.Observable;

final class BrochurePagerAdapter extends PagerAdapter {
    private final BrochurePageList list;
    private final Observable<Boolean> clickoutVisibility;
    private final BrochurePageLayout.OnClickoutClickListener clickoutClickListener;
    private final RelatedOffersPageView.RelatedOffersPageHolder relatedOffersPageHolder;
    private final Observable<Pair<Integer, Boolean>> loyaltyCoinsVisibility;
    private final Observable<Boolean> showLoyaltyCoinAtOverlayPosition;
    private final BrochurePageLayout.OnCoinClickListener coinClickListener;
    private final Toaster toaster;
    private final RuntimeToggles runtimeToggles;
    private final BrochurePageView.OnZoomListener onZoomListener;

    public BrochurePagerAdapter(BrochurePageList list,
            Observable<Boolean> clickoutVisibility,
            BrochurePageLayout.OnClickoutClickListener clickoutClickListener,
            RelatedOffersPageView.RelatedOffersPageHolder relatedOffersPageHolder,
            Observable<Pair<Integer, Boolean>> loyaltyCoinsVisibility,
            Observable<Boolean> showLoyaltyCoinAtOverlayPosition,
            BrochurePageLayout.OnCoinClickListener coinClickListener,
            Toaster toaster,
            RuntimeToggles runtimeToggles,
            BrochurePageView.OnZoomListener onZoomListener
    ) {

        this.list = list;
        this.clickoutVisibility = clickoutVisibility;
        this.clickoutClickListener = clickoutClickListener;
        this.relatedOffersPageHolder = relatedOffersPageHolder;
        this.loyaltyCoinsVisibility = loyaltyCoinsVisibility;
        this.showLoyaltyCoinAtOverlayPosition = showLoyaltyCoinAtOverlayPosition;
        this.coinClickListener = coinClickListener;
        this.toaster = toaster;
        this.runtimeToggles = runtimeToggles;
        this.onZoomListener = onZoomListener;

        // The list holds this callback and triggers a pager refresh whenever its data changes.
        list.setDataSetChangedListener(this::notifyDataSetChanged);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final FrameLayout layout;

        if (list.isBrochurePage(position)) {
            // The click, long-click and image-loaded listeners are passed as null, which the page
            // view accepts.
            layout = new BrochurePageView(container.getContext(), position,
                    list.getPage(position), clickoutVisibility, clickoutClickListener,
                    loyaltyCoinsVisibility, showLoyaltyCoinAtOverlayPosition, coinClickListener,
                    list.getLoyaltyCoinsUpdates(position), onZoomListener, toaster, runtimeToggles,
                    null, null, null);
        } else {
            final RelatedOffersPageView relatedOffersPageView =
                    new RelatedOffersPageView(container.getContext(), relatedOffersPageHolder);
            // A new presenter is built for each instantiated related-offers page and attached to
            // it; the adapter keeps no reference to it.
            new RelatedOffersPresenter(relatedOffersPageHolder.getBrochureModel(), list, position)
                    .attachView(relatedOffersPageView);
            layout = relatedOffersPageView;
        }

        // The view itself is the key object returned to the pager, which is why isViewFromObject
        // can compare by identity.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view detaches it, which for a brochure page clears its subscriptions and
        // pre-draw listener.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list.getTotalPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Never reporting a stable position forces the pager to recreate every page after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
