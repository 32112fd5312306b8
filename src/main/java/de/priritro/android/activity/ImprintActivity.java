/*
 * Shows the imprint screen. Its layout is inflated into the parent's content container, and an
 * HTML string resource is rendered into a text view through a custom tag handler.
 * LinkMovementMethod makes the links in that text clickable.
 */
package de.priritro.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import de.priritro.android.R;
import de.priritro.android.misc.TagHandler;

public final class ImprintActivity extends SimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject our content into parent
        final ViewGroup content = (ViewGroup) findViewById(R.id.content);
        getLayoutInflater().inflate(R.layout.activity_imprint, content);

        TextView mTextImprint = (TextView) findViewById(R.id.text_imprint);
        mTextImprint.setText(Html.fromHtml(getString(R.string.html_text_imprint), null, new TagHandler()));
        mTextImprint.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
