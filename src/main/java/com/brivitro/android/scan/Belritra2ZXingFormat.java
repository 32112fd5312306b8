/*
 * Builds a lookup table from Belritra symbology names to ZXing barcode formats when the class
 * loads, and `convert` answers queries against it. The static block asks `Barcode` for each
 * symbology's display name and lowercases it in the English locale to make the key. `convert`
 * lowercases its argument the same way, so lookups ignore case. A name with no entry and a
 * symbology stored with a null format both come back as null.
 */
package com.brivitro.android.scan;

import android.support.v4.util.ArrayMap;

import com.google.zxing.BarcodeFormat;
import com.belritra.recognition.Barcode;

import java.util.Locale;
import java.util.Map;

/**
 * Provides conversion from Belritra API barcode format strings to ZXing BarcodeFormats.
 */

public class Belritra2ZXingFormat {
    /**
     * The private constructor keeps callers on the static `convert` method.
     */
    private Belritra2ZXingFormat() {
    }

    /**
     * Capacity 21 is the 20 symbology entries below plus the "upc12" alias. Keys are lowercased
     * Belritra names.
     */
    private static final Map<String, BarcodeFormat> sMap = new ArrayMap<>(21);

    static {
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_EAN13), BarcodeFormat.EAN_13);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_EAN8), BarcodeFormat.EAN_8);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_UPCA), BarcodeFormat.UPC_A);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_UPCE), BarcodeFormat.UPC_E);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_CODE128), BarcodeFormat.CODE_128);
        // Code 11 is stored with a null value, so `convert` returns the same null as for an
        // unknown name; only `containsKey` could tell the two apart.
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_CODE11), null);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_CODE39), BarcodeFormat.CODE_39);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_CODE93), BarcodeFormat.CODE_93);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5), BarcodeFormat.ITF);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_QR), BarcodeFormat.QR_CODE);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_DATA_MATRIX), BarcodeFormat.DATA_MATRIX);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_PDF417), BarcodeFormat.PDF_417);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_MSI_PLESSEY), null);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_GS1_DATABAR), BarcodeFormat.RSS_14);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED), BarcodeFormat.RSS_EXPANDED);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_CODABAR), BarcodeFormat.CODABAR);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_AZTEC), BarcodeFormat.AZTEC);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_MAXICODE), BarcodeFormat.MAXICODE);
        // Both add-on symbologies, two-digit and five-digit, map to the one ZXing extension
        // format.
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON), BarcodeFormat.UPC_EAN_EXTENSION);
        sMap.put(symbologyToString(Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON), BarcodeFormat.UPC_EAN_EXTENSION);

        // This alias is written already lowercased, because `convert` only ever looks up lowercase
        // keys.
        sMap.put("upc12", BarcodeFormat.UPC_A);
    }

    public static BarcodeFormat convert(String symbology) {
        // A null symbology throws a NullPointerException here. The fixed English locale keeps keys
        // and queries consistent: under a Turkish default locale, "I" would lowercase to a dotless
        // i and miss the key.
        return sMap.get(symbology.toLowerCase(Locale.ENGLISH));
    }

    private static String symbologyToString(int symbology) {
        return Barcode.symbologyToString(symbology).toLowerCase(Locale.ENGLISH);
    }
}
