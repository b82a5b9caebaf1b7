package com.prirero.android.legalrequirements.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One policy the user must accept, as served by the legal requirements service. The label is a
 * template whose {{link}} placeholder is filled with linkLabel, the part that opens the document
 * at link (text is the document's own content, used when offline). isAccepted is set on the
 * device by the policy checkbox and is never read from or written to JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LegalRequirement implements Serializable {

    /**
     * Has no default, so it is null when the key is missing.
     */
    @JsonProperty("id")
    public String id;

    /**
     * Missing keys leave "". An explicit JSON null still sets null.
     */
    @JsonProperty("label")
    public String label = "";

    @JsonProperty("link_label")
    public String linkLabel = "";

    @JsonProperty("link")
    public String link = "";

    @JsonProperty("text")
    public String text = "";

    /**
     * Not transient, so Java serialization keeps it even though JSON does not.
     */
    @JsonIgnore
    public boolean isAccepted = false;
}
