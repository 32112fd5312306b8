/*
 * Shows the terms text, built from an HTML string resource, inside SimpleActivity's content
 * container, with its links made clickable.
 */
package de.priritro.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import de.priritro.android.R;
import de.priritro.android.misc.TagHandler;

public final class TermsActivity extends SimpleActivity {

    //*
    //* init
    //*

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup parent = (ViewGroup)findViewById(R.id.content);
        // The terms layout is inflated straight into the parent's content view group, so
        // findViewById below can reach its text view.
        getLayoutInflater().inflate(R.layout.activity_terms, parent);

        TextView mTextTerms = (TextView)findViewById(R.id.text_terms);
        // The custom TagHandler handles tags that Html.fromHtml does not support itself.
        mTextTerms.setText(Html.fromHtml(getString(R.string.html_text_terms),
                null, new TagHandler()));
        // Without a LinkMovementMethod the link spans would show but not respond to taps.
        mTextTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
