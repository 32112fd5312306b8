/*
 * Checks the barcode scanner, opened from the search screen's toolbar with the camera granted and
 * pointed at a given code. Product codes open a result page and join the history, QR links open
 * the result screen or the third-party screen depending on the host, phone numbers go through a
 * dialog to the dialer, and a frame without a code starts nothing. loadedPage walks a screen's
 * view tree to find the address its web view was asked to load.
 */
package de.priritro.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.priritro.android.R;
import de.priritro.android.host.AppTest;
import de.priritro.android.host.Device;
import de.priritro.android.webview.ResultViewActivity;
import de.priritro.android.webview.ThirdPartyWebviewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanActivityTest extends AppTest {

    /** The page that the screen's web view was asked to load last. */
    public static String loadedPage(View view) {
        // A web view answers for itself; its original URL is the one asked for, before any
        // redirect.
        if (view instanceof WebView) {
            return ((WebView) view).getOriginalUrl();
        }
        String page = null;
        if (view instanceof ViewGroup) {
            // Searches the children depth first and stops at the first web view that gives a page;
            // a web view with no page yet lets the search go on, and null comes back if none has
            // one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && page == null; i++) {
                page = loadedPage(((ViewGroup) view).getChildAt(i));
            }
        }
        return page;
    }

    /** Opens the scanner from the toolbar of the search screen, the camera seeing the code. */
    private static void openScanner(String contents, BarcodeFormat format) throws Exception {
        // Permission and camera content are set before the scanner is built, so it starts with the
        // camera allowed and the code in view.
        Device.grant(Manifest.permission.CAMERA);
        Device.pointCameraAt(contents, format);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tapMenuItem(screen, R.id.action_scan);
        Intent scanner = awaitStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanner.getComponent().getClassName());
        Robolectric.buildActivity(ScanActivity.class, scanner).setup();
    }

    private static AlertDialog awaitDialog() throws Exception {
        await("the scan's dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aScannedProductCodeOpensItsResultPageAndStandsInTheHistory() throws Exception {
        // A UPC-A code of 12 digits is the EAN-13 with a leading zero.
        openScanner("036000291452", BarcodeFormat.UPC_A);
        Intent result = awaitStartedActivity();
        assertEquals("de.priritro.android.PRODUCTSUMMARY", result.getAction());

        // Only create() is run, which is enough for the web view to get its page.
        ResultViewActivity page = Robolectric.buildActivity(ResultViewActivity.class, result).create().get();
        String loaded = loadedPage(page.getWindow().getDecorView());
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:18080/") && loaded.contains("0036000291452"));

        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The texts are joined into one string, so the code can match inside a longer line.
        await("the scanned product", () -> texts(history.findViewById(R.id.content)).toString().contains("0036000291452"));
    }

    @Test
    public void aQrCodeOpensPagesOfTheAppsServerInTheResultScreenAndOthersInTheThirdPartyScreen() throws Exception {
        openScanner("http://127.0.0.1:18080/web/coupons", BarcodeFormat.QR_CODE);
        // A link to the app's own test server stays in the app's result screen.
        assertEquals(ResultViewActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        openScanner("http://example.org/angebote", BarcodeFormat.QR_CODE);
        Intent other = awaitStartedActivity();
        assertEquals(ThirdPartyWebviewActivity.class.getName(), other.getComponent().getClassName());
        ThirdPartyWebviewActivity page = Robolectric.buildActivity(ThirdPartyWebviewActivity.class, other).setup().get();
        assertEquals("http://example.org/angebote", loadedPage(page.getWindow().getDecorView()));

        // This is also another host, so it goes to the third-party screen as well, despite the
        // different path.
        openScanner("http://example.org/dealhunt/angebote", BarcodeFormat.QR_CODE);
        assertEquals(ThirdPartyWebviewActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneNumberIsShownAndDialed() throws Exception {
        openScanner("tel:+493511234567", BarcodeFormat.QR_CODE);
        AlertDialog dialog = awaitDialog();
        String shown = shadowOf(dialog).getMessage().toString();
        // Dropping everything but digits and plus signs ignores how the dialog formats the number.
        assertTrue(shown, shown.replaceAll("[^+0-9]", "").equals("+493511234567"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer; placing the call stays with the user.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+493511234567", dial.getDataString());
    }

    @Test
    public void aFrameWithoutACodeLeavesTheScannerRunning() throws Exception {
        openScanner(null, null);
        // Two seconds of main-thread time give the scanner room to handle frames, and these must
        // yield neither a screen nor a dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(nextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Pointing the camera at a code afterwards, without opening the scanner again, shows that
        // it kept scanning.
        Device.pointCameraAt("4006381333931", BarcodeFormat.EAN_13);
        assertEquals("de.priritro.android.PRODUCTSUMMARY", awaitStartedActivity().getAction());
    }
}
