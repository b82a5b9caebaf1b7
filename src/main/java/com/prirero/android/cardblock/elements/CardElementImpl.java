/*
 * Base for every card element read from JSON. Jackson picks the concrete view class from the
 * "type" property, then fills the raw type string and the typed config from the "config" object.
 * Subclasses supply the view, and the element type is derived from the stored string each time it
 * is asked for.
 */
package com.prirero.android.cardblock.elements;

import android.view.View;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prirero.android.cardblock.elements.actions.ActionsElementViewImpl;
import com.prirero.android.cardblock.elements.carousel.CarouselElementViewImpl;
import com.prirero.android.cardblock.elements.divider.DividerElementViewImpl;
import com.prirero.android.cardblock.elements.image.ImageElementViewImpl;
import com.prirero.android.cardblock.elements.mediatext.MediaTextElementViewImpl;
import com.prirero.android.cardblock.elements.tag.TagElementViewImpl;
import com.prirero.android.cardblock.elements.text.TextElementViewImpl;

/**
 * Getter and setter detection is off, so only the annotated fields are bound and
 * getCardElementConfig is not treated as a JSON property.
 */
@JsonAutoDetect(
	getterVisibility = JsonAutoDetect.Visibility.NONE,
	isGetterVisibility = JsonAutoDetect.Visibility.NONE,
	setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = CardElementImpl.CARD_BLOCK_TYPE_PROPERTY_NAME,
		defaultImpl = Void.class,
		visible = true)
@JsonSubTypes({
	// Each name here must match the JSON "type" value exactly; adding an element kind needs an
	// entry here. An element of any other type is read as null.
	@JsonSubTypes.Type(value = DividerElementViewImpl.class, name = "divider"),
	@JsonSubTypes.Type(value = MediaTextElementViewImpl.class, name = "media-text"),
	@JsonSubTypes.Type(value = ImageElementViewImpl.class, name = "image"),
	@JsonSubTypes.Type(value = ActionsElementViewImpl.class, name = "actions"),
	@JsonSubTypes.Type(value = TextElementViewImpl.class, name = "text"),
	@JsonSubTypes.Type(value = CarouselElementViewImpl.class, name = "carousel"),
	@JsonSubTypes.Type(value = TagElementViewImpl.class, name = "tag-list")
})
public abstract class CardElementImpl<T extends CardElementConfig> implements CardElement {

	// Shared by the type-info annotation and the field mapping, so both read the same JSON key.
	static final String CARD_BLOCK_TYPE_PROPERTY_NAME = "type";

	@JsonProperty(CARD_BLOCK_TYPE_PROPERTY_NAME)
	private String cardElementTypeString;

	@JsonProperty("config")
	private T cardElementConfig;

	@Override
	@NonNull
	public CardElementType getElementType() {
		// Parsed on each call rather than cached, so it always reflects the string Jackson bound.
		return CardElementType.fromString(cardElementTypeString);
	}

	public T getCardElementConfig() {
		return cardElementConfig;
	}

	@Override
	public abstract View getView();
}
