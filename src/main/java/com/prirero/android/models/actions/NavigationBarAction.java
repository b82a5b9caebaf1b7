/*
 * Holds one navigation bar action that Jackson fills from JSON, with an action key, a title and an
 * icon URL, plus an executing flag that callers set at runtime. Jackson routes "icon_url" through
 * setIconUrl, which renders the raw string with MustacheHelper and a freshly created RenderValues,
 * so getIconUrl returns the rendered text.
 */
package com.prirero.android.models.actions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.RenderValues;

public class NavigationBarAction extends AppScriptInfo {

    private static final long serialVersionUID = 9009730267575825293L;

    @JsonProperty("action_key")
    private String actionKey;

    @JsonProperty("title")
    private String title;

    private String iconUrl;

    private boolean isExecuting = false;

    public String getActionKey() {
        return actionKey;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExecuting() {
        return isExecuting;
    }

    public void setExecuting(boolean isExecuting) {
        this.isExecuting = isExecuting;
    }

    @JsonProperty("icon_url")
    public void setIconUrl(String iconUrl) {
        this.iconUrl = MustacheHelper.execute(iconUrl, new RenderValues());
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
