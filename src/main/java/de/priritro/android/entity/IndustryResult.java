/*
 * Wraps the industries element of a response so that SimpleXML parses it into an IndustryList.
 */
package de.priritro.android.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public final class IndustryResult {

    /**
     * Required, so parsing fails if the element is missing.
     */
    @Element
    private IndustryList industries;

    /**
     * @return industry list inside this result
     */
    public IndustryList getIndustries() {
        return industries;
    }
}
