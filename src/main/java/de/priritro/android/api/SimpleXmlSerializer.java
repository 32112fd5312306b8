/*
 * A Serializer backed by the Simple XML library. All instances share one static Persister whose
 * matcher sends Date values through DateTransform with the API's date pattern. Every other type
 * uses the library's own conversions.
 */
package de.priritro.android.api;

import java.io.CharArrayWriter;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

final class SimpleXmlSerializer<T> implements Serializer<T> {

    private static final org.simpleframework.xml.Serializer sSerializer
            = new Persister(new Matcher() {
        @Override
        public Transform<?> match(Class type) throws Exception {
            // Returning null leaves every type other than Date to the library's default
            // transforms.
            return type.equals(Date.class) ? new DateTransform() : null;
        }
    });

    private final Class<T> mType;

    public SimpleXmlSerializer(Class<T> type) {
        mType = type;
    }

    @Override
    public T read(Reader source) throws Exception {
        // Passing false turns off strict mode, so XML elements with no matching field are ignored
        // and do not fail the read.
        return sSerializer.read(mType, source, false);
    }

    @Override
    public String write(T source) {
        CharArrayWriter out = new CharArrayWriter();
        try {
            sSerializer.write(source, out);
        } catch (Exception e) {
            // Wrapped in an unchecked exception because the Serializer interface's write declares
            // no checked exceptions.
            throw new RuntimeException("Error serializing object", e);
        }
        return out.toString();
    }

    private static final class DateTransform implements Transform<Date> {

        /**
         * One format instance from ClientUtils serves every Date read and write, in all serializer
         * instances.
         */
        private static final DateFormat sDateFormat = ClientUtils.getDateFormat();

        @Override
        public Date read(String s) throws ParseException {
            // Responses are read on several threads at once, and a DateFormat is not thread-safe.
            synchronized (sDateFormat) {
                return sDateFormat.parse(s);
            }
        }

        @Override
        public String write(Date date) {
            synchronized (sDateFormat) {
                return sDateFormat.format(date);
            }
        }

    }

}
