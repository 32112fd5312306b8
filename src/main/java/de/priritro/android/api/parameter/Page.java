package de.priritro.android.api.parameter;

import android.net.Uri;

import de.priritro.android.api.Client;

/**
 * Page to show (actual search hits or just the first hit found in the brochure)
 */
public final class Page extends Client.Parameter {
	/**
	 * Package-private, so Page(Type) can only be called from this package.
	 */
	enum Type {
		/** Actual hits. */
		HITS,
		/** First hit (with some additional context, if available). */
		FIRST_HIT
	}

	/**
	 * Indicates to the backend that one of the special hit-collectors that
	 * collect only a single hit shall be used.
	 * @param type Type of hit collector that should be used.
	 */
	public Page(Type type) {
		// Sends the enum constant name, "HITS" or "FIRST_HIT".
		mValues = new String[]{type.name()};
	}

	/**
	 * When asking for one or more specific brochures, gets the search hits
	 * within these brochures.
	 * @param pages All pages to select.
	 */
	public Page(int ... pages) {
		// Page numbers are kept in the given order and not sorted; an empty argument appends
		// nothing.
		mValues = new String[pages.length];
		for (int i = 0; i < pages.length; ++i) {
			mValues[i] = String.valueOf(pages[i]);
		}
	}

    private final String[] mValues;

    @Override
    public String getName() {
        return "page";
    }

    @Override
    public void appendTo(final Uri.Builder builder) {
        for (final String value : mValues) {
            builder.appendQueryParameter(getName(), value);
        }
    }

}
