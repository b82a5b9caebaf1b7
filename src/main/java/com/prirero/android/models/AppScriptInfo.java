/*
 * Holds a script path and optional params, read from the JSON keys "path" and "params", with the
 * legacy "target" key as a fallback for the path. Instances come from JSON, from
 * fromPathAndParams, or from clone.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Object representation of an AppScript, which is composed of the path to the script's
 * source, and an optional set of parameters.
 */
public class AppScriptInfo implements Serializable {
    private static final long serialVersionUID = 6682546710442774706L;

    @JsonProperty("path")
    protected String jsPath;

    @JsonProperty("params")
    protected Map<String, Object> params;

    /**
     * Deprecated in favor of {@link #jsPath}.
     */
    @JsonProperty("target")
    @Deprecated
    private String target;

    /**
     * Deep copy through Java serialization, so every param value must be Serializable for it to
     * succeed.
     */
    public static AppScriptInfo clone(final AppScriptInfo appScriptInfo) {
        return SerializationUtils.clone(appScriptInfo);
    }

    public static AppScriptInfo fromPathAndParams(final String path, final Map<String, Object> params) {
        AppScriptInfo appScriptInfo = new AppScriptInfo();
        appScriptInfo.setJsPath(path);
        appScriptInfo.setParams(params);
        return appScriptInfo;
    }

    public String getJsPath() {
        // "path" wins when both are present; "target" is read only when "path" is absent.
        return jsPath == null ? target : jsPath;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setJsPath(String jsPath) {
        this.jsPath = jsPath;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Prints the jsPath field as is, so a path known only from "target" shows as null here.
        return MoreObjects.toStringHelper(this)
                .add("name", jsPath)
                .add("params", params)
                .toString();
    }
}
