package com.prirero.android.utils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PrireRoProxySelector extends ProxySelector {
	
	protected ProxySelector defaultSelector;
	
	public PrireRoProxySelector(ProxySelector defaultSelector) {
		this.defaultSelector = defaultSelector;
	}

	/**
	 * Builds a new list on every call, so one caller changing its result does not affect later
	 * calls.
	 */
	private List<Proxy> setNoProxy() {
		List<Proxy> noProxy = new ArrayList<Proxy>();		
		noProxy.add(Proxy.NO_PROXY);

		return noProxy;
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		// Class.toString() yields a tag that begins with "class ".
		PrireRoLog.e(PrireRoProxySelector.class.toString(), "Error with proxy: " + e);
	}
	
	@Override
	public List<Proxy> select(URI uri) {
		if (uri == null || uri.getScheme() == null || uri.getHost() == null) {
			throw new IllegalArgumentException("URI, Scheme or Host are NULL");
		}

		// http(s) requests to localhost never go through a proxy
		final String protocol = uri.getScheme();
		if (uri.getHost().contains("127.0.0.1")) {
			if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
				return setNoProxy();
			}
		}

		if (defaultSelector != null) {
			return defaultSelector.select(uri);
		} else {
			return setNoProxy();
		}
	}
}
