/*
 * Holds a geographic position plus up to five address parts, and turns them into display lines.
 * Each constructor stores the coordinates and parts and then calls setAddressLines, so the line
 * list is derived once and not changed afterwards. Instances move between components as a
 * Parcelable, and can also be written to and read from a ByteBuffer in a fixed binary layout. Both
 * formats use the same field order.
 */
package de.priritro.android.location;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class FormattedAddress implements Parcelable {
    /**
     * Written in place of a null part so that its length prefix is 0.
     */
    private static final byte[] ZERO_BYTES = new byte[0];

    public static final Creator<FormattedAddress> CREATOR = new Creator<FormattedAddress>() {
        @Override
        public FormattedAddress createFromParcel(Parcel source) {
            return new FormattedAddress(source);
        }

        @Override
        public FormattedAddress[] newArray(int size) {
            return new FormattedAddress[size];
        }
    };

    private final double mLatitude;
    private final double mLongitude;

    @Nullable private final String mStreet;
    @Nullable private final String mStreetNumber;
    @Nullable private final String mCity;
    @Nullable private final String mDistrict;
    @Nullable private final String mZipcode;

    /**
     * Filled only by setAddressLines, with at most two entries: the street line first if present,
     * then the city line.
     */
    private final List<String> mAddressLines = new ArrayList<>();

    public FormattedAddress(double latitude, double longitude,
                    @Nullable String street,
                    @Nullable String streetNumber,
                    @Nullable String city,
                    @Nullable String district,
                    @Nullable String zipcode) {
        mLatitude = latitude;
        mLongitude = longitude;
        // Empty strings become null, so every later null check also covers empty input. It also
        // makes the ByteBuffer round trip, which reads length 0 back as null, return the same
        // values.
        mStreet = TextUtils.isEmpty(street) ? null : street;
        mStreetNumber = TextUtils.isEmpty(streetNumber) ? null : streetNumber;
        mCity = TextUtils.isEmpty(city) ? null : city;
        mDistrict = TextUtils.isEmpty(district) ? null : district;
        mZipcode = TextUtils.isEmpty(zipcode) ? null : zipcode;
        setAddressLines();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    private FormattedAddress(Parcel source) {
        mLatitude = source.readDouble();
        mLongitude = source.readDouble();
        mStreet = source.readString();
        mStreetNumber = source.readString();
        mCity = source.readString();
        mDistrict = source.readString();
        mZipcode = source.readString();
        setAddressLines();
    }

    /**
     * Maps the platform address: thoroughfare to street, sub-thoroughfare to street number,
     * locality to city, sub-locality to district, and postal code to zipcode.
     */
    public FormattedAddress(Address address) {
        this(address.getLatitude(), address.getLongitude(), address.getThoroughfare(),
                address.getSubThoroughfare(), address.getLocality(), address.getSubLocality(),
                address.getPostalCode());
    }

    /**
     * Reads the layout produced by write. Latitude and longitude come first as doubles. Then come
     * street, street number, city, district and zipcode, each as an int byte length followed by
     * that many bytes. A length of 0 or less gives null and consumes no string bytes. The buffer
     * position advances past the record, so records can be read one after another.
     */
    public static FormattedAddress read(ByteBuffer buffer) {
        double latitude = buffer.getDouble();
        double longitude = buffer.getDouble();

        String street;
        int length = buffer.getInt();
        if (length > 0) {
            street = new String(readBytes(buffer, length));
        } else {
            street = null;
        }

        String streetNumber;
        length = buffer.getInt();
        if (length > 0) {
            streetNumber = new String(readBytes(buffer, length));
        } else {
            streetNumber = null;
        }

        String city;
        length = buffer.getInt();
        if (length > 0) {
            city = new String(readBytes(buffer, length));
        } else {
            city = null;
        }

        String district;
        length = buffer.getInt();
        if (length > 0) {
            district = new String(readBytes(buffer, length));
        } else {
            district = null;
        }

        String zipcode;
        length = buffer.getInt();
        if (length > 0) {
            zipcode = new String(readBytes(buffer, length));
        } else {
            zipcode = null;
        }

        return new FormattedAddress(latitude, longitude, street, streetNumber, city, district,
                zipcode);
    }

    /**
     * Copies exactly length bytes from the current position; a buffer with fewer remaining bytes
     * throws BufferUnderflowException.
     */
    private static byte[] readBytes(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Writes the layout read expects. The buffer needs 16 bytes for the coordinates plus, for each
     * part, 4 bytes and its encoded text. For example, 36 bytes are needed when all five parts are
     * null.
     */
    public void write(ByteBuffer buffer) {
        buffer.putDouble(mLatitude);
        buffer.putDouble(mLongitude);

        byte[] bytes;

        bytes = mStreet != null ? mStreet.getBytes() : ZERO_BYTES;
        buffer.putInt(bytes.length);
        buffer.put(bytes);

        bytes = mStreetNumber != null ? mStreetNumber.getBytes() : ZERO_BYTES;
        buffer.putInt(bytes.length);
        buffer.put(bytes);

        bytes = mCity != null ? mCity.getBytes() : ZERO_BYTES;
        buffer.putInt(bytes.length);
        buffer.put(bytes);

        bytes = mDistrict != null ? mDistrict.getBytes() : ZERO_BYTES;
        buffer.putInt(bytes.length);
        buffer.put(bytes);

        bytes = mZipcode != null ? mZipcode.getBytes() : ZERO_BYTES;
        buffer.putInt(bytes.length);
        buffer.put(bytes);
    }

    /**
     * Builds the display lines. Example: street "Main St", number "5", zipcode "12345", city
     * "Town" and district "North" give "Main St 5" and "12345 Town"; without the zipcode the
     * second line is "Town North". A street number without a street produces no line, and neither
     * does a zipcode or district without a city.
     */
    private void setAddressLines() {
        // Street [' ' Street number]
        if (mStreet != null) {
            StringBuilder sb = new StringBuilder(mStreet);
            if (mStreetNumber != null) {
                sb.append(" ");
                sb.append(mStreetNumber);
            }
            mAddressLines.add(sb.toString());
        }

        if (mCity != null) {
            // ([zipcode] ' ')? city
            // [' ' district]? (only if zipcode is null)
            StringBuilder sb = new StringBuilder();

            if (mZipcode != null) {
                sb.append(mZipcode);
                sb.append(" ");
            }

            sb.append(mCity);

            if (mZipcode == null && mDistrict != null) {
                sb.append(" ");
                sb.append(mDistrict);
            }

            mAddressLines.add(sb.toString());
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public Location getLocation() {
        // The provider name is only a label; latitude and longitude are the only values set on
        // this Location.
        Location location = new Location("FormattedAddress");
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        return location;
    }

    @Nullable
    public String getStreet() {
        return mStreet;
    }

    @Nullable
    public String getStreetNumber() {
        return mStreetNumber;
    }

    @Nullable
    public String getCity() {
        return mCity;
    }

    @Nullable
    public String getDistrict() {
        return mDistrict;
    }

    @Nullable
    public String getZipcode() {
        return mZipcode;
    }

    @Nullable
    public String getAddressLine1() {
        // Null when no line was built, that is when both street and city are null.
        return mAddressLines.size() > 0 ? mAddressLines.get(0) : null;
    }

    @Nullable
    public String getAddressLine2() {
        // Null unless both a street line and a city line exist.
        return 1 < mAddressLines.size() ? mAddressLines.get(1) : null;
    }

    public String getAddressLinesConcat() {
        return getAddressLinesConcat(", ");
    }

    public String getAddressLinesConcat(String glue) {
        // Joins only the lines that exist, so an address with no street and no city yields an
        // empty string.
        return TextUtils.join(glue, mAddressLines);
    }

    @Override
    public String toString() {
        return getAddressLinesConcat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mStreet);
        dest.writeString(mStreetNumber);
        dest.writeString(mCity);
        dest.writeString(mDistrict);
        dest.writeString(mZipcode);
    }
}
