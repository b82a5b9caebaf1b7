/*
 * Static helpers that let editing code read and write per-type annotation properties through one
 * entry point: each getter or setter switches on the annotation's type, casts to the concrete
 * class and touches only the field that type has. Getters answer a sentinel (-1, null, transparent
 * or an empty list) and setters answer false for types without the property, so callers can probe
 * any annotation. Further helpers map types, tools and icon names to drawable, string and color
 * resources, build display names, judge visibility and editability, and estimate bitmap memory.
 * The only state is set at class load: the default font, the palettes and two icon maps.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseLineAnnotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.RedactionAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.utils.FreeTextAnnotationUtils;
import com.pspdfkit.utils.Size;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Annotation utility methods.
 */
public final class AnnotationUtils {

    /**
     * The default font for annotations.
     */
    public static Font defaultFont;

    static {
        // Runs once when the class is loaded. defaultFont ends up null when there is no system
        // font manager or the manager reports no fonts, so every reader of the field has to handle
        // null.
        if (Analytics.getSystemFontManager() != null) {
            // Prefer Roboto, otherwise fall back to the first available font.
            Font defaultFont = Analytics.getSystemFontManager().getFontByName("Roboto");
            // The local variable shadows the static field of the same name, which is why the
            // assignments below qualify the field with the class name.
            if (defaultFont != null) {
                AnnotationUtils.defaultFont = defaultFont;
            } else if (!Analytics.getSystemFontManager().getAvailableFonts().isEmpty()) {
                // Takes the first entry in whatever order getAvailableFonts reports; the emptiness
                // check just before keeps get(0) from throwing on an empty list.
                AnnotationUtils.defaultFont = Analytics.getSystemFontManager().getAvailableFonts().get(0);
            } else {
                AnnotationUtils.defaultFont = null;
            }
        } else {
            AnnotationUtils.defaultFont = null;
        }
    }

    /**
     * Ten opaque ARGB color ints, each with alpha byte 0xff, named by the trailing comments; the
     * other palettes below are variants of this list.
     */
    public static final int[] palette = {
            0xfff44336, // red
            0xff8BC34A, // light green
            0xff2196f3, // blue 2196f3
            0xfffCED8C, // yellow
            0xffe91e63, // pink
            0xffffffff, // white
            0xffe0e0e0, // very light gray
            0xff9e9e9e, // medium gray
            0xff424242, // very dark gray
            0xff000000, // black
    };
    /**
     * Ten entries like palette, except that very dark gray is dropped and a fully transparent
     * entry, all four bytes zero, sits right after pink.
     */
    public static final int[] paletteWithBlank = {
            0xfff44336, // red
            0xff8BC34A, // light green
            0xff2196f3, // blue 2196f3
            0xfffCED8C, // yellow
            0xffe91e63, // pink
            0x00000000, // transparent
            0xffffffff, // white
            0xffe0e0e0, // very light gray
            0xff9e9e9e, // medium gray
            0xff000000, // black
    };

    /**
     * Nine entries: like palette, but with a deeper blue value and without white.
     */
    public static final int[] paletteBlue = {
            0xfff44336, // red
            0xff8BC34A, // light green
            0xff1e5aff, // blue
            0xfffCED8C, // yellow
            0xffe91e63, // pink
            0xffe0e0e0, // very light gray
            0xff9e9e9e, // medium gray
            0xff424242, // very dark gray
            0xff000000, // black
    };

    /**
     * Ten entries in the same order as palette, with white and black replaced by slightly
     * off-white and near-black values.
     */
    public static final int[] paletteLight = {
            0xfff44336, // red
            0xff8BC34A, // light green
            0xff2196f3, // blue 2196f3
            0xfffCED8C, // yellow
            0xffe91e63, // pink
            0xfffafafa, // white
            0xffe0e0e0, // very light gray
            0xff9e9e9e, // medium gray
            0xff424242, // very dark gray
            0xff212121, // black
    };

    /**
     * Fifteen entries: five darker tones first, then the five bright colors of palette, a dark
     * red, the three grays and black.
     */
    public static final int[] paletteExtended = {
            0xff7a000e, // maroon
            0xff35581a, // dark green
            0xff141b4f, // navy
            0xff32246d, // dark purple
            0xffc9a043, // ochre
            0xfff44336, // red
            0xff8BC34A, // light green
            0xff2196f3, // blue 2196f3
            0xfffCED8C, // yellow
            0xffe91e63, // pink
            0xff58000a, // dark red
            0xffe0e0e0, // very light gray
            0xff9e9e9e, // medium gray
            0xff424242, // very dark gray
            0xff000000, // black
    };

    /**
     * Twelve icon names in a fixed order; each one has a drawable in noteIconResources and a label
     * in getNoteIconStringResource. Those two also know "Key", which this array does not include.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            justification = "Only used in internal code, we should still be careful though.",
            value = "MS_MUTABLE_ARRAY")
    public static final String[] noteIconNames = new String[] {
            "Comment",
            "RightPointer",
            "RightArrow",
            "Check",
            "Circle",
            "Cross",
            "Insert",
            "NewParagraph",
            "Note",
            "Paragraph",
            "Help",
            "Star"
    };

    /**
     * Maps note icon names to drawable ids. Only getNoteIconResource reads it directly, and that
     * method falls back to the "Note" entry when a name is absent.
     */
    private static final Map<String, Integer> noteIconResources = ListUtils.mapOf(
            ListUtils.Entry.of("Comment", R.drawable.pspdf__note_icon_comment),
            ListUtils.Entry.of("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
            ListUtils.Entry.of("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
            ListUtils.Entry.of("Check", R.drawable.pspdf__note_icon_check),
            ListUtils.Entry.of("Circle", R.drawable.pspdf__note_icon_circle),
            ListUtils.Entry.of("Cross", R.drawable.pspdf__note_icon_cross),
            ListUtils.Entry.of("Insert", R.drawable.pspdf__note_icon_insert),
            ListUtils.Entry.of("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
            ListUtils.Entry.of("Note", R.drawable.pspdf__note_icon_note),
            ListUtils.Entry.of("Paragraph", R.drawable.pspdf__note_icon_paragraph),
            ListUtils.Entry.of("Help", R.drawable.pspdf__note_icon_help),
            ListUtils.Entry.of("Star", R.drawable.pspdf__note_icon_star),
            ListUtils.Entry.of("Key", R.drawable.pspdf__note_icon_key)
    );

    /**
     * Four file-attachment icon names mapped to drawables. getFileIconResource is the only reader,
     * and it falls back to "Paperclip" for any other name.
     */
    private static final Map<String, Integer> fileIconResources = ListUtils.mapOf(
            ListUtils.Entry.of("Graph", R.drawable.pspdf__file_icon_graph),
            ListUtils.Entry.of("Paperclip", R.drawable.pspdf__file_icon_paperclip),
            ListUtils.Entry.of("PushPin", R.drawable.pspdf__file_icon_push_pin),
            ListUtils.Entry.of("Tag", R.drawable.pspdf__file_icon_tag)
    );

    /**
     * Returns the drawable for an exact icon name, or the "Note" drawable for any name not in
     * noteIconResources. For example, "Comment" maps to its own icon while "Unknown" yields the
     * note icon. The fallback key is always in the map, so unboxing the result cannot meet null.
     */
    public static int getNoteIconResource(@NonNull String iconName) {
        final Integer res = noteIconResources.get(iconName);
        return res == null ? noteIconResources.get("Note") : res;
    }

    /**
     * Picks a list icon by annotation type. Notes resolve their icon name through
     * getNoteIconResource, and free text gets a callout icon only for the callout intent.
     * RICHMEDIA and SCREEN share one icon. Every type not listed, such as REDACT, gets null, so
     * callers must handle a missing icon.
     */
    @Nullable
    public static Integer getAnnotationIconResource(Annotation annotation) {
        final AnnotationType type = annotation.getType();
        switch (type) {
            case NOTE:
                final NoteAnnotation noteAnnotation = (NoteAnnotation) annotation;
                return getNoteIconResource(noteAnnotation.getIconName());

            case HIGHLIGHT:
                return R.drawable.pspdf__ic_highlight;

            case STRIKEOUT:
                return R.drawable.pspdf__ic_strikeout;

            case UNDERLINE:
                return R.drawable.pspdf__ic_underline;

            case FREETEXT:
                final FreeTextAnnotation freeTextAnnotation = (FreeTextAnnotation) annotation;
                if (freeTextAnnotation.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    return R.drawable.pspdf__ic_freetext_callout;
                }

                return R.drawable.pspdf__ic_freetext;

            case SQUIGGLY:
                return R.drawable.pspdf__ic_squiggly;

            case INK:
                return R.drawable.pspdf__ic_stylus;

            case LINK:
                return R.drawable.pspdf__ic_link;

            case CIRCLE:
                return R.drawable.pspdf__ic_circle;

            case LINE:
                return R.drawable.pspdf__ic_line;

            case STAMP:
                return R.drawable.pspdf__ic_stamp;

            case CARET:
                return R.drawable.pspdf__ic_caret;

            case RICHMEDIA:
            case SCREEN:
                return R.drawable.pspdf__ic_richmedia;

            case WIDGET:
                return R.drawable.pspdf__ic_widget;

            case FILE:
                return R.drawable.pspdf__ic_file;

            case SQUARE:
                return R.drawable.pspdf__ic_square;

            case SOUND:
                return R.drawable.pspdf__ic_sound;

            case POLYGON:
                return R.drawable.pspdf__ic_polygon;

            case POLYLINE:
                return R.drawable.pspdf__ic_polyline;

            default:
                return null;
        }
    }

    /**
     * @return Border width (int) or -1 if not applicable.
     */
    public static int getBorderWidth(@NonNull Annotation annotation) {
        // Free text, circle and square keep the value as a border width, while ink and the line
        // family store it as a line width. The int cast at the end truncates toward zero, so 2.7
        // becomes 2 and 0.5 becomes 0.
        final float width;
        switch (annotation.getType()) {
            case FREETEXT:
            case CIRCLE:
            case SQUARE:
                width = annotation.getBorderWidth();
                break;
            case INK:
                width = ((InkAnnotation) annotation).getLineWidth();
                break;
            case LINE:
            case POLYGON:
            case POLYLINE:
                width = ((BaseLineAnnotation) annotation).getLineWidth();
                break;
            // setBorderWidth accepts exactly the same seven types, so a width read here can be
            // written back there.
            default:
                return -1;
        }
        return (int) width;
    }

    @ColorInt
    public static int getAnnotationColor(@NonNull final Annotation annotation) {
        // Stamps report the color that StampColorResolver works out from the stamp rather than the
        // stored annotation color; every other type returns getColor unchanged.
        if (annotation.getType() == AnnotationType.STAMP) {
            return StampColorResolver.getStampColor((StampAnnotation) annotation);
        }

        return annotation.getColor();
    }

    /**
     * @return Text size (int) or -1 if not applicable.
     */
    public static int getTextSize(@NonNull Annotation annotation) {
        // Truncates the float text size, so 12.5 becomes 12; setTextSize also takes an int, so
        // only whole sizes pass through these two helpers unchanged.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            return (int) ((FreeTextAnnotation) annotation).getTextSize();
        } else {
            return -1;
        }
    }

    /**
     * @return Line ends (LineEnds) or null if not applicable.
     */
    @Nullable
    public static Pair<LineEndType, LineEndType> getLineEnds(@NonNull Annotation annotation) {
        // The pair is ordered (start, end). A callout free text stores only one line end, which is
        // reported in the end slot with NONE as the start. Plain free text and every type besides
        // line and polyline return null, and line and polyline return their own pair.
        switch (annotation.getType()) {
            case FREETEXT:
                FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
                if (freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    final LineEndType end = freeText.getLineEnd();
                    return new Pair<>(LineEndType.NONE, end);
                } else {
                    return null;
                }
            case LINE:
                final LineAnnotation line = (LineAnnotation) annotation;
                return line.getLineEnds();
            case POLYLINE:
                final PolylineAnnotation polyline = (PolylineAnnotation) annotation;
                return polyline.getLineEnds();
        }
        return null;
    }

    /**
     * @return false if annotation is a text markup annotation.
     */
    public static boolean isNonMarkup(@NonNull Annotation annotation) {
        // REDACT is grouped with the four text markup types, so redactions also count as markup
        // here.
        switch (annotation.getType()) {
            case HIGHLIGHT:
            case STRIKEOUT:
            case UNDERLINE:
            case SQUIGGLY:
            case REDACT:
                return false;
        }
        return true;
    }

    public static boolean isStamp(@NonNull final Annotation annotation) {
        return annotation.getType() == AnnotationType.STAMP;
    }

    public static boolean isResizableNonLine(@NonNull Annotation annotation) {
        return annotation.isResizable() && annotation.getType() != AnnotationType.LINE;
    }

    public static boolean isNotLine(@NonNull Annotation annotation) {
        return annotation.getType() != AnnotationType.LINE;
    }

    /**
     * Returns the points that define a line-like shape: callout points for free text, the two
     * endpoints of a line in start, end order, and the vertex lists of polygon and polyline. Other
     * types get an empty list. The line result comes from Arrays.asList and the fallback from
     * Collections.emptyList, so adding to either throws UnsupportedOperationException; copy before
     * growing them.
     */
    @NonNull
    public static List<PointF> getLinePoints(@NonNull Annotation annotation) {
        switch (annotation.getType()) {
            case FREETEXT:
                return ((FreeTextAnnotation) annotation).getCallOutPoints();
            case LINE:
                LineAnnotation lineAnnotation = (LineAnnotation) annotation;
                Pair<PointF, PointF> points = lineAnnotation.getPoints();
                return Arrays.asList(points.first, points.second);
            case POLYGON:
                return ((PolygonAnnotation) annotation).getPoints();
            case POLYLINE:
                return ((PolylineAnnotation) annotation).getPoints();
        }
        return Collections.emptyList();
    }

    /**
     * Looks the free-text font name up in the system font manager on each call. It returns null
     * for other types and whenever that lookup finds nothing.
     */
    @Nullable
    public static Font getFont(@NonNull Annotation annotation) {
        switch (annotation.getType()) {
            case FREETEXT:
                FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
                return Analytics.getSystemFontManager().getFontByName(freeText.getFontName());
        }
        return null;
    }

    /**
     * @return Color or {@link Color#TRANSPARENT} if not applicable.
     */
    @ColorInt
    public static int getOutlineColor(@NonNull Annotation annotation) {
        switch (annotation.getType()) {
            case REDACT:
                return ((RedactionAnnotation) annotation).getOutlineColor();
        }
        return Color.TRANSPARENT;
    }

    /**
     * This method, getOverlayText and getOutlineColor read only from RedactionAnnotation. Their
     * setters further down return true only for REDACT and leave other types untouched.
     */
    public static boolean shouldRepeatOverlayText(@NonNull Annotation annotation) {
        switch (annotation.getType()) {
            case REDACT:
                return ((RedactionAnnotation) annotation).shouldRepeatOverlayText();
        }
        return false;
    }

    /**
     * @return Overlay text or null if not applicable.
     */
    @Nullable
    public static String getOverlayText(@NonNull Annotation annotation) {
        switch (annotation.getType()) {
            case REDACT:
                return ((RedactionAnnotation) annotation).getOverlayText();
        }
        return null;
    }

    /**
     * Returns true when annotation is visible on the screen.
     */
    public static boolean isVisible(@Nullable Annotation annotation) {
        // Null counts as invisible. The HIDDEN and NOVIEW flags each hide an annotation, and
        // replies are excluded as well, so a reply is never visible here even when its flags are
        // clear.
        return annotation != null &&
                !annotation.hasFlag(AnnotationFlags.HIDDEN) &&
                !annotation.hasFlag(AnnotationFlags.NOVIEW) &&
                !annotation.isReply();
    }

    /**
     * "Editable" means that the user is allowed to change properties, contents and other details of that annotation.
     */
    public static boolean isEditable(@Nullable Annotation annotation) {
        // Builds on isVisible, so a hidden annotation or a reply is never editable, even without
        // READONLY.
        return annotation != null && isVisible(annotation) && !annotation.hasFlag(AnnotationFlags.READONLY);
    }

    /**
     * Returns true for annotations other than free text and notes that are editable or already have contents.
     */
    public static boolean canHaveContents(@NonNull Annotation annotation) {
        // Free text and notes are always excluded. Any other annotation qualifies if it is
        // editable or already has non-empty contents, so a read-only stamp with text qualifies
        // while a read-only empty one does not. TextUtils.isEmpty treats null and "" alike.
        return annotation.getType() != AnnotationType.FREETEXT &&
                annotation.getType() != AnnotationType.NOTE &&
                (isEditable(annotation) || !TextUtils.isEmpty(annotation.getContents()));
    }


    /**
     * Notes and files share this entry point, and the note check runs first. A note goes through
     * getNoteIconResource, and a file uses fileIconResources with "Paperclip" as the fallback. Any
     * other annotation throws IllegalArgumentException, so callers should check the type first.
     */
    public static int getFileIconResource(@NonNull final Annotation annotation) {
        if (annotation instanceof NoteAnnotation) {
            return getNoteIconResource(((NoteAnnotation) annotation).getIconName());
        } else if (annotation instanceof FileAnnotation) {
            final FileAnnotation fileAnnotation = (FileAnnotation) annotation;
            final Integer res = fileIconResources.get(fileAnnotation.getIconName());
            return res == null ? fileIconResources.get("Paperclip") : res;
        } else {
            throw new IllegalArgumentException("Only note and file annotations are supported.");
        }
    }

    /**
     * Returns the annotation name, or defaultName when the name is null or empty;
     * getContentsOrDefault below applies the same rule to contents.
     */
    private static String getNameOrDefault(@NonNull Annotation annotation, @NonNull String defaultName) {
        final String name = annotation.getName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return defaultName;
        }
    }

    private static String getContentsOrDefault(@NonNull Annotation annotation, @NonNull String defaultName) {
        final String contents = annotation.getContents();
        if (!TextUtils.isEmpty(contents)) {
            return contents;
        } else {
            return defaultName;
        }
    }

    /**
     * The eraser has its own label and is answered before the tool is converted with
     * toAnnotationType. Every other tool takes the label of its annotation type from
     * getTypeNameResource.
     */
    @StringRes
    public static int getToolNameResource(@NonNull AnnotationTool annotationTool) {
        if (annotationTool == AnnotationTool.ERASER) {
            return R.string.pspdf__annotation_type_eraser;
        }

        return getTypeNameResource(annotationTool.toAnnotationType());
    }

    /**
     * Markup types, free text and ink use edit-menu strings, and the shape, stamp and redaction
     * types use annotation-type strings. Types without a case, such as NOTE or LINK, fall to the
     * generic annotations string.
     */
    @StringRes
    public static int getTypeNameResource(@NonNull AnnotationType type) {
        switch (type) {
            case HIGHLIGHT:
                return R.string.pspdf__edit_menu_highlight;
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            case FREETEXT:
                return R.string.pspdf__edit_menu_freetext;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            case INK:
                return R.string.pspdf__edit_menu_ink;
            case CIRCLE:
                return R.string.pspdf__annotation_type_circle;
            case LINE:
                return R.string.pspdf__annotation_type_line;
            case STAMP:
                return R.string.pspdf__annotation_type_stamp;
            case SQUARE:
                return R.string.pspdf__annotation_type_square;
            case REDACT:
                return R.string.pspdf__annotation_type_redaction;
            case POLYGON:
                return R.string.pspdf__annotation_type_polygon;
            case POLYLINE:
                return R.string.pspdf__annotation_type_polyline;
            default:
                return R.string.pspdf__annotations;
        }
    }

    @ColorInt
    public static int getToolColor(@NonNull AnnotationTool annotationTool) {
        // REDACTION is the only tool with a fixed color here, black; every other tool returns
        // transparent. getDefaultToolColor, by contrast, reads per-tool colors from resources.
        switch (annotationTool) {
            case REDACTION:
                return Color.BLACK;
        }
        return Color.TRANSPARENT;
    }

    public static boolean setTextSize(@NonNull Annotation annotation, int textSize, @Nullable Size pageSize) {
        // Returns false and changes nothing for annotations that are not free text. For a free
        // text the size is always set. When a page size is given and the intent is callout, the
        // bounds are first refitted to the text with scaling in both modes, and then the callout
        // layout is adjusted. Plain free text, or a call without a page size, keeps its old
        // bounds.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;

            freeText.setTextSize(textSize);
            if (pageSize != null && freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                FreeTextLayout.fitBoundsToText(freeText, pageSize, FreeTextAnnotationUtils.ScaleMode.SCALE, FreeTextAnnotationUtils.ScaleMode.SCALE);
                FreeTextLayout.adjustCalloutLayout(freeText);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Line, square, circle, polygon and polyline reuse the ink color resource. The eraser returns
     * transparent without reading a resource, and any tool not listed falls back to the highlight
     * color. The other colors are resolved through ContextCompat against the resources of the
     * given context.
     */
    @ColorInt
    public static int getDefaultToolColor(@NonNull Context context, @NonNull AnnotationTool tool) {
        switch (tool) {
            case FREETEXT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
            case UNDERLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
            case SQUIGGLY:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
            case STRIKEOUT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
            case HIGHLIGHT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
            case INK:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case LINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case SQUARE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case CIRCLE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case ERASER:
                return Color.TRANSPARENT;
            case REDACTION:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_redaction);
            case POLYGON:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            case POLYLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            default:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
        }
    }

    /**
     * Tries three sources in order: non-empty contents, then the highlighted text of a text markup
     * annotation, then defaultName. For example, a highlight without contents over the words
     * "hello world" yields "hello world".
     */
    private static String getContentsOrHighlightedText(@NonNull Annotation annotation, @NonNull String defaultName) {
        final String contents = annotation.getContents();
        if (!TextUtils.isEmpty(contents)) {
            return contents;
        } else if (annotation instanceof TextMarkupAnnotation) {
            final String text = ((TextMarkupAnnotation) annotation).getHighlightedText();
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return defaultName;
    }

    /*
         Some annotations (for example Ink) have no fixed name or contents. We want to produce an automatic
         name that includes some human readable description, for example "Drawing, 33 lines".
      */
    @NonNull
    public static String getAnnotationDisplayName(@NonNull Context context, Annotation annotation) {
        // Each type first resolves its default label through ResourceStrings and then prefers data
        // from the annotation. Notes, free text, shapes, lines and files use their contents, and
        // markup types also fall back to highlighted text. Links use the name, and rich media,
        // screen and sound always show the fixed label. Types not listed show the name, or an
        // empty string when there is none.
        AnnotationType annotationType = annotation.getType();

        switch (annotationType) {
            case NOTE: // Note
                return getContentsOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_note, null));

            case HIGHLIGHT: // Highlight
                return getContentsOrHighlightedText(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_highlight, null));

            case STRIKEOUT: // Strikeout
                return getContentsOrHighlightedText(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_strikeout, null));

            case UNDERLINE: // Underline
                return getContentsOrHighlightedText(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_underline, null));

            case FREETEXT: // Freetext
                return getContentsOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_freetext, null));

            case SQUIGGLY: // Squiggly
                return getContentsOrHighlightedText(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_squiggly, null));

            case INK: // Ink
                // Non-empty contents are returned alone, with no line count. Otherwise the label
                // is followed by ", " and a plural string for the number of strokes, formatted
                // with that count as both quantity and argument; for 3 strokes both are 3. An
                // INK-typed annotation that is not an InkAnnotation gets the bare label.
                String drawingName = ResourceStrings.getString(context, R.string.pspdf__annotation_type_ink, null);
                final StringBuilder sb = new StringBuilder();
                final String content = annotation.getContents();
                if (!TextUtils.isEmpty(content)) {
                    sb.append(content);
                    return sb.toString();
                } else {
                    sb.append(drawingName);
                }

                if (annotation instanceof InkAnnotation) {
                    final InkAnnotation inkAnnotation = (InkAnnotation) annotation;
                    int lineCount = inkAnnotation.getLines().size();
                    sb.append(", ").append(ResourceStrings.getQuantityString(context, R.plurals.pspdf__lines_number, lineCount, new Object[]{lineCount}));
                }
                return sb.toString();

            case LINK: // Link
                return getNameOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_link, null));

            case CIRCLE: // Circle
                return getContentsOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_circle, null));

            case LINE: // Line
                return getContentsOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_line, null));

            case STAMP: // Stamp
                // Produces "title: contents" when both are present, just one of them when only one
                // is, and the plain stamp label when neither is. For example, title "Approved" and
                // contents "checked" give "Approved: checked". The title is read only from
                // StampAnnotation instances.
                String stampName = ResourceStrings.getString(context, R.string.pspdf__annotation_type_stamp, null);

                final StringBuilder nameBuilder = new StringBuilder();
                boolean containsTitle = false;

                if (annotation instanceof StampAnnotation) {
                    final String title = ((StampAnnotation) annotation).getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        containsTitle = true;
                        nameBuilder.append(title);
                    }
                }

                final String stampContent = annotation.getContents();
                if (!TextUtils.isEmpty(stampContent)) {
                    if (containsTitle) {
                        nameBuilder.append(": ");
                    }
                    nameBuilder.append(stampContent);
                }

                final String result = nameBuilder.toString();
                return TextUtils.isEmpty(result) ? stampName : result;

            case RICHMEDIA: // RichMedia
                return ResourceStrings.getString(context, R.string.pspdf__annotation_type_rich_media, null);
            case SCREEN: // Media
                return ResourceStrings.getString(context, R.string.pspdf__annotation_type_screen, null);

            case FILE:
                return getContentsOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_file, null));

            case SQUARE:
                return getContentsOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_square, null));

            case SOUND:
                return ResourceStrings.getString(context, R.string.pspdf__annotation_type_sound, null);

            case POLYGON:
                return getContentsOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_polygon, null));

            case POLYLINE:
                return getContentsOrDefault(annotation, ResourceStrings.getString(context, R.string.pspdf__annotation_type_polyline, null));

            default:
                return getNameOrDefault(annotation, "");
        }
    }

    /**
     * Maps thirteen note icon names, including "Key", to label strings by exact match. Any other
     * name returns 0, which is not a valid resource id, so callers must check for it before
     * resolving. Unlike getNoteIconResource, there is no fallback to "Note", and a null name would
     * throw NullPointerException in the switch.
     */
    public static int getNoteIconStringResource(@NonNull String iconName) {
        switch (iconName) {
            case "Comment":
                return R.string.pspdf__note_icon_comment;
            case "RightPointer":
                return R.string.pspdf__note_icon_right_pointer;
            case "RightArrow":
                return R.string.pspdf__note_icon_right_arrow;
            case "Check":
                return R.string.pspdf__note_icon_checkmark;
            case "Circle":
                return R.string.pspdf__note_icon_circle;
            case "Cross":
                return R.string.pspdf__note_icon_cross;
            case "Insert":
                return R.string.pspdf__note_icon_insert_text;
            case "Key":
                return R.string.pspdf__note_icon_key;
            case "NewParagraph":
                return R.string.pspdf__note_icon_new_paragraph;
            case "Note":
                return R.string.pspdf__note_icon_text_note;
            case "Paragraph":
                return R.string.pspdf__note_icon_paragraph;
            case "Help":
                return R.string.pspdf__note_icon_help;
            case "Star":
                return R.string.pspdf__note_icon_star;
        }
        return 0;
    }

    /**
     * Returns a user friendly name describing the document.
     */
    @NonNull
    public static String getDocumentTitle(@NonNull Context context, @NonNull PdfDocument document) {
        // The cast means any PdfDocument that is not an InternalDocument fails with
        // ClassCastException. A document opened from an image source takes its title from that
        // source, or the unnamed-image string when none resolves. Other documents use their own
        // title, treat null and empty alike and fall back to the unnamed-document string.
        InternalDocument internalDocument = (InternalDocument) document;
        if (internalDocument.getImageDocumentSource() != null) {
            String title = DocumentSourceUtilsKt.resolveTitle(internalDocument.getImageDocumentSource());
            return title != null ? title : ResourceStrings.getString(context, R.string.pspdf__unnamed_image_document, null);
        } else {
            String documentTitle = document.getTitle();
            return documentTitle != null && documentTitle.length() != 0 ? documentTitle : ResourceStrings.getString(context, R.string.pspdf__activity_title_unnamed_document, null);
        }
    }

    /**
     * The write side of getBorderWidth over the same seven types. Free text, circle and square
     * take a border width, while ink and the line family take a line width. Callout free text also
     * refits its bounds and callout layout when a page size is given, as in setTextSize. Other
     * types return false.
     */
    public static boolean setBorderWidth(@NonNull Annotation annotation, int borderWidth, @Nullable Size pageSize) {
        switch (annotation.getType()) {
            case FREETEXT:
            case CIRCLE:
            case SQUARE:
                annotation.setBorderWidth(borderWidth);
                if (annotation instanceof FreeTextAnnotation) {
                    FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
                    if (pageSize != null && freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                        FreeTextLayout.fitBoundsToText(freeText, pageSize, FreeTextAnnotationUtils.ScaleMode.SCALE, FreeTextAnnotationUtils.ScaleMode.SCALE);
                        FreeTextLayout.adjustCalloutLayout(freeText);
                    }
                }
                return true;
            case INK:
                ((InkAnnotation) annotation).setLineWidth(borderWidth);
                return true;
            case LINE:
            case POLYGON:
            case POLYLINE:
                ((BaseLineAnnotation) annotation).setLineWidth(borderWidth);
                return true;
            default:
                return false;
        }
    }

    /**
     * For a callout free text only endType is stored, matching the single end slot that
     * getLineEnds reports, and startType is ignored; plain free text returns false. Line and
     * polyline take both ends, and polygons and all other types return false.
     */
    public static boolean setLineEnds(@NonNull Annotation annotation, @NonNull LineEndType startType, @NonNull LineEndType endType) {
        switch (annotation.getType()) {
            case FREETEXT:
                FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
                if (freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    freeText.setLineEnd(endType);
                    return true;
                } else {
                    return false;
                }
            case LINE:
                ((LineAnnotation) annotation).setLineEnds(startType, endType);
                return true;
            case POLYLINE:
                ((PolylineAnnotation) annotation).setLineEnds(startType, endType);
                return true;
            default:
                return false;
        }
    }

    /**
     * The write side of getLinePoints. Free text, polygon and polyline take the list as given. A
     * line needs at least two points and uses only the first two, so a three-point list drops the
     * third, and a one-point list returns false with nothing changed.
     */
    public static boolean setPoints(@NonNull Annotation annotation, @NonNull List<PointF> points) {
        switch (annotation.getType()) {
            case FREETEXT:
                FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
                freeText.setCallOutPoints(points);
                return true;
            case LINE:
                if (points.size() < 2) {
                    return false;
                }

                ((LineAnnotation) annotation).setPoints(points.get(0), points.get(1));
                return true;
            case POLYGON:
                ((PolygonAnnotation) annotation).setPoints(points);
                return true;
            case POLYLINE:
                ((PolylineAnnotation) annotation).setPoints(points);
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the font name is stored, so getFont finds the font again only if the font manager can
     * resolve that name. Callouts refit under the same page-size rule as setTextSize, and other
     * types return false.
     */
    public static boolean setFont(@NonNull Annotation annotation, @NonNull Font font, @Nullable Size pageSize) {
        switch (annotation.getType()) {
            case FREETEXT:
                FreeTextAnnotation freeText = (FreeTextAnnotation) annotation;
                freeText.setFontName(font.getName());
                if (pageSize != null && freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    FreeTextLayout.fitBoundsToText(freeText, pageSize, FreeTextAnnotationUtils.ScaleMode.SCALE, FreeTextAnnotationUtils.ScaleMode.SCALE);
                    FreeTextLayout.adjustCalloutLayout(freeText);
                }
                return true;
            default:
                return false;
        }
    }

    public static boolean setOutlineColor(@NonNull Annotation annotation, @ColorInt int outlineColor) {
        switch (annotation.getType()) {
            case REDACT:
                ((RedactionAnnotation) annotation).setOutlineColor(outlineColor);
                return true;
        }
        return false;
    }

    public static boolean setRepeatOverlayText(@NonNull Annotation annotation, boolean repeatOverlayText) {
        switch (annotation.getType()) {
            case REDACT:
                ((RedactionAnnotation) annotation).setRepeatOverlayText(repeatOverlayText);
                return true;
        }
        return false;
    }

    public static boolean setOverlayText(@NonNull Annotation annotation, @Nullable String overlayText) {
        switch (annotation.getType()) {
            case REDACT:
                ((RedactionAnnotation) annotation).setOverlayText(overlayText);
                return true;
        }
        return false;
    }

    /**
     * Null means not editable. The form element must not be read-only, and its widget annotation
     * must pass isEditable, so a hidden widget blocks editing even when the field itself is
     * writable.
     */
    public static boolean isFormElementEditable(@Nullable FormElement formElement) {
        return formElement != null && !formElement.isReadOnly() && isEditable(formElement.getAnnotation());
    }

    /**
     * Every property is editable except ANNOTATION_NOTE.
     */
    public static boolean isPropertyEditable(@NonNull AnnotationProperty property) {
        return property != AnnotationProperty.ANNOTATION_NOTE;
    }

    /**
     * Estimates the memory requirement of a bitmap that would be created from
     * the screen params of the specified page layout. It is clamped to 2048x2048.
     */
    public static int getBitmapMemorySize(@NonNull ViewGroup.LayoutParams params) {
        // Only PageLayoutParams carry a page screen rect; other layout params return 0. Each side
        // is truncated to an int, capped at 2048 and multiplied at four bytes per pixel. A 1080 by
        // 1920 rect gives 1080*1920*4 = 8,294,400, and a 3000 by 1000 rect gives 2048*1000*4 =
        // 8,192,000. The cap keeps the result at most 16,777,216, well within int range.
        if (params instanceof PageLayout.PageLayoutParams) {
            RectF size = ((PageLayout.PageLayoutParams) params).pageRect.getScreenRect();
            int width = Math.min(2048, (int) size.width());
            int height = Math.min(2048, (int) size.height());
            return width * height * 4;
        }

        return 0;
    }
}
