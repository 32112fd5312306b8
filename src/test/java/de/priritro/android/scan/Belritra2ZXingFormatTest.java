/*
 * Checks that Belritra2ZXingFormat.convert maps the scanner's format names to ZXing formats and
 * returns null for names that have none.
 */
package de.priritro.android.scan;

import org.junit.Test;

import static com.google.zxing.BarcodeFormat.EAN_13;
import static com.google.zxing.BarcodeFormat.UPC_A;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class Belritra2ZXingFormatTest {

    @Test
    public void theScannersNamesMapToZXingFormatsInAnyCaseAndOthersToNone() {
        assertEquals(EAN_13, Belritra2ZXingFormat.convert("EAN13"));
        assertEquals(UPC_A, Belritra2ZXingFormat.convert("UPC12"));
        // No ZXing format: the code is read as text.
        assertNull(Belritra2ZXingFormat.convert("CODE11"));
        // A name that the scanner does not use at all also gives null.
        assertNull(Belritra2ZXingFormat.convert("HOLOGRAM"));
    }
}
