package com.prirero.android.legalrequirements.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the legal requirements service: the list of policies of a brand, or of a brand's event.
 * A body without the list gives an empty one, never null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LegalRequirements {

    @JsonProperty("legal_requirements")
    private List<LegalRequirement> legalRequirements = new ArrayList<>();

    public List<LegalRequirement> getLegalRequirements() {
        // This is the live list, so changes a caller makes show in this object.
        return legalRequirements;
    }

    public void setLegalRequirements(List<LegalRequirement> legalRequirements) {
        // Null becomes a new empty list, so callers never need a null check.
        this.legalRequirements = legalRequirements != null ? legalRequirements : new ArrayList<>();
    }
}
