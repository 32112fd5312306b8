/*
 * Offers to open a scanned geo location. Its single action passes the result's geo URI to openURL,
 * which starts a view intent and falls back to a chooser when no app handles it.
 */
package de.priritro.android.scan;

import android.app.Activity;

import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;

import de.priritro.android.R;

/**
 * Handler for scanned geo locations, offering to show them on a map.
 */
public final class GeoResultHandler extends ResultHandler {

    private static final int[] buttons = {
            R.string.button_show_map,
    };

    public GeoResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public int getButtonCount() {
        return buttons.length;
    }

    @Override
    public int getButtonText(int index) {
        return buttons[index];
    }

    @Override
    public void handleButtonPress(int index) {
        // The cast requires a geo result; the index is ignored because only one button exists.
        openURL(((GeoParsedResult) getResult()).getGeoURI());
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_geo;
    }
}
