/*
 * Static-only class: the private constructor blocks instances, and both methods do nothing.
 */
package de.priritro.android.misc;

public final class StrictModeControl {

    private StrictModeControl() {

    }

    public static void setThreadPolicy() {
    }

    public static void setVmPolicy() {
    }
}
