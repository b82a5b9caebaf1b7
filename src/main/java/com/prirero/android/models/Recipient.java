package com.prirero.android.models;

import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

/**
 * Represents a recipient of message
 */
public class Recipient {
    /**
     * Set from the token in the direct constructor. Otherwise it is rendered from the search
     * template on first toString and then reused.
     */
    private String cachedSearchString;

    protected String idTemplate;
    protected String searchTemplate;
    protected String nameTemplate;
    protected String tokenTemplate;
    protected String senderTemplate;

    private RenderValues localRenderValues;

    /**
     * Sets values directly
     *
     * @param id personId
     * @param token token
     */
    public Recipient(String id, String token) {
        this.idTemplate = id;
        this.tokenTemplate = token;
        this.cachedSearchString = token;
    }

    /**
     * Standard constructor, uses provided templates against provided values
     *
     * @param values Map of values used for rendering mustache templates
     * @param templates Map of templates to be rendered using supplied values map
     */
    public Recipient(Map<String, Object> values, Map<String, Object> templates) {
        // Templates are read from the keys "pid", "search", "token", "name" and "sender". A
        // missing key leaves that template null, and a value that is not a String throws
        // ClassCastException.
        this.localRenderValues = new RenderValues(values);
        this.idTemplate = (String) templates.get("pid");
        this.searchTemplate = (String) templates.get("search");
        this.tokenTemplate = (String) templates.get("token");
        this.nameTemplate = (String) templates.get("name");
        this.senderTemplate = (String) templates.get("sender");
    }

    private String getSearchTarget() {
        return MustacheHelper.execute(this.searchTemplate, this.localRenderValues);
    }

    public String getId() {
        return MustacheHelper.execute(this.idTemplate, this.localRenderValues);
    }

    public String getName() {
        return MustacheHelper.execute(this.nameTemplate, this.localRenderValues);
    }

    public String getSenderName() {
        return MustacheHelper.execute(this.senderTemplate, this.localRenderValues);
    }

    public String getToken() {
        return MustacheHelper.execute(this.tokenTemplate, this.localRenderValues);
    }

    /**
     * Returns the search text, presumably so filtering adapters can match on it. Rendering happens
     * only once per instance.
     */
    @Override
    public String toString() {
        if (this.cachedSearchString == null) {
            this.cachedSearchString = getSearchTarget();
        }
        return this.cachedSearchString;
    }
}
