// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: start of a DELETE statement, new Delete().from(Model.class).where(...).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
