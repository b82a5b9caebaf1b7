/*
 * Navigation document for SpotMan rows, adding a banner-layout switch that stays on when the JSON
 * omits use_banner_layout.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.models.navdoc.EnumNavDoc;

import java.util.List;

@ JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class SpotManNavDoc extends EnumNavDoc {
    private static final long serialVersionUID = 8231083287505411138L;

    @JsonProperty("use_banner_layout")
    private boolean useBannerLayout = true;

    @Override
    public List<? extends SpotManRowNavDoc> getElements() {
        // Elements pass through removeNulls, since the row deserializer yields null for a row it
        // cannot read.
        return CollectionHelper.removeNulls(elements);
    }

    public boolean isBannerLayoutEnabled() {
        return useBannerLayout;
    }
}
