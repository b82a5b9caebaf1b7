/*
 * Carries what a scan action returns: a header card block, a nav map, and two flags. When their
 * keys are absent, the flags mean not expanded and dismissable. The header is transient, so Java
 * serialization drops it.
 */
package com.prirero.android.modules.qrscanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.data.CardBlockInfo;

import java.io.Serializable;
import java.util.HashMap;

public class ScanResult implements Serializable {

    private static final long serialVersionUID = -8796397756323513620L;

    @JsonProperty("header")
    private transient CardBlockInfo headerCardBlock;

    @JsonProperty("nav")
    private HashMap<String, Object> nav;

    @JsonProperty("expand_nav")
    private boolean expandNav = false;

    @JsonProperty("dismissable")
    private boolean dismissable = true;

    /**
     * The no-argument constructor lets the mapper create an instance before filling its fields.
     */
    public ScanResult() {}

    public CardBlockInfo getHeaderCardBlock() {
        return headerCardBlock;
    }

    public HashMap<String, Object> getNav() {
        return nav;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public boolean isExpandNav() {
        return expandNav;
    }

    @Override
    public String toString() {
        return "ScanResult{" +
                "headerCardBlock=" + headerCardBlock +
                ", nav=" + nav +
                ", expand_nav=" + expandNav +
                '}';
    }
}
