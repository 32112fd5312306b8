package de.priritro.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import de.priritro.android.Marktjagd;
import de.priritro.android.misc.Utils;

/**
 * Asks once for the location permission. The answer is recorded as seen, so the start does not
 * ask again, and the start screen then locates the user with or without the permission.
 */
public final class LocationPermissionsRequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the request is still open.
        if (savedInstanceState == null) {
            Utils.requestLocationPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Marktjagd.getContext().getSettings().setHasSeenLocationRequest();
        finish();
    }
}
