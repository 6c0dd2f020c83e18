/* Stand-in for the ReActiveAndroid ORM (not served): opens the configured databases and finds a model's database. */
package com.reactiveandroid;

import android.content.Context;

import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.DatabaseHolder;

import java.util.HashMap;
import java.util.Map;

public class ReActiveAndroid {
    private static Context context;
    private static final Map<Class<?>, DatabaseHolder> databases = new HashMap<>();

    public static void init(ReActiveConfig config) {
        context = config.context;
        for (DatabaseConfig databaseConfig : config.databaseConfigs) {
            databases.put(databaseConfig.databaseClass, new DatabaseHolder(context, databaseConfig));
        }
    }

    public static Context getContext() {
        return context;
    }

    public static DatabaseHolder getDatabase(Class<?> databaseClass) {
        DatabaseHolder holder = databases.get(databaseClass);
        if (holder == null) {
            throw new IllegalStateException("ReActiveAndroid.init has not configured " + databaseClass.getName());
        }
        return holder;
    }

    public static DatabaseHolder getDatabaseForTable(Class<?> modelClass) {
        return getDatabase(modelClass.getAnnotation(Table.class).database());
    }
}
