/*
 * Checked exception for tracker setup failures; it adds no fields or constructors.
 */
package com.mirinix.cimTracker;

public class CimTrackerInitializationException extends Exception {
}
