/*
 * Wraps the required keywords element so that it parses into a KeywordList.
 */
package de.priritro.android.entity;

import org.simpleframework.xml.Element;

public final class KeywordResult {

    @Element
    private KeywordList keywords;

    public KeywordList getKeywords() {
        return keywords;
    }
}
