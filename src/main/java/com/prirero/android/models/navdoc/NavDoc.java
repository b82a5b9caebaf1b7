/*
 * Describes one navigation page read from JSON by Jackson, where the "navtype" property chooses
 * the subclass and unknown or missing names fall back to NavDoc itself. The fields hold the page's
 * data source, render templates, title, toolbar, context maps, i18n values, lifecycle scripts and
 * theme override. Most getters return a usable value when the JSON left a field out: an empty map,
 * an empty list, a fresh RenderInfo or a MissingNode. The title and named templates are rendered
 * through MustacheHelper, and the theme map is turned into a JsonNode only when first asked for.
 */
package com.prirero.android.models.navdoc;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.NavFragmentType;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ToolbarItem;
import com.prirero.android.models.actions.NavigationBarAction;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.modules.meeting.data.MeetingNavDoc;
import com.prirero.android.notes.model.NoteNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonAutoDetect(setterVisibility = JsonAutoDetect.Visibility.NONE,
                getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "navtype", visible = true, defaultImpl = NavDoc.class)
@JsonSubTypes({
    @JsonSubTypes.Type(value = NoteNavDoc.class, name = "note_nav"),
    @JsonSubTypes.Type(value = MessageNavDoc.class, name = "conversation_nav"),
    @JsonSubTypes.Type(value = MessageNavDoc.class, name = "newmessage_nav"),
    @JsonSubTypes.Type(value = MeetingNavDoc.class, name = "newmeeting_nav"),
    @JsonSubTypes.Type(value = CameraNavDoc.class, name = "camera_nav"),
    @JsonSubTypes.Type(value = DecoratedNavDoc.class, name = "search_nav"),
    @JsonSubTypes.Type(value = NavDoc.class, name = "blocks_nav"),
    @JsonSubTypes.Type(value = BlocksListNavDoc.class, name = "blocks_list_nav"),
    @JsonSubTypes.Type(value = DecoratedNavDoc.class, name = "list_nav"),
    @JsonSubTypes.Type(value = WebViewNavDoc.class, name = "webview_nav"),
    @JsonSubTypes.Type(value = WebViewNavDoc.class, name = "vr_nav"),
    @JsonSubTypes.Type(value = WebViewNavDoc.class, name = "mail_nav"),
    @JsonSubTypes.Type(value = WebViewNavDoc.class, name = "scan_nav"),
    @JsonSubTypes.Type(value = ScannerNavDoc.class, name = "scanner_nav"),
    @JsonSubTypes.Type(value = VoteCommentNavDoc.class, name = "votecomment_nav"),
    @JsonSubTypes.Type(value = DocumentNavDoc.class, name = "document_nav"),
    @JsonSubTypes.Type(value = MediaNavDoc.class, name = "media_nav"),
    @JsonSubTypes.Type(value = SessionsNavDoc.class, name = "sessionslist_nav"),
    @JsonSubTypes.Type(value = AgendaNavDoc.class, name = "agenda_nav"),
    @JsonSubTypes.Type(value = BottomNavDoc.class, name = "navigation_bar_nav"),
    @JsonSubTypes.Type(value = EnumNavDoc.class, name = "enum_nav"),
    @JsonSubTypes.Type(value = ArNavDoc.class, name = "ar_nav")
})
public class NavDoc extends PrireRoDocument implements Serializable {

    @NonNull
    public Map<String, Object> getDsContext() {
        if (dsContext != null) {
            return dsContext;
        }

        return parentContext != null ? parentContext : Collections.emptyMap();
    }

    // Field detection is off, so mustacheTemplates is filled only through the setter annotated
    // "mapping", while paginationTemplates binds through its own explicit annotation.
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    public static class RenderInfo implements Serializable {
        private static final long serialVersionUID = -5080584483079433489L;

        Map<String, Object> mustacheTemplates;

        public Map<String, Object> getMustacheTemplates() {
            // The fallback is immutable, so callers must not add to the map returned when
            // "mapping" was absent.
            return mustacheTemplates == null ? ImmutableMap.<String, Object>of() : mustacheTemplates;
        }

        @JsonProperty(value = "pagination")
        private PaginationTemplates paginationTemplates;

        public PaginationTemplates getPaginationTemplates() {
            // When "pagination" is absent, a new empty object is built on every call; all of its
            // getters return null, and it is not stored.
            return paginationTemplates == null ? new PaginationTemplates() : paginationTemplates;
        }

        public static class PaginationTemplates implements Serializable {

            private static final long serialVersionUID = -6243139660675517042L;

            @JsonProperty("key")
            private String key;

            @JsonProperty("title")
            private String title;

            @JsonProperty("day_end")
            private String dayEnd;

            @JsonProperty("day_start")
            private String dayStart;

            @JsonProperty("start_time")
            private String startTime;

            @JsonProperty("end_time")
            private String endTime;

            @JsonProperty("timeframe_start")
            private String timeframeStart;

            @JsonProperty("timeframe_end")
            private String timeframeEnd;

            @JsonProperty("selected_start_time")
            private String selectedStartTime;

            @JsonProperty("startpage_key")
            private String startPageKey;

            public String getKey() {
                return key;
            }

            public String getTitle() {
                return title;
            }

            public String getDayEnd() {
                return dayEnd;
            }

            public String getDayStart() {
                return dayStart;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getTimeframeStart() {
                return timeframeStart;
            }

            public String getTimeframeEnd() {
                return timeframeEnd;
            }

            public String getSelectedStartTime() {
                return selectedStartTime;
            }

            public String getStartPageKey() {
                return startPageKey;
            }
        }

        @JsonProperty(value = "mapping")
        public void setMustacheTemplates(Map<String, Object> templates) {
            mustacheTemplates = templates;
        }
    }

    // Fixed so that Java-serialized instances keep working while the class changes compatibly.
    private static final long serialVersionUID = 4796600871401286794L;

    protected static final String TAG = NavDoc.class.getSimpleName();

    @JsonProperty("ds")
    private DataSource datasource;

    @JsonProperty(value = "render")
    private RenderInfo baseRender;

    @JsonProperty("title")
    private String title;

    @JsonProperty("toolbar")
    private List<ToolbarItem> toolbar;

    /**
     * Page specific context.
     */
    @JsonProperty(value = "_ds_ctx")
    private Map<String, Object> dsContext;

    // Read only when dsContext is null; see getDsContext.
    @JsonProperty(value = "_parent_ctx")
    @Deprecated
    private Map<String, Object> parentContext;

    @JsonProperty("i18n")
    private Map<String, Object> i18n;

    @JsonProperty("events")
    private LifecycleAppScripts lifecycleAppScripts;

    @JsonProperty("analytic_params")
    private Map<String, Object> analyticParams;

    // Boxed so that an absent "fullscreen" stays null; isFullscreen turns that into false.
    @JsonProperty("fullscreen")
    private Boolean fullscreen;

    @JsonProperty("topbarhidden")
    private boolean topBarHidden;

    @JsonProperty("use_grid_layout")
    private boolean useGridLayout;

    @JsonProperty("features")
    private HashMap<String, Object> features;

    @JsonProperty("nav_bar_actions")
    private ArrayList<NavigationBarAction> navigationBarActions;

    /**
     * Handlers for the UI events declared under the "on" property.
     */
    private ArrayList<NavEvent> navEventSpecs;

    private Map navThemeOverrideMap;

    // A cache built from navThemeOverrideMap; being transient, it is rebuilt lazily after Java
    // deserialization.
    private transient JsonNode navThemeOverride;

    /**
     * Index of the bottom navigation tab, -1 when unset.
     */
    private int bottomNavIndex = -1;

    @JsonProperty("_parent_nav_id")
    void setBottomNavIndex(Object bottomNavIndex) {
        this.bottomNavIndex = CouchTyper.toInt(bottomNavIndex, -1);
    }

    public boolean useGridLayout() {
        return useGridLayout;
    }

    public SourceLoader getSourceLoader() {
        // Builds a new loader on each call, using the effective context from getDsContext rather
        // than dsContext alone.
        return SourceLoader.forDataSource(getDataSource(), getDsContext(), getId());
    }

    public DataSource getDataSource() {
        return datasource;
    }

    public String getDataSourceMapping(String source) {
        // Requires a "ds" section to have been read, since datasource is used here without a null
        // check.
        return datasource.getMapping(source);
    }

    /** String representation of {@link NavFragmentType} */
    @JsonProperty("navtype")
    private String navtype;

    public NavFragmentType getNavType() {
        // Parses the raw navtype string again on every call.
        return NavFragmentType.fromString(navtype);
    }

    public boolean isFullscreen() {
        return CouchTyper.toBoolean(fullscreen, false);
    }

    public boolean isTopBarHidden() {
        return topBarHidden;
    }

    public boolean isNavPresenters() {
        // getId returns "" in place of null, so this comparison does not dereference null.
        return getId().equals("nav_presenters");
    }

    public HashMap<String, Object> getFeatures() {
        // Created lazily and kept, so entries a caller adds to the returned map stay on this
        // document.
        if (features == null) {
            features = new HashMap<>();
        }
        return features;
    }

    public ArrayList<NavigationBarAction> getNavigationBarActions() {
        if (navigationBarActions == null) {
            navigationBarActions = new ArrayList<>();
        }
        return navigationBarActions;
    }

    /**
     * Returns the rendering information, or an empty one when none is set.
     */
    public RenderInfo getRenderInfo() {
        // When "render" is absent, a new empty RenderInfo is returned on each call and is not
        // stored.
        return baseRender == null ? new RenderInfo() : baseRender;
    }

    // Annotated with the same "on" key as the setter, so serializing writes the parsed events back
    // under that key.
    @JsonProperty("on")
    public ArrayList<NavEvent> getNavEventSpecs() {
        if (navEventSpecs == null) {
            navEventSpecs = new ArrayList<>();
        }
        return navEventSpecs;
    }

    @JsonProperty("on")
    public void setNavEventSpecs(ArrayList<Object> navEventSpecs) {
        for (Object naveventspec : navEventSpecs) {
            try {
                NavEvent navEvent = ObjectMapperFactory.getObjectMapper().convertValue(naveventspec, NavEvent.class);

                if (this.navEventSpecs == null) {
                    this.navEventSpecs = new ArrayList<>();
                }
                this.navEventSpecs.add(navEvent);
            } catch (IllegalArgumentException e) {
                PrireRoLog.e(TAG, "Unable to parse NavEvent for " + getId(), e);
            }
        }
    }

    public String getTitle() {
        // Null or empty titles short-circuit to "" without rendering; otherwise the title is a
        // template rendered against the i18n values.
        if (Strings.isNullOrEmpty(title)) {
            return "";
        } else {
            return MustacheHelper.execute(title, new RenderValues(i18n));
        }
    }

    public List<ToolbarItem> getToolbar() {
        return toolbar;
    }

    public Map<String, Object> getAnalyticParams() {
        return analyticParams;
    }

    public String getBreadcrumbName() {
        // For example, a title that renders as "Home" with id "nav_home" gives "Home (nav_home)".
        return getTitle() + " (" + getId() + ")";
    }

    @JsonProperty(value = "theme")
    public void setNavThemeOverrideMap(Map navThemeOverride) {
        this.navThemeOverrideMap = navThemeOverride;
    }

    @JsonIgnore
    public JsonNode getNavThemeOverride() {
        // An absent theme yields the shared MissingNode rather than null, so callers can chain
        // path lookups; otherwise the converted node is built once and cached.
        if (navThemeOverrideMap == null) {
            return MissingNode.getInstance();
        }
        if (navThemeOverride == null) {
            navThemeOverride = ObjectMapperFactory.getObjectMapper().convertValue(navThemeOverrideMap, JsonNode.class);
        }
        return navThemeOverride;
    }

    public int getBottomNavIndex() {
        return bottomNavIndex;
    }

    // Public int overload for code; Jackson uses the annotated Object overload instead.
    public void setBottomNavIndex(int bottomNavIndex) {
        this.bottomNavIndex = bottomNavIndex;
    }

    public Map<String, Object> getMustacheTemplates() {
        return getRenderInfo().getMustacheTemplates();
    }

    public String getMustacheTemplate(String name) {
        Map<String, Object> mapping = getMustacheTemplates();
        // Looks the name up in the render "mapping" templates and converts the stored value to a
        // string with CouchTyper.
        return CouchTyper.toString(mapping.get(name));
    }

    public CharSequence render(String name) {
        // The named template is rendered with this document itself as the value source.
        return MustacheHelper.execute(getMustacheTemplate(name), this);
    }

    public Map<String, Object> getI18n() {
        return i18n;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Fields whose values are null are dropped from the output.
        return getStringHelper().omitNullValues().toString();
    }

    @Override
    public String getId() {
        // Normalises a null id to "", which getBreadcrumbName and isNavPresenters rely on.
        String superId = super.getId();
        return  superId == null ? "" : superId;
    }

    @NonNull
    protected MoreObjects.ToStringHelper getStringHelper() {
        return MoreObjects.toStringHelper(this)
                          .add("id", getId())
                          .add("title", title)
                          .add("datasource", datasource)
                          .add("mustacheTemplates", getRenderInfo().getMustacheTemplates());
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so the two stay consistent.
        return Objects.hashCode(id, datasource, baseRender);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null) return false;

        // Uses instanceof, so a subclass instance can equal a plain NavDoc that has the same id,
        // data source and render info.
        if (!(o instanceof NavDoc)) return false;

        NavDoc navDoc = (NavDoc) o;

        // Compares the raw id field rather than getId, so a null id and an empty id are not equal
        // even though getId returns "" for both.
        return Objects.equal(id, navDoc.id) && Objects.equal(datasource, navDoc.datasource)
                && Objects.equal(baseRender, navDoc.baseRender);

    }

    @NonNull
    public LifecycleAppScripts getLifecycleAppScripts() {
        // Falls back to the shared EMPTY instance, whose three getters all return null.
        return lifecycleAppScripts == null ? LifecycleAppScripts.EMPTY : lifecycleAppScripts;
    }

    // Holds the optional scripts from "events" to run when the page loads, appears and disappears;
    // any of them may be null.
    public static class LifecycleAppScripts implements Serializable {
        public static final LifecycleAppScripts EMPTY = new LifecycleAppScripts();

        @JsonProperty(value = "on_load")
        private AppScriptInfo onLoad;

        @JsonProperty(value = "on_appear")
        private AppScriptInfo onAppear;

        @JsonProperty(value = "on_disappear")
        private AppScriptInfo onDisappear;

        private static final long serialVersionUID = -6307979783165044917L;

        public AppScriptInfo getOnLoad() {
            return onLoad;
        }

        public AppScriptInfo getOnAppear() {
            return onAppear;
        }

        public AppScriptInfo getOnDisappear() {
            return onDisappear;
        }
    }
}
