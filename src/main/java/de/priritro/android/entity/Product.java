/*
 * A product offer parsed by SimpleXML from a product element and passed between Android components
 * as a Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so a new field must go in the same place in both. Its helpers build price text, a joined
 * brand string and a discount percentage against the manufacturer price, and getTrackingObject
 * tags it with product and its id.
 */
package de.priritro.android.entity;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import de.priritro.android.R;
import de.priritro.android.misc.ParcelHelper;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class Product extends Offer {

    /**
     * Parcelable requires this creator so that Android can rebuild a Product from a Parcel through
     * the private constructor.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Attribute
    private long id;
    /**
     * An optional attribute, so a missing one leaves it false.
     */
    @Attribute(required = false)
    private boolean favored;
    @Element(required = false)
    @Nullable
    private String number;
    @Element(required = false)
    @Nullable
    private String ean;
    @Element
    private String title;
    @Element(required = false)
    @Nullable
    private String description;
    @Element(required = false)
    @Nullable
    private Float price;
    /**
     * When true, getPriceFormatted puts the starting-from text in front of the price.
     */
    @Element(name = "price_variable", required = false)
    private boolean priceVariable;
    @Element(required = false)
    @Nullable
    private String shipping;
    @Element(name = "manufacturer_price", required = false)
    @Nullable
    private Float manufacturerPrice;
    @Element(name = "manufacturer_number", required = false)
    @Nullable
    private String manufacturerNumber;
    @Element(required = false)
    @Nullable
    private String url;
    @Element(required = false)
    @Nullable
    private String size;
    @Element(required = false)
    @Nullable
    private String color;
    @Element(required = false)
    @Nullable
    private String amount;
    @Element(name = "valid_from", required = false)
    @Nullable
    private Date validFrom;
    @Element(name = "valid_to", required = false)
    @Nullable
    private Date validTo;
    /**
     * A missing element leaves the list null, and getBrandsConcat turns that into an empty string.
     */
    @ElementList(empty = false, required = false, entry = "brand")
    private List<String> brands;
    @Element(required = false)
    @Nullable
    private Image logo;
    @ElementList(required = false)
    @Nullable
    private List<Image> images;
    /**
     * The only required child element besides title; parsing fails without it.
     */
    @Element(name = "company")
    private CompanyLink company;
    @Element(required = false)
    @Nullable
    private Store store;
    /**
     * Returned through getTrackingBugs for the Trackable contract.
     */
    @ElementList(name = "tracking_bugs", empty = false, required = false, entry = "tracking_bug")
    private List<String> trackingBugs;

    public Product() {
        // Structure with default constructor and members with default access
        // is required by SimpleXML.
    }

    /**
     * Reads values back in the exact order writeToParcel wrote them; one step out of order shifts
     * every later field.
     */
    private Product(Parcel source) {
        id = source.readLong();
        // Booleans travel as an int, 1 for true and 0 for false.
        favored = source.readInt() == 1;
        number = source.readString();
        ean = source.readString();
        title = source.readString();
        description = source.readString();
        // The boxed Float and Date fields use ParcelHelper's read methods, matched with its write
        // methods, so that their nullable values round-trip.
        price = ParcelHelper.readFloat(source);
        priceVariable = source.readInt() == 1;
        shipping = source.readString();
        manufacturerPrice = ParcelHelper.readFloat(source);
        manufacturerNumber = source.readString();
        url = source.readString();
        size = source.readString();
        color = source.readString();
        amount = source.readString();
        validFrom = ParcelHelper.readDate(source);
        validTo = ParcelHelper.readDate(source);
        brands = ParcelHelper.readStringList(source);
        // The concrete class loaders let readParcelable load each stored type and find its
        // CREATOR.
        logo = source.readParcelable(Image.class.getClassLoader());
        images = ParcelHelper.readTypedList(source, Image.CREATOR);
        company = source.readParcelable(CompanyLink.class.getClassLoader());
        store = source.readParcelable(Store.class.getClassLoader());
        trackingBugs = ParcelHelper.readStringList(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field.
        dest.writeLong(id);
        dest.writeInt(favored ? 1 : 0);
        dest.writeString(number);
        dest.writeString(ean);
        dest.writeString(title);
        dest.writeString(description);
        ParcelHelper.writeFloat(dest, price);
        dest.writeInt(priceVariable ? 1 : 0);
        dest.writeString(shipping);
        ParcelHelper.writeFloat(dest, manufacturerPrice);
        dest.writeString(manufacturerNumber);
        dest.writeString(url);
        dest.writeString(size);
        dest.writeString(color);
        dest.writeString(amount);
        ParcelHelper.writeDate(dest, validFrom);
        ParcelHelper.writeDate(dest, validTo);
        ParcelHelper.writeStringList(dest, brands);
        dest.writeParcelable(logo, flags);
        dest.writeTypedList(images);
        dest.writeParcelable(company, flags);
        dest.writeParcelable(store, flags);
        ParcelHelper.writeStringList(dest, trackingBugs);
    }

    @Override
    public Tracking.TrackingObject getTrackingObject() {
        return new Tracking.TrackingObject("product", getId());
    }

    @Override
    public long getId() {
        return id;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    @Nullable
    public String getEan() {
        return ean;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public Float getPrice() {
        return price;
    }

    public boolean isPriceVariable() {
        return priceVariable;
    }

    @Nullable
    public String getShipping() {
        return shipping;
    }

    @Nullable
    public Float getManufacturerPrice() {
        return manufacturerPrice;
    }

    @Nullable
    public String getManufacturerNumber() {
        return manufacturerNumber;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getSize() {
        return size;
    }

    @Nullable
    public String getColor() {
        return color;
    }

    @Nullable
    public String getAmount() {
        return amount;
    }

    @Override
    @Nullable
    public Date getValidFrom() {
        return validFrom;
    }

    @Override
    @Nullable
    public Date getValidTo() {
        return validTo;
    }

    @Override
    @Nullable
    public Image getLogo() {
        return logo;
    }

    @Nullable
    public List<Image> getImages() {
        return images;
    }

    @Override
    public CompanyLink getCompanyLink() {
        return company;
    }

    @Override
    @Nullable
    public Store getStore() {
        return store;
    }

    /**
     * The only setter, so a store can be attached after parsing; it is parcelled along with the
     * rest.
     */
    @Override
    public void setStore(@Nullable Store store) {
        this.store = store;
    }

    @Override
    public List<String> getTrackingBugs() {
        return trackingBugs;
    }

    /**
     * A null price gives the unpriced text. Otherwise the price_format resource formats the Float.
     * For example, price 9.99 with priceVariable true gives the starting-from text, a space, then
     * price_format applied to 9.99.
     */
    public String getPriceFormatted(Resources resources) {
        String result;
        if (null == price) {
            result = resources.getString(R.string.unpriced);
        } else {
            StringBuilder sb = new StringBuilder();
            if (isPriceVariable()) {
                sb.append(resources.getString(R.string.starting_from));
                sb.append(" ");
            }
            sb.append(resources.getString(R.string.price_format, price));
            result = sb.toString();
        }
        return result;
    }

    /**
     * Joins with comma and space, so brands A and B give "A, B".
     */
    public String getBrandsConcat() {
        return brands == null ? "" : TextUtils.join(", ", brands);
    }

    /**
     * The discount of price against manufacturer price, as a rounded whole percent, or null when
     * it cannot be computed or is not positive.
     */
    @Nullable
    public Integer getSpecialPricePercent() {
        Integer result;

        // A zero manufacturer price is excluded because the ratio would be infinite or NaN.
        if (price != null && manufacturerPrice != null && manufacturerPrice != 0.0f) {
            // For example, price 7.5 and manufacturer price 10 give 100 - round(75.0) = 25.
            result = 100 - Math.round(100f * (price / manufacturerPrice));
            // A price equal to or above the manufacturer price gives zero or less and is reported
            // as null. For example, 12 against 10 gives 100 - 120 = -20.
            if (result <= 0) {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }
}
