package de.priritro.android.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import de.priritro.android.misc.ParcelHelper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Company represents a company. It consists of a unique priritro identifier
 * (id), name of the company and the industry the company belongs to. A
 * description of the company and its logo are optional, as well as the flag
 * that indicates if the company has current offers. A Company belongs to
 * exactly one industry.
 */
@Root
public final class Company implements Parcelable, Comparable<Company> {

    /**
     * Parcel format: id, hits, favored, hasOffers, industry, title, description, logo; Company(Parcel) must
     * read in the same order.
     */
    @Attribute
    private long id;
    @Attribute(name = "has_offers", required = false)
    private boolean hasOffers;
    @Attribute(required = false)
    @Nullable
    private Long hits;
    @Attribute(required = false)
    private boolean favored;
    @Element
    private IndustryLink industry;
    @Element
    private String title;
    @Element(required = false)
    @Nullable
    private String description;
    @Element(required = false)
    @Nullable
    private Image logo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // hits is a nullable Long, so it goes through ParcelHelper rather than writeLong.
        ParcelHelper.writeLong(dest, hits);
        dest.writeInt(favored ? 1 : 0);
        dest.writeInt(hasOffers ? 1 : 0);
        dest.writeParcelable(industry, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(logo, flags);
    }

    public long getId() {
        return id;
    }

    public boolean getHasOffers() {
        return hasOffers;
    }

    public IndustryLink getIndustryLink() {
        return industry;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    public Image getLogo() {
        return logo;
    }

    /**
     * The title doubles as the text form, which compareTo relies on.
     */
    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Case-insensitive ordering by title. Both titles must be non-null, because toString() returns
     * the title and toLowerCase() is then called on it.
     */
    @Override
    public int compareTo(Company another) {
        return toString().toLowerCase().compareTo(another.toString().toLowerCase());
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    public Company() {
    }

    private Company(Parcel source) {
        id = source.readLong();
        // Must read the same nullable encoding that ParcelHelper.writeLong wrote.
        hits = ParcelHelper.readLong(source);
        favored = source.readInt() == 1;
        hasOffers = source.readInt() == 1;
        industry = source.readParcelable(IndustryLink.class.getClassLoader());
        title = source.readString();
        description = source.readString();
        logo = source.readParcelable(Image.class.getClassLoader());
    }
}
