/*
 * Holds one voting choice read from JSON by Jackson (label, server value, description, image,
 * chart color and absolute result), plus two client-side flags for loading and selection; as a
 * Chartable it sorts by absolute result.
 */
package com.prirero.android.models.voting;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class VotingOption implements Serializable, Chartable {

	private static final long serialVersionUID = -884398199268735793L;

	@JsonProperty("label")
	private String label;

	@JsonProperty("value")
	private int serverValue;

	/**
	 * These flags have no JSON property, start false and change only through their setters.
	 */
	private boolean isLoading = false;
	private boolean isSelected = false;

	@JsonProperty("description")
	private String description;

	@JsonProperty("image_url")
	private String imageUrl;

	@JsonProperty("chart_color")
	private String color;

	@JsonProperty("absolute_result")
	private int absoluteValue;


	@Override
	public int getAbsoluteValue() {
		return absoluteValue;
	}

	@Override
	public String getColor() {
		return color;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLabel() {
		return label;
	}

	public int getServerValue() {
		return serverValue;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Sorts by absolute result in descending order: 12 against 5 gives -1, so 12 comes first, and
	 * equal counts give 0.
	 */
	@Override
	public int compareTo(Chartable obj) {
		if(this.absoluteValue > obj.getAbsoluteValue()) {
			return -1;
		}

		if(this.absoluteValue < obj.getAbsoluteValue()) {
			return 1;
		}

		return 0;
	}

}
