package de.priritro.android.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Base of the handlers for a decoded code: what is shown of it, the actions offered for it, and
 * the intent that opens it directly where there is one.
 */
public abstract class ResultHandler {

    private final Activity mActivity;
    private final ParsedResult mResult;
    ResultHandler(Activity activity, ParsedResult result) {
        mActivity = activity;
        mResult = result;
    }

    /**
     * The raw result is not needed beyond its parsed form.
     */
    ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this(activity, result);
    }

    public final ParsedResult getResult() {
        return mResult;
    }

    final Activity getActivity() {
        return mActivity;
    }

    public final ParsedResultType getType() {
        return mResult.getType();
    }

    /**
     * @return the number of actions offered in the result dialog
     */
    public abstract int getButtonCount();

    /**
     * @return the label of the action at the index
     */
    @StringRes
    public abstract int getButtonText(int index);

    public abstract void handleButtonPress(int index);

    @StringRes
    public abstract int getDisplayTitle();

    /**
     * @return the result as shown to the user, without carriage returns
     */
    public CharSequence getDisplayContents() {
        return mResult.getDisplayResult().replace("\r", "");
    }

    /**
     * @return the intent that opens the result directly, or null to show it in a dialog
     */
    @Nullable
    public Intent getActionIntent() {
        return null;
    }

    /**
     * @return the event tracked for the scan, or null for none
     */
    @Nullable
    public String getTrackingType() {
        return null;
    }

    /**
     * @return whether the contents must not be kept, e.g. one-time passwords
     */
    public boolean areContentsSecure() {
        return false;
    }

    final void addEmailOnlyContact(String[] emails, @Nullable String[] types) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails[0]);
        launchIntent(intent);
    }

    final void addPhoneOnlyContact(String[] phoneNumbers, @Nullable String[] types) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumbers[0]);
        launchIntent(intent);
    }

    /**
     * @param uri the mailto: URI to start from
     */
    final void sendEmailFromUri(String uri, @Nullable String email, @Nullable String subject, @Nullable String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email != null ? uri + email : uri));
        putExtraIfNotNull(intent, Intent.EXTRA_SUBJECT, subject);
        putExtraIfNotNull(intent, Intent.EXTRA_TEXT, body);
        launchIntent(intent);
    }

    final void shareByEmail(String contents) {
        sendEmailFromUri("mailto:", null, null, contents);
    }

    final void sendSMS(String phoneNumber, @Nullable String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        putExtraIfNotNull(intent, "sms_body", body);
        launchIntent(intent);
    }

    final void shareBySMS(String contents) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", contents);
        launchIntent(intent);
    }

    final void sendMMS(String phoneNumber, @Nullable String subject, @Nullable String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mmsto:" + phoneNumber));
        putExtraIfNotNull(intent, "subject", subject);
        putExtraIfNotNull(intent, "sms_body", body);
        launchIntent(intent);
    }

    final void dialPhoneFromUri(String uri) {
        launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
    }

    final void openURL(String url) {
        launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A book search URL is opened where it can be searched.
     */
    final void searchBookContents(String url) {
        openURL(url);
    }

    final void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the intent; the chooser tells the user so.
            mActivity.startActivity(Intent.createChooser(intent, null));
        }
    }

    private static void putExtraIfNotNull(Intent intent, String key, @Nullable String value) {
        if (value != null) {
            intent.putExtra(key, value);
        }
    }
}
