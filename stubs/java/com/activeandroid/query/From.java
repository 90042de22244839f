// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: the body of a Select or Delete query (joins, where/and/or with bound arguments,
// group by, order by) and its execution on the model database.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Collects joins, conditions and clauses, then builds the SQL on each execute, executeSingle or
 * count, first creating the tables of the queried and joined models. Where arguments are bound by
 * their type here, while the library turns each argument into a string before the query runs.
 */
public final class From {

    private final Class<? extends Model> mTable;
    private final boolean mDelete;
    private final List<Join> mJoins = new ArrayList<>();
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();
    private String mGroupBy;
    private String mOrderBy;

    From(Class<? extends Model> table, boolean delete) {
        mTable = table;
        mDelete = delete;
    }

    public Join innerJoin(Class<? extends Model> table) {
        return addJoin("INNER JOIN", table);
    }

    public Join leftJoin(Class<? extends Model> table) {
        return addJoin("LEFT JOIN", table);
    }

    private Join addJoin(String kind, Class<? extends Model> table) {
        Join join = new Join(this, kind, table);
        mJoins.add(join);
        return join;
    }

    /** Sets the condition; '?' placeholders take args in order. A second where() is ANDed on. */
    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        return append("AND", clause, args);
    }

    private From append(String operator, String clause, Object[] args) {
        if (clause != null && !clause.isEmpty()) {
            if (mWhere.length() > 0) {
                mWhere.append(' ').append(operator).append(' ');
            }
            mWhere.append(clause);
        }
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    private String tableName(Class<? extends Model> type) {
        return TableInfo.quote(TableInfo.get(type).getTableName());
    }

    /**
     * A plain select here reads only the queried table's columns, whereas a Select without columns
     * in the library yields SELECT *, which also brings in the joined tables' columns.
     */
    private String toSql() {
        StringBuilder sql = new StringBuilder();
        if (mDelete) {
            sql.append("DELETE FROM ").append(tableName(mTable));
        } else {
            // Only the queried table's columns, so joined tables' Id/fairID columns don't shadow them.
            sql.append("SELECT ").append(tableName(mTable)).append(".* FROM ").append(tableName(mTable));
            for (Join join : mJoins) {
                sql.append(' ').append(join.mKind).append(' ').append(tableName(join.mTable));
                if (join.mOn != null) {
                    sql.append(" ON ").append(join.mOn);
                }
            }
        }
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (!mDelete && mGroupBy != null && !mGroupBy.isEmpty()) {
            sql.append(" GROUP BY ").append(mGroupBy);
        }
        if (!mDelete && mOrderBy != null && !mOrderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        return sql.toString();
    }

    @SuppressWarnings("unchecked")
    private SQLiteDatabase database() {
        List<Class<? extends Model>> tables = new ArrayList<>();
        tables.add(mTable);
        for (Join join : mJoins) {
            tables.add(join.mTable);
        }
        return ActiveAndroid.getDatabase(tables.toArray(new Class[0]));
    }

    /** Runs sql with the where arguments bound by type (numbers as numbers, text as text). */
    private Cursor query(SQLiteDatabase db, String sql) {
        final Object[] args = mArgs.toArray();
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                TableInfo.bindAll(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    /** The matching models (an empty list when none); for a Delete, deletes the rows and returns null. */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = database();
        if (mDelete) {
            SQLiteStatement statement = db.compileStatement(toSql());
            try {
                TableInfo.bindAll(statement, mArgs.toArray());
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
            return null;
        }
        return load(query(db, toSql()));
    }

    public <T extends Model> T executeSingle() {
        List<T> list = load(query(database(), toSql() + " LIMIT 1"));
        return list.isEmpty() ? null : list.get(0);
    }

    public int count() {
        Cursor cursor = query(database(), "SELECT COUNT(*) FROM (" + toSql() + ")");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private <T extends Model> List<T> load(Cursor cursor) {
        TableInfo info = TableInfo.get(mTable);
        List<T> list = new ArrayList<>();
        HashMap<String, Model> session = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                list.add(info.<T>load(cursor, session));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
