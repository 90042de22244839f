// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: names the SQLite table of a Model class.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String name();

    /** Name of the INTEGER PRIMARY KEY column that holds the row id. */
    String id() default "Id";
}
