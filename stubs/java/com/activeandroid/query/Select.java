// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: start of a SELECT query, new Select().from(Model.class)...
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
