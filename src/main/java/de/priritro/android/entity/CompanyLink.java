/*
 * Holds a company element's id and href, resolves the link through its own Company client, and can
 * be parcelled. Only id and href travel in the parcel.
 */
package de.priritro.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A link to the {@link Company} resource.
 */
@Root(name = "company")
public final class CompanyLink implements Parcelable, ResourceLink<Company> {

    @Attribute
    private long id;
    @Attribute
    private String href;

    /**
     * Not parcelled. The field initializer runs for every constructor, so a link rebuilt from a
     * parcel gets a fresh client of the same kind.
     */
    private final Client<Company> mClient = new Client<>(Company.class, new ModelPathMapper());

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id then href; CompanyLink(Parcel) must read them in this same order.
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

    @Override
    public ClientCall get(Client.Listener<Company> listener, Client.ErrorListener errorListener) {
        return mClient.getByHref(href, listener, errorListener);
    }

    public static final Creator<CompanyLink> CREATOR = new Creator<CompanyLink>() {
        @Override
        public CompanyLink createFromParcel(Parcel source) {
            return new CompanyLink(source);
        }

        @Override
        public CompanyLink[] newArray(int size) {
            return new CompanyLink[size];
        }
    };

    public CompanyLink() {
    }

    /**
     * Mirrors writeToParcel, reading id first and then href.
     */
    private CompanyLink(Parcel source) {
        id = source.readLong();
        href = source.readString();
    }
}
