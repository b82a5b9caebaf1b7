// Stand-in for the PDF SDK's PropertyInspector, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Vertical list of inspector views, with optional item decorations. */
public class PropertyInspector extends LinearLayout {

    /** Draws over the inspector and reserves space around its rows. */
    public abstract static class ItemDecoration {
        public void onDrawOver(@NonNull Canvas canvas, @NonNull PropertyInspector propertyInspector) {
        }

        public void getItemOffsets(@NonNull Rect outRect, @NonNull PropertyInspectorView view, @NonNull PropertyInspector propertyInspector) {
            outRect.set(0, 0, 0, 0);
        }
    }

    @NonNull private final List<PropertyInspectorView> inspectorViews = new ArrayList<>();
    @NonNull private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    @NonNull private final Rect offsets = new Rect();

    public PropertyInspector(@NonNull Context context) {
        this(context, null);
    }

    public PropertyInspector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void addItemDecoration(@NonNull ItemDecoration decoration) {
        itemDecorations.add(decoration);
        relayoutViews();
    }

    public void setInspectorViews(@NonNull List<? extends PropertyInspectorView> views) {
        inspectorViews.clear();
        inspectorViews.addAll(views);
        relayoutViews();
    }

    public int getInspectorViewCount() {
        return inspectorViews.size();
    }

    @NonNull
    public PropertyInspectorView getInspectorView(int index) {
        return inspectorViews.get(index);
    }

    private void relayoutViews() {
        removeAllViews();
        for (PropertyInspectorView inspectorView : inspectorViews) {
            View view = inspectorView.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (ItemDecoration decoration : itemDecorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, inspectorView, this);
                params.leftMargin += offsets.left;
                params.topMargin += offsets.top;
                params.rightMargin += offsets.right;
                params.bottomMargin += offsets.bottom;
            }
            addView(view, params);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : itemDecorations) {
            decoration.onDrawOver(canvas, this);
        }
    }
}
