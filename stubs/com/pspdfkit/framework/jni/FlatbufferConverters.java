// Stand-in for the PDF SDK's FlatbufferConverters, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.FlatDate;
import com.pspdfkit.framework.FloatStruct;
import com.pspdfkit.framework.IdStruct;
import com.pspdfkit.framework.LongStruct;
import com.pspdfkit.framework.RectStruct;
import com.pspdfkit.framework.WideStruct;
import com.pspdfkit.framework.ly;
import com.pspdfkit.utils.EdgeInsets;

import java.util.Date;
import java.util.EnumSet;

/** Converts annotation property values to and from their table (buffer) form. */
public final class FlatbufferConverters {
    private FlatbufferConverters() {
    }

    /* ------------------------ values to buffer ------------------------ */

    /** Writes the rect as an inline struct of four floats; null stays null. */
    @Nullable
    public static Integer toFbsRectOffset(@Nullable RectF rect, @NonNull ly builder) {
        if (rect == null) {
            return null;
        }
        builder.a(4, 16);
        builder.a(rect.bottom);
        builder.a(rect.right);
        builder.a(rect.top);
        builder.a(rect.left);
        return builder.a();
    }

    @Nullable
    public static Integer toFbsDateOffset(@Nullable Date date, @NonNull ly builder) {
        return date == null ? null : FlatDate.createFlatDate(builder, date.getTime());
    }

    /** Writes the colour as a float struct of its bits; null stays null. */
    @Nullable
    public static Integer toFbsColorOffset(@Nullable Integer color, @NonNull ly builder) {
        if (color == null) {
            return null;
        }
        builder.a(4, 4);
        builder.a(Float.intBitsToFloat(color));
        return builder.a();
    }

    @Nullable
    public static Integer toFbsFloatOffset(@Nullable Float value, @NonNull ly builder) {
        if (value == null) {
            return null;
        }
        builder.a(4, 4);
        builder.a(value);
        return builder.a();
    }

    /** The enum's ordinal, or null for null. */
    @Nullable
    public static <E extends Enum<E>> Short toFbsEnumOffset(@Nullable E value) {
        return value == null ? null : (short) value.ordinal();
    }

    /** The enum's ordinal, or the default's for null. */
    public static <E extends Enum<E>> short toFbsEnumOffset(@Nullable E value, @NonNull E defaultValue) {
        return (short) (value != null ? value : defaultValue).ordinal();
    }

    /** The set as bits (bit n for ordinal n), or null for null. */
    @Nullable
    public static Long toFbsEnumSetOffset(@Nullable EnumSet<?> values) {
        if (values == null) {
            return null;
        }
        long bits = 0L;
        for (Enum<?> value : values) {
            bits |= 1L << value.ordinal();
        }
        return bits;
    }

    /* ------------------------ buffer to values ------------------------ */

    @Nullable
    public static Date toDate(@Nullable LongStruct struct) {
        return struct == null ? null : new Date(struct.getLongValue());
    }

    @Nullable
    public static RectF toRect(@Nullable RectStruct struct) {
        return struct == null ? null : new RectF(struct.getLeft(), struct.getTop(), struct.getRight(), struct.getBottom());
    }

    @Nullable
    public static RectF toRect(@Nullable WideStruct struct) {
        return struct == null ? null : new RectF(struct.getLeft(), struct.getTop(), struct.getRight(), struct.getBottom());
    }

    @Nullable
    public static Integer toColor(@Nullable IdStruct struct) {
        return struct == null ? null : (int) struct.getId();
    }

    @Nullable
    public static Float toFloat(@Nullable FloatStruct struct) {
        return struct == null ? null : struct.getFloatValue();
    }

    /** Insets stored as top, left, bottom, right in a four-float struct. */
    @Nullable
    public static EdgeInsets toEdgeInset(@Nullable RectStruct struct) {
        return struct == null ? null : new EdgeInsets(struct.getLeft(), struct.getTop(), struct.getRight(), struct.getBottom());
    }

    @NonNull
    public static <E extends Enum<E>> E toEnum(int ordinal, @NonNull Class<E> type) {
        E[] values = type.getEnumConstants();
        return values[Math.max(0, Math.min(values.length - 1, ordinal))];
    }

    /** The set of the bits, or the default when no bit is set. */
    @Nullable
    public static <E extends Enum<E>> EnumSet<E> toEnumSet(long bits, @NonNull Class<E> type, @Nullable E defaultValue) {
        EnumSet<E> set = EnumSet.noneOf(type);
        for (E value : type.getEnumConstants()) {
            if (value.ordinal() < 64 && (bits & (1L << value.ordinal())) != 0) {
                set.add(value);
            }
        }
        if (set.isEmpty()) {
            return defaultValue == null ? null : EnumSet.of(defaultValue);
        }
        return set;
    }
}
