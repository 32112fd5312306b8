package de.priritro.android.entity;

import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Maps a keyword link element. Unlike IndustryLink it is not Parcelable. Each instance owns its
 * own client, and get resolves the full Keyword through href.
 */
@Root(name = "keyword")
public final class KeywordLink implements ResourceLink<Keyword> {

    private final Client<Keyword> mClient = new Client<>(Keyword.class, new ModelPathMapper());
    @Attribute
    private long id;
    @Attribute
    private String href;

    public long getId() {
        return id;
    }

    /**
     * Loads the resource associated with this link asynchronously.
     *
     * @param listener      the called listener returns the parsed resource
     * @param errorListener the called error listener has access to occurred errors
     * @return the actual ClientCall for you to be able to stop loading
     */
    @Override
    public ClientCall get(Client.Listener<Keyword> listener, Client.ErrorListener errorListener) {
        return mClient.getByHref(href, listener, errorListener);
    }
}
