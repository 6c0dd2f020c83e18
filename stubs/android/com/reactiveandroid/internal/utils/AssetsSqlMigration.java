/* Stand-in for the ReActiveAndroid ORM (not served): runs the ';'-separated statements of an asset SQL file. */
package com.reactiveandroid.internal.utils;

import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.ReActiveAndroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsSqlMigration {

    public static void executeSqlScript(SQLiteDatabase database, String assetPath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ReActiveAndroid.getContext().getAssets().open(assetPath)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + assetPath, e);
        }
        for (String statement : out.toString().split(";")) {
            if (!statement.trim().isEmpty()) {
                database.execSQL(statement);
            }
        }
    }
}
