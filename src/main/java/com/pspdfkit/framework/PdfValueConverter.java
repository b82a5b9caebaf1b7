/*
 * Converts PDF values between the native object model and the public PdfValue type in both
 * directions, and turns XMP metadata records into PdfValues. Arrays and dictionaries are converted
 * element by element through recursion, so nested structures of any depth carry over. The two
 * directions treat unlisted types differently: native to PdfValue falls back to an empty PdfValue,
 * while PdfValue to native throws.
 */
package com.pspdfkit.framework;

import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfValue;
import com.pspdfkit.framework.jni.NativePDFObject;
import com.pspdfkit.framework.jni.NativeXMPMetadataRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PdfValueConverter {
   @Nullable
   public static PdfValue convertNativeToPdfValue(@Nullable NativePDFObject valueToConvert) {
      if (valueToConvert == null) {
         return null;
      }
      switch (valueToConvert.type()) {
         // Names and strings both become string PdfValues, so the distinction between them is
         // lost; a null string yields an empty PdfValue.
         case NAME:
         case STRING: {
            String stringValue = valueToConvert.stringValue();
            if (stringValue == null) {
               return new PdfValue();
            }
            return new PdfValue(stringValue);
         }
         case INTEGER:
            return new PdfValue(valueToConvert.integerValue());
         case DOUBLE:
            return new PdfValue(valueToConvert.doubleValue());
         case BOOLEAN:
            return new PdfValue(valueToConvert.booleanValue());
         case ARRAY: {
            List<?> arrayValue = valueToConvert.arrayValue();
            // A missing array yields null rather than an empty array PdfValue.
            if (arrayValue == null) {
               return null;
            }
            List<PdfValue> convertedArray = new ArrayList<>();
            for (Object element : arrayValue) {
               // Each element is cast to NativePDFObject and converted recursively; a null element
               // becomes a null entry in the list.
               convertedArray.add(convertNativeToPdfValue((NativePDFObject) element));
            }
            return new PdfValue(convertedArray);
         }
         case DICTIONARY: {
            Map<?, ?> dictionaryValue = valueToConvert.dictionaryValue();
            if (dictionaryValue == null) {
               return null;
            }
            Map<String, PdfValue> convertedDictionary = new HashMap<>();
            for (Map.Entry<?, ?> entry : dictionaryValue.entrySet()) {
               // Keys are cast to String, and a non-string key throws ClassCastException.
               convertedDictionary.put((String) entry.getKey(), convertNativeToPdfValue((NativePDFObject) entry.getValue()));
            }
            return new PdfValue(convertedDictionary);
         }
         default:
            // Any native type not listed above becomes an empty PdfValue.
            return new PdfValue();
      }
   }

   @Nullable
   public static NativePDFObject convertPdfValueToNative(@Nullable PdfValue valueToConvert) {
      if (valueToConvert == null) {
         return null;
      }
      switch (valueToConvert.getType()) {
         case STRING:
            return NativePDFObject.createString(valueToConvert.getString());
         case DOUBLE:
            return NativePDFObject.createDouble(valueToConvert.getDouble());
         case BOOLEAN:
            return NativePDFObject.createBool(valueToConvert.getBoolean());
         case INTEGER:
            // Integers are read as long values.
            return NativePDFObject.createInteger(valueToConvert.getLong());
         case ARRAY: {
            ArrayList<NativePDFObject> convertedArray = new ArrayList<>();
            for (PdfValue toConvert : valueToConvert.getArray()) {
               convertedArray.add(convertPdfValueToNative(toConvert));
            }
            return NativePDFObject.createArray(convertedArray);
         }
         case DICTIONARY: {
            HashMap<String, NativePDFObject> convertedDictionary = new HashMap<>();
            for (Map.Entry<String, PdfValue> entry : valueToConvert.getDictionary().entrySet()) {
               convertedDictionary.put(entry.getKey(), convertPdfValueToNative(entry.getValue()));
            }
            return NativePDFObject.createDictionary(convertedDictionary);
         }
         // A null-object PdfValue maps to a Java null, the same result as a null argument.
         case NULLOBJ:
            return null;
         default:
            // Any other type is rejected with an IllegalArgumentException that names the type.
            throw new IllegalArgumentException("PdfValue type " + valueToConvert.getType()
                  + " cannot be serialized to native!");
      }
   }

   @Nullable
   public static PdfValue convertXmpRecordToPdfValue(@Nullable NativeXMPMetadataRecord valueToConvert) {
      if (valueToConvert == null) {
         return null;
      }
      // A single value takes precedence; multiple values are looked at only when the single value
      // is null.
      if (valueToConvert.getSingleValue() != null) {
         return new PdfValue(valueToConvert.getSingleValue());
      }
      if (valueToConvert.getMultipleValues() != null) {
         // Each entry map becomes a dictionary PdfValue of string values, and these are collected
         // in order into an array PdfValue; for example, [{a:"1"},{b:"2"}] becomes an array of two
         // one-entry dictionaries.
         ArrayList<HashMap<String, String>> multipleValues = valueToConvert.getMultipleValues();
         List<PdfValue> finalValue = new ArrayList<>();
         for (HashMap<String, String> tempValue : multipleValues) {
            Map<String, PdfValue> convertedEntries = new HashMap<>();
            for (Map.Entry<String, String> entry : tempValue.entrySet()) {
               convertedEntries.put(entry.getKey(), new PdfValue(entry.getValue()));
            }
            finalValue.add(new PdfValue(convertedEntries));
         }
         return new PdfValue(finalValue);
      }
      // A record with neither kind of value yields null.
      return null;
   }
}
