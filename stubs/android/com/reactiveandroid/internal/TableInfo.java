/* Stand-in for the ReActiveAndroid ORM (not served): a model class's table, key and columns, read from its
 * annotations, and the moves of values between fields, cursors and ContentValues. */
package com.reactiveandroid.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> CACHE = new HashMap<>();

    public final String name;
    private final Class<?> modelClass;
    private Field primaryKey;
    private String primaryKeyName;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<?> modelClass, Table table) {
        this.modelClass = modelClass;
        this.name = table.name();
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    primaryKey = field;
                    primaryKeyName = field.getAnnotation(PrimaryKey.class).name();
                } else if (field.isAnnotationPresent(Column.class)) {
                    columns.put(field.getAnnotation(Column.class).name(), field);
                }
            }
        }
    }

    /** Null for a class that is not an annotated table. */
    public static synchronized TableInfo of(Class<?> modelClass) {
        if (!CACHE.containsKey(modelClass)) {
            Table table = modelClass.getAnnotation(Table.class);
            CACHE.put(modelClass, table == null ? null : new TableInfo(modelClass, table));
        }
        return CACHE.get(modelClass);
    }

    public SQLiteDatabase database() {
        return ReActiveAndroid.getDatabaseForTable(modelClass).getWritableDatabase();
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + primaryKeyName + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Class<?> type = column.getValue().getType();
            String sqlType = type == String.class ? "TEXT"
                    : type == double.class || type == Double.class || type == float.class || type == Float.class ? "REAL" : "INTEGER";
            sql.append(", ").append(column.getKey()).append(' ').append(sqlType);
        }
        return sql.append(')').toString();
    }

    /** Inserts a model without a key, and sets the new key on it; replaces the row of a model with one. */
    public void save(Object model) {
        try {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                put(values, column.getKey(), column.getValue().get(model));
            }
            Object key = primaryKey.get(model);
            if (key == null || ((Number) key).longValue() == 0) {
                long id = database().insertOrThrow(name, null, values);
                primaryKey.set(model, primaryKey.getType() == int.class || primaryKey.getType() == Integer.class ? (Object) (int) id : (Object) id);
            } else {
                put(values, primaryKeyName, key);
                database().insertWithOnConflict(name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object read(Cursor cursor) {
        try {
            java.lang.reflect.Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            read(cursor, model, primaryKeyName, primaryKey);
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                read(cursor, model, column.getKey(), column.getValue());
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void read(Cursor cursor, Object model, String column, Field field) throws IllegalAccessException {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        }
    }

    /**
     * Only strings, numbers and booleans are converted here; a field of another type is stored as
     * its toString text and never read back, whereas the real library converts such types through
     * type serializers.
     */
    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** Query arguments as text; SQLite's column affinity compares them as numbers where the column is numeric. */
    public static String[] textArgs(Object[] args) {
        String[] text = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            text[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
        }
        return text;
    }
}
