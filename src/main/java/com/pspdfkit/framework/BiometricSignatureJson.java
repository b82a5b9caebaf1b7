package com.pspdfkit.framework;

import androidx.annotation.Nullable;

import com.pspdfkit.signatures.BiometricSignatureData;

import io.reactivex.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class used for serializing and deserializing "BiometricSignatureData" objects.
 */
public final class BiometricSignatureJson {

    /**
     * Serializes the provided "BiometricSignatureData" object to JSON.
     *
     * @param biometricSignatureData The object that needs to be converted to JSON.
     * @return A JSONObject representation of "BiometricSignatureData"; null in case the input object is also null.
     */
    @Nullable
    public static JSONObject toJson(@Nullable BiometricSignatureData biometricSignatureData) {
        if (biometricSignatureData == null) {
            return null;
        }
        final JSONObject signatureJson = new JSONObject();
        try {
            signatureJson.put("pressurePoints", PointListJson.toJsonArray(biometricSignatureData.getPressurePoints()));
            signatureJson.put("timePoints", PointListJson.toJsonArray(biometricSignatureData.getTimePoints()));
            // A null input method is written as JSON null, and fromJson then reads it back through
            // getString.
            signatureJson.put("inputMethod", biometricSignatureData.getInputMethod() != null ? biometricSignatureData.getInputMethod().name() : null);
            signatureJson.put("touchRadius", biometricSignatureData.getTouchRadius());
        } catch (JSONException e) {
            Logger2.error(-1, "PSPDFKit.Signatures", e, "Error while serializing biometric signature data.", new Object[0]);
            // A JSONException is logged and then rethrown unchecked, so callers do not have to
            // declare it.
            throw Exceptions.propagate(e);
        }
        return signatureJson;
    }

    /**
     * Deserializes the provided JSON to a "BiometricSignatureData" object.
     *
     * @param biometricSignatureDataJson The JSON that needs to be converted.
     * @return A "BiometricSignatureData" object created from the provided JSON data; null in case the input is also null.
     */
    @Nullable
    public static BiometricSignatureData fromJson(@Nullable JSONObject biometricSignatureDataJson) {
        if (biometricSignatureDataJson == null) {
            return null;
        }
        BiometricSignatureData.Builder builder;
        try {
            builder = new BiometricSignatureData.Builder();

            // Each key is optional; when one is missing, its builder setter is not called.
            if (biometricSignatureDataJson.has("pressurePoints")) {
                final JSONArray pressurePoints = biometricSignatureDataJson.getJSONArray("pressurePoints");
                List<Float> pressurePointsList = null;
                // Pressure values are read as doubles and narrowed to float; an empty array gives
                // an empty list.
                if (pressurePoints != null) {
                    pressurePointsList = new ArrayList<>(pressurePoints.length());
                    for (int i = 0; i < pressurePoints.length(); i++) {
                        pressurePointsList.add((float) pressurePoints.getDouble(i));
                    }
                }
                builder.setPressurePoints(pressurePointsList);
            }

            if (biometricSignatureDataJson.has("timePoints")) {
                builder.setTimePoints(PointListJson.fromJsonArray(biometricSignatureDataJson.getJSONArray("timePoints")));
            }

            if (biometricSignatureDataJson.has("inputMethod")) {
                // valueOf requires the stored text to match an InputMethod constant name exactly,
                // or it throws IllegalArgumentException, which this handler does not catch.
                builder.setInputMethod(BiometricSignatureData.InputMethod.valueOf(biometricSignatureDataJson.getString("inputMethod")));
            }

            if (biometricSignatureDataJson.has("touchRadius")) {
                builder.setTouchRadius((float) biometricSignatureDataJson.getDouble("touchRadius"));
            }
        } catch (JSONException e) {
            Logger2.error(-1, "PSPDFKit.Signatures", e, "Error while deserializing biometric signature data.", new Object[0]);
            throw Exceptions.propagate(e);
        }
        return builder.build();
    }
}
