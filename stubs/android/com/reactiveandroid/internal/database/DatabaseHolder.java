/* Stand-in for the ReActiveAndroid ORM (not served): the SQLite database of one @Database class,
 * with a table for each model and the migrations run on upgrade. */
package com.reactiveandroid.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reactiveandroid.annotation.Database;
import com.reactiveandroid.internal.TableInfo;
import com.reactiveandroid.internal.database.migration.Migration;

public class DatabaseHolder {
    private final SQLiteOpenHelper helper;

    public DatabaseHolder(Context context, final DatabaseConfig config) {
        Database database = config.databaseClass.getAnnotation(Database.class);
        helper = new SQLiteOpenHelper(context, database.name() + ".db", null, database.version()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> modelClass : config.modelClasses) {
                    TableInfo table = TableInfo.of(modelClass);
                    if (table != null) {
                        db.execSQL(table.createSql());
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (int version = oldVersion; version < newVersion; version++) {
                    for (Migration migration : config.migrations) {
                        if (migration.startVersion == version) {
                            migration.migrate(db);
                        }
                    }
                }
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }
}
