package de.priritro.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import de.priritro.android.entity.cim.Product;
import de.priritro.android.misc.AppSettings;
import de.priritro.android.storage.CimDatabaseHelper;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Every call works on the single RememberedProduct table whatever the URI path. The URI only
 * matters for change notifications.
 */
public class RememberedProductProvider extends ContentProvider {

	/**
	 * Column names of the RememberedProduct table.
	 */
	public static final class RememberedProduct implements BaseColumns {

		/**
		 * Used by query() when the sort order is null or empty, so the newest scan comes first.
		 */
		public static final String DEFAULT_SORT_ORDER = "LastScanDate DESC";

		// ----- Table Columns -----

		/**
		 * The Title of the product
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String TITLE = "Title";

		public static final String IMAGE = "Image";

		public static final String PI = "Pi";

		public static final String PINS = "Pins";

		/**
		 * Column name behind C. It comes from getUpdateToV3Query(), not from getCreateQuery().
		 */
		public static final String C = "County";

		public static final String RATING = "Rating";

		public static final String BEST_PRICE = "BestPrice";

		public static final String RELATIVE_LINK = "RelativeLink";

		/**
		 * The PriritroId of the product
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String PRIRITRO_ID = "PriritroId";

		/**
		 * The timestamp for when the product was created
		 * <P>
		 * Type: INTEGER (long)
		 * </P>
		 */
		public static final String CREATE_DATE = "CreateDate";

		/**
		 * The timestamp for when the product was last scanned
		 * <P>
		 * Type: INTEGER (long)
		 * </P>
		 */
		public static final String LAST_SCANNED_DATE = "LastScanDate";
	}

	// A projection map used to select columns from the database
	private static final HashMap<String, String> sRememberedProductProjectionMap =
		new HashMap<String, String>();

	/**
	 * A block that instantiates and sets static objects
	 */
	static {
		// Creates and initializes a projection back for a RememberedProduct
		// query
		sRememberedProductProjectionMap.put(RememberedProduct._ID,
			RememberedProduct._ID);
		sRememberedProductProjectionMap.put(RememberedProduct.TITLE,
			RememberedProduct.TITLE);

		sRememberedProductProjectionMap.put(RememberedProduct.RELATIVE_LINK,
			RememberedProduct.RELATIVE_LINK);

		sRememberedProductProjectionMap.put(RememberedProduct.PRIRITRO_ID,
			RememberedProduct.PRIRITRO_ID);
		sRememberedProductProjectionMap.put(RememberedProduct.CREATE_DATE,
			RememberedProduct.CREATE_DATE);

		sRememberedProductProjectionMap.put(RememberedProduct.IMAGE,
			RememberedProduct.IMAGE);
		sRememberedProductProjectionMap.put(RememberedProduct.PI,
			RememberedProduct.PI);
		sRememberedProductProjectionMap.put(RememberedProduct.PINS,
			RememberedProduct.PINS);
		sRememberedProductProjectionMap.put(RememberedProduct.C,
			RememberedProduct.C);
		sRememberedProductProjectionMap.put(RememberedProduct.RATING,
			RememberedProduct.RATING);
		sRememberedProductProjectionMap.put(RememberedProduct.LAST_SCANNED_DATE,
			RememberedProduct.LAST_SCANNED_DATE);
	}

	/**
	 * Set in onCreate(). It stays null if no context was available then.
	 */
	private CimDatabaseHelper mOpenHelper;

	/**
	 * Differs from MarktjagdContract.AUTHORITY. Every URI this class builds lives under this one.
	 */
	public static final String AUTHORITY = "de.priritro.provider.RememberedProduct";

	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/product");

	/**
	 * Used only for the existence check in rememberOrUpdateProduct, where just the row count is
	 * read.
	 */
	private static final String[] PROJECTION = new String[] {
		RememberedProduct._ID, RememberedProduct.TITLE,
		RememberedProduct.RELATIVE_LINK };

	/**
	 * Deletes all rows from the table that match the selection criteria.
	 * 
	 * @return Int returns the number of rows removed.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] whereArgs) {
		// The URI is ignored. A null selection deletes every row, and no change notification is
		// sent.
		int count = 0;

		String finalWhere;

		// Constructs a new query based on the incoming parameters
		finalWhere = selection;

		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();

		// Performs the delete and returns the number of deleted rows
		count = db.delete("RememberedProduct", finalWhere, whereArgs);

		// Return the number of rows deleted
		return count;

	}

	/**
	 * This method should return the MIME type of the data.
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		// Returns a generic type for every URI
		return "de.priritro.android.rememberedProduct";
	}

	/**
	 * This method inserts a product into the content provider.
	 * 
	 * @param initialValues
	 *            A {@link ContentValues} object containing the client column
	 *            values, keyed by column name. initialValues == null is allowed,
	 *            if the client wants to add an empty row. A non-null value is
	 *            not required to contain every column supported by the table.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		ContentValues values;
		if (initialValues != null) {
			// Copied so the CREATE_DATE default below never changes the caller's object.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Applied only when the caller did not supply CREATE_DATE itself.
		Long now = Long.valueOf(System.currentTimeMillis());

		// Make sure that the create date is set in case it was not given
		if (values.containsKey(RememberedProduct.CREATE_DATE) == false) {
			values.put(RememberedProduct.CREATE_DATE, now);
		}

		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();

		// TITLE is the null-column hack, so an empty value set still inserts a row with Title
		// NULL.
		long rowId = db.insert("RememberedProduct",
			RememberedProduct.TITLE, values);

		// If the insert succeeded, the row ID exists.
		if (rowId > 0) {
			// Creates a URI for the product from the ID
			Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			// notifies observers registered against this provider
			Context context = this.getContext();
			// Without a context the row is still inserted; only the notification is skipped.
			if (context != null) {
				context.getContentResolver().notifyChange(noteUri, null);
			}
			return noteUri;
		}

		// Reached when db.insert() reports -1 for a failed insert.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {

		Context context = this.getContext();
		if (context != null) {
			// One helper instance is shared with other users of the same database.
			this.mOpenHelper = CimDatabaseHelper.getInstance(context);
			return true;
		} else {
			// Returning false reports that the provider failed to start.
			return false;
		}

	}

	/**
	 * This method queries the the database on content provider. It supports
	 * more or less arbitrary where and sorting conditions and allows the caller
	 * it restrict the result set to only return the columns they are interested
	 * in by specifying its projection. Result are returned in a cursor.
	 * 
	 * @param uri
	 *            URI to watch for changes
	 * @param projection
	 *            An array specifying which columns to return.
	 * @param selection
	 *            The 'where' clause, do not include the keyword Where. Passing
	 *            null will return all rows.
	 * @param selectionArgs
	 *            The Where statement can include ? characters, which will be
	 *            replaced, in order, with the string values passed inside the
	 *            selectionArgs array.
	 * @param sortOrder
	 *            How to order the rows, formatted as an ORDER BY clause (excluding
	 *            the ORDER BY itself). Passing null or empty will sort by the
	 *            last scan date, newest first.
	 * @return Cursor containing the result of the query.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		/**
		 * Constructs a new query builder and sets its table name
		 */
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The query ignores the URI path as well.
		qb.setTables("RememberedProduct");

		// With a projection map set, a requested column missing from the map fails the query. A
		// null projection selects every mapped column.
		qb.setProjectionMap(sRememberedProductProjectionMap);

		String orderBy;
		// If no sort order is specified, uses the default
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = RememberedProduct.DEFAULT_SORT_ORDER;
		} else {
			// otherwise, uses the incoming sort order
			orderBy = sortOrder;
		}

		// Opens the database object in "read" mode, since no writes need to be
		// done.
		SQLiteDatabase db = this.mOpenHelper.getReadableDatabase();

		// Performs the query. If no records were selected, then the Cursor
		// object is empty, and Cursor.getCount() returns 0.
		Cursor c = qb.query(db, // The database to query
			projection, // The columns to return from the query
			selection, // The columns for the where clause
			selectionArgs, // The values for the where clause
			null, // don't group the rows
			null, // don't filter by row groups
			orderBy // The sort order
			);

		// Tells the Cursor what URI to watch, so it knows when its source data
		// changes
		Context context = this.getContext();
		if (context != null) {
			// Cursors watch the caller's URI. insert() notifies CONTENT_URI/<id>, which reaches
			// observers registered on CONTENT_URI with descendants.
			c.setNotificationUri(context.getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] whereArgs) {

		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();

		int count = 0;

		// A null selection updates every row.
		count = db.update("RememberedProduct",
				values, selection, whereArgs);

		// Notifies observers of the updated URI
		Context context = this.getContext();
		if (context != null) {
			// Only the URI passed in is notified, not per-row URIs.
			context.getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	public static String getCreateQuery() {
		// This is the base schema only. LastScanDate, Image, Rating, BestPrice, Pi, Pins and
		// County are added by getUpdateToV3Query(). INTEGER PRIMARY KEY makes _ID the rowid, so
		// insert()'s row ID equals _ID.
		return "CREATE TABLE "
				+ "RememberedProduct"
				+ " ("
				// Id is only necessary because of content provider
				+ RememberedProduct._ID + " INTEGER PRIMARY KEY,"
				+ RememberedProduct.TITLE + " TEXT,"
				+ RememberedProduct.PRIRITRO_ID + " TEXT,"
				+ RememberedProduct.RELATIVE_LINK + " TEXT,"
				+ RememberedProduct.CREATE_DATE + " INTEGER" + ")";

	}

	/**
	 * Saves a product known only by its identifiers. Its title is pi, and its link is a search for
	 * pi tagged "scan". An existing match is overwritten in full.
	 */
	public static void createRawProduct(String pi, String pins, String c,
			Context context) {
		Product p = new Product();
		p.setPi(pi);
		p.setPins(pins);
		p.setC(c);
		// TODO: Find product title ?
		p.setTitle(pi);
		p.setRelativeLinkToProductSummary(
			AppSettings.getInstance().getRelativeSearchUrl(p.getPi(), "scan"));
		rememberOrUpdateProduct(p, context, true);
	}

	/**
	 * Saves the product to the history. NOTE: No validation of the supplied
	 * values will take place.
	 * 
	 * @param updateIfExists if this is false an existing product only gets its
	 *            last scanned date updated
	 */
	public static void rememberOrUpdateProduct(Product p, Context context,
			boolean updateIfExists) {

		// A product with a null or empty pi is logged and not stored, because rows are looked up
		// by pi.
		if (TextUtils.isEmpty(p.getPi())) {
			// Don't save invalid products, otherwise searching is messed up
			Timber.d("Skipping: attempted to save product with empty PI (Pins: %s, c: %s, Title: %s)",
				p.getPins(), p.getC(), p.getTitle());
			return;
		}

		// Don't allow null values
		String pi = p.getPi();
		// Empty or null pins and c are stored as "". The "=?" lookup below can never match a SQL
		// NULL, so a NULL here would cause a duplicate insert on every save.
		String pins = TextUtils.isEmpty(p.getPins()) ? "" : p.getPins();
		String c = TextUtils.isEmpty(p.getC()) ? "" : p.getC();

		String pString = "Pi: " + pi + " Pins: " + pins + " c: " + c
						+ " Title: " + p.getTitle();
		Timber.d("Saving: %s", pString);

		// A row is identified by its (Pi, Pins, County) triple.
		String where = RememberedProduct.PI + "=? AND "
						+ RememberedProduct.PINS + "=? AND "
						+ RememberedProduct.C + "=?";
		String[] whereArgs = new String[] { pi, pins, c };

		// First look if the same product is already in the database
		Cursor cursorCheck = context.getContentResolver().query(
			RememberedProductProvider.CONTENT_URI,
			RememberedProductProvider.PROJECTION, where, whereArgs, null);

		// A null cursor means the lookup failed, so nothing is written.
		if (cursorCheck == null)
			throw new NullPointerException("Cursor is null");

		Long now = System.currentTimeMillis();

		ContentValues values = new ContentValues();
		values.put(RememberedProduct.TITLE, p.getTitle());
		// PriritroId is always written as an empty string.
		values.put(RememberedProduct.PRIRITRO_ID, "");
		// TODO: Add price
		values.put(RememberedProduct.PI, pi);
		values.put(RememberedProduct.PINS, pins);
		values.put(RememberedProduct.IMAGE, p.getImageUrl());
		values.put(RememberedProduct.C, c);
		values.put(RememberedProduct.RATING, p.getRating());
		values.put(RememberedProduct.RELATIVE_LINK,
			p.getRelativeLinkToProductSummary());
		// Every save, whether insert or update, stamps the current time as the last scan date.
		values.put(RememberedProduct.LAST_SCANNED_DATE, now);

		ContentResolver cr = context.getContentResolver();
		if (cursorCheck.getCount() > 0) {
			// product already in database
			try {

				// With true, every stored field is overwritten. With false, only LastScanDate
				// changes and the stored title, image and link stay.
				if (updateIfExists) {
					cr.update(RememberedProductProvider.CONTENT_URI, values,
						where, whereArgs);
				} else {

					// Just update last scanned date
					values = new ContentValues();
					values.put(RememberedProduct.LAST_SCANNED_DATE, now);

					cr.update(RememberedProductProvider.CONTENT_URI, values,
						where, whereArgs);

				}
			} catch (SQLiteDiskIOException e) {
				// Disk I/O errors during an update are logged and dropped. Errors from the insert
				// branch propagate to the caller.
				Timber.w(e, "Error while saving/updating product to history");
			}

		} else {
			// product not yet in database
			Timber.d("NOT yet existing %s", pString);

			// The provider adds CreateDate here, because values never contains it.
			cr.insert(RememberedProductProvider.CONTENT_URI, values);
		}

		cursorCheck.close();

	}

	/**
	 * Run in this order when upgrading to schema version 3. Each statement adds one column, so
	 * running them again on an upgraded table fails.
	 */
	public static String[] getUpdateToV3Query() {
		String[] queries = {
			"ALTER TABLE " + "RememberedProduct" + " ADD COLUMN "
					+ RememberedProduct.LAST_SCANNED_DATE + " INTEGER",
			"ALTER TABLE " + "RememberedProduct" + " ADD COLUMN "
					+ RememberedProduct.IMAGE + " TEXT",
			"ALTER TABLE " + "RememberedProduct" + " ADD COLUMN "
					+ RememberedProduct.RATING + " TEXT",
			"ALTER TABLE " + "RememberedProduct" + " ADD COLUMN "
					+ RememberedProduct.BEST_PRICE + " TEXT",
			"ALTER TABLE " + "RememberedProduct" + " ADD COLUMN "
					+ RememberedProduct.PI + " TEXT",
			"ALTER TABLE " + "RememberedProduct" + " ADD COLUMN "
					+ RememberedProduct.PINS + " TEXT",
			"ALTER TABLE " + "RememberedProduct" + " ADD COLUMN "
					+ RememberedProduct.C + " TEXT"
		};
		return queries;
	}
}
