/*
 * Intent subclass that always carries the app-reload category, so AppReloadFilter instances will
 * match it whatever constructor built it.
 */
package com.prirero.android.appreload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppReloadIntent extends Intent {

    /**
     * Shared with AppReloadFilter; changing the value on only one side would stop every reload
     * from being delivered.
     */
    public static final String APP_RELOAD_CATEGORY = "app_reload_category";

    public AppReloadIntent() {
        super();
        addCategory(APP_RELOAD_CATEGORY);
    }

	public AppReloadIntent(Intent o) {
		super(o);
		addCategory(APP_RELOAD_CATEGORY);
	}

	public AppReloadIntent(String action) {
		super(action);
		addCategory(APP_RELOAD_CATEGORY);
	}

	public AppReloadIntent(String action, Uri uri) {
		super(action, uri);
		addCategory(APP_RELOAD_CATEGORY);
	}

	public AppReloadIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
		addCategory(APP_RELOAD_CATEGORY);
	}

	public AppReloadIntent(String action, Uri uri, Context packageContext, Class<?> cls) {
		super(action, uri, packageContext, cls);
		addCategory(APP_RELOAD_CATEGORY);
	}
}
