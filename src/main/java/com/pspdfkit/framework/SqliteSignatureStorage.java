/*
 * Keeps signatures in the signatures table as JSON text, one row per signature. add serializes a
 * signature and inserts it in a transaction, and delete removes rows by id in a single
 * transaction. getAll reads every row back, pairing each row's id with its JSON in deserialize.
 * The JSON holds ink color, line width, signer identifier, point lines and optional biometric
 * data, the latter converted by BiometricSignatureJson.
 */
package com.pspdfkit.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.Signature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite-based implementation of {@link SignatureStorage}.
 */
public final class SqliteSignatureStorage implements SignatureStorage {
    /**
     * The helper is shared by all storage instances; every operation opens the database and
     * closes it again before returning.
     */
    private final SignatureDatabaseHelper database;

    public SqliteSignatureStorage(@NonNull Context context) {
        database = SignatureDatabaseHelper.getInstance(context);
    }

    @Override
    public final void add(@NonNull Signature signature) {
        SQLiteDatabase db = database.getWritableDatabase();
        // The insert only counts if setTransactionSuccessful runs; an exception in serialize or
        // insertOrThrow skips it, and endTransaction then rolls back.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("signature_json", serialize(signature));
            // insertOrThrow throws on failure instead of returning -1, which routes a failed
            // insert into the catch. No _id is put in the values, so SQLite assigns it.
            db.insertOrThrow("signatures", null, values);
            db.setTransactionSuccessful();
        } catch (Exception unused) {
            StringBuilder errorMessage = new StringBuilder("Error adding a signature: ");
            errorMessage.append(signature);
            errorMessage.append(" to the database.");
        } finally {
            // endTransaction commits or rolls back depending on whether the transaction was marked
            // successful, and it has to come before close.
            db.endTransaction();
            db.close();
            StringBuilder successMessage = new StringBuilder("Signature");
            successMessage.append(signature);
            successMessage.append(" successfully added to the database.");
        }
    }

    @Override
    public final void delete(@NonNull List<Signature> signaturesList) {
        // Every id is checked before the database is opened, so if any signature has id -1 the
        // whole list is left in place, valid ones included. An empty list passes and commits an
        // empty transaction.
        for (Signature signature : signaturesList) {
            if (signature.getId() == -1) {
                StringBuilder message = new StringBuilder("Failed to delete signatures. Id for signature ");
                message.append(signature);
                message.append(" not specified.");
                return;
            }
        }
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Signature signature : signaturesList) {
                // One delete per signature, with the numeric id written into the clause; for
                // example, id 7 gives "_id = 7".
                StringBuilder whereClause = new StringBuilder("_id = ");
                whereClause.append(signature.getId());
                db.delete("signatures", whereClause.toString(), null);
            }
            db.setTransactionSuccessful();
        } catch (Exception unused) {
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Override
    @NonNull
    public final List<Signature> getAll() {
        List<Signature> list = new ArrayList<>();
        SQLiteDatabase db = this.database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM signatures", null);
        try {
            // moveToFirst returns false for an empty table, so an empty list comes back.
            if (cursor.moveToFirst()) {
                do {
                    list.add(deserialize(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("signature_json"))));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            return list;
        } catch (Exception unused) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            return list;
        } catch (Throwable t) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            throw t;
        }
    }

    @NonNull
    private static String serialize(@NonNull Signature signature) throws JSONException {
        JSONObject signatureJson = new JSONObject();
        signatureJson.put("inkColor", signature.getInkColor());
        // The cast selects JSONObject.put(String, double), since there is no float overload. The
        // same widening is done for the point coordinates.
        signatureJson.put("lineWidthPdf", (double) signature.getLineWidth());
        signatureJson.put("signerIdentifier", signature.getSignerIdentifier());
        JSONArray linesJson = new JSONArray();
        // Each line becomes a JSON array of objects with "x" and "y" keys, one per point, and the
        // lines keep their order inside "lines".
        for (List line : signature.getLines()) {
            JSONArray lineJson = new JSONArray();
            Iterator it = line.iterator();
            while (it.hasNext()) {
                PointF point = (PointF) it.next();
                JSONObject pointJson = new JSONObject();
                pointJson.put("x", (double) point.x);
                pointJson.put("y", (double) point.y);
                lineJson.put(pointJson);
            }
            linesJson.put(lineJson);
        }
        signatureJson.put("lines", linesJson);
        // When there is no biometric data, toJson returns null, and putting null on a JSONObject
        // removes the key; deserialize therefore checks has before reading it.
        signatureJson.put("biometricData", BiometricSignatureJson.toJson(signature.getBiometricData()));
        return signatureJson.toString();
    }

    private static Signature deserialize(long id, @NonNull String json) throws JSONException {
        JSONObject signatureJson = new JSONObject(json);
        int inkColor = signatureJson.getInt("inkColor");
        float lineWidth = (float) signatureJson.getDouble("lineWidthPdf");
        // The signer identifier is optional and becomes null when the key is missing.
        String signerIdentifier = signatureJson.has("signerIdentifier") ? (String) signatureJson.get("signerIdentifier") : null;
        List<List<PointF>> lines = new ArrayList<>();
        // Lines are rebuilt in stored order, so point order and line order survive a save and
        // load.
        JSONArray linesJson = signatureJson.getJSONArray("lines");
        for (int i = 0; i < linesJson.length(); i++) {
            List<PointF> line = new ArrayList<>();
            JSONArray lineJson = linesJson.getJSONArray(i);
            for (int j = 0; j < lineJson.length(); j++) {
                JSONObject pointJson = lineJson.getJSONObject(j);
                line.add(new PointF((float) pointJson.getDouble("x"), (float) pointJson.getDouble("y")));
            }
            lines.add(line);
        }
        BiometricSignatureData biometricSignatureData = null;
        if (signatureJson.has("biometricData")) {
            biometricSignatureData = BiometricSignatureJson.fromJson(signatureJson.getJSONObject("biometricData"));
        }
        // The id comes from the table row, not from the JSON, which never holds it.
        return Signature.create(id, inkColor, lineWidth, lines, signerIdentifier, biometricSignatureData);
    }
}
