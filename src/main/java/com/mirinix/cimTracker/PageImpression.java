package com.mirinix.cimTracker;

import android.support.annotation.Nullable;

/**
 * One view of a page, from its start until stopImpression.
 */
public class PageImpression {

    private String mPageType;
    @Nullable
    private String mContext;
    @Nullable
    private String mTerm;
    private final long mStartTime;
    @Nullable
    private Long mStopTime;

    PageImpression(String pageType, long startTime) {
        mPageType = pageType;
        mStartTime = startTime;
    }

    public String getPageType() {
        return mPageType;
    }

    public void setPageType(String pageType) {
        mPageType = pageType;
    }

    @Nullable
    public String getContext() {
        return mContext;
    }

    public void setContext(@Nullable String context) {
        mContext = context;
    }

    @Nullable
    public String getTerm() {
        return mTerm;
    }

    public void setTerm(@Nullable String term) {
        mTerm = term;
    }

    /**
     * Only the first call counts.
     */
    public void stopImpression() {
        if (mStopTime == null) {
            mStopTime = System.currentTimeMillis();
        }
    }

    /**
     * Milliseconds from start to stop, or null while the impression runs.
     */
    @Nullable
    public Long getDuration() {
        return mStopTime == null ? null : mStopTime - mStartTime;
    }

    /**
     * A stopped impression of a known page type.
     */
    public boolean isValid() {
        return mPageType != null && mStopTime != null;
    }
}
