/*
 * Stand-in for the Google Mobile Ads SDK (not served): the activity that would show a full-screen
 * ad. Ads are never shown, so nothing starts it.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdActivity extends Activity {
}
