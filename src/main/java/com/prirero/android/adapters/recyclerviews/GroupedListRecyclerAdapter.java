/*
 * Groups the visible rows under sticky headers. On each rebuild (addAll or refreshList), rows are
 * bucketed by rendering the nav doc's index key template against their raw data, and the groups
 * are laid out contiguously in first-seen order. sections maps each group's starting position to
 * its header text. The sticky-header decoration calls getHeaderId and onBindHeaderViewHolder, and
 * the fast scroller calls getSectionTitle; each resolves a row position to the nearest section
 * start at or below it.
 */
package com.prirero.android.adapters.recyclerviews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class GroupedListRecyclerAdapter extends
        FilterableListRecyclerAdapter<DecoratedNavDoc> implements StickyHeaderAdapter<GroupedListRecyclerAdapter.HeaderHolder>, SectionTitleProvider {

// ------------------------------ FIELDS ------------------------------

    private TreeMap<Integer, String> sections = new TreeMap<Integer, String>();
    /**
     * The LinkedHashMap keeps groups in the order their first row was seen. buildGroupHeaders only
     * appends to it, so it must be cleared before each rebuild.
     */
    private LinkedHashMap<String, ArrayList<BaseRowInfo>> groups = new LinkedHashMap<>();
    private LayoutInflater inflater;

// --------------------------- CONSTRUCTORS ---------------------------

    public GroupedListRecyclerAdapter(DecoratedNavDoc navDoc){
        super(navDoc);

        // Row headers are inflated with the activity context held by the application instance.
        inflater = LayoutInflater.from(PrireRoApplication.getInstance().getJsActivityContext());
    }

// -------------------------- OTHER METHODS --------------------------

    private List<BaseRowInfo> buildGroupHeaders(final List<BaseRowInfo> baseRowInfos) {

        // Rows with the same rendered header become adjacent in the returned list. For the plain
        // decoration type nothing is grouped, sections is left as it was, and an empty list is
        // returned.
        boolean isDecorated = getNavDoc().getDecorationType() != NavFragment.DecorationType.PlainDecoration;
        final String headerIndexTemplate = getNavDoc().getIndexKey();
        final List<BaseRowInfo> headerInfos = new ArrayList<>();

        if (isDecorated){
            for (BaseRowInfo databinder : baseRowInfos) {

                // get header item to write
                String headerId = MustacheHelper.execute(headerIndexTemplate, databinder.rawData);

                // add item in an appropriate group
                if (groups.containsKey(headerId)) {
                    groups.get(headerId).add(databinder);
                }
                else {
                    ArrayList<BaseRowInfo> headerInfoList = new ArrayList<>();
                    headerInfoList.add(databinder);
                    groups.put(headerId, headerInfoList);
                }
            }

            sections.clear();
            // Groups A with 3 rows and B with 2 rows give sections {0:"A", 3:"B"}, so positions 0
            // to 2 belong to A and 3 to 4 belong to B.
            int headerPos = 0;

            final Set<String> keys = groups.keySet();
            for (String header: keys) {
                sections.put(headerPos, header);
                headerPos += groups.get(header).size();
                headerInfos.addAll(groups.get(header));
            }
        }
        return headerInfos;
    }

    private String getHeaderString(int position){
        // floorKey finds the nearest section start at or below the position; in the example above,
        // position 4 gives key 3 and so "B". An empty string is returned when there is no such
        // key.
        final Integer sectionPosition = sections.floorKey(position);
        if (sectionPosition != null && sections.get(sectionPosition) != null){
            return sections.get(sectionPosition);
        }
        return "";
    }

    private void themeHeaderView(final GroupedListRecyclerAdapter.HeaderHolder headerHolder) {

        final JsonNode navValues = getNavThemeDirectives();
        final JsonNode listValues =  navValues.path("list");

        final JsonNode headerView = listValues.path("header_view");

        Themer.themeTextView("title", headerHolder.header, headerView);

        // Recycled view shouldn't have border styling.
        if (headerView instanceof ObjectNode) {
            ((ObjectNode) headerView).remove("border_color");
        }

        // The header background is themed from the list directives under the "header_view" key.
        Themer.themeBackgroundView("header_view", headerHolder.itemView, listValues);
    }

// ------------------------ OVERRIDING METHODS ------------------------

    @Override
    public void addAll(final List<BaseRowInfo> databinders) {
        super.addAll(databinders);
        // Old groups are dropped before regrouping the visible list that super.addAll has just
        // extended.
        groups.clear();
        filteredList = buildGroupHeaders(getVisibleList());
    }

    @Override
    public long getHeaderId(final int position) {
        // The header id is the group's starting position, so every row in one group shares an id.
        // sections must hold a key at or below each position asked for, because the cast unboxes
        // floorKey's result.
        return (long) sections.floorKey(position);
    }

    @Override
    public String getSectionTitle(final int position) {
        return getHeaderString(position);
    }

    @Override
    protected void refreshList(List<BaseRowInfo> filteredList) {
        // The superclass copies the rows into filteredList, and that list is then replaced by the
        // grouped order so that positions line up with sections.
        super.refreshList(filteredList);
        groups.clear();
        this.filteredList = buildGroupHeaders(filteredList);
    }

    @Override
    public void onBindHeaderViewHolder(final GroupedListRecyclerAdapter.HeaderHolder headerHolder, final int headerPosition) {
        headerHolder.header.setText(getHeaderString(headerPosition));
        themeHeaderView(headerHolder);
    }

    @Override
    public GroupedListRecyclerAdapter.HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The inflated view is not attached to the parent; the decoration that requested the
        // header places it.
        final View view = inflater.inflate(R.layout.fragment_list_nav_group, parent, false);
        return new HeaderHolder(view);
    }

/* ------------------------ INNER CLASSES -------------------------- */

    static class HeaderHolder extends RecyclerView.ViewHolder {

        /* ------------------------ FIELDS ------------------------ */

        public TextView header;

        /* ------------------------ CONSTRUCTORS ------------------------ */

        public HeaderHolder(View itemView) {
            super(itemView);

            header = (TextView) itemView.findViewById(R.id.title);
        }

    }
}
