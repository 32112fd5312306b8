/*
 * Offers two actions for a scanned e-mail address. Index 0 composes a message through a mailto URI
 * with the parsed subject and body. Index 1 adds a contact that holds only the address. Other
 * indexes do nothing.
 */
package de.priritro.android.scan;

import android.app.Activity;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import de.priritro.android.R;

public final class EmailAddressResultHandler extends ResultHandler {

    private static final int[] buttons = {
            R.string.button_email,
            R.string.button_add_contact,
    };

    public EmailAddressResultHandler(Activity activity, ParsedResult result) {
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
        EmailAddressParsedResult emailResult = (EmailAddressParsedResult) getResult();
        String[] tos = emailResult.getTos();
        // Only the first recipient is used. If the parsed result has no recipient array, the
        // address stays null and is passed on as null.
        String email = tos != null ? tos[0] : null;
        switch (index) {
            case 0:
                sendEmailFromUri("mailto:", email, emailResult.getSubject(), emailResult.getBody());
                break;
            case 1:
                addEmailOnlyContact(new String[]{email}, null);
                break;
            default:
                break;
        }
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_email_address;
    }
}
