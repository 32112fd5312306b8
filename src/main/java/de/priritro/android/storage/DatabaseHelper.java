/*
 * Owns the SQLite database "app_data" at schema version 5. It holds favorite stores, favorite
 * offers and five visited_* tables of seen ids or queries. getInstance hands out one shared
 * helper. onCreate builds the version 5 schema directly, while onUpgrade replays the steps an
 * older database is missing. Both paths must end with the same tables, columns and indexes, so a
 * schema change needs edits in both methods and a higher version in the constructor.
 */
package de.priritro.android.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * volatile makes the fully built helper visible to other threads once it is assigned, which
     * the unlocked first check in getInstance depends on.
     */
    private static volatile DatabaseHelper sInstance;

    private DatabaseHelper(Context context) {
        super(context, "app_data", null, 5);
    }

    /**
     * Double-checked locking: the local copy means the volatile field is read once on the fast
     * path. The second null test inside the lock stops two threads that both saw null from
     * creating two helpers. Only the application context is kept, so no Activity is held.
     */
    public static DatabaseHelper getInstance(Context context) {
        DatabaseHelper instance = sInstance;

        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new DatabaseHelper(context.getApplicationContext());
                }
            }

            instance = sInstance;
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create database structure
        db.execSQL("CREATE TABLE " + FavoriteStore.TABLE + " (" +
                FavoriteStore._ID + " INTEGER PRIMARY KEY," +
                FavoriteStore.COLUMN_NOTIFICATION_ENABLED + " INTEGER," +
                FavoriteStore.COLUMN_NEW_OFFERS_COUNT + " INTEGER," +
                FavoriteStore.COLUMN_VISITED_AT + " TEXT" + ");");

        // Each visited_* table stores one key per row, and UNIQUE on the key makes a second row
        // with the same value break the constraint.
        db.execSQL("CREATE TABLE visited_brochure (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "brochure_id INTEGER UNIQUE" + ");");

        db.execSQL("CREATE TABLE visited_company (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "company_id INTEGER UNIQUE" + ");");

        db.execSQL("CREATE TABLE visited_product (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "product_id INTEGER UNIQUE" + ");");

        db.execSQL("CREATE TABLE visited_query (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "query TEXT UNIQUE" + ");");

        db.execSQL("CREATE TABLE visited_store (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "store_id INTEGER UNIQUE" + ");");

        db.execSQL("CREATE TABLE " + FavoriteOffer.TABLE + " (" +
                FavoriteOffer._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FavoriteOffer.COLUMN_ID + " INTEGER," +
                FavoriteOffer.COLUMN_TITLE + " TEXT," +
                FavoriteOffer.COLUMN_STORE_TITLE + " TEXT," +
                FavoriteOffer.COLUMN_IMAGE_URL + " TEXT," +
                FavoriteOffer.COLUMN_IMAGE_ID + " INTEGER," +
                FavoriteOffer.COLUMN_IMAGE_WIDTH + " INTEGER," +
                FavoriteOffer.COLUMN_IMAGE_HEIGHT + " INTEGER," +
                FavoriteOffer.COLUMN_IMAGE_TYPE + " TEXT," +
                FavoriteOffer.COLUMN_BROCHURE_PAGE + " INTEGER DEFAULT " + FavoriteOffer.BROCHURE_PAGE_UNSET +
                ");");
        // brochure_page defaults to -1 rather than NULL, so the unique index allows one row per
        // offer id and page, and only one row per id without a page.
        db.execSQL("CREATE INDEX " + FavoriteOffer.INDEX_ID + " ON " + FavoriteOffer.TABLE + " (" + FavoriteOffer.COLUMN_ID + ");");
        db.execSQL("CREATE UNIQUE INDEX " + FavoriteOffer.INDEX_ID_BROCHURE_PAGE + " ON " + FavoriteOffer.TABLE + " (" + FavoriteOffer.COLUMN_ID + "," + FavoriteOffer.COLUMN_BROCHURE_PAGE + ");");

        // These columns are added with ALTER after the CREATE, just as the upgrade steps add them,
        // so fresh and upgraded databases end up with the same column order.
        db.execSQL("ALTER TABLE " + FavoriteStore.TABLE + " ADD COLUMN " + FavoriteStore.COLUMN_CHECKED_AT + " TEXT;");

        db.execSQL("ALTER TABLE " + FavoriteStore.TABLE + " ADD COLUMN " + FavoriteStore.COLUMN_API_ID + " TEXT ;");
        // SQLite treats NULLs as distinct in a unique index, so many stores without an api_id can
        // coexist, while equal non-null ids are rejected.
        db.execSQL("CREATE UNIQUE INDEX " + FavoriteStore.INDEX_API_ID + " ON " + FavoriteStore.TABLE + " (" + FavoriteStore.COLUMN_API_ID + ") ;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade database structure
        switch (oldVersion) {
            // Cases fall through, so every step from oldVersion onward runs in order. From version
            // 3, for example, checked_at is added, then api_id and its index. A new version needs
            // a new case after case 4.
            case 1:
                db.execSQL("CREATE TABLE visited_brochure (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "brochure_id INTEGER UNIQUE" + ");");

                db.execSQL("CREATE TABLE visited_company (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "company_id INTEGER UNIQUE" + ");");

                db.execSQL("CREATE TABLE visited_product (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "product_id INTEGER UNIQUE" + ");");

                db.execSQL("CREATE TABLE visited_query (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "query TEXT UNIQUE" + ");");

                db.execSQL("CREATE TABLE visited_store (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "store_id INTEGER UNIQUE" + ");");
                // fall through
            case 2:
                db.execSQL("CREATE TABLE " + FavoriteOffer.TABLE + " (" +
                        FavoriteOffer._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        FavoriteOffer.COLUMN_ID + " INTEGER," +
                        FavoriteOffer.COLUMN_TITLE + " TEXT," +
                        FavoriteOffer.COLUMN_STORE_TITLE + " TEXT," +
                        FavoriteOffer.COLUMN_IMAGE_URL + " TEXT," +
                        FavoriteOffer.COLUMN_IMAGE_ID + " INTEGER," +
                        FavoriteOffer.COLUMN_IMAGE_WIDTH + " INTEGER," +
                        FavoriteOffer.COLUMN_IMAGE_HEIGHT + " INTEGER," +
                        FavoriteOffer.COLUMN_IMAGE_TYPE + " TEXT," +
                        FavoriteOffer.COLUMN_BROCHURE_PAGE + " INTEGER DEFAULT " + FavoriteOffer.BROCHURE_PAGE_UNSET +
                        ");");
                db.execSQL("CREATE INDEX " + FavoriteOffer.INDEX_ID + " ON " + FavoriteOffer.TABLE + " (" + FavoriteOffer.COLUMN_ID + ");");
                db.execSQL("CREATE UNIQUE INDEX " + FavoriteOffer.INDEX_ID_BROCHURE_PAGE + " ON " + FavoriteOffer.TABLE + " (" + FavoriteOffer.COLUMN_ID + "," + FavoriteOffer.COLUMN_BROCHURE_PAGE + ");");
                // fall through
            case 3:
                db.execSQL("ALTER TABLE " + FavoriteStore.TABLE + " ADD COLUMN " + FavoriteStore.COLUMN_CHECKED_AT + " TEXT;");
                // fall through
            case 4:
                db.execSQL("ALTER TABLE " + FavoriteStore.TABLE + " ADD COLUMN " + FavoriteStore.COLUMN_API_ID + " TEXT ;");
                db.execSQL("CREATE UNIQUE INDEX " + FavoriteStore.INDEX_API_ID + " ON " + FavoriteStore.TABLE + " (" +
                        FavoriteStore.COLUMN_API_ID + ") ;");
        }
    }

}
