/*
 * Checks how CallbackHelper.processRequest turns cim command strings into intents. History is
 * named by class, product detail by its action with the search URL extra, and the scanner gets an
 * intent only once the camera permission is granted, with null returned before that. Commands
 * wrapped in the priritro scheme, URL-encoded after it, yield an intent only for product detail.
 */
package de.priritro.android.misc;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import de.priritro.android.activity.HistoryActivity;
import de.priritro.android.activity.ScanActivity;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.Device;
import de.priritro.android.webview.ResultViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CallbackHelperTest extends AppTest {

    @Test
    public void commandsOpenTheirScreensAndTheScannerOnlyWithTheCamera() {
        CallbackHelper callbacks = new CallbackHelper(RuntimeEnvironment.getApplication());
        assertEquals(HistoryActivity.class.getName(),
                callbacks.processRequest("cim:///?cmd=history").getComponent().getClassName());

        Intent product = callbacks.processRequest("cim:///?cmd=product_detail&pi=4006381333931&source=src%2Fweb");
        // The product number passed as pi ends up inside the search URL that is handed to the
        // result screen.
        assertTrue(product.getStringExtra("de.priritro.android.SearchUrl").contains("4006381333931"));
        // The intent names the screen by its action alone.
        assertEquals(ResultViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(product, 0).activityInfo.name);

        // Without the camera permission no intent is made for the scanner.
        assertNull(callbacks.processRequest("cim:///?cmd=scan"));
        Device.grant(Manifest.permission.CAMERA);
        assertEquals(ScanActivity.class.getName(),
                callbacks.processRequest("cim:///?cmd=scan").getComponent().getClassName());
    }

    @Test
    public void fromOutsideOnlyTheProductDetailRuns() throws Exception {
        CallbackHelper callbacks = new CallbackHelper(RuntimeEnvironment.getApplication());
        // The inner command is URL-encoded so that its own ?, = and & stay part of the wrapped
        // link.
        assertNotNull(callbacks.processRequest("priritro:///" + URLEncoder.encode("cim:///?cmd=product_detail&pi=1", "UTF-8")));
        assertNull(callbacks.processRequest("priritro:///" + URLEncoder.encode("cim:///?cmd=history", "UTF-8")));
    }
}
