/*
 * Keeps the user's favorite stores in a concurrent in-memory map, mirrors each one to the SQLite
 * table "favorite_store", and adds or removes them on a remote user service. getInstance builds
 * the single instance once: it first moves any ids from the older internal-storage file into the
 * map and database, then loads every table row into the map. add and remove run their network call
 * on a pool thread, change the map and database only on an accepted response, and report to a
 * Listener on the main thread unless the returned Call was cancelled. Every database write runs in
 * a background AsyncTask, so the map is always updated before the table.
 */
package de.priritro.android.misc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import de.priritro.android.Marktjagd;
import de.priritro.android.api.ClientUtils;
import de.priritro.android.entity.Favorite;
import de.priritro.android.entity.Store;
import de.priritro.android.location.FormattedAddress;
import de.priritro.android.rest.UserService;
import de.priritro.android.storage.DatabaseHelper;
import de.priritro.android.storage.FavoriteStore;
import de.priritro.android.storage.InternalStorage;
import de.priritro.android.user_registration.UserRegister;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.Response;

public final class FavoritesManager {
	private final InternalStorage mStorage;
	private final SQLiteOpenHelper mDatabaseHelper;
	private final DateFormat mDateFormat;
	/**
	 * A ConcurrentHashMap because add and remove change it from pool threads while the main thread
	 * reads it. Entries are keyed by FavoriteStore.getId(), and update and remove look them up by
	 * store id.
	 */
	private final Map<Long, FavoriteStore> mStores;
	private final UserService mUserService;
	private final UserRegister mUserRegister;

	/**
	 * Volatile so that the unsynchronized first read in getInstance sees a fully built instance.
	 */
	private static volatile FavoritesManager sInstance;

	private FavoritesManager(final InternalStorage storage, final SQLiteOpenHelper databaseHelper, final DateFormat dateFormat, final UserService userService, final UserRegister userRegister) {
		mStorage = storage;
		mDatabaseHelper = databaseHelper;
		mDateFormat = dateFormat;
		mUserService = userService;
		mUserRegister = userRegister;
		mStores = new ConcurrentHashMap<Long, FavoriteStore>();
	}

	/**
	 * Double-checked locking. sInstance is assigned only after migration and loading finish, so no
	 * caller can see a half-filled map. The first call does file and database reads on the calling
	 * thread.
	 */
	public static FavoritesManager getInstance(final Context context) {
		FavoritesManager instance = sInstance;
		if (instance == null) {
			synchronized (FavoritesManager.class) {
				if (sInstance == null) {
					final InternalStorage storage = new InternalStorage(context);
					final SQLiteOpenHelper databaseHelper = DatabaseHelper.getInstance(context);
					final DateFormat dateFormat = ClientUtils.getDateFormat();
					final UserService userService = Marktjagd.getContext().getRetrofit().create(UserService.class);
					final UserRegister userRegister = UserRegister.getInstance();
					// create the instance
					instance = new FavoritesManager(storage, databaseHelper, dateFormat, userService, userRegister);
					// migration from InternalStorage to SQLite database
					instance.migrateFromInternalStorage();
					// load from database
					instance.loadFromDatabase();
					// save instance
					sInstance = instance;
				}
			}
			// Re-read after the lock, because another thread may have created the instance while
			// this one waited.
			instance = sInstance;
		}
		return instance;
	}

	/**
	 * A live read-only view: later adds and removes show through it.
	 */
	public Map<Long, FavoriteStore> getStores() {
		return Collections.unmodifiableMap(mStores);
	}

	@MainThread
	public Call add(final Store store, final Listener listener, @Nullable final FormattedAddress location) {
		return add(store, listener, location, 0);
	}

	@MainThread
	public Call add(final Store store, final Listener listener, @Nullable final FormattedAddress location, final long newOffersCount) {
		// The Call is only a flag. Cancelling it suppresses the Listener callback, but the network
		// request and the map and database changes still happen.
		final Call call = new Call();
		// schedule asynchronous task
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(final Void... param) {
				long userId;
				try {
					// Getting the user id can fail with an IOException, which is reported as a
					// failure before any request is built.
					userId = mUserRegister.getId();
				} catch (IOException e) {
					// There have been network connectivity problems
					return false;
				}

				final Favorite f = new Favorite();
				f.setStoreId(store.getId());
				f.setMessagingEnabled(true);
				// A request always carries coordinates: the given location's, or the fixed pair
				// below when the location is null.
				if (location != null) {
					f.setLatitude(location.getLatitude());
					f.setLongitude(location.getLongitude());
				} else {
					// TODO how to handle this more appropriately??
					f.setLatitude(51.056);
					f.setLongitude(13.7267);
				}

				final retrofit.Call<Favorite> retrofitCall = mUserService.postUserFavorite(userId, f);
				Response<Favorite> response;
				try {
					response = retrofitCall.execute();
				} catch (final IOException e) {
					return false;
				}

				// A 303 response is handled like a success when it has a body. The body must still
				// carry an id and a store id, or createFavoritStore throws.
				if ((response.isSuccess() || 303 == response.code()) && response.body() != null) {
					// insert favorite store
					final FavoriteStore fs = createFavoritStore(response.body(), newOffersCount);
					// The map changes on the pool thread before onPostExecute runs, so contains()
					// is already true when the listener gets true.
					mStores.put(fs.getId(), fs);
					insert(fs);
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (!call.isCancelled()) {
					listener.onResult(success);
				}
			}

			// Builds the local record from the server's reply rather than from the sent Favorite,
			// so the stored api id is the server's. A negative count is clamped: newOffersCount -3
			// gives 0. visitedAt and checkedAt receive the same formatted current time.
			private FavoriteStore createFavoritStore(final Favorite favorite, final long newOffersCount) {
				if (null == favorite.getId()) throw new IllegalArgumentException("Missing Favorite ID");
				if (null == favorite.getStoreId()) throw new IllegalArgumentException("Missing Favorite store ID");
				final FavoriteStore fs = new FavoriteStore(favorite.getStoreId());
				fs.setNotificationEnabled(favorite.isMessagingEnabled());
				fs.setNewOffersCount(newOffersCount >= 0 ? newOffersCount : 0);
				final String now = mDateFormat.format(new Date());
				fs.setVisitedAt(now);
				fs.setCheckedAt(now);
				fs.setApiId(favorite.getId());
				return fs;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return call;
	}

	/**
	 * Applies a server-side Favorite to an existing local entry by copying its messaging flag and
	 * api id. It returns false and adds nothing when the store is not already a favorite. Unlike
	 * the set methods, it writes to the database even if nothing changed.
	 */
	public boolean update(final Favorite favorite) {
		final String apiId = favorite.getId();
		if (null == apiId) throw new IllegalArgumentException("Favorite must contain ID");
		final Long storeId = favorite.getStoreId();
		if (null == storeId) throw new IllegalArgumentException("Favorite must contain store ID");
		boolean updated;
		final FavoriteStore fs = mStores.get(storeId);
		if (fs == null) {
			updated = false;
		} else {
			fs.setNotificationEnabled(favorite.isMessagingEnabled());
			fs.setApiId(apiId);
			updated = true;
			// persist data
			insert(fs);
		}
		return updated;
	}

	public boolean setNotificationEnabled(final long storeId, final boolean notificationEnabled) {
		boolean modified;
		final FavoriteStore fs = mStores.get(storeId);
		// An unknown store id or an unchanged value returns false and skips the database write.
		if (fs != null && fs.getNotificationEnabled() != notificationEnabled) {
			modified = true;
			fs.setNotificationEnabled(notificationEnabled);
			// persist data
			insert(fs);
		} else {
			modified = false;
		}
		return modified;
	}

	public boolean setNewOffersCount(final long storeId, final long newOffersCount) {
		boolean modified;
		final FavoriteStore fs = mStores.get(storeId);
		// Same rule as setNotificationEnabled: a write happens only for a known store whose count
		// differs.
		if (fs != null && fs.getNewOffersCount() != newOffersCount) {
			modified = true;
			fs.setNewOffersCount(newOffersCount);
			// persist data
			insert(fs);
		} else {
			modified = false;
		}
		return modified;
	}

	public boolean setVisitedAt(final long storeId, final Date date) {
		boolean modified;
		final FavoriteStore fs = mStores.get(storeId);
		if (fs != null) {
			// Dates are compared as formatted strings, so two dates that format identically count
			// as unchanged and cause no write.
			final String timestamp = mDateFormat.format(date);
			if (!fs.getVisitedAt().equals(timestamp)) {
				modified = true;
				fs.setVisitedAt(timestamp);
				// persist data
				insert(fs);
			} else {
				modified = false;
			}
		} else {
			modified = false;
		}
		return modified;
	}

	public boolean setCheckedAt(final long storeId, final Date date) {
		boolean modified;
		final FavoriteStore fs = mStores.get(storeId);
		if (fs != null) {
			final String timestamp = mDateFormat.format(date);
			// migrated favorites have no checked-at timestamp yet
			if (!timestamp.equals(fs.getCheckedAt())) {
				modified = true;
				fs.setCheckedAt(timestamp);
				// persist data
				insert(fs);
			} else {
				modified = false;
			}
		} else {
			modified = false;
		}
		return modified;
	}

	@MainThread
	public Call remove(final Store store, final Listener listener) {
		final Call call = new Call();
		// schedule asynchronous task
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(final Void... param) {

				// A store that is not a local favorite counts as removed without any network call.
				final FavoriteStore fs = mStores.get(store.getId());
				if (fs == null) {
					return true;
				} else {
					long userId;
					try {
						userId = mUserRegister.getId();
					} catch (IOException e) {
						// There have been network connectivity problems
						return false;
					}

					final retrofit.Call<Void> retrofitCall = mUserService.deleteUserFavorite(userId, fs.getApiId());
					Response<Void> response;
					try {
						response = retrofitCall.execute();
					} catch (final IOException e) {
						return false;
					}

					// A 404 is also accepted, and the local entry is dropped as if the delete had
					// succeeded.
					if (response.isSuccess() || 404 == response.code()) {
						mStores.remove(fs.getId());
						delete(fs.getId());
						return true;
					} else {
						return false;
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (!call.isCancelled()) {
					listener.onResult(success);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return call;
	}

	public boolean contains(final Store store) {
		return mStores.containsKey(store.getId());
	}

	/**
	 * Only STORE is handled. The result is a live read-only view of the map's keys.
	 */
	@SuppressWarnings("SameParameterValue")
	public Set<Long> getAllIds(final Type type) {
		switch (type) {
			case STORE:
				return Collections.unmodifiableSet(mStores.keySet());
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns a fresh copy holding only ids whose count is above zero, so later changes to the map
	 * do not affect it.
	 */
	public Set<Long> getAllIdsWithNewOffers() {
		final Set<Long> storeIds = new HashSet<Long>();
		for (final FavoriteStore fs : mStores.values()) {
			if (0 < fs.getNewOffersCount()) {
				storeIds.add(fs.getId());
			}
		}
		return storeIds;
	}

	/**
	 * Reads columns by position in the order of the columns array. A nonzero notification_enabled
	 * becomes true, and modified_at feeds visitedAt. Rows are put into the map and never removed
	 * from it here.
	 */
	private void loadFromDatabase() {
		final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

		// query
		String[] columns = {"_id", "notification_enabled", "new_offers_count", "modified_at", "checked_at", "api_id"};
		Cursor cursor = db.query("favorite_store", columns, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				final FavoriteStore store = new FavoriteStore(cursor.getLong(0));
				store.setNotificationEnabled(cursor.getLong(1) != 0);
				store.setNewOffersCount(cursor.getLong(2));
				store.setVisitedAt(cursor.getString(3));
				store.setCheckedAt(cursor.getString(4));
				store.setApiId(cursor.getString(5));
				mStores.put(store.getId(), store);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * A missing file returns early, leaving nothing to migrate. Migrated entries get no checkedAt
	 * or api id. The file is deleted even when its set is null or empty.
	 */
	private void migrateFromInternalStorage() {
		// load IDs
		Set<Long> loadedIds;
		try {
			loadedIds = mStorage.loadLongSet(Type.STORE.getFilename());
		} catch (final FileNotFoundException e) {
			return;
		}

		if (null != loadedIds && !loadedIds.isEmpty()) {
			final String now = mDateFormat.format(new Date());
			for (final Long id : loadedIds) {
				final FavoriteStore fs = new FavoriteStore(id);
				fs.setNotificationEnabled(true);
				fs.setNewOffersCount(0);
				fs.setVisitedAt(now);
				// add to in-memory storage
				mStores.put(id, fs);
			}

			// persist the data
			insert(mStores.values());
		}

		// delete file
		mStorage.delete(Type.STORE.getFilename());
	}


	/**
	 * An upsert: CONFLICT_REPLACE on _id replaces an existing row. The values are read from the
	 * shared FavoriteStore when the task runs, not when it is scheduled, so later field changes
	 * can be included.
	 */
	private void insert(final FavoriteStore store) {
		new AsyncTask<FavoriteStore, Void, Void>() {
			@Override
			protected Void doInBackground(final FavoriteStore... stores) {
				final FavoriteStore store = stores[0];
				final ContentValues values = new ContentValues();
				values.put("_id", store.getId());
				values.put("notification_enabled", store.getNotificationEnabled());
				values.put("new_offers_count", store.getNewOffersCount());
				values.put("modified_at", store.getVisitedAt());
				values.put("checked_at", store.getCheckedAt());
				values.put("api_id", store.getApiId());

				final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				db.insertWithOnConflict("favorite_store", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				return null;
			}
		}.execute(store);
	}

	/**
	 * Writes every store inside one transaction, so either all rows are committed or none are.
	 * Here _id is put as a string.
	 */
	private void insert(final Collection<FavoriteStore> stores) {
		new AsyncTask<FavoriteStore, Void, Void>() {
			@Override
			protected Void doInBackground(final FavoriteStore... stores) {

				final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				db.beginTransaction();
				try {
					for (final FavoriteStore store : stores) {
						final ContentValues values = new ContentValues();
						values.put("_id", String.valueOf(store.getId()));
						values.put("notification_enabled", store.getNotificationEnabled());
						values.put("new_offers_count", store.getNewOffersCount());
						values.put("modified_at", store.getVisitedAt());
						values.put("checked_at", store.getCheckedAt());
						values.put("api_id", store.getApiId());

						db.insertWithOnConflict("favorite_store", null, values, SQLiteDatabase.CONFLICT_REPLACE);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				return null;
			}
		}.execute(stores.toArray(new FavoriteStore[stores.size()]));
	}

	/**
	 * Wraps one id in a list so both delete paths share one task.
	 */
	private void delete(final Long storeId) {
		final List<Long> storeIds = new ArrayList<Long>(1);
		storeIds.add(storeId);
		delete(storeIds);
	}

	private void delete(final Collection<Long> storeIds) {
		new AsyncTask<Long, Void, Void>() {
			@Override
			protected Void doInBackground(Long... storeIds) {
				final String table = "favorite_store";
				// The ids are Longs, so the joined text is digits and commas: ids 12 and 40 give
				// "_id IN (12,40)".
				final String whereClause = "_id IN (" + TextUtils.join(",", storeIds) + ")";

				final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
				db.delete(table, whereClause, null);
				return null;
			}
		}.execute(storeIds.toArray(new Long[storeIds.size()]));
	}

	/**
	 * Gives each favorite kind the name of its internal-storage file, which
	 * migrateFromInternalStorage reads and then deletes.
	 */
	public enum Type {
		STORE {
			@Override
			String getFilename() {
				return "favorite_stores";
			}
		};

		abstract String getFilename();
	}

	/**
	 * The flag is neither volatile nor synchronized. onPostExecute reads it on the main thread, so
	 * cancel belongs on the main thread too.
	 */
	public static class Call {
		private boolean mCancelled = false;

		public void cancel() {
			mCancelled = true;
		}

		public boolean isCancelled() {
			return mCancelled;
		}
	}

	/**
	 * Called on the main thread with the outcome of add or remove, unless the Call was cancelled
	 * first.
	 */
	public interface Listener {
		@MainThread
		void onResult(boolean success);
	}
}
