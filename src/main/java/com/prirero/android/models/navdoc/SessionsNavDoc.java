/*
 * Works out how session rows render, per session type, from the render JSON value.
 * setRenderInfoPersistent reads that one value twice: once as a map from session type to
 * RowRenderInfo and once as a single RowRenderInfo. Lookups by session type use the map, while the
 * no-argument getRenderInfo uses the single form. Both return a new empty RowRenderInfo instead of
 * null.
 */
package com.prirero.android.models.navdoc;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapLikeType;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

public class SessionsNavDoc extends SearchableAndFilterableNavDoc {
	private static final long serialVersionUID = -6733387726704993020L;

	private RowRenderInfo baseRender;

	private Map<String, RowRenderInfo> perSessionTypeRenders;

	@Override
	@Nullable
	public RowRenderType getRowRenderType(String sessionType) {
		// An unknown session type gets an empty RowRenderInfo, and its row render type string is
		// then resolved by fromString.
		return RowRenderType.fromString(getRenderInfo(sessionType).getRowNavRenderType());
	}

	@Override
	public JsonNode getSessionRowThemeOverride(SessionsNavFragment.SessionType sessionType) {
		// Uses the type string carried by the SessionType value as the map key, so the same
		// fallback to an empty RowRenderInfo applies.
		return this.getRenderInfo(sessionType.type).getRowThemeOverride();
	}

	@JsonProperty("render")
	void setRenderInfoPersistent(Object renders) {

		// Both conversions use the mapper from ObjectMapperFactory, so its configuration decides
		// how each shape is bound.
		final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
		final MapLikeType mapType = mapper.getTypeFactory().constructMapLikeType(Map.class,
							String.class, RowRenderInfo.class);
		perSessionTypeRenders = mapper.convertValue(renders, mapType);
		baseRender = mapper.convertValue(renders, RowRenderInfo.class);
	}

	@Override
	public RowRenderInfo getRenderInfo() {
		return baseRender == null ? new RowRenderInfo() : baseRender;
	}

	@Override
	public RowRenderInfo getRenderInfo(String sessionType) {
		final RowRenderInfo result = perSessionTypeRenders == null ? null : perSessionTypeRenders.get(sessionType);
		return result == null ? new RowRenderInfo() : result;
	}
}
