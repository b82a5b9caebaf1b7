/*
 * Builds design-document URLs (views, lists and shows) for a DataSource, then fetches and
 * deserializes the result through PrireRoDatabase. Mustache tokens in path segments, query
 * parameters and document ids are filled from a shared RenderValues map at request time, so
 * callers add mappings with addMapping or setRenderMapping before calling queryRaw, show or
 * getDocMap. queryRaw and show choose GET or POST from the data source's method and attach
 * rendered headers. On I/O failure they log and return null instead of throwing.
 */
package com.prirero.android.couchbase;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrireRoRepositorySupport {

	protected static final String TAG = PrireRoRepositorySupport.class.getSimpleName();

	protected PrireRoDatabase mDatabase;

	protected DataSource mDataSource;

	/**
	 * Token values used by every render of URL segments, params and document ids; setRenderMapping
	 * replaces this whole map rather than merging into it.
	 */
	protected RenderValues mRenderValues = new RenderValues();


	public PrireRoRepositorySupport(PrireRoDatabase prireRoDatabase, DataSource dataSource) {
		mDatabase = prireRoDatabase;
		mDataSource = dataSource;
	}

	/**
	 * Adds or overwrites one token; because templates are rendered on each request, later queries
	 * pick up the new value.
	 */
	public void addMapping(String tokenName, Object value) {
		mRenderValues.put(tokenName, value);
	}

	public void addMapping(Map<String, Object> values) {
		mRenderValues.putAll(values);
	}

	public void setRenderMapping(RenderValues renderMapping) {
		mRenderValues = renderMapping;
	}

	/**
	 * Mutates and returns the same builder: each entry left by UrlUtils.getCleanDbParams becomes a
	 * query parameter, with both key and value rendered as templates; a null map leaves the URL
	 * unchanged.
	 */
	protected UrlBuilder buildParamsUrl(UrlBuilder dbUrl, @Nullable Map<String, Object> params) {

		if (params == null)
			return dbUrl;

		Map<String, Object> cleanParams = UrlUtils.getCleanDbParams(params);

		for (Map.Entry<String, Object> param : cleanParams.entrySet()) {
			// null values for any params just append empty - not value
			String paramValue = param.getValue() == null ? null : MustacheHelper.execute(String.valueOf(param.getValue()), mRenderValues);
			String paramKey = MustacheHelper.execute(param.getKey(), mRenderValues);
			dbUrl.queryParam(paramKey, paramValue);

		}

		return dbUrl;
	}


	/**
	 * Produces _design/<designDoc>/_view/<view>, or _design/<designDoc>/_list/<list>/<view> when a
	 * list name is set; with a null view only the design-doc segment is added. Only the view name
	 * is rendered, while the design doc and list name are used literally.
	 */
	protected UrlBuilder buildQueryUrl(UrlBuilder dbUrl) {

		String listName = mDataSource.getList();
		String viewName = mDataSource.getView();
		Map<String, Object> params = mDataSource.getParams();

		dbUrl.pathSegment("_design").pathSegment(mDataSource.getDesignDoc());

		if (viewName != null) {
			if (!Strings.isNullOrEmpty(listName))
				dbUrl.pathSegment("_list").pathSegment(listName);
			else
				dbUrl.pathSegment("_view");

			dbUrl.pathSegment(MustacheHelper.execute(viewName, mRenderValues));

		}

		if (params != null)
			dbUrl = buildParamsUrl(dbUrl, params);


		return dbUrl;
	}

	/**
	 * The params map is passed even when null, because buildParamsUrl returns the URL untouched in
	 * that case.
	 */
	protected UrlBuilder buildShowUrl(UrlBuilder dbUrl) {
		// db/_design/<design_doc>/_show/<show>/<doc_id>
		dbUrl.pathSegment("_design").pathSegment(mDataSource.getDesignDoc());
		dbUrl.pathSegment("_show").pathSegment(mDataSource.getShow());
		dbUrl.pathSegment(MustacheHelper.execute(mDataSource.getDocId(), mRenderValues));

		dbUrl = buildParamsUrl(dbUrl, mDataSource.getParams());

		return dbUrl;
	}

	/**
	 * On IOException this logs and returns the immutable empty map, so callers cannot tell a
	 * failed read from an empty document and must not modify the result.
	 */
	public Map<String, Object> getDocMap() {
		try {
			String docId = MustacheHelper.execute(mDataSource.getDocId(), mRenderValues);

			Map<String, Object> doc = mDatabase.get(Map.class, docId);
			return doc;
		} catch (IOException e) {
			PrireRoLog.e(TAG, "Failed to get doc from db in DataSource", e);
		}
		return Collections.emptyMap();
	}

	/**
	 * Returns the shared immutable empty map when there are no source headers; otherwise both each
	 * name and each value are rendered.
	 */
	protected Map<String, String> getRenderedHeaders() {
		Map<String, String> sourceHeaders = mDataSource.getSourceHeaders();

		if (sourceHeaders.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<String, String> renderedHeaders = new HashMap<>();
		RenderValues renderValues = new RenderValues();

		for (Map.Entry<String, String> header : sourceHeaders.entrySet()) {
			String key = header.getKey();
			String val = header.getValue();

			renderedHeaders.put(MustacheHelper.execute(key, renderValues), MustacheHelper.execute(val, renderValues));

		}

		return renderedHeaders;
	}

	public Object queryRaw() {
		Object query = queryRaw(new PrireRoDatabase.RawObjectTypeReference());
		// A failed query (null) is turned into an empty list, so callers of this overload never
		// receive null.
		return query != null ? query : new ArrayList<>();
	}

	public Object show() {
		return show(new PrireRoDatabase.RawObjectTypeReference());
	}


	/**
	 * For POST the body is serialized to JSON first and the whole JSON text is then rendered, so
	 * tokens inside string values are substituted as text before the body is encoded as UTF-8. The
	 * stream is closed in finally whether or not reading succeeds, and a parse or request failure
	 * leaves result null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T show(TypeReference<T> typeReference) {

		final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

		final UrlBuilder dbUrl = buildShowUrl(mDatabase.getUrlBuilder());
		T result = null;

		InputStream inputStream = null;
		try {
			Map<String, String> renderedHeaders = getRenderedHeaders();

			if ("POST".equalsIgnoreCase(mDataSource.getMethod())) {
				StringWriter writer = new StringWriter();
				objectMapper.writeValue(writer, mDataSource.getBody());

				String requestBody = MustacheHelper.execute(writer.toString(), new RenderValues());

				writer.close();

				inputStream = mDatabase.getStream(dbUrl, "POST", new ByteArrayInputStream(requestBody.getBytes("UTF-8")), renderedHeaders);
			} else {
				inputStream = mDatabase.getStream(dbUrl, "GET", null, renderedHeaders);
			}
			 result = objectMapper.readValue(inputStream, typeReference);
		} catch (IOException ioe) {
			PrireRoLog.e(TAG, "Failed to convert show stream", ioe);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					PrireRoLog.w(TAG, "Unable to close input stream", e);
				}
			}
		}

		return result;

	}


	/**
	 * For POST the body map is rendered and passed through getCleanDbParams before serialization,
	 * and getObject deserializes the response directly. On failure this logs the URL, or an empty
	 * string if the URL cannot be encoded, and returns null; timing is logged only on success.
	 */
	public <T> T queryRaw(TypeReference<T> typeReference) {

		final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

		final UrlBuilder dbUrl = buildQueryUrl(mDatabase.getUrlBuilder());
		T result = null;

		Date startDate = new Date();
		try {

			Map<String, String> renderedHeaders = getRenderedHeaders();

			if ("POST".equalsIgnoreCase(mDataSource.getMethod())) {

				Map<String, Object> postBody = MustacheHelper.renderMap(mDataSource.getBody(), new RenderValues());

				Map<String, Object> cleanParams = UrlUtils.getCleanDbParams(postBody);

				String requestBody = objectMapper.writeValueAsString(cleanParams);
				result = mDatabase.getObject(dbUrl, "POST", new ByteArrayInputStream(requestBody.getBytes("UTF-8")), renderedHeaders, typeReference);
			} else {
				result = mDatabase.getObject(dbUrl, "GET", null, renderedHeaders, typeReference);
			}
		} catch (IOException ioe) {
			String url;
			try {
				url = dbUrl.toUrlString();
			} catch (CharacterCodingException e) {
				PrireRoLog.e(TAG, "Failed to toUrlString()", e);
				url = "";
			}
			PrireRoLog.e(TAG, "Failed to obtain query result for url: " + url, ioe);
			return null;
		}
		Date finishDate = new Date();
		try {
			// Elapsed time is finish minus start in milliseconds, e.g. 1500 − 1200 = 300 ms.
			PrireRoLog.i(TAG, "queryRaw: " + dbUrl.toUrlString() + " took " + (finishDate.getTime() - startDate.getTime()) + " ms");
		} catch (CharacterCodingException e) {
			// Noop
		}
		return result;
	}


}
