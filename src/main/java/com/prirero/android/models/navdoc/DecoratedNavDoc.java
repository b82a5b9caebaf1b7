/*
 * Adds a decoration name, an index key and a search term to the searchable and filterable base.
 * The decoration is kept as a raw string and converted to NavFragment.DecorationType by fromString
 * on every read.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.fragments.NavFragment;

public class DecoratedNavDoc extends SearchableAndFilterableNavDoc {
    private static final long serialVersionUID = 3913178558955447769L;

    @JsonProperty("decoration")
    private String decoration;

    @JsonProperty("index_key")
    private String indexKey;

    @JsonProperty("search_term")
    private String searchTerm;

    public NavFragment.DecorationType getDecorationType() {
        return NavFragment.DecorationType.fromString(decoration);
    }

    public String getIndexKey() {
        return indexKey;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * Stores the enum's toString form. A null argument throws NullPointerException.
     */
    public void setDecorationType(NavFragment.DecorationType decorationType) {
        this.decoration = decorationType.toString();
    }
}
