/*
 * Renders a two-level adapter as a flat stack of child views: one view per group and, under the
 * single expanded group, one view per child. Each change reported by the adapter clears the layout
 * and rebuilds it, so the views always mirror the adapter's current data. A click on a group view
 * hands its Industry to the listener. A click on the group's indicator toggles which group is
 * expanded and rebuilds. A click on a child view hands its Company to the listener. When a tracker
 * is set, each click also records an analytics event first.
 */
package de.priritro.android.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.priritro.android.R;
import de.priritro.android.entity.Company;
import de.priritro.android.entity.Industry;
import de.priritro.android.tracking.GoogleAnalyticsTracker;

public final class FilterLayout extends LinearLayout {
    /**
     * A single observer instance is kept so that setAdapter can unregister this same object from
     * the previous adapter.
     */
    @NonNull
    private final DataSetObserver mObserver = new FilterObserver();

    private FilterAdapter mAdapter;
    private Listener mListener;
    /**
     * Position of the one group whose children are shown; -1 means none. Because it holds a single
     * position, expanding a group collapses any other.
     */
    private int mExpandedGroupPos = -1;
    private GoogleAnalyticsTracker mTracker;

    public FilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterLayout(Context context) {
        this(context, null);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setGoogleAnalyticsTracker(GoogleAnalyticsTracker tracker) {
        mTracker = tracker;
    }

    public void setAdapter(FilterAdapter adapter) {
        // Detaching from the old adapter stops its later changes from rebuilding this layout; the
        // IllegalStateException thrown for an observer that is not registered is ignored.
        if (mAdapter != null) {
            try {
                mAdapter.unregisterDataSetObserver(mObserver);
            } catch (IllegalStateException ignored) {
            }
        }
        mAdapter = adapter;
        if (adapter != null) {
            try {
                adapter.registerDataSetObserver(mObserver);
            } catch (IllegalStateException ignored) {
            }
            // Causes an immediate rebuild through the registered observer, so the new adapter's
            // content appears at once.
            adapter.notifyDataSetChanged();
        } else {
            // With no adapter the rebuild is run directly; the group count is then zero, so the
            // layout ends up empty.
            mObserver.onChanged();
        }
    }

    public interface Listener {
        void onIndustryFiltered(@NonNull Industry industry);
        void onCompanyFiltered(@NonNull Company company);
    }

    private class FilterObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Nothing is recycled: every change removes all views and asks the adapter for new
            // ones, passing null as the convertView.
            removeAllViews();

            final int groupCount = mAdapter != null ? mAdapter.getGroupCount() : 0;
            for (int i = 0; i < groupCount; i++) {
                // A final copy is needed so each anonymous listener captures its own group index.
                final int groupPos = i;

                // get view for industry
                final View groupView = mAdapter.getGroupView(groupPos, groupPos == mExpandedGroupPos, null, FilterLayout.this);
                groupView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Industry industry = (Industry) mAdapter.getGroup(groupPos);

                        if (mTracker != null) {
                            mTracker.trackEvent(getContext().getString(R.string.ga_category_menu),
                                                getContext().getString(R.string.ga_action_menu_industry) + " " + industry.getTitle());
                        }

                        if (mListener != null) {
                          mListener.onIndustryFiltered(industry);
                        }
                    }
                });

                // add handler to the toggle group status (unfolded arrow)
                groupView.findViewById(R.id.industry_indicator).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // toggle unfolding status
                        mExpandedGroupPos = mExpandedGroupPos == groupPos ? -1 : groupPos;

                        // Only expanding is tracked; collapsing records no event.
                        if (mExpandedGroupPos != -1) {
                            final Industry industry = (Industry) mAdapter.getGroup(groupPos);

                            if (mTracker != null) {
                                mTracker.trackEvent(getContext().getString(R.string.ga_category_menu),
                                                    getContext().getString(R.string.ga_action_menu_industry_unfold) + " " + industry.getTitle());
                            }
                        }

                        // Rebuilds at once so the children of the new expanded group appear, or
                        // those of the collapsed one disappear.
                        onChanged();
                    }
                });

                addView(groupView);

                // Children are added right after their group view, so they show directly beneath
                // it.
                if (mExpandedGroupPos == groupPos) {
                    // get views for companies
                    final int childrenCount = mAdapter.getChildrenCount(groupPos);
                    for (int j = 0; j < childrenCount; j++) {
                        final int childPos = j;

                        // Only the final child is flagged as last, e.g. with 3 children only j ==
                        // 2.
                        final View childView = mAdapter.getChildView(groupPos, childPos, j == childrenCount - 1, null, FilterLayout.this);
                        childView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The company is looked up in the adapter when clicked, not when
                                // the view is built.
                                final Company company = (Company) mAdapter.getChild(groupPos, childPos);

                                if (mTracker != null) {
                                    mTracker.trackEvent(getContext().getString(R.string.ga_category_menu),
                                                        getContext().getString(R.string.ga_action_menu_company) + " " + company.getTitle());
                                }

                                if (mListener != null) {
                                  mListener.onCompanyFiltered(company);
                                }
                            }
                        });

                        addView(childView);
                    }
                }
            }
        }
    }
}
