/*
 * Chooses the result handler for a raw scan. ZXing's ResultParser parses the scan, and the parsed
 * type picks the handler class. URI results go through the injected URI handler factory. PRODUCT
 * and ISBN both get the product handler, which also receives the raw result.
 */
package com.brivitro.android.scan;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {
    private final URIResultHandlerFactory uriResultHandlerFactory;

    public ResultHandlerFactory(URIResultHandlerFactory uriResultHandlerFactory) {
        this.uriResultHandlerFactory = uriResultHandlerFactory;
    }

    public ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        ParsedResult result = parseResult(rawResult);
        ParsedResultType type = result.getType();
        // Each case returns at once, so exactly one handler is built for each call.
        switch (type) {
            case ADDRESSBOOK:
                return new AddressBookResultHandler(activity, result);
            case EMAIL_ADDRESS:
                return new EmailAddressResultHandler(activity, result);
            case PRODUCT:
                return new ProductResultHandler(activity, result, rawResult);
            case URI:
                return uriResultHandlerFactory.create(activity, result);
            case GEO:
                return new GeoResultHandler(activity, result);
            case TEL:
                return new TelResultHandler(activity, result);
            case SMS:
                return new SMSResultHandler(activity, result);
            case CALENDAR:
                return new CalendarResultHandler(activity, result);
            case ISBN:
                // ISBN codes share the product handler, so book barcodes also open the product
                // summary.
                return new ProductResultHandler(activity, result, rawResult);
            // Text, VIN and Wi-Fi have no handler of their own. They, and any type without a case,
            // fall back to the text handler, so a handler is returned for every parsed type.
            case TEXT:
            case VIN:
            case WIFI:
            default:
                return new TextResultHandler(activity, result, rawResult);
        }
    }

    private static ParsedResult parseResult(Result rawResult) {
        return ResultParser.parseResult(rawResult);
    }
}
