/*
 * Declares the content URIs, MIME type and column names that clients use to reach the
 * favorite-offer data served under this authority.
 */
package de.priritro.android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the Content Provider vocabulary for the MarktJagd data, including
 * URIs, tables, and columns.
 */
public final class MarktjagdContract {

	/**
	 * The authority is the provider class's canonical name, so renaming or moving that class
	 * changes every URI built from it.
	 */
	public static final String AUTHORITY = MarktjagdProvider.class
			.getCanonicalName();

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public static final class FavoriteOffer implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				MarktjagdContract.CONTENT_URI, "favorite-offers");

		/**
		 * MIME type for lists of favorite offers.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.de.marktjagd.android.app_data.favorite_offer";

		/**
		 * Must match the segment appended to CONTENT_URI above, or paths built from it will not
		 * resolve to the same table.
		 */
		public static final String CONTENT_PATH = "favorite-offers";

		/**
		 * A column separate from the "_id" column that BaseColumns supplies.
		 */
		public static final String ID = "id";

		public static final String TITLE = "title";

		public static final String STORE_TITLE = "store_title";

		public static final String IMAGE_ID = "image_id";

		public static final String IMAGE_URL = "image_url";

		public static final String IMAGE_TYPE = "image_type";

		public static final String IMAGE_WIDTH = "image_width";

		public static final String IMAGE_HEIGHT = "image_height";

		public static final String BROCHURE_PAGE = "brochure_page";

		/**
		 * Sentinel stored in BROCHURE_PAGE when an offer has no page.
		 */
		public static final int BROCHURE_PAGE_UNSET = -1;
	}
}
