package de.priritro.android.misc;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * This class handles ordered and unordered lists, by prepending numbers and bullets, respectively.
 */
public final class TagHandler implements Html.TagHandler {
    public static final String BULLET = "\u2022";

    private String parentTag = null;
    private int liIndex = 1;

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        switch (tag) {
            case "ul":
            case "ol":
                // Remember the parent tag for the sake of deciding bullet or numbered list for following li tags.
                this.parentTag = opening ? tag : null;
                // Reset the ordering index.
                this.liIndex = 1;
                // Add a newline after the list, i.e. on the closing tag.
                if (!opening) {
                    output.append("\n\n");
                }
                break;

            case "li":
                // Closing li tags add nothing. Spacing comes from the next item or the list's
                // closing tag.
                if (opening) {
                    // Each list item goes on a line by itself and is indented.
                    output.append(liIndex == 1 ? "\t" : "\n\t");

                    if (parentTag != null && parentTag.equals("ol")) {
                        // An ordered list item
                        output.append(String.format("%d.", liIndex));
                    } else {
                        // An unordered list item
                        output.append(BULLET);
                    }
                    output.append(" ");
                    // Increment the index for the next item in ordered lists.
                    liIndex++;
                }
                break;
        }
    }
}
