package de.priritro.android.scan;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import de.priritro.android.R;

/**
 * Implementation of {@link ResultHandler} for plain text results.
 */
public final class TextResultHandler extends ResultHandler {

    /**
     * Order must match the indices in handleButtonPress: 0 emails, 1 sends SMS.
     */
    private static final int[] buttons = {
        R.string.button_share_by_email,
        R.string.button_share_by_sms,
    };

    /**
     * Creates an instance of {@link ResultHandler}.
     * @param result A scan result to handle.
     */
    public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getButtonCount() {
        // Both buttons (email and SMS) are always reported.
        return buttons.length;
    }

    @Override
    public int getButtonText(int index) {
        return buttons[index];
    }

    @Override
    public void handleButtonPress(int index) {
        String text = getResult().getDisplayResult();
        // Other indices are ignored.
        switch (index) {
            case 0:
                shareByEmail(text);
                break;
            case 1:
                shareBySMS(text);
                break;
        }
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_text;
    }
}
