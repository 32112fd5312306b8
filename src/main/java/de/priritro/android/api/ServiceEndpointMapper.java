/*
 * Maps a model class to the URL path Client appends to the base URI.
 */
package de.priritro.android.api;

public interface ServiceEndpointMapper {

    String getPathForModel(Class<?> type);

}
