package de.priritro.android.entity;

import java.util.List;

public interface Trackable {

    /**
     * A trivial implementation looks like:
     * <pre>
     * public Tracking.TrackingObject getTrackingObject() {
     *     return new Tracking.TrackingObject("store", getId());
     * }
     * </pre>
     *
     * @return the {@link de.priritro.android.entity.Tracking.TrackingObject} describing this item.
     */
    Tracking.TrackingObject getTrackingObject();

    /**
     * Store returns its parsed list as is, which is null when no tracking_bugs element was
     * present.
     */
    List<String> getTrackingBugs();
}
