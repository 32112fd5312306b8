/*
 * Converts one model type between a character stream and a string.
 */
package de.priritro.android.api;

import java.io.Reader;

interface Serializer<T> {

    T read(Reader reader) throws Exception;

    String write(T object);

}
