package de.priritro.android.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The result of a request for a list of cities.
 */
@Root
public final class CityResult {
    /**
     * Required element; parsing fails when cities is missing.
     */
    @Element
    private CityList cities;

    public CityList getCities() {
        return cities;
    }
}
