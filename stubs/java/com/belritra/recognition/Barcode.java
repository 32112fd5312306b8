/*
 * Stand-in for the scanner SDK's barcode type (the SDK is not served): its symbology constants and
 * their names, the same names that the stand-in picker reports.
 */
package com.belritra.recognition;

public final class Barcode {

    public static final int SYMBOLOGY_UNKNOWN = 0;
    public static final int SYMBOLOGY_EAN13 = 1;
    public static final int SYMBOLOGY_EAN8 = 2;
    public static final int SYMBOLOGY_UPCA = 3;
    public static final int SYMBOLOGY_UPCE = 4;
    public static final int SYMBOLOGY_CODE11 = 5;
    public static final int SYMBOLOGY_CODE128 = 6;
    public static final int SYMBOLOGY_CODE39 = 7;
    public static final int SYMBOLOGY_CODE93 = 8;
    public static final int SYMBOLOGY_INTERLEAVED_2_OF_5 = 9;
    public static final int SYMBOLOGY_QR = 10;
    public static final int SYMBOLOGY_DATA_MATRIX = 11;
    public static final int SYMBOLOGY_PDF417 = 12;
    public static final int SYMBOLOGY_MSI_PLESSEY = 13;
    public static final int SYMBOLOGY_GS1_DATABAR = 14;
    public static final int SYMBOLOGY_GS1_DATABAR_EXPANDED = 15;
    public static final int SYMBOLOGY_GS1_DATABAR_LIMITED = 16;
    public static final int SYMBOLOGY_CODABAR = 17;
    public static final int SYMBOLOGY_AZTEC = 18;
    public static final int SYMBOLOGY_MAXICODE = 19;
    public static final int SYMBOLOGY_TWO_DIGIT_ADD_ON = 20;
    public static final int SYMBOLOGY_FIVE_DIGIT_ADD_ON = 21;

    private static final String[] NAMES = {"UNKNOWN", "EAN13", "EAN8", "UPCA", "UPCE", "CODE11", "CODE128",
            "CODE39", "CODE93", "ITF", "QR", "DATAMATRIX", "PDF417", "MSI", "GS1-DATABAR", "GS1-DATABAR-EXPANDED",
            "GS1-DATABAR-LIMITED", "CODABAR", "AZTEC", "MAXICODE", "TWO-DIGIT-ADD-ON", "FIVE-DIGIT-ADD-ON"};

    private Barcode() {
    }

    public static String symbologyToString(int symbology) {
        return symbology > 0 && symbology < NAMES.length ? NAMES[symbology] : NAMES[SYMBOLOGY_UNKNOWN];
    }
}
