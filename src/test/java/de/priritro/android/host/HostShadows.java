package de.priritro.android.host;

import android.content.Context;
import android.os.StatFs;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part where Robolectric's own differs from a device, for the tests and the launcher
 * (robolectric.properties installs them).
 */
public final class HostShadows {

    private HostShadows() {
    }

    /**
     * Every path lies on a 16 GB disk with half of it free; Robolectric's reports no disk at all.
     */
    @Implements(StatFs.class)
    public static class DiskStatFs extends ShadowStatFs {

        @Override
        @Implementation
        protected void __constructor__(String path) {
            registerStats(path, 4 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
            super.__constructor__(path);
        }
    }

    /**
     * A toast made without text, as Android allows; Robolectric's throws.
     */
    @Implements(Toast.class)
    public static class NullTextToast extends ShadowToast {

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }
}
