/*
 * Classifies a scanned string as UPC, EAN-13, EAN-8 or none by checking its length, its digits and
 * its check digit, and can rewrite a code into a 13-digit form. checkBarcodeType and normalizeCode
 * first strip spaces and hyphens through removeEanTrashFromSearchString. Both validators use
 * checkSum, which picks its digit weights from the array length, so one routine serves 8-digit and
 * 13-digit codes. checkUPC reuses the EAN-13 check by putting a zero in front.
 */
package de.priritro.android.scan;

public class BarcodeUtil {
    public static int NONE = 0;
    public static int EAN13 = 1;
    public static int EAN8 = 2;
    public static int UPC = 3;

    /**
     * Cleanup runs before the digit test, so "4006-381 333931" passes. A 14-digit code that starts
     * with six zeros keeps only its last 8 digits; otherwise its leading zero is dropped, so
     * "00000096385074" becomes "96385074" and is reported as EAN8. UPC is tested before EAN13, so
     * a valid 12-digit code returns UPC.
     */
    public static int checkBarcodeType(String searchString) {

        searchString = removeEanTrashFromSearchString(searchString);
        if (!isNumber(searchString)) {
            return NONE;
        }

        if (searchString.length() == 14) {

            String ean8FillString = searchString.substring(0, 6);
            String ean13FillString = searchString.substring(0, 1);

            if (ean8FillString.equals("000000")) {
                searchString = searchString.substring(6, 14);
            } else if (ean13FillString.equals("0")) {
                searchString = searchString.substring(1, 14);
            }
        }


        if (checkUPC(searchString)) {
            return UPC;
        }
        if (checkEAN13Vality(searchString)) {
            return EAN13;
        }

        if (checkEAN8Vality(searchString)) {
            return EAN8;
        }

        return NONE;

    }

    public static String removeEanTrashFromSearchString(String string) {
        string = string.trim();

        string = removeChar(string, ' ');
        string = removeChar(string, '-');


        return string;
    }

    /**
     * Only strips separators and fixes the length: 14 characters lose the first one whatever it
     * is, and 12 gain a leading "0". Other lengths and non-digit content pass through unchanged.
     */
    public static String normalizeCode(String searchString) {
        searchString = removeEanTrashFromSearchString(searchString);

        if (searchString.length() == 14) {
            searchString = searchString.substring(1, 14);
        } else if (searchString.length() == 12) {
            searchString = "0" + searchString;
        }


        return searchString;
    }

    public static boolean checkUPC(String upc) {
        return upc.length() == 12 && checkEAN13Vality("0" + upc);
    }

    public static boolean checkEAN8Vality(String ean8) {

        boolean isEAN8 = false;

        char[] chars = ean8.toCharArray();
        if (chars.length == 8) {
            boolean numeric = BarcodeUtil.isNumber(ean8);
            if (numeric) {
                int checkSum = BarcodeUtil.checkSum(chars);

                if (Integer.valueOf("" + chars[7]) == checkSum) {
                    isEAN8 = true;
                }
            }
        }

        return isEAN8;

    }

    public static boolean checkEAN13Vality(String ean13) {

        boolean isEAN13 = false;

        char[] chars = ean13.toCharArray();
        if (chars.length == 13) {

            boolean numeric = BarcodeUtil.isNumber(ean13);
            if (numeric) {

                int checkSum = BarcodeUtil.checkSum(chars);

                if (Integer.valueOf("" + chars[chars.length - 1]) == checkSum) {
                    isEAN13 = true;
                }
            }
        }

        return isEAN13;

    }

    /**
     * Every element must be a digit, or Integer.valueOf throws. The last element is skipped as the
     * check digit, and weights alternate 3 and 1 so that the digit next to it gets 3. For EAN-8
     * "9638507": 27+6+9+8+15+0+21=86, and 10-6 gives 4. A remainder of 0 yields 0, not 10.
     */
    public static int checkSum(char[] szEAN) {
        int i;

        int x = 0;
        for (i = 0; i < szEAN.length - 1; i++) {

            int ziffer = Integer.valueOf("" + szEAN[i]);

            if (i % 2 == ((szEAN.length % 2 == 0) ? 1 : 0)) {
                ziffer *= 1;
            } else {
                ziffer *= 3;
            }

            x += ziffer;

        }

        int sum = x;
        int remainder = sum % 10;
        int retval = 10 - remainder;
        if (retval == 10) retval = 0;

        return retval;

    }

    private static boolean isNumber(String searchString) {
        for (int i = 0; i < searchString.length(); i++) {
            // ':' is the character right after '9', so only '0' to '9' pass, and an empty string
            // counts as a number.
            if (searchString.charAt(i) < '0' || searchString.charAt(i) >= ':') {
                return false;
            }
        }
        return true;
    }

    private static String removeChar(String eanCode, char charToRemove) {
        String s = "";
        for (int i = 0; i < eanCode.length(); i++) {
            if (eanCode.charAt(i) != charToRemove) {
                s += eanCode.charAt(i);
            }
        }
        return s;
    }
}
