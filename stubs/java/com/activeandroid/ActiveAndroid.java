// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: owns the SQLite database of the models, creates each model's table on first use and
// exposes the transaction calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActiveAndroid {

    static final String TAG = "ActiveAndroid";

    private static final String DB_NAME = "Application.db";
    private static final int DB_VERSION = 1;

    private static volatile SQLiteOpenHelper sHelper;

    /** Tables known to exist in the current database. */
    private static final Set<String> sCreatedTables = ConcurrentHashMap.newKeySet();

    private ActiveAndroid() {
    }

    /** Opens the model database for this application; any earlier one is closed first. */
    public static synchronized void initialize(Context context) {
        dispose();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                // The models' ON DELETE / ON UPDATE actions only work with enforced foreign keys.
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created when each model class is first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        sCreatedTables.clear();
        TableInfo.sEntities.clear();
        if (sHelper != null) {
            try {
                sHelper.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "closing the database failed", e);
            }
            sHelper = null;
        }
    }

    public static SQLiteDatabase getDatabase() {
        SQLiteOpenHelper helper = sHelper;
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialised: the Application must extend com.activeandroid.app.Application");
        }
        return helper.getWritableDatabase();
    }

    /** The database, with the tables of the given model classes (and of the models they reference) created. */
    @SafeVarargs
    public static SQLiteDatabase getDatabase(Class<? extends Model>... types) {
        SQLiteDatabase db = getDatabase();
        for (Class<? extends Model> type : types) {
            ensureTable(db, type, new HashSet<String>());
        }
        return db;
    }

    /**
     * CREATE TABLE IF NOT EXISTS for the type, its referenced model types first. No lock is held
     * around the SQL (a thread inside a transaction owns the connection), so two threads may both
     * run the harmless IF NOT EXISTS statements.
     */
    private static void ensureTable(SQLiteDatabase db, Class<? extends Model> type, Set<String> visiting) {
        TableInfo info = TableInfo.get(type);
        if (sCreatedTables.contains(info.getTableName()) || !visiting.add(info.getTableName())) {
            return;
        }
        for (Class<? extends Model> referenced : info.getReferencedTypes()) {
            ensureTable(db, referenced, visiting);
        }
        db.execSQL(info.getCreateSql());
        for (String sql : info.getIndexSql()) {
            db.execSQL(sql);
        }
        sCreatedTables.add(info.getTableName());
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        SQLiteDatabase db = getDatabase();
        db.endTransaction();
        if (!db.inTransaction()) {
            // A rolled-back transaction also undoes the tables created inside it: check them again.
            sCreatedTables.clear();
        }
    }
}
