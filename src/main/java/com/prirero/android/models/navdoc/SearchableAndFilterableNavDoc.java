/*
 * Adds search and filter settings to a renderable navigation document. The search template comes
 * from search_template when that is non-empty, and otherwise from the template key of the first
 * entry in the older search list. isSearchable is true only when that lookup gives a non-empty
 * string. Filters are set during deserialisation, with reset entries dropped.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.NoDataPlaceholder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchableAndFilterableNavDoc extends RenderableNavDoc {
	private static final long serialVersionUID = -6928623734956856407L;

	@Deprecated
	@JsonProperty("search")
	private List<Map<String, String>> searchScope;

	@JsonProperty("search_template")
	private String searchTemplate;

	@JsonIgnore
	private List<FilterSettings> filterSettings;

	@JsonProperty("nocontent")
	private NoDataPlaceholder nothingFoundPlaceholder;
	@JsonProperty("noresult")
	NoDataPlaceholder nothingMatchPlaceholder;

	@Deprecated
	protected String getDeprecatedSearchTemplate() {
		if (searchScope != null && !searchScope.isEmpty()) {
			return searchScope.get(0).get("template");
		}

		return null;
	}

	public List<FilterSettings> getFilterSettings() {
		return filterSettings;
	}

	protected String getNewSearchTemplate() {
		return searchTemplate;
	}

	public NoDataPlaceholder getNothingFoundPlaceholder() {
		return nothingFoundPlaceholder;
	}

	public NoDataPlaceholder getNothingMatchPlaceholder() {
		return nothingMatchPlaceholder;
	}

	public String getSearchTemplate() {
		// Example: an empty search_template together with search [{template: t}] gives t; if both
		// are absent the result is null.
		return !Strings.isNullOrEmpty(getNewSearchTemplate()) ?
				getNewSearchTemplate() : getDeprecatedSearchTemplate();
	}

	public boolean isSearchable() {
		return !Strings.isNullOrEmpty(getSearchTemplate());
	}

	@JsonProperty("filter")
	void setFilterSettingsPersistent(List<FilterSettings> filterSettings) {

		// Remove reset filters
		Iterator<FilterSettings> itr = filterSettings.iterator();
		while (itr.hasNext()) {
			if (itr.next().isReset()) {
				itr.remove();
			}
		}

		this.filterSettings = filterSettings;
	}
}
