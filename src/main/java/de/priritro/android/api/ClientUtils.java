package de.priritro.android.api;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ClientUtils {

    /**
     * Returns a DateFormat for processing date elements in XML responses.
     */
    public static DateFormat getDateFormat() {
        // Returns a new instance each call. The fixed locale keeps the output the same on every
        // device. On Android, ZZZZZ writes the offset with a colon, e.g. +01:00.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.GERMANY);
    }

}
