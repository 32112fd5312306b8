package de.priritro.android.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.priritro.android.provider.RememberedProductProvider;

public class CimDatabaseHelper extends SQLiteOpenHelper {
    private static CimDatabaseHelper mInstance = null;

    /**
     * Returns one shared helper bound to the application context. The context from the first call
     * fixes it.
     */
    public static CimDatabaseHelper getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new CimDatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */

    private CimDatabaseHelper(Context context) {
        super(context, "main", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs apply the version-3 statements right after the base table, so they reach
        // the same schema as a database upgraded from version 2.
        db.execSQL(RememberedProductProvider.getCreateQuery());
        String[] queries = RememberedProductProvider.getUpdateToV3Query();
        for (int i = 0; i < queries.length; i++) {
            db.execSQL(queries[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step to version 3 changes the schema. Raising the version passed to the
        // constructor needs a matching branch here.
        if (oldVersion == 1 && newVersion == 2) {
        } else if (oldVersion < 3 && newVersion >= 3) {
            String[] queries = RememberedProductProvider.getUpdateToV3Query();
            for (int i = 0; i < queries.length; i++) {
                db.execSQL(queries[i]);
            }
        }

    }
}
