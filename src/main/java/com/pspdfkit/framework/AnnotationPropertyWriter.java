/*
 * Turns one annotation record from a native table into integer-keyed entries of an
 * AnnotationPropertyMap. A writer is bound to a single table through from. writeProperties first
 * copies the fields common to every annotation, converting flags, dates, rects, colors and enums
 * through FlatbufferConverters. It then reads the annotation type and adds only the keys that type
 * uses. The private helpers turn the table's indexed vectors (point lists, points, dash values,
 * line ends, rects) into Java lists by walking each count-and-index accessor pair.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.framework.jni.FlatbufferConverters;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the properties of an annotation table into an annotation property map.
 */
public final class AnnotationPropertyWriter {

    /**
     * Never reassigned after construction; every value writeProperties sets is read from this
     * table.
     */
    @NonNull
    private DocumentInfoTable table;

    private AnnotationPropertyWriter(@NonNull DocumentInfoTable table) {
        this.table = table;
    }

    @NonNull
    public static AnnotationPropertyWriter from(@NonNull DocumentInfoTable table) {
        // Each call wraps the given table in a new writer; nothing is cached or shared between
        // writers.
        return new AnnotationPropertyWriter(table);
    }

    /**
     * Each key is written at most once per call: no key set in the common block below is set again
     * in any type case.
     */
    public final void writeProperties(@NonNull AnnotationPropertyMap properties) {
        // Only this value is cast to int before storing; the other raw values are passed through
        // as the table returns them.
        properties.setValue(0, (int) table.getProperty0());
        properties.setValue(1, table.getProperty1());
        properties.setValue(2, table.getProperty2());
        properties.setValue(3, table.getProperty3());
        properties.setValue(4, table.getProperty4());

        properties.setValue(6, table.getProperty6());
        properties.setValue(18, table.getProperty18());
        // Flags are expanded into an EnumSet of AnnotationFlags with null as the third argument,
        // whereas the media-options conversion further down passes MediaOptions.NO_FLAGS there.
        properties.setValue(16, FlatbufferConverters.toEnumSet(table.getFlags(), AnnotationFlags.class, null));
        properties.setValue(7, FlatbufferConverters.toDate(table.getCreationDate()));
        properties.setValue(8, FlatbufferConverters.toDate(table.getModificationDate()));
        properties.setValue(9, FlatbufferConverters.toRect(table.getBoundingBox()));
        properties.setValue(22, FlatbufferConverters.toRect(table.getProperty22()));
        properties.setValue(10, FlatbufferConverters.toColor(table.getColor()));
        properties.setValue(11, FlatbufferConverters.toColor(table.getProperty11()));

        properties.setValue(12, FlatbufferConverters.toFloat(table.getProperty12()));
        properties.setValue(5, table.getProperty5());
        properties.setValue(13, FlatbufferConverters.toColor(table.getProperty13()));
        properties.setValue(14, FlatbufferConverters.toEnum(table.getBorderStyle(), BorderStyle.class));
        // The dash helper returns null rather than an empty list when the table has no dash
        // entries, so this key can hold null.
        properties.setValue(15, toIntegerList(table));
        properties.setValue(23, FlatbufferConverters.toEnum(table.getBlendMode(), BlendMode.class));
        properties.setValue(19, FlatbufferConverters.toEnum(table.getAuthorState(), AuthorState.class));
        properties.setValue(20, table.getProperty20());

        properties.setValue(21, table.getProperty21());

        // Both of these keys come from the same record: one from the nested action through
        // fromNested, the other from the whole table through fromTable.
        properties.setValue(3000, TableConverters.fromNested(table.getAction()));
        properties.setValue(3001, TableConverters.fromTable(table));

        // Properties that only apply to specific annotation types.
        AnnotationType type = FlatbufferConverters.toEnum(table.getAnnotationType(), AnnotationType.class);
        // Some keys are shared across cases: 101 is set for ink, square, circle, line, polygon,
        // polyline and free text. Key 100 holds a list of point lists (ink, line, free text),
        // while 103 holds one flat point list (polygon, polyline).
        switch (type) {
            case INK:
                // Ink geometry comes from the nested point lists, one inner list per entry that
                // has a positive count.
                properties.setValue(100, toPointLists(table));
                properties.setValue(2000, table.getProperty2000());
                properties.setValue(101, table.getProperty101());
                break;
            case SQUARE:
            case CIRCLE:
                properties.setValue(101, table.getProperty101());
                break;
            case LINE:
                properties.setValue(100, toPointLists(table));
                properties.setValue(102, toLineEndTypes(table));
                properties.setValue(101, table.getProperty101());
                break;
            case POLYGON:
                // Polygon and polyline read the flat point vector instead of the nested point
                // lists.
                properties.setValue(103, toPointList(table));
                properties.setValue(101, table.getProperty101());
                break;
            case POLYLINE:
                properties.setValue(103, toPointList(table));
                properties.setValue(101, table.getProperty101());
                properties.setValue(102, toLineEndTypes(table));
                break;
            case NOTE:
                properties.setValue(4000, table.getProperty4000());
                properties.setValue(4001, table.getProperty4001());
                properties.setValue(17, table.getProperty17());
                break;
            case FILE:
                properties.setValue(4000, table.getProperty4000());
                break;
            // Stamp sets key 4000 as note and file do, plus two keys only stamps write.
            case STAMP:
                properties.setValue(6002, table.getProperty6002());
                properties.setValue(6001, table.getProperty6001());
                properties.setValue(4000, table.getProperty4000());
                break;
            // Free text combines the style keys it shares with widget (1001, 1002, 1004) with the
            // line geometry keys 100, 101 and 102.
            case FREETEXT:
                properties.setValue(1001, table.getProperty1001());
                properties.setValue(1002, table.getProperty1002());
                properties.setValue(1004, FlatbufferConverters.toColor(table.getProperty1004()));
                properties.setValue(1000, table.getProperty1000());
                properties.setValue(1005, table.getProperty1005());
                properties.setValue(1007, FlatbufferConverters.toEdgeInset(table.getEdgeInsets()));
                properties.setValue(101, table.getProperty101());
                properties.setValue(100, toPointLists(table));
                properties.setValue(102, toLineEndTypes(table));
                break;
            case WIDGET:
                properties.setValue(1001, table.getProperty1001());
                properties.setValue(1002, table.getProperty1002());
                properties.setValue(1004, FlatbufferConverters.toColor(table.getProperty1004()));
                break;
            // All four text-markup types store only their rect list, under key 5000, which redact
            // also uses.
            case HIGHLIGHT:
            case STRIKEOUT:
            case UNDERLINE:
            case SQUIGGLY:
                properties.setValue(5000, toRectList(table));
                break;
            case SCREEN:
            case RICHMEDIA:
                properties.setValue(7002, table.getProperty7002());
                properties.setValue(7003, table.getProperty7003());
                properties.setValue(7000, table.getProperty7000());
                properties.setValue(7001,
                        FlatbufferConverters.toEnumSet(table.getMediaOptions(), MediaOptions.class, MediaOptions.NO_FLAGS));
                break;
            case REDACT:
                properties.setValue(5000, toRectList(table));
                properties.setValue(8001, FlatbufferConverters.toColor(table.getProperty8001()));
                properties.setValue(8002, table.getProperty8002());
                properties.setValue(8003, table.getProperty8003());
        }
    }

    /* ------------------------ Utility methods ------------------------ */

    @NonNull
    private static List<List<PointF>> toPointLists(@NonNull DocumentInfoTable table) {
        // One inner list is built per table entry, but an entry whose count is not positive is
        // skipped. The result can therefore be shorter than getPointListCount, and its positions
        // no longer match table indices; for example, counts 3, 0, 2 yield two inner lists.
        List<List<PointF>> pointLists = new ArrayList<>(table.getPointListCount());
        for (int i = 0; i < table.getPointListCount(); ++i) {
            final EntryTable pointListStruct = table.getPointListAt(i);
            final int pointListCount = pointListStruct.a();
            if (pointListCount > 0) {
                List<PointF> points = new ArrayList<>(pointListCount);
                for (int pointIndex = 0; pointIndex < pointListCount; ++pointIndex) {
                    PointStruct point = pointListStruct.a(pointIndex);
                    // Null points are dropped one by one, so an inner list may hold fewer points
                    // than its count. An entry whose points are all null still adds an empty list,
                    // because the add below depends only on the count.
                    if (point != null) {
                        points.add(new PointF(point.getX(), point.getY()));
                    }
                }
                pointLists.add(points);
            }
        }
        return pointLists;
    }

    @NonNull
    private static List<PointF> toPointList(@NonNull DocumentInfoTable table) {
        // One PointF per index, taking the pair's a() as x and b() as y; the list length equals
        // getPointCount.
        List<PointF> points = new ArrayList<>(table.getPointCount());
        for (int i = 0; i < table.getPointCount(); ++i) {
            PairStruct point = table.getPointAt(i);
            points.add(new PointF(point.a(), point.b()));
        }
        return points;
    }

    @Nullable
    private static List<Integer> toIntegerList(@NonNull DocumentInfoTable table) {
        // Zero entries give null instead of an empty list; otherwise the values are copied in
        // table order.
        int borderDashArrayCount = table.getBorderDashCount();
        if (borderDashArrayCount == 0) {
            return null;
        }
        List<Integer> borderDashArray = new ArrayList<>(borderDashArrayCount);
        for (int i = 0; i < borderDashArrayCount; ++i) {
            borderDashArray.add(table.getBorderDashAt(i));
        }
        return borderDashArray;
    }

    @NonNull
    private static List<LineEndType> toLineEndTypes(@NonNull DocumentInfoTable table) {
        // Each raw line-end value is mapped to LineEndType through toEnum, keeping table order.
        List<LineEndType> lineEnds = new ArrayList<>(table.getLineEndCount());
        for (int i = 0; i < table.getLineEndCount(); ++i) {
            lineEnds.add(FlatbufferConverters.toEnum(table.getLineEndAt(i), LineEndType.class));
        }
        return lineEnds;
    }

    @NonNull
    private static List<RectF> toRectList(@NonNull DocumentInfoTable table) {
        // Rects the converter returns as null are dropped, so the list may be shorter than
        // getRectCount.
        List<RectF> rects = new ArrayList<>(table.getRectCount());
        for (int i = 0; i < table.getRectCount(); ++i) {
            RectF rect = FlatbufferConverters.toRect(table.getRectAt(i));
            if (rect != null) {
                rects.add(rect);
            }
        }
        return rects;
    }
}
