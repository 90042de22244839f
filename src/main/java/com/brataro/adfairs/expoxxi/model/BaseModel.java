/*
 * Abstract ActiveAndroid base for fair-scoped tables, adding an indexed fairID column and a helper
 * that deletes every row of a table.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;

public abstract class BaseModel extends Model {

    @Column(name = "fairID", index = true)
    public long fairID;

    public static void deleteAll(Class<? extends Model> model) {
        new Delete().from(model).execute();
    }

}
