/*
 * Base fragment for pager tabs that receive their filter's name under ARG_FILTER.
 */
package de.priritro.android.adapter;

import android.support.v4.app.Fragment;

public abstract class ListTab extends Fragment {
    public static final String ARG_FILTER = "filter";
}
