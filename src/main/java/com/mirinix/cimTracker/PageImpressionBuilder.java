package com.mirinix.cimTracker;

/**
 * Starts a {@link PageImpression}; its time runs from {@link #build()}.
 */
public class PageImpressionBuilder {

    private String mPageType;

    public PageImpressionBuilder setPageType(String pageType) {
        mPageType = pageType;
        return this;
    }

    public PageImpression build() {
        return new PageImpression(mPageType, System.currentTimeMillis());
    }
}
