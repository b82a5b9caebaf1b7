/*
 * Serializable invitation bound from JSON. Its public fields hold an activation code, ids, a name,
 * start and end dates, a node URL, a category, title, subtitle, venue, stage, timezone and a
 * nested list of further invitations.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Invitation implements Serializable {

	@JsonProperty("actcode")
	public String actcode;

	@JsonProperty("pid")
	public String pid;

	@JsonProperty("eid")
	public String eid;

	@JsonProperty("name")
	public String name;
	
	@JsonProperty("start_date")
	public Long startDate;

	@JsonProperty("end_date")
	public Long endDate;

	@JsonProperty("node_url")
	public String nodeUrl;

	@JsonProperty("category_id")
	public String categoryId;

    @JsonProperty("title")
    public Object title;

    @JsonProperty("subtitle")
    public Object subtitle;

    @JsonProperty("venue")
    public Object venue;

	@JsonProperty("stage")
	public String stage = "";

    @JsonProperty("timezone")
    public String timezone;

	@JsonProperty("invitations")
	public List<Invitation> invitations;

	/**
	 * Jackson uses this no-argument constructor and then fills the annotated fields.
	 */
	public Invitation() {}

	/**
	 * Invitations match by actcode alone; objects of any other type fall back to Object identity.
	 */
	@Override
	public boolean equals(Object obj) {
        if (obj == null) { 
            return false; 
        } 
        if (obj instanceof Invitation) { 
            return this.actcode.equals(((Invitation)obj).actcode); 
        } 

        return super.equals(obj);
	}

	/**
	 * Sets every field except timezone and the nested invitations list, which stay null.
	 */
	public Invitation(String actcode, String pid, String eid, String name, Long startDate,
			Long endDate, String nodeUrl, String categoryId, Object title, Object subtitle, Object venue,
			String stage) {
		this.actcode = actcode;
		this.pid = pid;
		this.eid = eid;
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
		this.nodeUrl = nodeUrl;
		this.categoryId = categoryId;
		this.title = title;
		this.subtitle = subtitle;
		this.venue = venue;
		this.stage = stage;
	}

}
