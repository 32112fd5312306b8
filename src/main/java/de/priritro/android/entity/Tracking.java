/*
 * Describes one tracking event carried as XML. It records the object concerned, the action and the
 * visitor, plus optional context such as position, screen size, client, variant, referrer, source,
 * target and duration. Every field except id has a setter; id can only be filled by parsing.
 * TrackingObject names the tracked item by a type string and id, optionally with a page number,
 * and Screen carries the display dimensions.
 */
package de.priritro.android.entity;

import android.support.annotation.Nullable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Tracks user actions on priritro screens
 */
@Root()
public final class Tracking {

    /**
     * Values meant for the action element; setAction accepts any string, so nothing enforces them.
     */
    public static final String ACTION_IMPRESSION = "impression";
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_LEAD = "lead";
    public static final String ACTION_INQUIRY = "inquiry";

    /**
     * Optional attribute with no setter, so only parsed XML fills it.
     */
    @Attribute(required = false)
    @Nullable
    private Long id;

    /**
     * Serialized as the object element and required, so it must be set before writing.
     */
    @Element(name = "object")
    private TrackingObject trackingObject;

    @Element
    private String action;

    @Element(name = "visitor_id")
    private String visitorId;

    @Element(required = false)
    @Nullable
    private Float latitude;

    @Element(required = false)
    @Nullable
    private Float longitude;

    @Element(required = false)
    @Nullable
    private Screen screen;

    @Element(required = false)
    @Nullable
    private String client;

    @Element(required = false)
    @Nullable
    private Integer variant;

    /**
     * Kept as CharSequence so callers can pass a String or another text type; source works the
     * same way.
     */
    @Element(required = false)
    @Nullable
    private CharSequence referrer;

    @Element(required = false)
    @Nullable
    private CharSequence source;

    @Element(required = false)
    @Nullable
    private String target;

    @Element(required = false)
    @Nullable
    private Float duration;

    @Nullable
    public Long getId() {
        return id;
    }

    public TrackingObject getTrackingObject() {
        return trackingObject;
    }

    public void setTrackingObject(final TrackingObject tracking) {
        trackingObject = tracking;
    }

    public String getAction() {
        return action;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(final String visitorId) {
        this.visitorId = visitorId;
    }

    @Nullable
    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(@Nullable final Float latitude) {
        this.latitude = latitude;
    }

    @Nullable
    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(@Nullable final Float longitude) {
        this.longitude = longitude;
    }

    @Nullable
    public Screen getScreen() {
        return screen;
    }

    public void setScreen(@Nullable final Screen screen) {
        this.screen = screen;
    }

    @Nullable
    public String getClient() {
        return client;
    }

    public void setClient(@Nullable final String client) {
        this.client = client;
    }

    @Nullable
    public Integer getVariant() {
        return variant;
    }

    public void setVariant(@Nullable final Integer variant) {
        this.variant = variant;
    }

    @Nullable
    public CharSequence getReferrer() {
        return referrer;
    }

    public void setReferrer(@Nullable final CharSequence referrer) {
        this.referrer = referrer;
    }

    @Nullable
    public CharSequence getSource() {
        return source;
    }

    public void setSource(@Nullable final CharSequence source) {
        this.source = source;
    }

    @Nullable
    public String getTarget() {
        return target;
    }

    public void setTarget(@Nullable final String target) {
        this.target = target;
    }

    @Nullable
    public Float getDuration() {
        return duration;
    }

    public void setDuration(@Nullable final Float duration) {
        this.duration = duration;
    }

    /**
     * Delegates to the tracking object, so trackingObject must be set first or this throws a
     * NullPointerException.
     */
    @Override
    public String toString() {
        return getTrackingObject().toString();
    }

    /**
     * Display size and scale; all three are required elements and stay 0 until set.
     */
    public static class Screen {

        @Element
        private int height;

        @Element
        private float scale;

        @Element
        private int width;

        public float getScale() {
            return scale;
        }

        public void setScale(final float scale) {
            this.scale = scale;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(final int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(final int height) {
            this.height = height;
        }
    }

    /**
     * Identifies the tracked item; it can only be built with a type string and id, as Store does
     * in getTrackingObject.
     */
    public static class TrackingObject {

        @Element
        private String type;

        @Element
        private long id;

        @Element(required = false)
        @Nullable
        private Integer page;

        public TrackingObject(final String type, final long id) {
            this.type = type;
            this.id = id;
        }

        /**
         * Keeps only the page's number; passing null clears it.
         */
        public void setPage(@Nullable final Brochure.PageList.Page page) {
            this.page = page != null ? Integer.valueOf(page.getNumber()) : null;
        }

        /**
         * Joins type, id and, when set, the page with spaces; for example, store, 42 and page 3
         * give store 42 3, while no page gives store 42.
         */
        @Override
        public String toString() {
            return type + " " + id + (page != null ? " " + page : "");
        }

    }
}
