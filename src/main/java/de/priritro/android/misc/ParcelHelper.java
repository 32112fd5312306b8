/*
 * Static helpers that write nullable values to a Parcel and read them back in matching pairs. Each
 * read must follow the write of the same kind, in the same order.
 */
package de.priritro.android.misc;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class ParcelHelper {

    /**
     * writeValue stores a type tag along with the value, so null reads back as null; readLong
     * casts whatever it reads to Long.
     */
    public static void writeLong(final Parcel dest, @Nullable final Long val) {
        dest.writeValue(val);
    }

    @Nullable
    public static Long readLong(final Parcel source) {
        return (Long) source.readValue(Long.class.getClassLoader());
    }

    public static void writeFloat(final Parcel dest, @Nullable final Float val) {
        dest.writeValue(val);
    }

    @Nullable
    public static Float readFloat(final Parcel source) {
        return (Float) source.readValue(Float.class.getClassLoader());
    }

    public static void writeDate(final Parcel dest, @Nullable final Date val) {
        // A null date is written as -1, and readDate turns any negative time back into null.
        dest.writeLong(null == val ? -1 : val.getTime());
    }

    @Nullable
    public static Date readDate(final Parcel source) {
        final long val = source.readLong();
        return val < 0 ? null : new Date(val);
    }

    public static void writeStringList(final Parcel dest, @Nullable final List<String> val) {
        // A null list is written as empty, so readStringList returns an empty list rather than
        // null.
        dest.writeStringList(null == val ? Collections.<String>emptyList() : val);
    }

    public static List<String> readStringList(final Parcel source) {
        final List<String> val = new ArrayList<>();
        source.readStringList(val);
        return val;
    }

    public static <T extends Parcelable> List<T> readTypedList(final Parcel source, final Parcelable.Creator<T> creator) {
        final List<T> val = new ArrayList<>();
        source.readTypedList(val, creator);
        return val;
    }

}
