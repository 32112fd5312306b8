/*
 * Looks up each of the eight row views of a SliderOffersAdapter.ViewHolder by resource id and
 * stores it in the matching holder field, then clears those fields on unbind. The holder's
 * constructor calls ButterKnife.bind, which runs bind here; unbind sets every field back to null.
 */
package de.priritro.android.brochure2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.priritro.android.R;
import de.priritro.android.widget.BadgeView;

public class SliderOffersAdapter$ViewHolder$$ViewBinder<T extends SliderOffersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // inflated view, so each id here must exist in the item layout the adapter inflates.
        view = finder.findRequiredView(source, R.id.offer_image, "field 'logo'");
        target.logo = finder.castView(view, R.id.offer_image, "field 'logo'");
        view = finder.findRequiredView(source, R.id.offer_title, "field 'title'");
        target.title = finder.castView(view, R.id.offer_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.store_title, "field 'storeTitle'");
        target.storeTitle = finder.castView(view, R.id.store_title, "field 'storeTitle'");
        view = finder.findRequiredView(source, R.id.store_city, "field 'storeCity'");
        target.storeCity = finder.castView(view, R.id.store_city, "field 'storeCity'");
        view = finder.findRequiredView(source, R.id.store_distance, "field 'storeDistance'");
        target.storeDistance = finder.castView(view, R.id.store_distance, "field 'storeDistance'");
        // layerInactive is declared as a plain View, so it is assigned without castView.
        view = finder.findRequiredView(source, R.id.offer_layer_inactive, "field 'layerInactive'");
        target.layerInactive = view;
        view = finder.findRequiredView(source, R.id.offer_badge, "field 'badge'");
        target.badge = finder.castView(view, R.id.offer_badge, "field 'badge'");
        view = finder.findRequiredView(source, R.id.offer_popup_menu, "field 'popupMenu'");
        target.popupMenu = finder.castView(view, R.id.offer_popup_menu, "field 'popupMenu'");
    }

    /**
     * Dropping the view references keeps the holder from holding the item views reachable after it
     * is released.
     */
    @Override
    public void unbind(T target) {
        target.logo = null;
        target.title = null;
        target.storeTitle = null;
        target.storeCity = null;
        target.storeDistance = null;
        target.layerInactive = null;
        target.badge = null;
        target.popupMenu = null;
    }
}
