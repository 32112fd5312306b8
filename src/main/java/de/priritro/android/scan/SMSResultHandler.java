/*
 * Handles scanned SMS codes. The two buttons send an SMS or an MMS to the first parsed number. The
 * display text lists every number, formatted with the fixed region code "de", followed by the
 * subject and body.
 */
package de.priritro.android.scan;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import de.priritro.android.R;

public final class SMSResultHandler extends ResultHandler {

    private static final int[] buttons = {
            R.string.button_sms,
            R.string.button_mms,
    };

    public SMSResultHandler(Activity activity, ParsedResult result) {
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
        SMSParsedResult smsResult = (SMSParsedResult) getResult();
        switch (index) {
            case 0:
                // Both actions use only the first number, even when the code lists several.
                sendSMS(smsResult.getNumbers()[0], smsResult.getBody());
                break;
            case 1:
                sendMMS(smsResult.getNumbers()[0], smsResult.getSubject(), smsResult.getBody());
                break;
        }
    }

    @Override
    public CharSequence getDisplayContents() {
        SMSParsedResult smsResult = (SMSParsedResult) getResult();
        String[] rawNumbers = smsResult.getNumbers();
        String[] numbers = new String[rawNumbers.length];
        for (int i = 0; i < rawNumbers.length; i++) {
            // Each number is formatted with the fixed region "de", whatever the device's own
            // region is.
            numbers[i] = PhoneNumberUtils.formatNumber(rawNumbers[i], "de");
        }
        // 50 is only the builder's starting capacity; it grows as needed.
        StringBuilder contents = new StringBuilder(50);
        // maybeAppend skips null or empty parts and puts a newline before each part after the
        // first. For example, one number, no subject and the body "Hi" give the number and "Hi" on
        // two lines.
        ParsedResult.maybeAppend(numbers, contents);
        String subject = smsResult.getSubject();
        ParsedResult.maybeAppend(subject, contents);
        String body = smsResult.getBody();
        ParsedResult.maybeAppend(body, contents);
        return contents.toString();
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_sms;
    }
}
