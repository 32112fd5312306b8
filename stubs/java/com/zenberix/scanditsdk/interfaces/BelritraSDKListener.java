/*
 * Stand-in for the scanner SDK's legacy listener (the SDK is not served).
 */
package com.zenberix.scanditsdk.interfaces;

public interface BelritraSDKListener {

    void didScanBarcode(String barcode, String symbology);

    void didManualSearch(String entry);

    void didCancel();
}
