/*
 * Displays the open-source licenses by rendering an HTML string resource into a text view, passing
 * tags that Html does not know to TagHandler. LinkMovementMethod makes the links in it respond to
 * taps.
 */
package de.priritro.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import de.priritro.android.R;
import de.priritro.android.misc.TagHandler;

public final class OpenSourceLicensesActivity extends SimpleActivity {

	@Override
	protected void onCreate(final Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
        final ViewGroup lContentFrame = (ViewGroup) findViewById(R.id.content);
        // With a non-null parent and no attach flag, inflate attaches the layout directly to the
        // content frame.
        getLayoutInflater().inflate(R.layout.activity_open_source_licenses, lContentFrame);

		final TextView lTextPrivacy = (TextView) findViewById(R.id.text_open_source_licenses);
        lTextPrivacy.setText(Html.fromHtml(getString(R.string.html_text_open_source_licenses), null, new TagHandler()));
        lTextPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
