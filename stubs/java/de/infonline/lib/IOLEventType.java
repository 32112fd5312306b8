/*
 * Stand-in for the INFOnline measurement library (not served): only the event type the app logs.
 */
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared
}
