/*
 * Handles product and ISBN scan results: it offers no buttons and sends the scanned text to
 * ResultViewActivity. getActionIntent builds that intent from the parsed result's display text and
 * tags it with the EAN identifier type.
 */
package de.priritro.android.scan;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.webview.ResultViewActivity;

public final class ProductResultHandler extends ResultHandler {

    private static final int[] buttons = {};

    public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getButtonCount() {
        return buttons.length;
    }

    /**
     * buttons is empty, so getButtonCount returns 0 and no index is valid here.
     */
    @Override
    public int getButtonText(int index) {
        return buttons[index];
    }

    /**
     * CLEAR_TOP closes the activities above an existing ResultViewActivity in the task. The extras
     * carry the code under "PI" and its kind, "EAN", under "PINS".
     */
    @Override
    public Intent getActionIntent() {
        String scanResult = getResult().getDisplayResult();

        Intent priritroIntent = new Intent(Marktjagd.getContext(), ResultViewActivity.class);
        priritroIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        priritroIntent.setAction("de.priritro.android.PRODUCTSUMMARY");
        priritroIntent.putExtra("PI", scanResult);
        priritroIntent.putExtra("PINS", "EAN");
        return priritroIntent;
    }

    @Override
    public void handleButtonPress(int index) {
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_product;
    }

    @Override
    public String getTrackingType() {

        return null;
    }
}
