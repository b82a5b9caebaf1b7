/*
 * An ArrayAdapter of BaseRowInfo rows that keeps two lists: originalValues, the full set produced
 * by processIncomingValues on each addAll, and the ArrayAdapter's own list of rows currently
 * shown. Subclasses can show a subset through addAllToShow without touching originalValues.
 * getView hands inflation, view-holder creation, binding and theming to the nav document's
 * BaseRowInflater, along with the theme directives looked up for that nav document. Change
 * notification is off from construction and is switched off again after each notifyDataSetChanged,
 * so callers must call notifyDataSetChanged themselves after changing rows.
 */
package com.prirero.android.adapters.listviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseModelAdapter<ND extends RenderableNavDoc> extends ArrayAdapter<BaseRowInfo> {
    protected static final String TAG = BaseModelAdapter.class.getSimpleName();
    protected ND navDocument;
    /**
     * Full unfiltered rows; addAll replaces this list rather than appending to it, while destroy
     * empties it.
     */
    protected List<BaseRowInfo> originalValues = new ArrayList<>();
    protected FilteringFinishedListener filteringFinishedListener;

    private BaseModelAdapter(Context context, List<Object> objects) {
        super(context, 0);
    }

    private BaseModelAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    private BaseModelAdapter(Context context, int resource, BaseRowInfo[] objects) {
        super(context, resource, 0, objects);
    }

    public BaseModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, ND navDocument) {
        super(context, 0);
        this.filteringFinishedListener = filteringFinishedListener;
        this.navDocument = navDocument;
        // Without this, ArrayAdapter would notify observers after every add or clear.
        setNotifyOnChange(false);
    }

    public BaseModelAdapter(Context context, ND navDocument) {
        this(null, context, navDocument);
    }

    public BaseModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, ND navDocument, List<BaseRowInfo> values) {
        this(filteringFinishedListener, context, navDocument);
        // Goes through the overridden addAll, so values also become originalValues.
        this.addAll(values);
    }

    public BaseModelAdapter(Context context, ND navDocument, List<BaseRowInfo> values) {
        this(null, context, navDocument, values);
    }

    @Override
    public void addAll(Collection<? extends BaseRowInfo> collection) {
        // originalValues is replaced, but the processed rows are appended to the shown rows.
        // Calling addAll twice therefore shows both batches, while originalValues holds only the
        // second one.
        originalValues = processIncomingValues(collection);
        super.addAll(originalValues);
    }

    protected void addAllToShow(List<BaseRowInfo> valuesToShow) {
        // Changes only the shown rows and leaves originalValues as it is.
        super.addAll(valuesToShow);
    }

    protected ND getNavDoc() {
        return navDocument;
    }

    protected JsonNode getNavThemeDirectives() {
        return ThemeHelper.getInstance().getEventTheme().getNav(getNavDoc());
    }

    protected List<BaseRowInfo> processIncomingValues(Collection<? extends BaseRowInfo> values) {
        // Default processing is a plain copy into a new list, so later changes to the caller's
        // collection do not reach originalValues.
        return new ArrayList<>(values);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id refers to a different row once the shown list
        // changes.
        return position;
    }

    public List<BaseRowInfo> getOriginalValues() {
        return originalValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseRowInfo valueToShow = getItem(position);
        final BaseRowInflater inflater = navDocument.getInflater();
        final JsonNode navThemeDirectives = getNavThemeDirectives();

        // Use an extra variable in order to allow the inflater to handle the convert
        // and preparation of the convertView.
        View viewToUse;
        BaseRowInflater.BaseRowViewHolder viewHolder;
        // A recycled view without a row theme override keeps the theme of its first inflation
        boolean startedWith1stTimeInflation = false;

        if (convertView == null) {
            viewToUse = inflater.fetchViewForAdapter(parent, navThemeDirectives);
            viewHolder = inflater.createViewHolder(viewToUse);
            // The holder is kept in the view's tag so the recycled-view branch can read it back.
            viewToUse.setTag(viewHolder);
        } else {
            // Compared by identity with the MissingNode singleton, so the flag is set only for a
            // recycled view whose nav doc returns that exact instance.
            startedWith1stTimeInflation = getNavDoc().getRowThemeOverride() == MissingNode.getInstance();
            viewToUse = convertView;
            viewHolder = (BaseRowInflater.BaseRowViewHolder) viewToUse.getTag();
            inflater.initConvertedViewForAdapter(valueToShow, viewToUse);
        }

        inflater.setThemeDirectives(navThemeDirectives);
        inflater.setupViews(viewHolder, valueToShow);
        if (!startedWith1stTimeInflation) {
            inflater.themeView(viewHolder, valueToShow);
        }
        return viewToUse;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // ArrayAdapter's notifyDataSetChanged turns automatic notification back on; switching it
        // off here keeps later add and clear calls from notifying on their own.
        this.setNotifyOnChange(false);
    }

    /**
     * Clears the original and the shown values.
     */
    public void destroy() {
        // Empties both lists, so a later filter run starts from no rows until addAll is called
        // again.
        originalValues.clear();
        clear();
    }
}
