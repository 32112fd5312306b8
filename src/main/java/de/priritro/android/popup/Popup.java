package de.priritro.android.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

/**
 * A popup is a dialog which may be shown to the user. While the {@link PopupControl popups} controls the occurrence of popups,
 * an instance of a Popup class represents a particular popup.
 */
interface Popup extends Comparable<Popup> {

    /**
     * This method is to show the pop-up.
     *
     * @param inflater An instance of {@link LayoutInflater} to be used for inflating views
     *                 and displaying the popup.
     * @return {@code true} if the popup was shown successfully;
     * Otherwise if there is any reason which prevented the popup from being shown, method returns {@code false}.
     */
    public boolean show(@NonNull final LayoutInflater inflater);

    /**
     * Closes the popup. If it is currently shown, it will be dismissed.
     *
     * @param context A context
     */
    public void close(@NonNull final Context context);

    /**
     * Returns the name of the preference in which the date of the last popup view is stored.
     *
     * @return The preference name.
     */
    public String getPrefName();

    /**
     * Returns the minimum days it need to be between the popups.
     *
     * @return The minimum days: interval the popup need to be appeared.
     */
    public int getIntervalDays();

    /**
     * Returns the priority of the popup.
     *
     * @return The priority of the popup
     */
    public int getPriority();

    /**
     * This method is to handle the case if user updates the App.
     */
    public void onAppUpgrade();

    /**
     * Sets the listener to be notified about popup close events.
     *
     * @param listener The listener.
     */
    public void setOnCloseListener(final Popup.OnCloseListener listener);


    /**
     * Receives a callback when the popup dismisses itself through one of its own actions.
     * PopupControl sets one before calling show, which forwards the event to its own listener.
     * Ordering popups with compareTo decides which one PopupControl picks, because it takes the
     * maximum.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
