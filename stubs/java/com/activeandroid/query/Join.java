// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: a JOIN of a From query, completed by on(condition).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Join {

    private final From mFrom;
    final String mKind;
    final Class<? extends Model> mTable;
    String mOn;

    Join(From from, String kind, Class<? extends Model> table) {
        mFrom = from;
        mKind = kind;
        mTable = table;
    }

    public From on(String condition) {
        mOn = condition;
        return mFrom;
    }
}
