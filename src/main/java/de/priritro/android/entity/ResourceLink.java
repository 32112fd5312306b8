package de.priritro.android.entity;

import de.priritro.android.api.Client;
import de.priritro.android.api.ClientCall;

/**
 * This is a resource link which points to a resource.
 * This interface allows this resource link to load the resource.
 *
 * @param <T> type of actual resource
 */
public interface ResourceLink<T> {

    /**
     * Loads the resource associated with this link asynchronously.
     *
     * @param listener      the called listener returns the parsed resource
     * @param errorListener the called error listener has access to occurred errors
     * @return the actual ClientCall for you to be able to stop loading
     */
    ClientCall get(Client.Listener<T> listener, Client.ErrorListener errorListener);

}
