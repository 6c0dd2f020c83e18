/* Stand-in for the ReActiveAndroid ORM (not served): a database class with its models and migrations. */
package com.reactiveandroid.internal.database;

import com.reactiveandroid.internal.database.migration.Migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseConfig {
    public final Class<?> databaseClass;
    public final List<Class<?>> modelClasses;
    public final List<Migration> migrations;

    private DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        modelClasses = builder.modelClasses;
        migrations = builder.migrations;
    }

    public static class Builder {
        private final Class<?> databaseClass;
        private final List<Class<?>> modelClasses = new ArrayList<>();
        private final List<Migration> migrations = new ArrayList<>();

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder addModelClasses(Class<?>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        public Builder addMigrations(Migration... migrations) {
            this.migrations.addAll(Arrays.asList(migrations));
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
