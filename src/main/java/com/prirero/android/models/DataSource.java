/*
 * Describes where a UI element gets its data, as mapped from JSON: a typed source plus optional
 * camera, QR, webview, header, library, params and reload settings. The "source" value may be one
 * map or a list; most getters read keys from its first element through getSource1stElement and
 * getSourceMapping, while a few top-level fields take precedence over the source's own keys. Only
 * annotated fields bind to JSON, since getter and setter auto-detection is off.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Data source is used to define a link between UI and source data which is
 * used to populate the UI fields with data or receive user data in various forms.
 */

@JsonAutoDetect(
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class DataSource implements Serializable {
    private static final long serialVersionUID = -2338938507426481666L;

    protected static final String TAG = DataSource.class.getSimpleName();

    /**
     * Maps the JSON "type" string to a constant.
     */
    public enum Type {

        JavaScript("javascript"),
        Couch("couch"),
        Enum("enum"),
        URL("url"),
        UNDEFINED("");


        private final String type;

        private Type(final String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Matches case-insensitively in declaration order: "Couch" or "COUCH" gives Couch, an
         * empty or unknown string gives UNDEFINED, and only null gives null.
         */
        public static Type fromString(final String anyCaseType) {
            if (anyCaseType == null) {
                return null;
            }

            for (Type currentType : Type.values()) {
                if (currentType.type.equalsIgnoreCase(anyCaseType)) {
                    return currentType;
                }
            }

            return UNDEFINED;
        }
    }

    @JsonProperty("enabled")
    protected boolean enabled = true;

    @JsonProperty("source")
    Object mSource;

    @JsonProperty("camera")
    Map<String, Object> mCamera;

    @JsonProperty("default")
    String mDefaultItem;

    @JsonProperty("doc_id")
    String mDocId;

    @JsonProperty("headers")
    Map<String, Object> mHeaders;

    @JsonProperty("library")
    Map<String, Object> mLibrary;

    @JsonProperty("params")
    Map<String, Object> mParams;

    @JsonProperty("qr")
    Map<String, Object> mQR;

    @JsonProperty("reload_on")
    Map<String, Object> mReloadOn;

    @JsonProperty("type")
    String mType;

    @JsonProperty("url")
    String mUrl;

    @JsonProperty("webview")
    Map<String, Object> mWebview;

    @JsonProperty("raw_response")
    boolean mRawResponse;

    @JsonProperty("force_render_response")
    boolean mShouldRenderResponse;

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // Compares the same twelve fields that hashCode hashes, so the two stay consistent;
        // instances of subclasses also pass the instanceof test.
        if (obj instanceof DataSource) {
            DataSource other = (DataSource)obj;
            return Objects.equal(mCamera, other.mCamera) &&
                Objects.equal(mDefaultItem, other.mDefaultItem) &&
                Objects.equal(mDocId, other.mDocId) &&
                Objects.equal(mHeaders, other.mHeaders) &&
                Objects.equal(mLibrary, other.mLibrary) &&
                Objects.equal(mParams, other.mParams) &&
                Objects.equal(mQR, other.mQR) &&
                Objects.equal(mReloadOn, other.mReloadOn) &&
                Objects.equal(mSource, other.mSource) &&
                Objects.equal(mType, other.mType) &&
                Objects.equal(mUrl, other.mUrl) &&
                Objects.equal(mWebview, other.mWebview);
        }

        return false;
    }

    @JsonIgnore
    public AppScriptInfo getAppScriptInfo() {
        // Builds a new AppScriptInfo from the "path" of the first source element and the params
        // chosen by getParams.
        return AppScriptInfo.fromPathAndParams(getJsPath(), getParams());
    }

    public Map<String, Object> getBody() {
        // The "body" entry is cast unchecked; when missing, the result is an immutable empty map.
        Map<String, Object> body = (Map<String, Object>) getSourceMapping().get("body");
        return body == null ? Collections.<String, Object> emptyMap() : body;
    }

    public Map<String, Object> getCamera() {
        return mCamera;
    }

    public String getDefault() {
        return mDefaultItem;
    }

    public String getDesignDoc() {
        return (String) getSourceMapping().get("design_doc");
    }

    public String getDocId() {
        // A top-level "doc_id" takes precedence over a "doc_id" inside the source.
        if (mDocId != null) {
            return mDocId;
        }
        return (String) getSourceMapping().get("doc_id");
    }

    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    public String getJsPath() {
        return CouchTyper.toString(getSource1stElement().get("path"));
    }

    public Map<String, Object> getLibrary() {
        return mLibrary;
    }

    public String getList() {
        return (String) getSourceMapping().get("list");
    }

    public String getMapping(String key) {
        return (String) getSourceMapping().get(key);
    }

    public String getMethod() {
        return (String) getSourceMapping().get("method");
    }

    public Map<String, Object> getParams() {
        // Order: top-level "params", then "params" inside the source, else a new mutable empty map
        // on each call, so changes a caller makes to that map are not kept.
        if (mParams != null) {
            return mParams;
        } else if (getSourceMapping().get("params") != null) {
            return (Map<String, Object>) getSourceMapping().get("params");
        }
        return new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    public String getQRMapping(String key) {
        // Reads key from the "mapping" map inside the QR section; null when there is no QR section
        // or no mapping in it.
        Map<String, String> mapping = null;
        if (mQR != null) {
            mapping = (Map<String, String>) mQR.get("mapping");
            return mapping == null ? null : mapping.get(key);
        }
        return null;
    }

    public Map<String, Object> getReloadOn() {
        return mReloadOn;
    }

    public ReloadTriggers getReloadTriggers() {
        // A new ReloadTriggers is built on every call from the raw reload_on map, which may be
        // null.
        return new ReloadTriggers(mReloadOn);
    }

    public String getRemoteDbName() {
        return CouchTyper.toString(getSource1stElement().get("db"));
    }

    public String getRemoteDbUrl() {
        return CouchTyper.toString(getSource1stElement().get("db_url"));
    }

    public String getShow() {
        return (String) getSourceMapping().get("show");
    }

    public Object getSource() {
        return mSource;
    }

    /**
     * Extracts the 1st object of the source.
     *
     * @return the first element as a map, or an empty map if it is not a map
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getSource1stElement() {
        // Casts what CouchTyper.toSingleElement returns to a map; a non-map value is logged,
        // reported as a handled exception and replaced by an immutable empty map, while a null
        // result passes the cast unchanged.
        Map<String, Object> result = null;
        try{
            result = (Map<String, Object>)CouchTyper.toSingleElement(mSource);
        } catch (ClassCastException e) {
            String msg = "ds.source is not a Map, but: "+ mSource;
            Timber.e(e, msg);
            ReportingUtils.logHandledException(e, msg);
            result = Collections.emptyMap();
        }
        return result;
    }

    // A convenience method to deal with List
    public List<Map<String, Object>> getSourceAsList() {
        return CouchTyper.toList(mSource);
    }

    public Map<String, String> getSourceHeaders() {
        // Unchecked cast; the header values are not checked to be strings here.
        Map<String, String> headers = (Map<String, String>)getSourceMapping().get("headers");
        return headers == null ? Collections.<String, String> emptyMap() : headers;
    }

    /**
     * @return mapping of the first element
     */
    public Map<String, Object> getSourceMapping() {
        // Unlike getSource1stElement, never returns null: a null first element becomes an empty
        // map.
        Map<String, Object> mapping = getSource1stElement();
        if (mapping != null) {
            return mapping;
        }
        return Collections.emptyMap();
    }

    public Type getSourceType() {
        return Type.fromString(mType);
    }

    public String getSourceUrl() {
        return CouchTyper.toString(getSource1stElement().get("url"));
    }

    public String getUrl() {
        return mUrl;
    }

    public String getView() {
        return (String) getSourceMapping().get("view");
    }

    public Map<String, Object> getWebview() {
        return mWebview;
    }

    public Map<String, Object> getWebviewHeaders() {
        try {
            // A "headers" entry that is not a map makes the cast throw, which is caught and turned
            // into null.
            return mWebview == null ? null : (Map<String, Object>)mWebview.get("headers");
        } catch (Exception e) {
            return null;
        }
    }

    public String getWebviewHeight() {
        return mWebview == null ? null : (String) mWebview.get("height");
    }

    public String getWebviewHeightPhone() {
        // Phone and tablet heights come from their own device-specific keys; each webview getter
        // returns null when there is no webview section.
        return mWebview == null ? null : (String) mWebview.get("height_iPhone");
    }

    public String getWebviewHeightTablet() {
        return mWebview == null ? null : (String) mWebview.get("height_iPad");
    }

    public String getWebviewPosition() {
        return mWebview == null ? null : (String) mWebview.get("position");
    }

    public String getWebviewSource() {
        if (mWebview == null) {
            return null;
        }
        // "source" wins; "url" is used only when "source" is absent or null.
        String source = (String) mWebview.get("source");
        String url = (String) mWebview.get("url"); // fall back to url
        return source == null ? url : source;
    }

    public boolean hasQRCode() {
        return mQR != null;
    }

    public boolean hasWebview() {
        return mWebview != null;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mCamera, mDefaultItem, mDocId, mHeaders, mLibrary, mParams, mQR, mReloadOn, mSource, mType, mUrl, mWebview);
    }

    public boolean isCouchSource() {
        return getSourceType() == Type.Couch;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnumSource() {
        return getSourceType() == Type.Enum;
    }

    public boolean isRawDocument() {
        // Not show, not list + docId
        return getShow() == null && getList() == null && getDocId() != null;
    }

    public boolean isRawResponse() {
        return mRawResponse;
    }

    public boolean isSourceList() {
        return mSource instanceof List;
    }

    public boolean shouldRenderResponse() {
        // Passes the bound flag to CouchTyper.toBoolean with false as the fallback.
        return CouchTyper.toBoolean(mShouldRenderResponse, false);
    }

    @Override
    public String toString() {
        // Null fields are omitted, and enabled and the two response flags are not printed.
        return MoreObjects.toStringHelper(this)
                .add("mSource", mSource)
                .add("camera", mCamera).add("mDefaultItem", mDefaultItem).add("mDocId", mDocId).add("mHeaders", mHeaders)
                .add("mLibrary", mLibrary).add("mParams", mParams).add("mQR", mQR).add("mReloadOn", mReloadOn)
                .add("mType", mType).add("mUrl", mUrl).add("mWebview", mWebview)
                .omitNullValues().toString();
    }

}
