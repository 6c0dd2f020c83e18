/* Stand-in for the ReActiveAndroid ORM (not served): UPDATE of a model's table, with '?' arguments. */
package com.reactiveandroid.query;

import com.reactiveandroid.internal.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Update {
    private final TableInfo info;
    private String set = "";
    private String where = "";
    private final List<Object> args = new ArrayList<>();

    private Update(Class<?> table) {
        info = TableInfo.of(table);
    }

    public static Update table(Class<?> table) {
        return new Update(table);
    }

    public Update set(String set, Object... args) {
        this.set = " SET " + set;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String where, Object... args) {
        this.where = " WHERE " + where;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        info.database().execSQL("UPDATE " + info.name + set + where, args.toArray());
    }
}
