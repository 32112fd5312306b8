/*
 * Turns a Volley response body into an object of the given type with the Simple XML framework,
 * reporting any failure as an error response. One static serializer is shared by all parser
 * instances and converts Date fields through a fixed pattern.
 */
package de.priritro.android.request;

import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Simple XML response converter for the simple framework.
 *
 * @param <T> the type of the response object to parse to.
 */
public class SimpleXmlResponseParser<T> implements NetworkResponseParser<T>
{
    private static final Serializer mSerializer = new Persister(new Matcher()
    {
        @Override
        @Nullable
        public Transform<?> match(@SuppressWarnings("rawtypes") Class type) throws Exception
        {
            // Returning null leaves every other type to the serializer's default conversion.
            return type.equals(Date.class) ? new DateTransform() : null;
        }
    });

    private final Class<T> mType;

    public SimpleXmlResponseParser(Class<T> type)
    {
        mType = type;
    }

    @Override
    public Response<T> parse(NetworkResponse response)
    {
        Response<T> result = null;
        try
        {
            // The false turns strict mode off, so XML elements and attributes not mapped in the
            // type do not fail the parse.
            final T data = mSerializer.read(mType, new String(response.data), false);

            result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception e)
        {
            // Any exception thrown in this block becomes an error response instead of propagating
            // to the caller.
            result = Response.error(new VolleyError(e));
        }
        return result;
    }

    private static class DateTransform implements Transform<Date>
    {
        /**
         * The pattern expects a date, a literal T, a time to the second and a zone offset.
         */
        private final DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

        @Override
        public Date read(String value) throws Exception
        {
            // The shared serializer keeps one transform, used by several network threads at once.
            synchronized (mDateFormat)
            {
                return mDateFormat.parse(value);
            }
        }

        @Override
        public String write(Date value) throws Exception
        {
            synchronized (mDateFormat)
            {
                return mDateFormat.format(value);
            }
        }
    }
}
