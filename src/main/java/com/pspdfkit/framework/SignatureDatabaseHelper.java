/*
 * Owns the SQLite database that holds saved signatures, as one process-wide helper. getInstance
 * creates it lazily on the application context and returns the same object afterwards. The schema
 * is version 1 with one table holding an integer id and the signature as JSON text.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SignatureDatabaseHelper extends SQLiteOpenHelper {
    @Nullable
    private static SignatureDatabaseHelper instance;
    @NonNull
    private final String databaseName;

    private SignatureDatabaseHelper(@NonNull Context context, @NonNull String name) {
        // No cursor factory means default cursors. SQLiteOpenHelper calls onUpgrade only when this
        // version exceeds the stored one, so it is not reached while the version stays 1.
        super(context, name, null, 1);
        databaseName = name;
    }

    /**
     * Synchronized so that two threads calling at once cannot each create a helper.
     */
    public static synchronized SignatureDatabaseHelper getInstance(@NonNull Context context) {
        // The cached helper is reused, so every caller shares one helper on the application
        // context.
        if (instance != null) {
            return instance;
        }
        instance = new SignatureDatabaseHelper(context.getApplicationContext(), "pspdfkit_db");
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserts that leave _id out get
        // the next id assigned automatically.
        StringBuilder stringBuilder = new StringBuilder("CREATE TABLE ");
        stringBuilder.append("signatures");
        stringBuilder.append("(");
        stringBuilder.append("_id");
        stringBuilder.append(" INTEGER PRIMARY KEY,");
        stringBuilder.append("signature_json");
        stringBuilder.append(" TEXT )");
        sqLiteDatabase.execSQL(stringBuilder.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
