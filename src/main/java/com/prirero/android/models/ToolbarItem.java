/*
 * Models one toolbar entry read from JSON, with its id, title, image, type string, width and the
 * navigation events it fires. ToolbarItemType classifies an item from its type string and title.
 * Segmented controls carry their own titled elements, each with its own events. List getters never
 * return null, and getWidth turns the width string into an int.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolbarItem implements Serializable {
	private static final long serialVersionUID = -4816910585520922847L;

    public enum ToolbarItemType {
        Button, ImageButton, SegmentedControl, Space, Unknown;

        /**
         * Compares case-insensitively: a button with a title is Button and one without is
         * ImageButton. Both segmented and segmentd map to SegmentedControl, and flexiblespace and
         * fixedspace both become Space. Null or any other type is Unknown.
         */
        public static ToolbarItemType fromItem(ToolbarItem item) {
            String type = item.getType();
            if (type == null) {
                return Unknown;
            } else if ("button".equalsIgnoreCase(type)) {
                return (item.getTitle() != null) ? ToolbarItemType.Button : ToolbarItemType.ImageButton;
            } else if ("segmented".equalsIgnoreCase(type) || "segmentd".equalsIgnoreCase(type)) {
                return SegmentedControl;
            } else if ("flexiblespace".equalsIgnoreCase(type) || "fixedspace".equalsIgnoreCase(type)) {
                return ToolbarItemType.Space;
            } else {
                return Unknown;
            }
        }
    }

    public static class SegmentedControlElement implements Serializable {
		private static final long serialVersionUID = 5852286339128427995L;

		@JsonProperty("on")
		protected List<NavEvent> mEvents;

		@JsonProperty("title")
		protected String mTitle;

		public List<NavEvent> getEvents() {
            return (mEvents == null) ? new ArrayList<NavEvent>() : mEvents;
		}

		public String getTitle() {
			return mTitle;
		}

	}

	@JsonProperty("_id")
	protected String mId;

	@JsonProperty("title")
	protected String mTitle;

	@JsonProperty("img")
	protected String mImage;

	@JsonProperty("type")
	protected String mType;

	@JsonProperty("el")
    protected List<SegmentedControlElement> mElements;

	@JsonProperty("on")
	protected List<NavEvent> mEvents;

    @JsonProperty("width")
    protected String mWidth;

    /**
     * Like the other list getters here, a missing list yields a fresh empty list on each call, so
     * additions to it are not kept.
     */
    public List<SegmentedControlElement> getElements() {
		return (mElements == null) ? new ArrayList<SegmentedControlElement>() : mElements;
	}

	public List<NavEvent> getEvents() {
		return (mEvents == null) ? new ArrayList<NavEvent>() : mEvents;
	}

	public String getId() {
		return mId;
	}

	public String getImage() {
		return mImage;
	}

    public ToolbarItemType getItemType() {
        return ToolbarItemType.fromItem(this);
    }

    public String getTitle() {
		return mTitle;
	}

	public String getType() {
		return mType;
	}

    /**
     * A missing width, or any text Integer.valueOf rejects, gives -1: "44" returns 44, while
     * "44px" or "auto" return -1.
     */
    public int getWidth() {
        if (mWidth == null) {
            return -1;
        }
        Integer intWidth = null;
        try {
            intWidth = Integer.valueOf(mWidth);;
        } catch (Exception e) {
            // just eat it
        }
        return (intWidth != null) ? intWidth : -1;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", mId).add("type", mType).toString();
    }
}
