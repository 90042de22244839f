// Stand-in for the ActiveAndroid ORM (not served by any registry), written for this project from
// its callers: the table mapping of a Model class (its @Table and the @Column fields of the class
// and its superclasses), the SQL that creates it, and the conversions between field values and
// SQLite values.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteProgram;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the table mapping of a Model class lazily, on the first get() for it, and keeps it for
 * the rest of the process. It also writes the CREATE TABLE and index SQL, converts values for
 * binding, and turns cursor rows into models, with one shared object per loaded row. In the
 * library these jobs sit in other classes, and its mappings are read when the database is
 * initialised.
 */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> sInfos = new ConcurrentHashMap<>();
    /** "table#id" to the one object of each row loaded or saved since the database was opened. */
    static final Map<String, Model> sEntities = new ConcurrentHashMap<>();

    /** Arrays and other non-scalar field types are kept as JSON text. */
    private static final Gson GSON = new Gson();

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final String mIdName;
    private final Map<String, Field> mColumns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        mIdName = table != null ? table.id() : "Id";
        // Subclass first, then inherited fields (e.g. BaseModel.fairID); a name declared twice keeps the first.
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = column.name().isEmpty() ? field.getName() : column.name();
                if (!mColumns.containsKey(name)) {
                    field.setAccessible(true);
                    mColumns.put(name, field);
                }
            }
        }
    }

    public static TableInfo get(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    public Map<String, Field> getColumns() {
        return Collections.unmodifiableMap(mColumns);
    }

    @SuppressWarnings("unchecked")
    Set<Class<? extends Model>> getReferencedTypes() {
        Set<Class<? extends Model>> types = new LinkedHashSet<>();
        for (Field field : mColumns.values()) {
            if (Model.class.isAssignableFrom(field.getType())) {
                types.add((Class<? extends Model>) field.getType());
            }
        }
        return types;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(mTableName))
                .append(" (").append(quote(mIdName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            Field field = entry.getValue();
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(quote(entry.getKey())).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(field.getType())) {
                @SuppressWarnings("unchecked")
                TableInfo parent = get((Class<? extends Model>) field.getType());
                sql.append(" REFERENCES ").append(quote(parent.mTableName))
                        .append('(').append(quote(parent.mIdName)).append(')')
                        .append(" ON DELETE ").append(column.onDelete().toSql())
                        .append(" ON UPDATE ").append(column.onUpdate().toSql());
            }
        }
        return sql.append(')').toString();
    }

    List<String> getIndexSql() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            if (entry.getValue().getAnnotation(Column.class).index()) {
                list.add("CREATE INDEX IF NOT EXISTS " + quote("index_" + mTableName + "_" + entry.getKey())
                        + " ON " + quote(mTableName) + " (" + quote(entry.getKey()) + ")");
            }
        }
        return list;
    }

    public static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || Date.class.isAssignableFrom(type)
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        // Any other field type becomes a TEXT column holding JSON here, whereas the library logs a
        // missing type mapping for such a field instead of storing it.
        return "TEXT";
    }

    /**
     * A field value or query argument as SQLite stores it: booleans as 1/0, dates as epoch
     * milliseconds, models as their row id, enums by name, arrays and other objects as JSON.
     */
    public static Object toSqlValue(Object value) {
        if (value == null || value instanceof String || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Number) {
            return value instanceof Float || value instanceof Double ? (Object) ((Number) value).doubleValue()
                    : (Object) ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return GSON.toJson(value);
    }

    /** Binds one value (already converted by toSqlValue) to a 1-based parameter. */
    public static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Long) {
            program.bindLong(index, (Long) value);
        } else if (value instanceof Double) {
            program.bindDouble(index, (Double) value);
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }

    public static void bindAll(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            bind(program, i + 1, toSqlValue(args[i]));
        }
    }

    /**
     * Builds (or reuses from session) the model of the cursor's current row. session maps
     * "table#id" to the models already loaded by this query, so rows referenced many times are
     * read once and reference cycles end.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor, Map<String, Model> session) {
        int idIndex = cursor.getColumnIndex(mIdName);
        Long id = idIndex < 0 || cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
        String key = mTableName + "#" + id;
        if (id != null && session.containsKey(key)) {
            return (T) session.get(key);
        }
        // A row already loaded or saved in this process comes back as the same object, its fields
        // read again, so every screen and worker holding it sees the same record.
        Model known = id == null ? null : sEntities.get(key);
        T model = mType.isInstance(known) ? (T) known : (T) newInstance(mType);
        model.setId(id);
        if (id != null) {
            session.put(key, model);
            sEntities.put(key, model);
        }
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            int index = cursor.getColumnIndex(entry.getKey());
            if (index >= 0) {
                readField(model, entry.getValue(), cursor, index, session);
            }
        }
        return model;
    }

    private static Model newInstance(Class<? extends Model> type) {
        try {
            java.lang.reflect.Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName() + " (needs a no-argument constructor)", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readField(Model model, Field field, Cursor cursor, int index, Map<String, Model> session) {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                set(model, field, null);
            }
            return;
        }
        Object value;
        if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getLong(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == byte[].class) {
            value = cursor.getBlob(index);
        } else if (Date.class.isAssignableFrom(type)) {
            value = new Date(cursor.getLong(index));
        } else if (type.isEnum()) {
            value = Enum.valueOf((Class<Enum>) type, cursor.getString(index));
        } else if (Model.class.isAssignableFrom(type)) {
            value = Model.loadById((Class<? extends Model>) type, cursor.getLong(index), session);
        } else {
            value = GSON.fromJson(cursor.getString(index), field.getGenericType());
        }
        set(model, field, value);
    }

    private static void set(Model model, Field field, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
