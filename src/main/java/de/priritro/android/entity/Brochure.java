/*
 * Maps a brochure XML element onto fields through Simple XML annotations and implements Parcelable
 * so a parsed brochure can be passed between Android components. The nested PageList, Page and
 * Link types mirror the page structure: a counted list of pages, each with an image and optional
 * clickable rectangles. At every level, writeToParcel and the private Parcel constructor handle
 * the same fields in the same order, and nested objects are rebuilt through their own CREATOR.
 * Apart from setStore, the getters only return the stored references.
 */
package de.priritro.android.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import de.priritro.android.misc.ParcelHelper;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The Brochure resource provides access to printed brochures in a multipage
 * picture or preview picture format.
 */
@Root
public final class Brochure extends Offer {

    /**
     * Required attribute; it feeds both getId and the tracking object.
     */
    @Attribute
    private long id;
    /**
     * Optional attribute, so it stays false when absent. It is parcelled as an int, and only 1
     * reads back as true.
     */
    @Attribute(required = false)
    private boolean favored;
    /**
     * Optional element; it stays null when the XML lacks it.
     */
    @Element(required = false)
    @Nullable
    private String number;
    @Element
    private String title;
    /**
     * Read from "valid_from"; null when absent. It is written with ParcelHelper.writeDate and read
     * back with readDate in the same slot.
     */
    @Element(name = "valid_from", required = false)
    @Nullable
    private Date validFrom;
    /**
     * Read from "valid_to"; it follows the same null and parcel rules as validFrom.
     */
    @Element(name = "valid_to", required = false)
    @Nullable
    private Date validTo;
    /**
     * Required element holding the page list with its total.
     */
    @Element
    private PageList pages;
    @Element(required = false)
    @Nullable
    private Image logo;
    /**
     * Required element; it is resolved to a full Company only through CompanyLink.get.
     */
    @Element(name = "company")
    private CompanyLink company;
    /**
     * Optional, and the one field that can be replaced after parsing, through setStore.
     */
    @Element(required = false)
    @Nullable
    private Store store;
    /**
     * Each string comes from a "tracking_bug" entry inside "tracking_bugs". The field has no
     * initializer, so it is null when the element is missing.
     */
    @ElementList(empty = false, entry = "tracking_bug", name = "tracking_bugs", required = false)
    private List<String> trackingBugs;

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match Brochure(Parcel) exactly, or every later field is read
        // from the wrong offset.
        dest.writeLong(id);
        dest.writeInt(favored ? 1 : 0);
        dest.writeString(number);
        dest.writeString(title);
        ParcelHelper.writeDate(dest, validFrom);
        ParcelHelper.writeDate(dest, validTo);
        // Nested objects go through writeParcelable, and the constructor reads them back with
        // readParcelable in the same order.
        dest.writeParcelable(pages, flags);
        dest.writeParcelable(logo, flags);
        dest.writeParcelable(company, flags);
        dest.writeParcelable(store, flags);
        // Paired with ParcelHelper.readStringList, which is the last read in the constructor.
        ParcelHelper.writeStringList(dest, trackingBugs);
    }

    @Override
    public Tracking.TrackingObject getTrackingObject() {
        // The tracking object is tagged with the fixed type "brochure" and this brochure's id.
        return new Tracking.TrackingObject("brochure", getId());
    }

    @Override
    public long getId() {
        return id;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    @Override
    public String getTitle() {
        return title;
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

    public PageList getPages() {
        return pages;
    }

    @Override
    @Nullable
    public Image getLogo() {
        return logo;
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

    @Override
    public void setStore(@Nullable Store store) {
        this.store = store;
    }

    @Override
    public List<String> getTrackingBugs() {
        return trackingBugs;
    }

    /**
     * Holds a total attribute and the page elements; no code here checks that total equals the
     * list size.
     */
    public static final class PageList implements Parcelable {

        @Attribute
        private int total;
        /**
         * Inline means Page elements sit directly under the pages element with no wrapper element.
         */
        @ElementList(inline = true)
        private List<Page> list;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes total first, then the typed list; PageList(Parcel) reads them in this order,
            // rebuilding the pages with Page.CREATOR.
            dest.writeInt(total);
            dest.writeTypedList(list);
        }

        public int getTotal() {
            return total;
        }

        public List<Page> getList() {
            return list;
        }

        /**
         * One page: a required number attribute, a required image and optional links.
         */
        public static final class Page implements Parcelable {

            @Attribute
            private int number;
            @Element
            private Image image;
            /**
             * Optional; the field has no initializer, so it is null when the XML has no links.
             */
            @ElementList(empty = false, required = false)
            private List<Link> links;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(number);
                dest.writeParcelable(image, flags);
                // Read back at the end of Page(Parcel) through ParcelHelper.readTypedList with
                // Link.CREATOR.
                dest.writeTypedList(links);
            }

            public int getNumber() {
                return number;
            }

            public Image getImage() {
                return image;
            }

            public List<Link> getLinks() {
                return links;
            }

            /**
             * A link target URL plus a rectangle given as left, top, width and height floats;
             * every element is required in the XML.
             */
            public static final class Link implements Parcelable {

                @Element
                private String url;
                @Element
                private float left;
                @Element
                private float top;
                @Element
                private float width;
                @Element
                private float height;

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // The order is url, left, top, width, height, matching Link(Parcel) field by
                    // field.
                    dest.writeString(url);
                    dest.writeFloat(left);
                    dest.writeFloat(top);
                    dest.writeFloat(width);
                    dest.writeFloat(height);
                }

                public String getUrl() {
                    return url;
                }

                public float getLeft() {
                    return left;
                }

                public float getTop() {
                    return top;
                }

                public float getWidth() {
                    return width;
                }

                public float getHeight() {
                    return height;
                }

                /**
                 * Also used by Page(Parcel) to rebuild each link in the list.
                 */
                public static final Creator<Link> CREATOR = new Creator<Link>() {
                    @Override
                    public Link createFromParcel(Parcel source) {
                        return new Link(source);
                    }

                    @Override
                    public Link[] newArray(int size) {
                        return new Link[size];
                    }
                };

                /**
                 * Leaves every field at its default; the XML mapping fills the annotated fields.
                 */
                public Link() {
                }

                private Link(Parcel source) {
                    url = source.readString();
                    left = source.readFloat();
                    top = source.readFloat();
                    width = source.readFloat();
                    height = source.readFloat();
                }
            }

            public static final Creator<Page> CREATOR = new Creator<Page>() {
                @Override
                public Page createFromParcel(Parcel source) {
                    return new Page(source);
                }

                @Override
                public Page[] newArray(int size) {
                    return new Page[size];
                }
            };

            public Page() {
            }

            private Page(Parcel source) {
                number = source.readInt();
                // Image's class loader is passed so readParcelable can locate Image.CREATOR.
                image = source.readParcelable(Image.class.getClassLoader());
                links = ParcelHelper.readTypedList(source, Link.CREATOR);
            }
        }

        public static final Creator<PageList> CREATOR = new Creator<PageList>() {
            @Override
            public PageList createFromParcel(Parcel source) {
                return new PageList(source);
            }

            @Override
            public PageList[] newArray(int size) {
                return new PageList[size];
            }
        };

        public PageList() {
        }

        private PageList(Parcel source) {
            total = source.readInt();
            // The list is rebuilt page by page through Page.CREATOR, matching writeTypedList in
            // writeToParcel.
            list = ParcelHelper.readTypedList(source, Page.CREATOR);
        }
    }

    public static final Creator<Brochure> CREATOR = new Creator<Brochure>() {
        @Override
        public Brochure createFromParcel(Parcel source) {
            return new Brochure(source);
        }

        @Override
        public Brochure[] newArray(int size) {
            return new Brochure[size];
        }
    };

    public Brochure() {
    }

    /**
     * Reads in the exact order of writeToParcel; adding a field means changing both methods at the
     * same position.
     */
    private Brochure(Parcel source) {
        id = source.readLong();
        // Any stored value other than 1 gives false.
        favored = source.readInt() == 1;
        number = source.readString();
        title = source.readString();
        validFrom = ParcelHelper.readDate(source);
        validTo = ParcelHelper.readDate(source);
        // Each nested read gets the class loader of its expected type so the right CREATOR is
        // found.
        pages = source.readParcelable(PageList.class.getClassLoader());
        logo = source.readParcelable(Image.class.getClassLoader());
        company = source.readParcelable(CompanyLink.class.getClassLoader());
        store = source.readParcelable(Store.class.getClassLoader());
        trackingBugs = ParcelHelper.readStringList(source);
    }
}
