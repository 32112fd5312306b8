package de.priritro.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Maps an industry element that carries only id and href. The full Industry is fetched on demand
 * through get.
 */
@Root(name = "industry")
public final class IndustryLink implements Parcelable, ResourceLink<Industry> {

    public static final Creator<IndustryLink> CREATOR = new Creator<IndustryLink>() {
        @Override
        public IndustryLink createFromParcel(Parcel source) {
            return new IndustryLink(source);
        }

        @Override
        public IndustryLink[] newArray(int size) {
            return new IndustryLink[size];
        }
    };

    /**
     * Not parceled. A link rebuilt from a parcel gets a new client from this initializer, which
     * runs in every constructor.
     */
    private final Client<Industry> mClient = new Client<>(Industry.class, new ModelPathMapper());
    @Attribute
    private long id;
    @Attribute
    private String href;

    public IndustryLink() {
        // Structure with default constructor and members with default access
        // is required by SimpleXML.
    }

    /**
     * Order must match writeToParcel: id, then href.
     */
    private IndustryLink(Parcel source) {
        id = source.readLong();
        href = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(href);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
    public ClientCall get(Client.Listener<Industry> listener, Client.ErrorListener errorListener) {
        // Loads through the href given by the server rather than a path built from id.
        return mClient.getByHref(href, listener, errorListener);
    }
}
