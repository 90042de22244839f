// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: base class of the persisted models. A row id plus the @Column fields, stored in the
// table named by @Table; Model-typed fields are foreign keys holding the referenced row's id and
// are loaded eagerly with their owner.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Model {

    /** Row id; null until saved or loaded. Never sent by the backend, so Gson leaves it alone. */
    private Long mId;
    /** Set by delete(): this model's row is gone for good, and save() does not bring it back. */
    private transient boolean mDeleted;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the row when it has no id yet (the table's UNIQUE ... ON CONFLICT clauses apply),
     * otherwise updates it; a row that was deleted meanwhile is inserted again under its id, unless
     * this model deleted it.
     * Returns the row id, or -1 when SQLite refused the row.
     */
    public final Long save() {
        if (mDeleted) {
            return mId;
        }
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try {
            for (Map.Entry<String, Field> entry : info.getColumns().entrySet()) {
                names.add(TableInfo.quote(entry.getKey()));
                values.add(TableInfo.toSqlValue(entry.getValue().get(this)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = TableInfo.quote(info.getTableName());
        try {
            if (mId != null) {
                if (names.isEmpty()) {
                    return mId;
                }
                StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
                for (int i = 0; i < names.size(); i++) {
                    sql.append(i > 0 ? ", " : "").append(names.get(i)).append(" = ?");
                }
                sql.append(" WHERE ").append(TableInfo.quote(info.getIdName())).append(" = ?");
                values.add(mId);
                if (execute(db, sql.toString(), values, false) > 0) {
                    return mId;
                }
                names.add(TableInfo.quote(info.getIdName()));
            }
            String sql = "INSERT INTO " + table;
            if (names.isEmpty()) {
                sql += " DEFAULT VALUES";
            } else {
                StringBuilder marks = new StringBuilder();
                for (int i = 0; i < names.size(); i++) {
                    marks.append(i > 0 ? ", ?" : "?");
                }
                sql += " (" + String.join(", ", names) + ") VALUES (" + marks + ")";
            }
            long id = execute(db, sql, values, true);
            if (id != -1) {
                mId = id;
                TableInfo.sEntities.put(info.getTableName() + "#" + id, this);
            }
            return id;
        } catch (SQLiteException e) {
            Log.e(ActiveAndroid.TAG, "saving " + getClass().getSimpleName() + " failed", e);
            return -1L;
        }
    }

    private static long execute(SQLiteDatabase db, String sql, List<Object> values, boolean insert) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                TableInfo.bind(statement, i + 1, values.get(i));
            }
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /** Deletes this row (the foreign keys' ON DELETE actions apply to the rows referencing it). */
    public final void delete() {
        mDeleted = true;
        TableInfo info = TableInfo.get(getClass());
        TableInfo.sEntities.remove(info.getTableName() + "#" + mId);
        ActiveAndroid.getDatabase(getClass()).execSQL("DELETE FROM " + TableInfo.quote(info.getTableName())
                + " WHERE " + TableInfo.quote(info.getIdName()) + " = ?", new Object[]{mId});
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(TableInfo.quote(TableInfo.get(type).getIdName()) + " = ?", id).executeSingle();
    }

    /** The rows of type whose foreign key column points at this row. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type)
                .where(TableInfo.quote(TableInfo.get(type).getTableName()) + "." + TableInfo.quote(foreignKey) + " = ?", getId())
                .execute();
    }

    /**
     * Loads a foreign key's row, reusing the models this query has already read; a row already
     * held in this process is handed over as it is, without reading it again.
     */
    static Model loadById(Class<? extends Model> type, long id, Map<String, Model> session) {
        TableInfo info = TableInfo.get(type);
        Model cached = session.get(info.getTableName() + "#" + id);
        if (cached == null) {
            cached = TableInfo.sEntities.get(info.getTableName() + "#" + id);
        }
        if (type.isInstance(cached)) {
            return cached;
        }
        Cursor cursor = ActiveAndroid.getDatabase(type).rawQuery("SELECT * FROM " + TableInfo.quote(info.getTableName())
                + " WHERE " + TableInfo.quote(info.getIdName()) + " = ?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? info.load(cursor, session) : null;
        } finally {
            cursor.close();
        }
    }

    /** Rows sharing a table and an id are the same record. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (mId == null || !(obj instanceof Model)) {
            return false;
        }
        Model other = (Model) obj;
        return mId.equals(other.mId)
                && TableInfo.get(getClass()).getTableName().equals(TableInfo.get(other.getClass()).getTableName());
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : 31 * TableInfo.get(getClass()).getTableName().hashCode() + mId.hashCode();
    }
}
