// Stand-in for the PDF SDK's FontPickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.framework.FontListAdapter;
import com.pspdfkit.ui.fonts.Font;

import java.util.ArrayList;
import java.util.List;

/** Row that lists the available fonts; the tree's FontListAdapter shows them. */
public class FontPickerInspectorView extends LabeledInspectorView {

    public interface FontPickerListener {
        void onFontSelected(@NonNull Font font);
    }

    @NonNull private final List<Font> fonts;
    @NonNull private Font selectedFont;

    public FontPickerInspectorView(@NonNull Context context, @NonNull List<Font> fonts, @NonNull Font selectedFont, @NonNull final FontPickerListener listener) {
        super(context, selectedFont.getName());
        this.fonts = new ArrayList<>(fonts);
        this.selectedFont = selectedFont;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new FontListAdapter(context, list, this.fonts, selectedFont, new FontPickerListener() {
            @Override
            public void onFontSelected(@NonNull Font font) {
                FontPickerInspectorView.this.selectedFont = font;
                labelView.setText(font.getName());
                listener.onFontSelected(font);
            }
        }));
        addView(list, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
    }

    @NonNull
    public Font getSelectedFont() {
        return selectedFont;
    }
}
