/*
 * Shows the privacy text by rendering an HTML string resource into a text view inside the
 * inherited content frame. Unknown tags go to TagHandler, no image getter is supplied, and
 * LinkMovementMethod makes the links tappable.
 */
package de.priritro.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import de.priritro.android.R;
import de.priritro.android.misc.TagHandler;

public final class PrivacyActivity extends SimpleActivity {

	@Override
	protected void onCreate(final Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
        final ViewGroup lContentFrame = (ViewGroup) findViewById(R.id.content);
        getLayoutInflater().inflate(R.layout.activity_privacy, lContentFrame);

		final TextView lTextPrivacy = (TextView) findViewById(R.id.text_privacy);
        lTextPrivacy.setText(Html.fromHtml(getString(R.string.html_text_privacy), null, new TagHandler()));
        lTextPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
