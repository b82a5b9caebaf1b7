/*
 * Base class for agenda rows that Jackson deserializes polymorphically, picking the regular,
 * banner or master subclass from the "row_type" property. Each subclass implements the binder to
 * push its fields into the view holder of its own kind.
 */
package com.prirero.android.models.agenda;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSubTypes({
        @JsonSubTypes.Type(value = RegularAgendaRowInfo.class, name = "regular"),
        @JsonSubTypes.Type(value = BannerAgendaRowInfo.class, name = "banner"),
        @JsonSubTypes.Type(value = MasterAgendaRowInfo.class, name = "master")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "row_type", defaultImpl = RegularAgendaRowInfo.class, visible = true)
public abstract class BaseAgendaRowInfo implements Serializable, AgendaDayRecyclerAdapter.AgendaBinder {

    // Unknown or missing row types map to defaultImpl, which is the regular row subclass.
    private static final long serialVersionUID = -7099956628142105156L;
    public static final String ROW_TYPE = "row_type";

    public static final String ROW_TYPE_MASTER = "master";

    @JsonProperty("title")
    protected String title;

    @JsonProperty("start")
    protected String start;

    @JsonProperty("end")
    protected String end;

    @JsonProperty("actions")
    protected List<Map<String, Object>> actions;

    @JsonProperty("id")
    protected String id;

    @JsonProperty("next_page")
    protected Map<String, Object> nextPage;

    // Filled from the same property that chooses the subclass because the type info is marked
    // visible; AgendaRowType.fromTypeString later turns it into a view type.
    @JsonProperty("row_type")
    protected String rowType;

    @JsonProperty("subtitle")
    protected String subtitle;

    public List<Map<String, Object>> getActions() {
        return actions;
    }

    public String getEnd() {
        return end;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getNextPage() {
        return nextPage;
    }

    public String getRowType() {
        return rowType;
    }

    public String getStart() {
        return start;
    }
}
