package com.prirero.android.helpers;

import android.os.Build;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * Tints the glow that lists, scroll views and pagers draw when scrolled past their ends, so it
 * matches the event's primary colour. A null colour leaves the platform's glow as it is.
 * <p>
 * Android 10 and later have a public setter for lists and scroll views; before that, and always
 * for pagers, the views' own edge effects are reached by their field names. A failure there is
 * logged and the default glow stays.
 */
public final class EdgeGlowColorHelper {

    private EdgeGlowColorHelper() {
    }

    public static void setEdgeGlowColor(AbsListView listView, @Nullable Integer color) {
        if (listView == null || color == null) {
            return;
        }
        // The public setter on lists and scroll views exists from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listView.setEdgeEffectColor(color);
        } else {
            // The fields are looked up on the declaring class, not view.getClass(), so subclasses
            // of the view work too.
            tintEdgeEffects(AbsListView.class, listView, color, "mEdgeGlowTop", "mEdgeGlowBottom");
        }
    }

    public static void setEdgeGlowColor(ScrollView scrollView, @Nullable Integer color) {
        if (scrollView == null || color == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setEdgeEffectColor(color);
        } else {
            tintEdgeEffects(ScrollView.class, scrollView, color, "mEdgeGlowTop", "mEdgeGlowBottom");
        }
    }

    /**
     * The pager creates its edge effects when it is built, so they can be tinted at once.
     */
    public static void setEdgeGlowColor(ViewPager pager, @Nullable Integer color) {
        if (pager == null || color == null) {
            return;
        }
        // Pagers get no public setter on any version here, so their fields are always used.
        tintEdgeEffects(ViewPager.class, pager, color, "mLeftEdge", "mRightEdge");
    }

    private static void tintEdgeEffects(Class<?> owner, Object view, int color, String... fieldNames) {
        for (String fieldName : fieldNames) {
            try {
                // Each field gets its own try, so a missing field does not stop the other one from
                // being tinted.
                Field field = owner.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object edgeEffect = field.get(view);
                // A null field, where the effect is not created yet, is skipped without a log and
                // keeps the default glow.
                if (edgeEffect instanceof EdgeEffect) {
                    ((EdgeEffect) edgeEffect).setColor(color);
                }
            } catch (Exception e) {
                Timber.w(e, "Unable to tint the edge glow of %s", owner.getSimpleName());
            }
        }
    }
}
