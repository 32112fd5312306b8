/*
 * Offers two actions for a scanned telephone number and shows that number formatted. Button 0
 * dials the tel URI and then finishes the activity. Button 1 adds a contact that holds only the
 * number. The displayed text has carriage returns stripped and is formatted with "de" as the
 * default country.
 */
package de.priritro.android.scan;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import de.priritro.android.R;

/**
 * Implementation of {@link ResultHandler} for {@link TelParsedResult}.
 */
public final class TelResultHandler extends ResultHandler {

    /**
     * The order here must match the switch cases in `handleButtonPress`: index 0 is dial, index 1
     * is add contact.
     */
    private static final int[] buttons = {
        R.string.button_dial,
        R.string.button_add_contact,
    };

    public TelResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public int getButtonCount() {
        return buttons.length;
    }

    @Override
    public int getButtonText(int index) {
        // An index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        return buttons[index];
    }

    @Override
    public void handleButtonPress(int index) {
        TelParsedResult result = (TelParsedResult) getResult();

        // Any other index falls through the switch and does nothing.
        switch (index) {
            case 0:
                dialPhoneFromUri(result.getTelURI());
                // Dialing closes the result screen, while adding a contact leaves it open.
                getActivity().finish();
                break;

            case 1:
                addPhoneOnlyContact(new String[] {result.getNumber()}, null);
                break;
        }
    }

    @Override
    public CharSequence getDisplayContents() {
        // Carriage returns are removed before formatting, so a number split across lines is
        // formatted as a single string.
        return PhoneNumberUtils.formatNumber(
                getResult()
                .getDisplayResult()
                .replace("\r", ""),
                "de");
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_tel;
    }
}
