/* Stand-in for the ReActiveAndroid ORM (not served): SELECT * of a model's table, with '?' arguments. */
package com.reactiveandroid.query;

import android.database.Cursor;

import com.reactiveandroid.internal.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class Select<T> {
    private final Class<T> table;
    private String where = "";
    private Object[] args = new Object[0];
    private String orderBy = "";
    private String limit = "";

    private Select(Class<T> table) {
        this.table = table;
    }

    public static <T> Select<T> from(Class<T> table) {
        return new Select<>(table);
    }

    public Select<T> where(String where, Object... args) {
        this.where = " WHERE " + where;
        this.args = args;
        return this;
    }

    public Select<T> orderBy(String orderBy) {
        this.orderBy = " ORDER BY " + orderBy;
        return this;
    }

    public Select<T> limit(int limit) {
        this.limit = " LIMIT " + limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> fetch() {
        TableInfo info = TableInfo.of(table);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = info.database().rawQuery("SELECT * FROM " + info.name + where + orderBy + limit, TableInfo.textArgs(args))) {
            while (cursor.moveToNext()) {
                rows.add((T) info.read(cursor));
            }
        }
        return rows;
    }

    /** The first row, or null. */
    public T fetchSingle() {
        limit(1);
        List<T> rows = fetch();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
