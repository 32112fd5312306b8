/*
 * Chooses the badge text, color and visibility for an offer cell. A product with a special price
 * percent gets a red percent badge. Every other offer falls back to an orange badge based on how
 * many days remain until its validity starts or ends.
 */
package de.priritro.android.adapter;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;

import de.priritro.android.R;
import de.priritro.android.entity.Offer;
import de.priritro.android.entity.Product;
import de.priritro.android.widget.BadgeView;

public final class OfferAdapterHelper {

    /**
     * A non-null special price percent takes priority over any validity dates. For example, 30 is
     * formatted into the badge_special_price_percent string.
     */
    public static void initBadge(BadgeView badge, Offer offer) {
        if (offer instanceof Product) {
            Product product = (Product) offer;
            Integer specialPricePercent = product.getSpecialPricePercent();

            Resources res = badge.getResources();

            if (specialPricePercent != null) {
                badge.setBadgeColor(ContextCompat.getColor(
                        badge.getContext(), R.color.marktjagd_ci_red));
                badge.setText(res.getString(R.string.badge_special_price_percent,
                        specialPricePercent));
                badge.setVisibility(View.VISIBLE);
            } else {
                initDaysBadge(badge, offer);
            }
        } else {
            initDaysBadge(badge, offer);
        }
    }

    /**
     * The start date takes priority: if days-before-start is set, 0 shows "valid from today" and
     * any other value shows "valid from soon", whatever the end date is. Only when it is null does
     * an end 0 days away show "valid to today"; otherwise the badge is hidden. The orange color is
     * set even when the badge ends up hidden.
     */
    private static void initDaysBadge(BadgeView badge, Offer offer) {
        Integer daysBeforeStart = offer.getDaysBeforeValidTimeStart();
        Integer daysBeforeEnd = offer.getDaysBeforeValidTimeEnd();

        Resources res = badge.getResources();
        badge.setBadgeColor(ContextCompat.getColor(
                badge.getContext(), R.color.marktjagd_ci_orange));

        if (daysBeforeStart != null) {
            if (daysBeforeStart == 0) {
                badge.setText(res.getString(R.string.badge_valid_from_today));
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setText(res.getString(R.string.badge_valid_from_soon));
                badge.setVisibility(View.VISIBLE);
            }
        } else {
            if (daysBeforeEnd != null && daysBeforeEnd == 0) {
                badge.setText(res.getString(R.string.badge_valid_to_today));
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }
}
