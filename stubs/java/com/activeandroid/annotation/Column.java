// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: marks a Model field that is stored in a column of the model's table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** SQLite conflict resolutions, written into the column's constraint. */
    enum ConflictAction {
        FAIL, IGNORE, REPLACE
    }

    /** SQLite foreign key actions of a Model-typed column (REFERENCES ... ON DELETE/ON UPDATE). */
    enum ForeignKeyAction {
        SET_DEFAULT, CASCADE, NO_ACTION;

        public String toSql() {
            return name().replace('_', ' ');
        }
    }

    /** Column name; the field name when empty. */
    String name() default "";

    /** Creates an index on this column. */
    boolean index() default false;

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /**
     * Accepted for the callers' sake; columns are nullable (no NOT NULL constraint is declared),
     * so there is no null conflict to resolve.
     */
    ConflictAction onNullConflict() default ConflictAction.FAIL;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
