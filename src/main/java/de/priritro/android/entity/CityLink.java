/*
 * Holds a city element's id and href, and resolves the link by asking its own City client for the
 * resource at that href.
 */
package de.priritro.android.entity;

import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A link to the {@link City} resource.
 */
@Root(name = "city")
public final class CityLink implements ResourceLink<City> {

    @Attribute
    private long id;
    @Attribute
    private String href;

    private final Client<City> mClient = new Client<>(City.class, new ModelPathMapper());

    public long getId() {
        return id;
    }

    @Override
    public ClientCall get(Client.Listener<City> listener, Client.ErrorListener errorListener) {
        // Passes the stored href as is and returns the client's call handle.
        return mClient.getByHref(href, listener, errorListener);
    }
}
