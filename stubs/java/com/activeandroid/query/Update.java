// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: new Update(Model.class).set("col = ?", args).where("...", args).execute().
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Update {

    private final Class<? extends Model> mTable;

    public Update(Class<? extends Model> table) {
        mTable = table;
    }

    public Set set(String assignments, Object... args) {
        return new Set(assignments, args);
    }

    /** The SET part of an UPDATE, with its optional WHERE. */
    public final class Set {

        private final String mAssignments;
        private final List<Object> mArgs = new ArrayList<>();
        private String mWhere;

        Set(String assignments, Object[] args) {
            mAssignments = assignments;
            mArgs.addAll(Arrays.asList(args));
        }

        public Set where(String clause, Object... args) {
            mWhere = clause;
            mArgs.addAll(Arrays.asList(args));
            return this;
        }

        public void execute() {
            String sql = "UPDATE " + TableInfo.quote(TableInfo.get(mTable).getTableName()) + " SET " + mAssignments
                    + (mWhere != null && !mWhere.isEmpty() ? " WHERE " + mWhere : "");
            Object[] values = new Object[mArgs.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = TableInfo.toSqlValue(mArgs.get(i));
            }
            ActiveAndroid.getDatabase(mTable).execSQL(sql, values);
        }
    }
}
