package de.priritro.android.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A city of the API, located by its centre.
 */
@Root(name = "city")
public final class City {

    @Attribute
    private long id;
    @Element
    private String title;
    @Element
    private double latitude;
    @Element
    private double longitude;

    public City() {
        // Structure with default constructor and members with default access
        // is required by SimpleXML.
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
