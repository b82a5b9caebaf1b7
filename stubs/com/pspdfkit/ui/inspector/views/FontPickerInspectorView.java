// Stand-in for the PDF SDK's FontPickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;

import androidx.annotation.NonNull;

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
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(context);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        list.setAdapter(new FontListAdapter(this.fonts, selectedFont, new FontPickerListener() {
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
