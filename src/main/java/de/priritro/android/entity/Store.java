/*
 * Holds one store as read from XML by the Simple XML framework and lets Android pass it between
 * components as a Parcelable. The XML parser fills the fields through the annotations and the
 * no-argument constructors. The private Parcel constructors and writeToParcel rebuild and flatten
 * the same data, and the nested Address, Hour and Time types are written inside the store's
 * parcel. The one-line address, the formatted distance and the FormattedAddress are computed from
 * the fields on each call. Opening hours are handed out only through a caller-supplied
 * HoursFormat.
 */
package de.priritro.android.entity;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import de.priritro.android.R;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.misc.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Model entity that represents a single store.
 * <p/>
 * Be aware that adding fields without adding them to the parcel methods will break parceling.
 */
@Root()
public final class Store implements Parcelable, Trackable {

    /**
     * Used by Android to rebuild a Store from a Parcel written by writeToParcel, and to allocate
     * arrays of stores.
     */
    public static final Creator<Store> CREATOR = new Creator<Store>() {

        @Override
        public Store createFromParcel(final Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(final int size) {
            return new Store[size];
        }
    };

    /**
     * Required XML attribute, also used as the id of this store's tracking object.
     */
    @Attribute
    private long id;

    /**
     * Optional attribute that stays null when the XML has none; getDistance then returns an empty
     * string.
     */
    @Attribute(required = false)
    @Nullable
    private Float distance;

    @Attribute(name = "has_products")
    private boolean hasProducts;

    @Attribute(name = "has_brochures")
    private boolean hasBrochures;

    @Element
    private CompanyLink company;

    @Element
    private IndustryLink industry;

    @Element(required = false)
    @Nullable
    private String number;

    /**
     * Required element; it is the toString result and the start of getFullAddress.
     */
    @Element
    private String title;

    @Element(required = false)
    @Nullable
    private String subtitle;

    @Element(required = false)
    @Nullable
    private String description;

    /**
     * Required element; getFullAddress and getFormattedAddress dereference it without a null
     * check.
     */
    @Element
    private Address address;

    /**
     * Required element, passed with longitude into each FormattedAddress.
     */
    @Element
    private double latitude;

    @Element
    private double longitude;

    @Element(required = false)
    @Nullable
    private String homepage;

    @Element(required = false)
    @Nullable
    private String email;

    @Element(required = false)
    @Nullable
    private String phone;

    @Element(required = false)
    @Nullable
    private String fax;

    @Element(required = false)
    @Nullable
    private String payment;

    @Element(required = false)
    @Nullable
    private String parking;

    /**
     * Optional element; when it is absent the primitive keeps its default of false. The same holds
     * for toilet.
     */
    @Element(name = "barrier_free", required = false)
    private boolean barrierFree;

    @Element(name = "bonus_card", required = false)
    @Nullable
    private String bonusCard;

    @Element(required = false)
    @Nullable
    private String section;

    @Element(required = false)
    @Nullable
    private String service;

    @Element(required = false)
    private boolean toilet;

    /**
     * Has no initializer, so it stays null when the XML has no hours list; it is only reachable
     * through renderHoursFormat.
     */
    @ElementList(empty = false, required = false)
    private List<Hour> hours;

    /**
     * Free text about the hours, passed to HoursFormat as the hint text.
     */
    @Element(name = "hour_text", required = false)
    @Nullable
    private String hourText;

    @Element(required = false)
    @Nullable
    private Image logo;

    @ElementList(required = false)
    @Nullable
    private List<Image> images;

    /**
     * Returned through Trackable; in XML each string is a tracking_bug entry inside a
     * tracking_bugs element.
     */
    @ElementList(empty = false, entry = "tracking_bug", name = "tracking_bugs", required = false)
    private List<String> trackingBugs;

    public Store() {
        // Default constructor for XML parser
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so adding, removing or reordering a field on only one side shifts every later read
     * and corrupts the object. Booleans come back from ints, where 1 means true and any other
     * value means false.
     */
    private Store(final Parcel parcel) {
        id = parcel.readLong();
        // Paired with ParcelHelper.writeFloat, which wrote the nullable distance.
        distance = ParcelHelper.readFloat(parcel);
        hasProducts = parcel.readInt() == 1;
        hasBrochures = parcel.readInt() == 1;
        // Each nested parcelable is read with the class loader of its own type so its class can be
        // found.
        company = parcel.readParcelable(CompanyLink.class.getClassLoader());
        industry = parcel.readParcelable(IndustryLink.class.getClassLoader());
        number = parcel.readString();
        title = parcel.readString();
        subtitle = parcel.readString();
        description = parcel.readString();
        address = parcel.readParcelable(Address.class.getClassLoader());
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        homepage = parcel.readString();
        email = parcel.readString();
        phone = parcel.readString();
        fax = parcel.readString();
        payment = parcel.readString();
        parking = parcel.readString();
        barrierFree = parcel.readInt() == 1;
        bonusCard = parcel.readString();
        section = parcel.readString();
        service = parcel.readString();
        toilet = parcel.readInt() == 1;
        // Each ParcelHelper reader here matches the writer used for the same field in
        // writeToParcel; keep both sides of a pair in step.
        hours = ParcelHelper.readTypedList(parcel, Hour.CREATOR);
        hourText = parcel.readString();
        logo = parcel.readParcelable(Image.class.getClassLoader());
        images = ParcelHelper.readTypedList(parcel, Image.CREATOR);
        trackingBugs = ParcelHelper.readStringList(parcel);
    }

    /**
     * Writes every field in the same order the Parcel constructor reads them, with booleans
     * written as the ints 1 or 0.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        ParcelHelper.writeFloat(dest, distance);
        dest.writeInt(hasProducts ? 1 : 0);
        dest.writeInt(hasBrochures ? 1 : 0);
        // flags is passed on so nested parcelables are written under the same conditions as this
        // store.
        dest.writeParcelable(company, flags);
        dest.writeParcelable(industry, flags);
        dest.writeString(number);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeParcelable(address, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(homepage);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(fax);
        dest.writeString(payment);
        dest.writeString(parking);
        dest.writeInt(barrierFree ? 1 : 0);
        dest.writeString(bonusCard);
        dest.writeString(section);
        dest.writeString(service);
        dest.writeInt(toilet ? 1 : 0);
        dest.writeTypedList(hours);
        dest.writeString(hourText);
        dest.writeParcelable(logo, flags);
        dest.writeTypedList(images);
        ParcelHelper.writeStringList(dest, trackingBugs);
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Identifies this store to tracking by the type string store and its id; for example, id 42
     * gives a TrackingObject whose toString is store 42.
     */
    @Override
    public Tracking.TrackingObject getTrackingObject() {
        return new Tracking.TrackingObject("store", getId());
    }

    public long getId() {
        return id;
    }

    /**
     * Formats distance through the distance_format string resource. It returns an empty string,
     * never null, when no distance was given, so callers can display the result directly.
     */
    public String getDistance(final Resources res) {
        return distance != null ? res.getString(R.string.distance_format, distance) : "";
    }

    /**
     * Returns true if this store has any products provided.
     *
     * @return true if this store has any products provided.
     */
    public boolean hasProducts() {
        return hasProducts;
    }

    /**
     * Returns true if this store has any brochures provided.
     *
     * @return true if this store has any brochures provided.
     */
    public boolean hasBrochures() {
        return hasBrochures;
    }

    public CompanyLink getCompanyLink() {
        return company;
    }

    public IndustryLink getIndustryLink() {
        return industry;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Builds a one-line label from the title, then the street with its number, then the zip code
     * and city, with each group joined by a comma and a space. Title and address must not be null,
     * since StringBuilder(String) and the address getters would throw. The street number appears
     * only with a street, and the zip code only with a city. For example, Shop, Main St, 5, 12345
     * and Town give Shop, Main St 5, 12345 Town, while a null street gives Shop, 12345 Town.
     */
    public String getFullAddress() {
        String comma = ", ";
        String space = " ";
        StringBuilder address1 = new StringBuilder(title);
        if (address.getStreet() != null) {
            address1.append(comma);
            address1.append(address.getStreet());
            if (address.getStreetNumber() != null) {
                address1.append(space);
                address1.append(address.getStreetNumber());
            }
        }
        if (address.getCity() != null) {
            address1.append(comma);
            if (address.getZipCode() != null) {
                address1.append(address.getZipCode());
                address1.append(space);
            }
            address1.append(address.getCity());
        }
        return address1.toString();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the URL to this stores homepage.
     *
     * @return the URL to this stores homepage.
     */
    @Nullable
    public String getHomepage() {
        return homepage;
    }

    /**
     * Returns the email address of this store. May be null if no email address is associated to this store.
     *
     * @return the email address of this store.
     */
    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * Returns the phone number of this store. May be null if no phone number is associated to this store.
     *
     * @return the phone number of this store.
     */
    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getPayment() {
        return payment;
    }

    @Nullable
    public String getParking() {
        return parking;
    }

    public boolean getBarrierFree() {
        return barrierFree;
    }

    @Nullable
    public String getBonusCard() {
        return bonusCard;
    }

    @Nullable
    public String getSection() {
        return section;
    }

    @Nullable
    public String getService() {
        return service;
    }

    public boolean getToilet() {
        return toilet;
    }

    @Nullable
    public Image getLogo() {
        return logo;
    }

    @Nullable
    public List<Image> getImages() {
        return images;
    }

    @Override
    public List<String> getTrackingBugs() {
        return trackingBugs;
    }

    /**
     * Creates a new FormattedAddress on each call from the coordinates and address parts, passing
     * null for the argument between city and zip code.
     */
    public FormattedAddress getFormattedAddress() {
        return new FormattedAddress(getLatitude(), getLongitude(), address.getStreet(), address.getStreetNumber(),
                                    address.getCity(), null, address.getZipCode());
    }

    /**
     * Any string conversion of a store yields its title.
     */
    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Hands the hours and the hint text to the given formatter instead of exposing the list. The
     * hours can be null when the XML had none, so formatters must allow for that.
     */
    public void renderHoursFormat(final HoursFormat format) {
        format.render(hours, hourText);
    }

    /**
     * Callback used by renderHoursFormat; each implementation decides how to present the hours and
     * hint.
     */
    public static interface HoursFormat {

        /**
         * Render the hours to the users.
         *
         * @param hours    The hours to render.
         * @param hintText A hint more information about the hours.
         */
        void render(List<Hour> hours, @Nullable String hintText);
    }

    /**
     * Postal address of a store, mapped from XML elements and parceled as four strings.
     */
    public static class Address implements Parcelable {

        public static final Creator<Address> CREATOR = new Creator<Address>() {

            @Override
            public Address createFromParcel(final Parcel source) {
                return new Address(source);
            }

            @Override
            public Address[] newArray(final int size) {
                return new Address[size];
            }
        };

        @Element
        private String city;

        @Element
        private String street;

        @Element(name = "street_number", required = false)
        @Nullable
        private String streetNumber;

        @Element(name = "zipcode")
        private String zipCode;

        public Address() {
            // Default constructor for XML parser
        }

        /**
         * Must read city, street, street number and zip code in the same order writeToParcel
         * writes them.
         */
        private Address(final Parcel parcel) {
            city = parcel.readString();
            street = parcel.readString();
            streetNumber = parcel.readString();
            zipCode = parcel.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(city);
            dest.writeString(street);
            dest.writeString(streetNumber);
            dest.writeString(zipCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getCity() {
            return city;
        }

        public String getStreet() {
            return street;
        }

        @Nullable
        public String getStreetNumber() {
            return streetNumber;
        }

        public String getZipCode() {
            return zipCode;
        }
    }

    /**
     * Opening times for one weekday, given as a weekday number and a list of from/to intervals.
     */
    public static class Hour implements Parcelable {

        public static final Creator<Hour> CREATOR = new Creator<Hour>() {

            @Override
            public Hour createFromParcel(final Parcel source) {
                return new Hour(source);
            }

            @Override
            public Hour[] newArray(final int size) {
                return new Hour[size];
            }
        };

        @Element
        private int weekday;

        @ElementList
        private List<Time> times;

        public Hour() {
            // Default constructor for XML parser
        }

        /**
         * Fills a freshly created list, so times is never null after unparceling.
         */
        private Hour(final Parcel parcel) {
            weekday = parcel.readInt();
            List<Time> tmp = new ArrayList<Time>();
            parcel.readTypedList(tmp, Time.CREATOR);
            times = tmp;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(weekday);
            dest.writeTypedList(times);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getWeekday() {
            return weekday;
        }

        public List<Time> getTimes() {
            return times;
        }

        /**
         * One opening interval; from and to are kept exactly as the XML attribute strings, with no
         * parsing or checks.
         */
        public static class Time implements Parcelable {

            public static final Creator<Time> CREATOR = new Creator<Time>() {

                @Override
                public Time createFromParcel(final Parcel source) {
                    return new Time(source);
                }

                @Override
                public Time[] newArray(final int size) {
                    return new Time[size];
                }
            };

            @Attribute
            private String from;

            @Attribute
            private String to;

            public Time() {
                // Default constructor for XML parser
            }

            /**
             * Reads from before to, matching writeToParcel.
             */
            private Time(final Parcel parcel) {
                from = parcel.readString();
                to = parcel.readString();
            }

            @Override
            public void writeToParcel(final Parcel dest, final int flags) {
                dest.writeString(from);
                dest.writeString(to);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getFrom() {
                return from;
            }

            public String getTo() {
                return to;
            }
        }
    }
}
