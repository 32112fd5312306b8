package de.priritro.android.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * Simple {@link com.android.volley.Response} builder for simple NetworkResponses.
 *
 * @param <T> the type of the response object to parse to.
 */
public interface NetworkResponseParser<T>
{
    /**
     * Parse the given data to a {@link com.android.volley.Response}.
     *
     * @param response the response to parse.
     * @return the response containing the parsed result or an error.
     */
    Response<T> parse(final NetworkResponse response);
}
