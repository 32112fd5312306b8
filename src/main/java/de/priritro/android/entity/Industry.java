package de.priritro.android.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.priritro.android.misc.ParcelHelper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Parsed from XML by SimpleXML and passed between components as a Parcelable. The natural order is
 * by title, ignoring case.
 */
@Root
public final class Industry implements Parcelable, Comparable<Industry> {

    public static final Creator<Industry> CREATOR = new Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel source) {
            return new Industry(source);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };

    @Attribute
    private long id;
    @Attribute(required = false)
    @Nullable
    private Long hits;
    @Element
    private String title;

    public Industry() {
        // Structure with default constructor and members with default access
        // is required by SimpleXML.
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misreads every later field.
     */
    private Industry(Parcel source) {
        id = source.readLong();
        // hits may be null, so it is read with the ParcelHelper counterpart of the writeLong call
        // in writeToParcel.
        hits = ParcelHelper.readLong(source);
        title = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        ParcelHelper.writeLong(dest, hits);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    @Nullable
    public Long getHits() {
        return hits;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param another the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     *
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public int compareTo(@NonNull Industry another) {
        // Compares lowercased titles, so "Bakery" and "bakery" order as equal. A null title on
        // either side throws NullPointerException.
        return toString().toLowerCase().compareTo(another.toString().toLowerCase());
    }
}
