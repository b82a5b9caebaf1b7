/*
 * Holds annotation properties keyed by int in a SparseArrayCompat, with typed getters that check
 * the stored class, and tracks which keys changed since the last write. setValue and the copy
 * methods change the values, record keys in dirtyKeys and report changes to an optional listener.
 * loadFromAnnotation fills the map from a native annotation while that tracking is switched off.
 * writeToAnnotation turns the dirty keys into two FlatPropertyMap tables, one for keys that were
 * removed and one for keys that hold values, hands both to a NativeAnnotationUpdater and then
 * clears the dirty keys. Mutators and typed getters synchronize on the map instance, so the
 * listener runs while that lock is held.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.jni.FlatbufferConverters;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.utils.EdgeInsets;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Property map with typed getters and dirty tracking.
 */
public final class AnnotationPropertyMap implements Cloneable {

    /**
     * Receives the int key together with the values before and after a change. The two values are
     * compared by identity, not equals, before a call is made. It is called from setValue,
     * copyFrom and copyFromAndMarkDirty while the map's lock is held.
     */
    public interface OnPropertyChangedListener {
        /**
         * Called when a property value changes.
         */
        void onPropertyChanged(int property, @Nullable Object oldValue, @Nullable Object newValue);
    }

    /**
     * Read each time a change is reported; while it is null, changes are still recorded in
     * dirtyKeys but nobody is told about them.
     */
    @Nullable
    public OnPropertyChangedListener listener;

    /**
     * if we're currently suppressing notifications
     */
    private boolean suppressNotifications;

    /**
     * The properties value.
     */
    @NonNull private final SparseArrayCompat<Object> properties;

    /**
     * The set of dirty keys.
     */
    @NonNull final OrderedSet<Integer> dirtyKeys;

    /**
     * Whether the entire map should be considered dirty, even though no keys have changed.
     */
    private boolean dirty;

    /**
     * Constructor.
     */
    public AnnotationPropertyMap() {
        // Starts empty, with no dirty keys, a clear dirty flag and no listener.
        properties = new SparseArrayCompat<>();
        dirtyKeys = new OrderedSet<>();
        dirty = false;
    }

    /**
     * Copy constructor. The copy starts without dirty keys.
     *
     * @param other The map to copy.
     */
    public AnnotationPropertyMap(@NonNull AnnotationPropertyMap other) {
        // Only the values come from other: the listener stays null and the dirty state starts
        // clear, so the copy's first writeToAnnotation returns false until one of its keys
        // changes.
        properties = other.properties.clone();
        dirtyKeys = new OrderedSet<>();
        dirty = false;
    }

    /**
     * Check if at least one of the keys is dirty.
     */
    public final synchronized boolean hasDirtyKeys() {
        // Tracks only per-key changes. writeToAnnotation clears the keys but not the flag, so
        // after a write this can be false while isDirty() is still true.
        return !dirtyKeys.isEmpty();
    }

    /**
     * Check whether the entire map should be considered dirty.
     */
    public final synchronized boolean isDirty() {
        // The flag is set by setValue, copyFromAndMarkDirty and markDirty, and only clearDirty
        // resets it.
        return dirty;
    }

    /**
     * Marks the entire map as dirty by adding key 3001 to the dirty keys.
     */
    public final synchronized void markDirty() {
        // Adding 3001 makes dirtyKeys non-empty, so the next writeToAnnotation call does run. If
        // 3001 has no value, it goes into the parameter table with the shared empty value;
        // otherwise its CoreActions value is converted into the property table.
        dirtyKeys.add(3001);
        dirty = true;
    }

    /**
     * Clear all dirty flags.
     */
    public final synchronized void clearDirty() {
        dirtyKeys.clear();
        dirty = false;
    }


    /**
     * Check if the property map contains a property with given key.
     */
    private synchronized boolean containsKey(int key) {
        // setValue removes a key instead of storing null, so a non-null lookup means the key is
        // present.
        return properties.get(key) != null;
    }

    /**
     * Remove property with given key.
     */
    public final synchronized void removeProperty(int property) {
        // The key also leaves dirtyKeys, so a pending change is dropped rather than written as a
        // removal. After setValue(5, "x") then removeProperty(5), writeToAnnotation finds neither
        // a value nor a dirty entry for 5. This makes no listener call and leaves the dirty flag
        // as it is.
        properties.remove(property);
        dirtyKeys.remove(Integer.valueOf(property));
    }

    /**
     * Notifies the listener for changes in property values in newMap.
     */
    private void notifyChanges(@NonNull AnnotationPropertyMap oldMap, @NonNull AnnotationPropertyMap newMap) {
        // Callers run this before they replace the values, so oldMap is still the current state.
        // Only keys present in newMap are visited, and a call is made only when the two objects
        // are different instances.
        if (listener != null && !suppressNotifications) {
            for (int i = 0, len = newMap.properties.size(); i < len; ++i) {
                int property = newMap.properties.keyAt(i);
                Object oldValue = oldMap.properties.get(property);
                Object newValue = newMap.properties.get(property);
                if (oldValue != newValue) {
                    listener.onPropertyChanged(property, oldValue, newValue);
                }
            }
        }
    }

    /**
     * Copies the properties of another map and marks all copied keys as dirty.
     *
     * @param other Map to be copied from.
     */
    public final synchronized void copyFromAndMarkDirty(@NonNull AnnotationPropertyMap other) {
        // Reported before the values are replaced, with this map as the old state and other as the
        // new one.
        notifyChanges(this, other);

        // Keys present only in this map are dropped here without being added to dirtyKeys.
        properties.clear();
        for (int i = 0, len = other.properties.size(); i < len; ++i) {
            final int key = other.properties.keyAt(i);
            properties.put(key, other.properties.get(key));

            dirtyKeys.add(key);
            // The flag is set inside the loop. Copying from an empty map therefore clears all
            // values but leaves the dirty flag and dirtyKeys as they were.
            dirty = true;
        }
    }

    /**
     * Copies the properties of another map.
     *
     * @param other Map to be copied from.
     */
    public final synchronized void copyFrom(@NonNull AnnotationPropertyMap other) {
        // Notifies in the same way as copyFromAndMarkDirty, but leaves dirtyKeys and the dirty
        // flag untouched. The replaced values reach writeToAnnotation only if their keys were
        // already dirty.
        notifyChanges(this, other);

        properties.clear();
        for (int i = 0, len = other.properties.size(); i < len; ++i) {
            final int key = other.properties.keyAt(i);
            properties.put(key, other.properties.get(key));
        }
    }

    /**
     * Set the value of a property.
     */
    public final synchronized void setValue(int property, @Nullable Object newValue) {
        // Read before the change so that the listener gets the previous object.
        Object oldValue = properties.get(property);
        // Clearing a key that is already absent does nothing: no dirty mark and no listener call.
        if (oldValue == null && newValue == null) {
            return;
        }

        // A null value removes the key, so the map never stores null; containsKey and
        // equalsExcluding rely on that.
        if (newValue == null) {
            properties.remove(property);
        } else {
            properties.put(property, newValue);
        }

        // While loadFromAnnotation has notifications suppressed, the value still changes, but the
        // key is neither marked dirty nor reported.
        if (!suppressNotifications) {
            // Remember the dirty keys (added only if not suppressed).
            dirtyKeys.add(property);
            // Every call that is not suppressed marks the key dirty, even when the new value
            // equals the old one, so storing the same value again still causes a native write.
            dirty = true;

            // Notify the listener about the change (preserving type of old and new value).
            if (listener != null && oldValue != newValue) {
                // The comparison is by identity. A second setValue(10, 5) is not reported, because
                // autoboxing reuses the cached Integer instances from -128 to 127. A second
                // setValue(10, 1000) is reported, because the two calls box 1000 into two distinct
                // but equal objects.
                listener.onPropertyChanged(property, oldValue, newValue);
            }
        }
    }

    /**
     * Get the property value, cast to a specific type.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public final synchronized <T> T getValue(int property, @NonNull Class<T> propertyType) {
        // A missing key yields null rather than an exception. A stored value of another class
        // throws IllegalArgumentException, for example an Integer stored under a key that is read
        // with Float.class.
        final Object val = properties.get(property);
        if (val == null) {
            return null;
        }

        // isInstance also accepts subclasses and implementations, so asking for Object.class
        // returns any stored value. writeToAnnotation relies on this for keys 100, 103 and 5000.
        if (propertyType.isInstance(val)) {
            return propertyType.cast(val);
        }

        throw new IllegalArgumentException(
            "Property with key " + property + " is not a " + propertyType.getName());
    }

    /**
     * Get the property value, cast to a specific type, or return a default value is the property is unset.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public final synchronized <T> T getValueOrDefault(int property, @NonNull Class<T> propertyType,
                                                      @NonNull T defaultValue) {
        // The default is returned only when the key is absent. A value of the wrong class still
        // throws, so the default never hides a type mismatch.
        final Object val = properties.get(property);
        if (val == null) {
            return defaultValue;
        }

        if (propertyType.isInstance(val)) {
            return propertyType.cast(val);
        }

        throw new IllegalArgumentException(
            "Property with key " + property + " is not a " + propertyType.getName());
    }

    @Nullable
    private Integer getInteger(int property) {
        // Used by writeToAnnotation for colour keys; returns null when the key is absent.
        return getValue(property, Integer.class);
    }

    @NonNull
    public final Integer getIntegerOrDefault(int property, int val) {
        // The int default is boxed to Integer, so the stored value must be an Integer; a Long or
        // Short stored under the key throws.
        return getValueOrDefault(property, Integer.class, val);
    }

    @Nullable
    public final Date getDate(int property) {
        return getValue(property, Date.class);
    }

    public final void setDate(int property, @Nullable Date val) {
        // Wraps the date in a new ImmutableDate before storing it. A null date goes through
        // setValue and removes the key.
        setValue(property, val == null ? null : new ImmutableDate(val));
    }

    @NonNull
    public final Float getFloatOrDefault(int property, float defaultVal) {
        // Only Float instances pass, so a Double stored under the key throws instead of being
        // converted.
        return getValueOrDefault(property, Float.class, defaultVal);
    }

    @Nullable
    public final String getString(int property) {
        // writeToAnnotation reads many keys through this method, and a non-String value stored
        // under one of them aborts the whole write.
        return getValue(property, String.class);
    }

    @NonNull
    public final Boolean getBoolean(int property) {
        // An absent key reads as false. writeToAnnotation therefore writes false for a removed key
        // 2000 or 4001.
        return getValueOrDefault(property, Boolean.class, false);
    }

    /**
     * Writes the values from the property map into a native annotation instance.
     *
     * @return true if the annotation was updated, false if there was no need for it.
     */
    public final boolean writeToAnnotation(@NonNull NativeAnnotationUpdater annotationUpdater,
                                           @NonNull NativeAnnotation annotation) {
        // Lock order: the updater first, then this map.
        synchronized (annotationUpdater) {
            // Holding both locks keeps the values and dirty keys stable across the conversion and
            // the native update. Code that already holds this map's lock must not then wait for
            // the updater's lock, or two threads taking the locks in opposite order can block each
            // other.
            synchronized (this) {
                // If no keys have changed, we don't need to update the native annotation.
                if (dirtyKeys.isEmpty()) {
                    // Returning here happens before the license check, so an unchanged map needs
                    // no editing permission.
                    return false;
                }

                if (!Core.getLicenseFeatures().canEditAnnotations()) {
                    // The exception leaves dirtyKeys intact, so a later call retries the same
                    // keys.
                    throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
                }

                //
                // First we create the parameter map.
                //

                final ly parameterMapBuilder = new ly((byte) 0);
                // Feeds only the parameter table, which is built from dirty keys that no longer
                // hold a value.
                final TypedPropertyMap paramMap = TypedPropertyMap.of(this);
                // Created once and passed for every removed key below that takes this kind of
                // value.
                final int empty = parameterMapBuilder.a("");
                FlatPropertyMap.startFlatPropertyMap(parameterMapBuilder);
                // Keys are visited in OrderedSet order. A removed key without a case here, such as
                // 9 or 16, is left out of the parameter table.
                for (int key : paramMap.map.dirtyKeys) {
                    // Only removed properties are written, with an empty value.
                    if (paramMap.map.containsKey(key)) {
                        // A dirty key that still holds a value goes to the property table instead.
                        // After setValue(2, null), for example, key 2 falls through to the switch
                        // and is written with the shared empty value.
                        continue;
                    }

                    switch (key) {
                        case 2:
                            FlatPropertyMap.addProperty2(parameterMapBuilder, empty);
                            break;

                        case 3:
                            FlatPropertyMap.addProperty3(parameterMapBuilder, empty);
                            break;

                        case 4:
                            FlatPropertyMap.addProperty4(parameterMapBuilder, empty);
                            break;

                        case 5:
                            FlatPropertyMap.addProperty5(parameterMapBuilder, empty);
                            break;

                        case 6:
                            FlatPropertyMap.addProperty6(parameterMapBuilder, empty);
                            break;

                        case 7:
                            FlatPropertyMap.addProperty7(parameterMapBuilder,
                                FlatDate.createFlatDate(parameterMapBuilder, 0L));
                            break;
                        case 8:
                            FlatPropertyMap.addModificationDate(parameterMapBuilder,
                                FlatDate.createFlatDate(parameterMapBuilder, 0L));
                            break;
                        case 15:
                            FlatPropertyMap.addProperty15(parameterMapBuilder, empty);
                            break;
                        case 22:
                            FlatPropertyMap.addProperty22(parameterMapBuilder, empty);
                            break;
                        case 1001:
                            FlatPropertyMap.addProperty1001(parameterMapBuilder, empty);
                            break;
                        case 3000:
                            FlatPropertyMap.addAction(parameterMapBuilder, empty);
                            break;
                        case 3001:
                            FlatPropertyMap.addProperty3001(parameterMapBuilder, empty);
                            break;
                        case 4000:
                            FlatPropertyMap.addProperty4000(parameterMapBuilder, empty);
                            break;
                        case 6002:
                            FlatPropertyMap.addProperty6002(parameterMapBuilder, empty);
                            break;
                        case 8002:
                            FlatPropertyMap.addProperty8002(parameterMapBuilder, empty);
                            break;
                        case 6001:
                            FlatPropertyMap.addProperty6001(parameterMapBuilder, empty);
                            break;
                    }
                }
                // Closes the parameter table. It stays empty when every dirty key still has a
                // value.
                final int parameterMapOffset = FlatPropertyMap.endFlatPropertyMap(parameterMapBuilder);
                parameterMapBuilder.e(parameterMapOffset);

                //
                // Second, we create all the offset data, since it has to be created before the property table is started.
                //

                final ly propertyMapBuilder = new ly((byte) 0);
                // Built separately from the parameter table, so the two tables reach the updater
                // as separate arguments.
                final TypedPropertyMap propertyMap = TypedPropertyMap.of(this);

                // Map property keys to offsets (used for offset types).
                final SparseArrayCompat<Integer> offsets = new SparseArrayCompat<>();

                // Convert the fields stored as offsets.
                for (int key : propertyMap.map.dirtyKeys) {
                    // Only keys whose values need nested data get an entry here; the other keys
                    // are written inline by the second loop.
                    switch (key) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 20:
                        case 21:
                            // getString throws if one of these keys holds a non-String value,
                            // which aborts the write before native code is called.
                            final String val = propertyMap.map.getString(key);
                            if (val != null) {
                                offsets.put(key, propertyMapBuilder.a(val));
                            }
                            break;
                        case 1001:
                        case 4000:
                        case 8002:
                        case 6001:
                        // Handled like the string keys above. A missing text leaves no entry here,
                        // and the check after the switch fills it with 0.
                        case 6002:
                            final String text = propertyMap.map.getString(key);
                            if (text != null) {
                                offsets.put(key, propertyMapBuilder.a(text));
                            }
                            break;
                        case 9:
                            final RectF boundingBox = propertyMap.map.getValue(key, RectF.class);
                            offsets.put(key, FlatbufferConverters.toFbsRectOffset(boundingBox, propertyMapBuilder));
                            break;
                        case 22:
                            final RectF rect = propertyMap.map.getValue(key, RectF.class);
                            offsets.put(key, FlatbufferConverters.toFbsRectOffset(rect, propertyMapBuilder));
                            break;
                        case 15: {
                            // A removed key 15 falls back to an empty list, so it gets an offset
                            // in the property table as well as its entry in the parameter table.
                            final List data = propertyMap.map.getValueOrDefault(key, List.class,
                                Collections.emptyList());
                            offsets.put(key, TypedPropertyMap.createProperty15Offset(data, propertyMapBuilder));
                            break;
                        }
                        case 100: {
                            // Fetched as Object and then cast, so a non-List value fails with
                            // ClassCastException rather than IllegalArgumentException.
                            final List data = (List) propertyMap.map.getValue(key, Object.class);
                            if (data != null) {
                                offsets.put(key, TypedPropertyMap.createProperty100Offset(data, propertyMapBuilder));
                            }
                            break;
                        }
                        case 5000: {
                            final List data = (List) propertyMap.map.getValue(key,
                                Object.class);
                            if (data != null) {
                                offsets.put(key, TypedPropertyMap.createProperty5000Offset(data, propertyMapBuilder));
                            }
                            break;
                        }
                        case 102: {
                            // Requires an ArrayList. Any other List implementation stored under
                            // key 102 makes getValue throw IllegalArgumentException.
                            final List data =
                                    propertyMap.map.getValue(102, ArrayList.class);
                            if (data != null) {
                                offsets.put(key, TypedPropertyMap.createProperty102Offset(data, propertyMapBuilder));
                            }
                            break;
                        }
                        case 103: {
                            final List data = (List) propertyMap.map.getValue(key,
                                Object.class);
                            if (data != null) {
                                offsets.put(key, TypedPropertyMap.createProperty103Offset(data, propertyMapBuilder));
                            }
                            break;
                        }
                        case 3000:
                            // A missing action leaves no entry here, and the check after the
                            // switch stores 0 for it.
                            final Action action = propertyMap.map.getValue(key, Action.class);
                            if (action != null) {
                                offsets.put(key, ActionFlatConverter.toFlatAction(action, propertyMapBuilder));
                            }
                            break;
                        case 3001:
                            // Key 3001 must hold a CoreActions value, which is the same key that
                            // markDirty adds; a value of another class throws before native code
                            // runs.
                            final CoreActions coreActions = propertyMap.map.getValue(key, CoreActions.class);
                            if (coreActions != null) {
                                offsets.put(key, ActionFlatConverter.toFlatCoreActions(coreActions, propertyMapBuilder));
                            }
                            break;
                    }

                    // Every dirty key ends up with an entry, set to 0 when nothing was converted,
                    // so the second loop can unbox offsets.get(key) without a null check. A
                    // removed key 100, for example, gets 0 here, and addProperty100 is then called
                    // with 0.
                    if (offsets.indexOfKey(key) < 0 || offsets.get(key) == null) {
                        offsets.put(key, 0);
                    }
                }

                FlatPropertyMap.startFlatPropertyMap(propertyMapBuilder);

                // Convert the common fields.
                if (propertyMap.annotationType != null) {
                    // The annotation type comes from TypedPropertyMap rather than from a dirty
                    // key, so it is added on every write in which it is known, with
                    // AnnotationType.NONE as the converter's default.
                    FlatPropertyMap.addAnnotationType(propertyMapBuilder,
                        FlatbufferConverters.toFbsEnumOffset(propertyMap.annotationType, AnnotationType.NONE));
                }

                // Convert the object fields.
                for (int key : propertyMap.map.dirtyKeys) {
                    // Unlike the first loop, this loop does not skip unknown keys: the default
                    // branch throws.
                    switch (key) {
                        case 0:
                        // Keys 0 and 1 are accepted without error but are written to neither
                        // table.
                        case 1:
                            break;
                        case 2:
                            if (propertyMap.map.containsKey(key)) {
                                // Because of the containsKey checks on string keys, a removed key
                                // appears only in the parameter table, never as a 0 entry here.
                                FlatPropertyMap.addProperty2(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 3:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty3(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 4:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty4(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 5:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty5(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 6:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty6(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 7:
                            final Integer creationDateOffset = FlatbufferConverters.toFbsDateOffset(propertyMap.map.getDate(key),
                                propertyMapBuilder);
                            if (creationDateOffset != null) {
                                FlatPropertyMap.addProperty7(propertyMapBuilder, creationDateOffset);
                            }
                            break;
                        case 8:
                            final Integer modificationDateOffset = FlatbufferConverters.toFbsDateOffset(propertyMap.map.getDate(key),
                                propertyMapBuilder);
                            if (modificationDateOffset != null) {
                                FlatPropertyMap.addModificationDate(propertyMapBuilder, modificationDateOffset);
                            }
                            break;
                        case 9:
                            final Integer boundingBoxOffset = FlatbufferConverters.toFbsRectOffset(propertyMap.map.getValue(
                                key, RectF.class), propertyMapBuilder);
                            if (boundingBoxOffset != null) {
                                FlatPropertyMap.addBoundingBox(propertyMapBuilder, boundingBoxOffset);
                            }
                            break;
                        case 10:
                            final Integer colorOffset = FlatbufferConverters.toFbsColorOffset(
                                propertyMap.map.getInteger(key), propertyMapBuilder);
                            if (colorOffset != null) {
                                FlatPropertyMap.addProperty10(propertyMapBuilder, colorOffset);
                            }
                            break;
                        case 11:
                            final Integer colorOffset1 = FlatbufferConverters.toFbsColorOffset(
                                propertyMap.map.getInteger(key), propertyMapBuilder);
                            if (colorOffset1 != null) {
                                FlatPropertyMap.addProperty11(propertyMapBuilder, colorOffset1);
                            }
                            break;
                        case 12:
                            final Integer floatOffset = FlatbufferConverters.toFbsFloatOffset(
                                propertyMap.map.getValue(key, Float.class), propertyMapBuilder);
                            if (floatOffset != null) {
                                FlatPropertyMap.addProperty12(propertyMapBuilder, floatOffset);
                            }
                            break;
                        case 13:
                            final Integer fillColorOffset = FlatbufferConverters.toFbsColorOffset(
                                propertyMap.map.getInteger(key), propertyMapBuilder);
                            if (fillColorOffset != null) {
                                FlatPropertyMap.addProperty13(propertyMapBuilder, fillColorOffset);
                            }
                            break;
                        case 14:
                            final Short borderStyle = FlatbufferConverters.toFbsEnumOffset(
                                propertyMap.map.getValue(key, BorderStyle.class));
                            if (borderStyle != null) {
                                propertyMapBuilder.m = true;
                                FlatPropertyMap.addBorderStyle(propertyMapBuilder, borderStyle);
                                propertyMapBuilder.m = false;
                            }
                            break;
                        case 15:
                            // Written unconditionally: a removed key 15 still gets the empty-list
                            // offset built in the first loop.
                            FlatPropertyMap.addProperty15(propertyMapBuilder, offsets.get(key));
                            break;
                        case 16:
                            final Long flags = FlatbufferConverters.toFbsEnumSetOffset(
                                propertyMap.map.getValue(16, EnumSet.class));
                            if (flags != null) {
                                // For flags the builder's m field is switched only when the
                                // converted value is 0. For keys 14, 18, 23, 101, 1000, 1005 and
                                // 8003 it is switched around every add.
                                if (flags == 0) {
                                    propertyMapBuilder.m = true;
                                }
                                FlatPropertyMap.addFlags(propertyMapBuilder, flags);
                                if (flags == 0) {
                                    propertyMapBuilder.m = false;
                                }
                            }
                            break;
                        case 17:
                            // A removed key 17 is written as 0, while key 18 below is written only
                            // when it is present.
                            FlatPropertyMap.addProperty17(propertyMapBuilder, (int) propertyMap.map.getIntegerOrDefault(key, 0));
                            break;
                        case 18:
                            if (propertyMap.map.containsKey(key)) {
                                propertyMapBuilder.m = true;
                                FlatPropertyMap.addProperty18(propertyMapBuilder, (int) propertyMap.map.getIntegerOrDefault(key, 0));
                                propertyMapBuilder.m = false;
                            }
                            break;
                        case 19:
                            // A missing author state is passed to the converter with
                            // AuthorState.NONE as its default.
                            FlatPropertyMap.addAuthorState(propertyMapBuilder,
                                FlatbufferConverters.toFbsEnumOffset(propertyMap.map.getValue(key, AuthorState.class),
                                    AuthorState.NONE));
                            break;
                        case 20:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty20(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 21:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty21(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 22:
                            final Integer rectOffset = FlatbufferConverters.toFbsRectOffset(propertyMap.map.getValue(
                                key, RectF.class), propertyMapBuilder);
                            if (rectOffset != null) {
                                FlatPropertyMap.addProperty22(propertyMapBuilder, rectOffset);
                            }
                            break;
                        case 23: {
                            final Short blendMode = FlatbufferConverters.toFbsEnumOffset(
                                propertyMap.map.getValue(key, BlendMode.class));
                            if (blendMode != null) {
                                propertyMapBuilder.m = true;
                                FlatPropertyMap.addBlendMode(propertyMapBuilder, blendMode);
                                propertyMapBuilder.m = false;
                            }
                            break;
                        }
                        case 100:
                            // Always called. A removed key 100 is written with the 0 placeholder
                            // taken from the offsets map.
                            FlatPropertyMap.addProperty100(propertyMapBuilder, offsets.get(key));
                            break;
                        case 101:
                            propertyMapBuilder.m = true;
                            // An absent key is written as 0f; a Double stored here would throw.
                            FlatPropertyMap.addProperty101(propertyMapBuilder, propertyMap.map.getFloatOrDefault(key, 0f));
                            propertyMapBuilder.m = false;
                            break;
                        case 102:
                            FlatPropertyMap.addProperty102(propertyMapBuilder, offsets.get(key));
                            break;
                        case 103:
                            FlatPropertyMap.addProperty103(propertyMapBuilder, offsets.get(key));
                            break;
                        case 1000:
                            propertyMapBuilder.m = true;
                            // The stored Integer is narrowed to a byte, so only its low 8 bits are
                            // kept: 300 is written as 44, and 200 as -56.
                            FlatPropertyMap.addProperty1000(propertyMapBuilder, (byte) propertyMap.map.getIntegerOrDefault(key, 0).intValue());
                            propertyMapBuilder.m = false;
                            break;
                        case 1001:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty1001(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 1002:
                            FlatPropertyMap.addProperty1002(propertyMapBuilder, propertyMap.map.getFloatOrDefault(key, 0f));
                            break;
                        case 1004:
                            final Integer colorOffset2 = FlatbufferConverters.toFbsColorOffset(
                                propertyMap.map.getInteger(key), propertyMapBuilder);
                            if (colorOffset2 != null) {
                                FlatPropertyMap.addProperty1004(propertyMapBuilder, colorOffset2);
                            }
                            break;
                        case 1005:
                            propertyMapBuilder.m = true;
                            FlatPropertyMap.addProperty1005(propertyMapBuilder,
                                propertyMap.map.getValueOrDefault(key, Byte.class, (byte) 0).byteValue());
                            propertyMapBuilder.m = false;
                            break;
                        case 1007:
                            final EdgeInsets insets = propertyMap.map.getValue(key, EdgeInsets.class);
                            if (insets != null) {
                                float top = insets.top;
                                float left = insets.left;
                                float bottom = insets.bottom;
                                float right = insets.right;
                                // The four floats are added as right, bottom, left, top, the
                                // reverse of the top, left, bottom, right order in which they are
                                // read.
                                propertyMapBuilder.a(4, 16);
                                propertyMapBuilder.a(right);
                                propertyMapBuilder.a(bottom);
                                propertyMapBuilder.a(left);
                                propertyMapBuilder.a(top);
                                // Nothing is written when key 1007 is removed, and the parameter
                                // table has no case for it either.
                                FlatPropertyMap.addEdgeInsets(propertyMapBuilder, propertyMapBuilder.a());
                            }
                            break;
                        case 2000:
                            // getBoolean turns a removed key into false, so the removal is sent as
                            // an explicit false.
                            FlatPropertyMap.addProperty2000(propertyMapBuilder, propertyMap.map.getBoolean(key));
                            break;
                        case 3000:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addAction(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 3001:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty3001(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 4000:
                            // Has the same outcome as a containsKey check, because the first loop
                            // has already required a String for key 4000.
                            if (propertyMap.map.getString(key) != null) {
                                FlatPropertyMap.addProperty4000(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 4001:
                            FlatPropertyMap.addProperty4001(propertyMapBuilder, propertyMap.map.getBoolean(key));
                            break;
                        case 5000:
                            FlatPropertyMap.addProperty5000(propertyMapBuilder, offsets.get(key));
                            break;
                        case 6001:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty6001(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 6002:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty6002(propertyMapBuilder, offsets.get(key));
                            }
                            break;
                        case 8001:
                            final Integer colorOffset3 = FlatbufferConverters.toFbsColorOffset(
                                propertyMap.map.getInteger(key), propertyMapBuilder);
                            if (colorOffset3 != null) {
                                FlatPropertyMap.addProperty8001(propertyMapBuilder, colorOffset3);
                            }
                            break;
                        case 8002:
                            if (propertyMap.map.containsKey(key)) {
                                FlatPropertyMap.addProperty8002(propertyMapBuilder,
                                    offsets.get(key));
                            }
                            break;
                        case 8003:
                            if (propertyMap.map.containsKey(key)) {
                                propertyMapBuilder.m = true;
                                FlatPropertyMap.addProperty8003(propertyMapBuilder, propertyMap.map.getBoolean(key));
                                propertyMapBuilder.m = false;
                            }
                            break;
                        default:
                            // Any dirty key without a case, such as one stored through
                            // setValue(24, ...), aborts the write here. Nothing has reached the
                            // native annotation yet and dirtyKeys stays set, so every later write
                            // fails the same way until that key is removed or the dirty keys are
                            // cleared.
                            throw new IllegalArgumentException(String.format(Locale.US,
                                    "Field implementation missing (%d), implement field conversion!", key));
                    }
                }

                // Closes the property table once every dirty key has been added, so that both
                // tables can be handed over together.
                propertyMapBuilder.e(FlatPropertyMap.endFlatPropertyMap(propertyMapBuilder));

                // Update the native annotation; it returns the updated bounding box, if any.
                final RectF updatedBBox = annotationUpdater.updateAnnotation(annotation,
                        propertyMapBuilder.d(), parameterMapBuilder.d());

                // If we have a modified bounding box, store it.
                if (updatedBBox != null) {
                    // Stored directly in properties rather than through setValue, so the new
                    // bounding box is neither reported to the listener nor marked dirty for
                    // another write.
                    properties.put(9, updatedBBox);
                }

                // Store the modification date.
                properties.put(8, new Date());

                // Clear dirty to avoid performing the same update multiple times
                dirtyKeys.clear();

                // The modification date stored above is a plain Date, unlike the ImmutableDate
                // that setDate stores, and it also bypasses the listener. Clearing only dirtyKeys
                // leaves isDirty() unchanged.
                return true;
            }
        }
    }

    /**
     * Reads the annotation's properties without notifying the listener or marking keys dirty.
     */
    public final synchronized void loadFromAnnotation(@NonNull NativeAnnotationManager annotationManager,
                                            @NonNull NativeAnnotation annotation) {
        // Set for the duration of the read. Any setValue call made in the meantime changes the
        // value only, without marking it dirty or reaching the listener.
        suppressNotifications = true;

        // The native property bytes are wrapped in a ByteBuffer and read as a FlatPropertyMap
        // root, and PropertyMapReader then reads them into this map.
        PropertyMapReader.from(
                FlatPropertyMap.getRootAsFlatPropertyMap(
                        ByteBuffer.wrap(annotationManager.getProperties(annotation)))).readInto(this);

        suppressNotifications = false;
    }

    @Override
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public final boolean equals(@Nullable Object o) {
        // Passing null excludes nothing, so every key is compared.
        return equalsExcluding(o, null);
    }

    /**
     * Entry counts are compared over all keys, excluded ones included. Excluding a key therefore
     * ignores a differing value, but not a key that is present in one map and absent from the
     * other.
     */
    public final boolean equalsExcluding(@Nullable Object o, @Nullable Set<Integer> excluded) {
        if (this == o) return true;
        else if (o == null || getClass() != o.getClass()) return false;

        final AnnotationPropertyMap other = (AnnotationPropertyMap) o;
        if (properties.size() != other.properties.size()) {
            return false;
        }

        // Only this map's keys are iterated. With equal sizes, a key missing from other gives
        // right == null, and the equals call on left then returns false.
        for (int i = 0; i < properties.size(); ++i) {
            final int key = properties.keyAt(i);
            if (excluded != null && excluded.contains(key)) {
                continue;
            }

            // Values are compared with their own equals, so two distinct Integer objects holding
            // 1000 count as equal here, unlike in the identity check used for notifications.
            final Object left = properties.get(key);
            final Object right = other.properties.get(key);

            if (left == right) { // Also covers null.
                continue;
            } else if (properties.get(key) == null && other.properties.get(key) != null) {
                return false;
            } else if (!properties.get(key).equals(other.properties.get(key))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Combines keys and values in index order. For a single key 2 whose value has hash h, the
        // result is 37 * 2 + h = 74 + h.
        int result = 0;
        for (int i = 0; i < properties.size(); ++i) {
            result = 37 * result + properties.keyAt(i);
            result = 37 * result + (properties.valueAt(i) == null ? 0 : properties.valueAt(i).hashCode());
        }
        return result;
    }

    @Override
    public final String toString() {
        // Shows only the stored values, not the dirty keys, the dirty flag or the listener.
        return "AnnotationPropertyMap{" +
                properties.toString() +
                '}';
    }
}
