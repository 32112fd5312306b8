/*
 * A keyword resource parsed by SimpleXML: an id attribute, title and brand flag elements, and
 * optional meaning, hypernym, hyponym and synonym lists, each of which is left null when its
 * element is absent.
 */
package de.priritro.android.entity;

import android.support.annotation.Nullable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public final class Keyword {

    @Attribute
    private long id;
    @Element
    private String title;
    /**
     * Read from the is_brand element, because the field name differs from the XML name.
     */
    @Element(name = "is_brand")
    private boolean isBrand;
    @Element(required = false)
    @Nullable
    private Meaning meaning;
    /**
     * These link lists hold KeywordLink entries, which can load the full keyword later.
     */
    @Element(required = false)
    @Nullable
    private KeywordLinkList hypernyms;
    @Element(required = false)
    @Nullable
    private KeywordLinkList hyponyms;
    @Element(required = false)
    @Nullable
    private KeywordLinkList synonyms;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBrand() {
        return isBrand;
    }

    @Nullable
    public Meaning getMeaning() {
        return meaning;
    }

    @Nullable
    public KeywordLinkList getHypernyms() {
        return hypernyms;
    }

    @Nullable
    public KeywordLinkList getHyponyms() {
        return hyponyms;
    }

    @Nullable
    public KeywordLinkList getSynonyms() {
        return synonyms;
    }
}
