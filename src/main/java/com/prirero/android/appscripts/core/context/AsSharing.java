/*
 * Opens the Android share chooser from script code, in two forms. external takes a list of typed
 * items: text and non-image URLs are joined into one text extra, images and image URLs are
 * downloaded into a cache subdirectory and attached as URIs, and the collected MIME types decide
 * the intent type. systemExport takes one text and one URL plus a single binary URL or a list of
 * them, attaches them in a similar way, and lets metadata override the MIME type. Both launch from
 * the current activity when the app is visible, otherwise as a new task, and answer the callback
 * with exported true.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AsSharing extends JsAwareObject {

	private static final long serialVersionUID = 2947403194577852962L;
	/**
	 * Cache subdirectory that downloaded files are written to before they are shared.
	 */
	private static final String EXPORTED_FILES_DIR = "exported_files";

	public void external(Map properties, @NonNull AsFunction cb) {
		executeAppScriptsWorkers(() -> {
			String title = CouchTyper.toString(properties.get("title"));
			List<Map> data = CouchTyper.toList(properties.get("data"));

			// An empty list stops here with an error string and builds no intent.
			if (data.isEmpty()) {
				return toArray("data cannot be empty.", null);
			}

			// More than one item selects SEND_MULTIPLE, even when only one of them becomes a
			// stream.
			boolean multipleSharing = (data.size() > 1);
			Intent shareIntent;

			if (multipleSharing) {
				shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			} else {
				shareIntent = new Intent(Intent.ACTION_SEND);
			}

			final StringBuilder content = new StringBuilder();
			final ArrayList<Uri> streams = new ArrayList<>();
			final Set<String> allTypes = new HashSet<>();

			for (Map itemData : data) {
				SharedItem mySharedDataElement = new SharedItem(itemData);

				// An item of unknown type adds no text and no stream, but its MIME type is still
				// collected below.
				switch (mySharedDataElement.typeEnum) {
					case TEXT:
						content.append(mySharedDataElement.content).append("\n");
						break;
					case URL:
						// Example: a URL ending in .png is downloaded and attached, while a URL
						// ending in .html is added to the text.
						if (isUrlAnImage(mySharedDataElement.content)) {
							streams.add(cacheFileAndGetUri(mySharedDataElement.content, mySharedDataElement.filename));
						} else {
							content.append(mySharedDataElement.content).append("\n");
						}
						break;
					case IMAGE:
						streams.add(cacheFileAndGetUri(mySharedDataElement.content, mySharedDataElement.filename));
						break;
				}
				// Empty MIME types are left out of the set.
				if (!mySharedDataElement.mime_type.isEmpty()) {
					allTypes.add(mySharedDataElement.mime_type);
				}
			}

			if (!content.toString().isEmpty()) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
			}

			if (!streams.isEmpty()) {
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
				// Grants the receiving app read access to the attached URIs; setFlags replaces any
				// flags set before it.
				shareIntent.setFlags(FileHelper.getReadPermissionFlags());
			}

			if (allTypes.size() > 1) {
				shareIntent.setType("*/*");
				shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, allTypes.toArray(new String[0]));
			} else {
				shareIntent.setType(Iterables.get(allTypes, 0, "*/*"));
			}

			// The chooser wraps the share intent, so the flag and the start call below apply to
			// the chooser.
			shareIntent = Intent.createChooser(shareIntent, title);

			if (getApp().isVisible()) {
				getApp().getCurrentActivity().startActivityForResult(shareIntent, 27083);
			} else {
				// Starting an activity from the application context rather than an activity
				// requires FLAG_ACTIVITY_NEW_TASK.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApp().startActivity(shareIntent);
			}
			// The response only says that the chooser was opened, not that the user shared
			// anything.
			final Map<String, String> response = Collections.singletonMap("exported", "true");

			return toArray(null, response);

		}, cb);
	}

	public void systemExport(Map properties, @NonNull AsFunction cb) {
		executeAppScriptsWorkers(() -> {
			Map data = CouchTyper.toMap(properties.get("data"));

			/** Start Generic case export data */
			String text = CouchTyper.toString(data.get("text"));
			String url = CouchTyper.toString(data.get("url"));

			Map metadata = CouchTyper.toMap(properties.get("metadata"));
			String intent_mime_type = CouchTyper.toString(metadata.get("intent_mime_type"));


			String title = CouchTyper.toString(properties.get("export_dialog_title"));

			String binary_url = CouchTyper.toString(data.get("binary_url"));
			List<String> binary_url_array = CouchTyper.toList(data.get("binary_urls_array"));

			String filename = CouchTyper.toString(metadata.get("filename"));
			Map<String, String> filenames = CouchTyper.toMap(metadata.get("filenames"));

			boolean multipleSharing = false;

			// Any entry in binary_urls_array selects the multiple form, and binary_url is then not
			// attached.
			if (binary_url_array.size() > 0) {
				multipleSharing = true;
			}

			Intent shareIntent;

			if (multipleSharing) {
				shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			} else {
				shareIntent = new Intent(Intent.ACTION_SEND);
			}

			if (text != null || url != null) {
				addTextAndUrlToIntent(shareIntent, text, url);
			}
			// An image URL is also attached as a stream by its parsed URI, typed image/jpeg,
			// without being downloaded.
			if (isUrlAnImage(url)) {
				addImageToIntent(shareIntent, url);
			}
			if (!binary_url.isEmpty() || !binary_url_array.isEmpty()) {
				if (!multipleSharing) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, cacheFileAndGetUri(binary_url, filename));
				} else {
					ArrayList<Uri> urisList = new ArrayList<>();
					for (String binary_url1 : binary_url_array) {
						// Each URL takes its filename from the filenames map keyed by that URL;
						// without an entry, the URL's last path segment is used.
						urisList.add(cacheFileAndGetUri(binary_url1, filenames.get(binary_url1)));
					}
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urisList);
				}

				shareIntent.setType("image/*");
				shareIntent.setFlags(FileHelper.getReadPermissionFlags());
			}

			/** End export generic data*/


			/** Start export specific data. */
			// If is defined, this will override the MIME type
			if(!intent_mime_type.isEmpty()){
				shareIntent.setType(intent_mime_type);
			}

			// The chooser title comes from export_dialog_title in the properties.
			shareIntent = Intent.createChooser(shareIntent, title);

			if (getApp().isVisible()) {
				getApp().getCurrentActivity().startActivityForResult(shareIntent, 27083);
			} else {
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApp().startActivity(shareIntent);
			}
			Map<String, String> response = Collections.singletonMap("exported", "true");
			return toArray(null, response);


		}, cb);
	}

	@VisibleForTesting
	public void addImageToIntent(Intent intent, String url){
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		intent.setType("image/jpeg");
	}

	public void addTextAndUrlToIntent(Intent intent, @NonNull String text, @NonNull String url){
		// Example: text hi and URL u give hi, a newline and u, typed text/plain; empty text with
		// an image URL adds nothing here, and addImageToIntent attaches the image instead.
		if(!text.isEmpty() || !url.isEmpty()){
			StringBuilder builder = new StringBuilder();
			if (text.isEmpty()){
				if (!isUrlAnImage(url)){
					builder.append(url);
				}
			}
			else{
				builder.append(text);
				if (!url.isEmpty()){
					builder.append("\n");
					builder.append(url);
				}
			}
			if (!builder.toString().isEmpty()) {
				intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
				intent.setType("text/plain");
			}
		}
	}

	@VisibleForTesting
	public boolean isUrlAnImage(String url){
		// The URL is judged only by its extension, case-sensitively, so .JPG or .gif URLs return
		// false.
		if (url != null && !url.isEmpty()) {
			return (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".jpeg"));
		}
		return false;
	}

	private Uri cacheFileAndGetUri(String url, String intendedCompleteFilename) {
		// Downloads the URL into the exported files directory and returns a URI for the new file;
		// an IOException, including a rejected name, is printed and the method returns null.
		Uri uri = null;
		try {
			// The intended filename is used unless it is null or empty, and then the URL's last
			// path segment takes its place.
			String filename = toFileName(MoreObjects.firstNonNull(Strings.emptyToNull(intendedCompleteFilename), Uri.parse(url).getLastPathSegment()));
			uri = FileHelper.getUriFromFile(FileHelper.createCacheSubDirFile(new UrlLoader(url).getInputStream(), EXPORTED_FILES_DIR,
					filename));

		} catch (IOException e) {
			e.printStackTrace();
		}

		return uri;
	}

	private static String toFileName(String name) throws IOException {
		// Only the final path component is kept, so a/b/c.png becomes c.png; empty, dot and
		// dot-dot names are rejected rather than used as file names.
		String filename = new File(name).getName();
		if (filename.isEmpty() || ".".equals(filename) || "..".equals(filename)) {
			throw new IOException("Invalid file name: " + name);
		}
		return filename;
	}

	/**
	 * One entry of the data list in external, read from its type, mime_type, content and filename
	 * keys.
	 */
	private static class SharedItem {
		private String mime_type;
		private String content;
		private String filename;
		private String type;

		private Type typeEnum;

		SharedItem(Map<String, String> item){
			this.type = CouchTyper.toString(item.get("type"));
			this.mime_type = CouchTyper.toString(item.get("mime_type"));
			this.content = CouchTyper.toString(item.get("content"));
			this.filename = CouchTyper.toString(item.get("filename"));

			typeEnum = Type.fromString(this.type);
		}

		private enum Type {
			TEXT("text"),
			URL("url"),
			IMAGE("image"),
			UNKNOWN("");

			private String type;

			Type(String s) {
				this.type = s;
			}

			public static Type fromString(String s) {
				// The match ignores case, so Image gives IMAGE; any value that matches nothing,
				// null included, gives UNKNOWN.
				for (Type type: Type.values()) {
					if(type.type.equalsIgnoreCase(s)) {
						return type;
					}
				}
				return UNKNOWN;
			}
		}
	}

}
