package com.prirero.android.adapters.listviews;

import android.content.Context;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.List;

/**
 * Plain list adapter for the rows of any renderable nav doc (e.g. the repliers of a comment),
 * with no filtering.
 */
public class ModelAdapter extends BaseModelAdapter<RenderableNavDoc> {

    /**
     * Only passes through to BaseModelAdapter. This class adds no behaviour of its own.
     */
    public ModelAdapter(Context context, RenderableNavDoc navDocument) {
        super(context, navDocument);
    }

    /**
     * Starts from the given rows instead of leaving them to the base class.
     */
    public ModelAdapter(Context context, RenderableNavDoc navDocument, List<BaseRowInfo> values) {
        super(context, navDocument, values);
    }
}
