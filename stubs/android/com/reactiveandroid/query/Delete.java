/* Stand-in for the ReActiveAndroid ORM (not served): DELETE from a model's table, with '?' arguments. */
package com.reactiveandroid.query;

import com.reactiveandroid.internal.TableInfo;

public class Delete {
    private final TableInfo info;
    private String where = "";
    private Object[] args = new Object[0];

    private Delete(Class<?> table) {
        info = TableInfo.of(table);
    }

    public static Delete from(Class<?> table) {
        return new Delete(table);
    }

    public Delete where(String where, Object... args) {
        this.where = " WHERE " + where;
        this.args = args;
        return this;
    }

    public void execute() {
        info.database().execSQL("DELETE FROM " + info.name + where, args);
    }
}
