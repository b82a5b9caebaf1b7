/*
 * Bound from an invitations response: the invitation list, a URL, account, SSO token, landing
 * event and categories. Both lists start empty and url starts as an empty string, so absent keys
 * keep these defaults instead of null.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InvitationResponse {
    @JsonProperty("invitations")
    public List<Invitation> invitations = new ArrayList<>();

    @JsonProperty("url")
    public String url = "";

    @JsonProperty("account")
    public String account;

    @JsonProperty("sso_token")
    public String ssoToken;

    @JsonProperty("categories")
    public List<Category> categories = new ArrayList<>();

    @JsonProperty("landing_event")
    public String landingEvent;

    public static class Category implements Comparable<Category>{
        @JsonProperty("id")
        public String id;

        @JsonProperty("name")
        public Object name;

        @JsonProperty("order")
        public int order;

        /**
         * Categories match by id only, and anything that is not a Category, null included, is
         * unequal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof Category) {
                return this.id.equals(((Category) obj).id);
            }

            return false;
        }

        /**
         * A string name is converted by CouchTyper. A map is resolved by TrHelper for the current
         * or event locale. Anything else, null included, gives an empty string.
         */
        public String getName() {
            if (name instanceof String){
                return CouchTyper.toString(name);
            } else if (name instanceof Map){
                return TrHelper.getInstance().getStringByCurrentOrEventLocale(CouchTyper.toMap(name));
            } else {
                return "";
            }
        }

        /**
         * Orders ascending by the order field, so a category with order 1 sorts before one with
         * order 3.
         */
        @Override
        public int compareTo(Category another) {
            return Integer.compare(order, another.order);
        }
    }

}
