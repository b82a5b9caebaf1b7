/*
 * Holds a list of row documents plus optional header rows, bound from JSON. Elements are read
 * through CollectionHelper.removeNulls, and headers are created lazily.
 */
package com.prirero.android.models.navdoc;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.models.SpotManRowNavDoc;

import java.util.ArrayList;
import java.util.List;

public class EnumNavDoc extends NavDoc {
    private static final long serialVersionUID = -9000026931896084271L;

    @JsonProperty("el")
    protected List<SpotManRowNavDoc> elements;

    @JsonProperty("header")
    private List<RowNavDoc> header;

    public EnumNavDoc() {
    }

    public List<? extends RowNavDoc> getElements() {
        return CollectionHelper.removeNulls(elements);
    }

    /**
     * Replaces a missing header list with an empty ArrayList stored on the field, so items callers
     * add to the returned list persist across calls.
     */
    public List<RowNavDoc> getHeaders() {
        if (header == null) {
            header = new ArrayList<RowNavDoc>();
        }

        return header;
    }

    @Override
    @NonNull
    protected MoreObjects.ToStringHelper getStringHelper() {
        // The raw elements field, including any null entries, goes into the string form.
        return super.getStringHelper().add("elements", elements);
    }
}
