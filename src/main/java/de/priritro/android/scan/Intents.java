/*
 * Builds the intents that open the result screen. Both factory methods start from newIntent, which
 * targets ResultViewActivity with a fixed action, then add either one URL extra or three product
 * extras. Neither holder class can be instantiated.
 */
package de.priritro.android.scan;

import android.content.Context;
import android.content.Intent;

import de.priritro.android.webview.ResultViewActivity;

/**
 * Intents of the scan results.
 */
public final class Intents {

    private Intents() {
    }

    /**
     * Opens a result in the result screen.
     */
    public static final class ResultDisplayIntent {

        private ResultDisplayIntent() {
        }

        public static Intent getInstanceForUrl(Context context, String url) {
            // The geo campaign test reads this same extra key back from a notification's content
            // intent.
            return newIntent(context).putExtra("de.priritro.android.SearchUrl", url);
        }

        public static Intent getInstanceForProduct(Context context, String pi, String pins, String c) {
            return newIntent(context).putExtra("PI", pi).putExtra("PINS", pins).putExtra("C", c);
        }

        private static Intent newIntent(Context context) {
            return new Intent(context, ResultViewActivity.class).setAction("de.priritro.android.PRODUCTSUMMARY");
        }
    }
}
