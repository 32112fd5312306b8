/*
 * Turns a scanned contact card into the platform's insert-contact screen. The single offered
 * action reads the parsed card and fills the form with its first name, phone number, email address
 * and postal address plus the organisation. It then starts the form through launchIntent from the
 * base class.
 */
package de.priritro.android.scan;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

import de.priritro.android.R;

/**
 * Handler for scanned contact cards, offering to add the contact.
 */
public final class AddressBookResultHandler extends ResultHandler {

    private static final int[] buttons = {
            R.string.button_add_contact,
    };

    public AddressBookResultHandler(Activity activity, ParsedResult result) {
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
        // The cast requires the handler to have been built for an address-book result; with only
        // one button, the index is not consulted.
        AddressBookParsedResult contact = (AddressBookParsedResult) getResult();
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, first(contact.getNames()));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, first(contact.getPhoneNumbers()));
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(contact.getEmails()));
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, first(contact.getAddresses()));
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
        launchIntent(intent);
    }

    /**
     * Only the first of several values is kept, and a null or empty array yields null; for
     * example, {"a", "b"} gives "a" and {} gives null.
     */
    private static String first(String[] values) {
        return values != null && values.length > 0 ? values[0] : null;
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_address_book;
    }
}
