/*
 * Renders a Mustache template for scripts; the data is used as render values when it is a map, and
 * empty values are used otherwise.
 */
package com.prirero.android.appscripts.core.context;

import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AsMustache extends JsAwareObject {

	@NotNull
	public String render(String template, Object data) {
		return MustacheHelper.execute(template, data instanceof Map ? new RenderValues((Map) data) : new RenderValues());
	}
}
