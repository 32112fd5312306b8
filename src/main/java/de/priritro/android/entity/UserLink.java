/*
 * Reference to a user by id and href; get loads the full User from that href through a Client.
 */
package de.priritro.android.entity;

import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "user")
@SuppressWarnings("unused")
public final class UserLink implements ResourceLink<User> {

    @Attribute
    private long id;

    @Attribute
    private String href;

    /**
     * Not annotated, so the XML mapping leaves it alone; each link creates its own Client for
     * User.
     */
    private final Client<User> mClient = new Client<User>(User.class, new ModelPathMapper());

    public long getId() {
        return id;
    }

    /**
     * Passes href and both listeners to getByHref and returns the ClientCall it gives back.
     */
    @Override
    public ClientCall get(final Client.Listener<User> listener, final Client.ErrorListener errorListener) {
        return mClient.getByHref(href, listener, errorListener);
    }
}
