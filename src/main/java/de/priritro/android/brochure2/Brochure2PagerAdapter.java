/*
 * Supplies one page fragment per brochure page to a ViewPager and keeps every fragment in step
 * with one clickout visibility flag. New fragments receive the flag in getItem. Live fragments
 * receive it in getItemPosition, which the pager calls for each item after setClickoutVisibility's
 * notifyDataSetChanged. Returning the inherited position leaves those fragments in place instead
 * of recreating them.
 */
package de.priritro.android.brochure2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.priritro.android.entity.Brochure;

final class Brochure2PagerAdapter extends FragmentStatePagerAdapter {

    private final int mPageCount;
    private final Brochure mBrochure;
    private boolean mIsClickoutsVisible = true;

    public Brochure2PagerAdapter(FragmentManager fm, Brochure brochure) {
        super(fm);
        mBrochure = brochure;
        // Counted once here, so later changes to the page list do not change getCount.
        mPageCount = brochure.getPages().getList().size();
    }

    @Override
    public Fragment getItem(int position) {
        Brochure2PageFragment fragment = Brochure2PageFragment.getInstance(
                mBrochure,
                mBrochure.getPages().getList().get(position));
        fragment.setClickoutVisibility(mIsClickoutsVisible);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    // Passes the current clickout visibility on to the fragment after notifyDataSetChanged().
    @Override
    public int getItemPosition(Object object) {
        ((Brochure2PageFragment) object).setClickoutVisibility(mIsClickoutsVisible);
        return super.getItemPosition(object);
    }

    public void setClickoutVisibility(boolean enabled) {
        mIsClickoutsVisible = enabled;
        notifyDataSetChanged();
    }
}
