/*
 * Expandable list adapter that shows industries as groups and, under each one, the companies
 * stored for that industry's id in a map. A group row shows an icon picked from the industry id,
 * the industry name and an expand or collapse arrow. A child row shows the company logo through
 * the image loader with a default drawable, the company name and a badge when the company has
 * offers. Both row kinds reuse convertView and keep a view holder in its tag. getInstance builds
 * an adapter from the application context's loader and default image.
 */
package de.priritro.android.activity;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.misc.ImageLoader;
import de.priritro.android.misc.NetworkImageView;
import de.priritro.android.widget.BadgeView;

import java.util.List;
import java.util.Map;

public final class FilterAdapter extends BaseExpandableListAdapter {

    /**
     * Kept by reference, so a caller's later changes appear on the next refresh. getGroupCount
     * treats null as empty, while the other methods assume a non-null list.
     */
    private final List<Industry> mIndustries;
    /**
     * Keyed by industry id, not position. An industry with no entry has no children.
     */
    private final Map<Long, List<Company>> mCompanies;

    private final ImageLoader mImageLoader;
    private final Drawable mDefaultDrawable;

    public FilterAdapter(
            final ImageLoader imageLoader,
            final Drawable drawable,
            final List<Industry> industries,
            final Map<Long, List<Company>> companies) {
        mImageLoader = imageLoader;
        mDefaultDrawable = drawable;
        mIndustries = industries;
        mCompanies = companies;
    }

    /**
     * Takes the image loader and the default_image drawable from the application context, so
     * callers pass only the data.
     */
    public static FilterAdapter getInstance(
            final List<Industry> industries,
            final Map<Long, List<Company>> companies) {

        final Marktjagd context = Marktjagd.getContext();
        final ImageLoader imageLoader = context.getImageLoader();
        final Drawable drawable =
                ContextCompat.getDrawable(context, R.drawable.default_image);

        return new FilterAdapter(imageLoader, drawable, industries, companies);
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list view never asks for a group position.
        return mIndustries != null ? mIndustries.size() : 0;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Positions serve as ids, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return mIndustries.get(groupPosition);
    }

    @Override
    public View getGroupView(
            final int groupPosition,
            final boolean isExpanded,
            final @Nullable View convertView,
            final ViewGroup parent) {

        ViewHolderGroup viewHolder;
        View view = convertView;

        // A row is inflated and given a holder only when no recycled view is offered. A reused row
        // gets its holder back from the tag.
        if (view == null) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_industry, parent, false);
            viewHolder = new ViewHolderGroup(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderGroup) view.getTag();
        }

        final Industry industry = (Industry) getGroup(groupPosition);
        // An id with no icon mapping yields resource id 0.
        viewHolder.image.setImageResource(getIndustryImageResId(industry.getId()));
        viewHolder.title.setText(industry.toString());
        // The arrow is set on every bind because a recycled row may have belonged to a group in
        // the other state.
        viewHolder.indicator.setImageResource(isExpanded
                ? R.drawable.ic_expand_less_grey600_24dp
                : R.drawable.ic_expand_more_grey600_24dp);

        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        final Industry industry = mIndustries.get(groupPosition);
        // Example: for an industry with id 3 and no key 3 in the map, the group has 0 children and
        // so is never asked for a child.
        final List<Company> companies = mCompanies.get(industry.getId());
        return companies != null ? companies.size() : 0;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Assumes a map entry exists. The list view asks for a child only when getChildrenCount
        // reports one or more.
        return mCompanies.get(mIndustries.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public View getChildView(
            final int groupPosition,
            final int childPosition,
            final boolean isLastChild,
            final @Nullable View convertView,
            final ViewGroup parent) {

        ViewHolderChild viewHolder;
        View view = convertView;

        if (view == null) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_company, parent, false);
            viewHolder = new ViewHolderChild(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderChild) view.getTag();
        }

        final Company company = (Company) getChild(groupPosition, childPosition);
        // The default drawable is passed with the logo reference on each bind.
        viewHolder.logo.setImage(mImageLoader, company.getLogo(), mDefaultDrawable);
        viewHolder.title.setText(company.toString());
        // Both branches set the visibility so a recycled row never keeps the previous company's
        // badge state.
        if (!company.getHasOffers()) {
            viewHolder.badge.setVisibility(View.GONE);
        } else {
            viewHolder.badge.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Every company row can be selected, so child clicks reach the list's listener.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the data changes, so they are not stable.
        return false;
    }

    /**
     * Maps an industry id to its icon. Ids 14, 0 and anything above 32 fall through and return 0.
     * The long is cast to int first, so 4294967297 becomes 1 and gets the first icon.
     */
    private int getIndustryImageResId(final long id) {
        int resId = 0;
        switch ((int) id) {
            case 1:
                resId = R.drawable.ic_industry_baumarkt;
                break;
            case 2:
                resId = R.drawable.ic_industry_biomarkt;
                break;
            case 3:
                resId = R.drawable.ic_industry_discounter_supermarkt;
                break;
            case 4:
                resId = R.drawable.ic_industry_drogerie_parfuemerie;
                break;
            case 5:
                resId = R.drawable.ic_industry_elektronikmarkt;
                break;
            case 6:
                resId = R.drawable.ic_industry_moebelhaus;
                break;
            case 7:
                resId = R.drawable.ic_industry_getraenkemarkt;
                break;
            case 8:
                resId = R.drawable.ic_industry_fast_food;
                break;
            case 9:
                resId = R.drawable.ic_industry_kaufhaus;
                break;
            case 10:
                resId = R.drawable.ic_industry_mode_schuhgeschaeft;
                break;
            case 11:
                resId = R.drawable.ic_industry_sonderpostenmarkt;
                break;
            case 12:
                resId = R.drawable.ic_industry_kinder_spielzeugladen;
                break;
            case 13:
                resId = R.drawable.ic_industry_sportgeschaeft;
                break;
            case 15:
                resId = R.drawable.ic_industry_kfz_haendler_werkstatt;
                break;
            case 16:
                resId = R.drawable.ic_industry_optiker;
                break;
            case 17:
                resId = R.drawable.ic_industry_schmuck_juwelier;
                break;
            case 18:
                resId = R.drawable.ic_industry_zoohandlung;
                break;
            case 19:
                resId = R.drawable.ic_industry_blumenladen;
                break;
            case 20:
                resId = R.drawable.ic_industry_buerobedarf;
                break;
            case 21:
                resId = R.drawable.ic_industry_buchhandlung;
                break;
            case 22:
                resId = R.drawable.ic_industry_handy_mobilfunk;
                break;
            case 23:
                resId = R.drawable.ic_industry_sonstiges;
                break;
            case 24:
                resId = R.drawable.ic_industry_lebensmittel_feinkost;
                break;
            case 25:
                resId = R.drawable.ic_industry_apotheke_gesundheit;
                break;
            case 26:
                resId = R.drawable.ic_industry_hotel;
                break;
            case 27:
                resId = R.drawable.ic_industry_restaurant_gastronomie;
                break;
            case 28:
                resId = R.drawable.ic_industry_tankstellen;
                break;
            case 29:
                resId = R.drawable.ic_industry_geldautomaten_bank;
                break;
            case 30:
                resId = R.drawable.ic_industry_exklusiv_mode;
                break;
            case 31:
                resId = R.drawable.ic_industry_schuhe;
                break;
            case 32:
                resId = R.drawable.ic_industry_einkaufscenter;
                break;
        }
        return resId;
    }

    /**
     * Caches the three views of a group row, looked up once per inflated row.
     */
    private static class ViewHolderGroup {

        public final ImageView image;
        public final TextView title;
        public final ImageView indicator;

        public ViewHolderGroup(final View view) {
            image = (ImageView) view.findViewById(R.id.industry_image);
            title = (TextView) view.findViewById(R.id.industry_title);
            indicator = (ImageView) view.findViewById(R.id.industry_indicator);
        }
    }

    /**
     * Caches the logo, title and badge views of a company row, looked up once per inflated row.
     */
    private static class ViewHolderChild {

        public final NetworkImageView logo;
        public final TextView title;
        public final BadgeView badge;

        public ViewHolderChild(final View view) {
            logo = (NetworkImageView) view.findViewById(R.id.company_logo);
            title = (TextView) view.findViewById(R.id.company_title);
            badge = (BadgeView) view.findViewById(R.id.company_badge);
        }
    }
}
