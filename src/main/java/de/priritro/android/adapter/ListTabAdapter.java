/*
 * Pages one tab per title, each a new instance of the given ListTab class. Each tab gets its own
 * copy of the shared arguments plus the enum name of the filter at its position.
 */
package de.priritro.android.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class ListTabAdapter<T extends Enum<?> & Filter> extends FragmentPagerAdapter {
    private final Bundle mArguments;
    private final Class<? extends ListTab> mListTabClass;
    private final String[] mPageTitles;
    private final T[] mFilters;

    public ListTabAdapter(final FragmentManager fm, @Nullable final Bundle bundle, final Class<? extends ListTab> listTabClass, final String[] titles, final T[] filters) {
        super(fm);

        mArguments = bundle == null ? new Bundle() : bundle;
        mListTabClass = listTabClass;
        mPageTitles = titles;
        mFilters = filters;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;

        final Bundle args = new Bundle(mArguments);

        args.putString(ListTab.ARG_FILTER, mFilters[position].name());

        try {
            fragment = mListTabClass.newInstance();
            fragment.setArguments(args);
        } catch (Exception ignored) {
            fragment = null;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The count comes from the titles, so filters needs at least as many entries; for example,
        // 3 titles with 2 filters fail in getItem(2).
        return mPageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return mPageTitles[position];
    }
}
