/*
 * Exposes one table of the app's database through a ContentProvider with query, insert, update and
 * delete on a single content URI. Each entry point first passes the URI through checkUri, then
 * works on the table through the helper obtained in onCreate. The write methods notify that URI,
 * so cursors returned by query are reloaded.
 */
package de.priritro.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import de.priritro.android.storage.DatabaseHelper;
import de.priritro.android.storage.FavoriteOffer;

/**
 * Serves the favourite offers (the shopping list) of the app's database under
 * {@link MarktjagdContract#AUTHORITY}.
 */
public class MarktjagdProvider extends ContentProvider {

	private static final int FAVORITE_OFFERS = 1;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Only this one pattern is registered; any URI that does not match it yields NO_MATCH and
		// is rejected by checkUri.
		sUriMatcher.addURI(MarktjagdContract.AUTHORITY, MarktjagdContract.FavoriteOffer.CONTENT_PATH, FAVORITE_OFFERS);
	}

	private DatabaseHelper mDatabaseHelper;

	@Override
	public boolean onCreate() {
		mDatabaseHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		checkUri(uri);
		return MarktjagdContract.FavoriteOffer.CONTENT_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		// A null or empty sort order falls back to the table's default order.
		Cursor cursor = mDatabaseHelper.getReadableDatabase().query(FavoriteOffer.TABLE, projection, selection,
				selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? FavoriteOffer.SORT_ORDER_DEFAULT : sortOrder);
		// Ties the cursor to the request URI, so notifyChange from the write methods below makes
		// its observers reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * The same offer page stored again replaces its row, so it moves to the top of the list.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		// The row is written with replace-on-conflict, so a row that clashes with an existing one
		// takes its place instead of failing.
		long rowId = mDatabaseHelper.getWritableDatabase().insertWithOnConflict(FavoriteOffer.TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the request URI to form the returned item URI; for
		// example, id 7 gives the request URI followed by /7.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		int count = mDatabaseHelper.getWritableDatabase().delete(FavoriteOffer.TABLE, selection, selectionArgs);
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkUri(uri);
		// As with delete, the change notification goes to the same single URI whatever rows the
		// selection hit.
		int count = mDatabaseHelper.getWritableDatabase().update(FavoriteOffer.TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static void checkUri(Uri uri) {
		if (sUriMatcher.match(uri) != FAVORITE_OFFERS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
