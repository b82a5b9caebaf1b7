/*
 * Static wrappers that each send one blocking directory-service request through RemoteUrlLoader.
 * One is a GET for an event's nearest node with the caller's headers, one is a GET that resolves a
 * short code with default JSON headers, and one is a JSON POST that requests invitations. Each
 * returns the raw OkHttp Response, which the caller must close.
 */
package com.prirero.android.api;

import com.prirero.android.models.PrireRoEvent;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public class PrireRoDS {

    private PrireRoDS() {
    }

    public static Response getNearestNode(
            PrireRoEvent event,
            Map<String, String> requestHeaders,
            Map<String, String> getParams)
            throws IOException {

        String url = DirectoryService.getNearestNodeUrl(event);
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(url, requestHeaders);
        return remoteUrlLoader.get(getParams);
    }

    public static Response findNode(String shortCode, Map<String, String> getParams) throws IOException {
        String url = DirectoryService.getActivateByShortCodeUrl(shortCode);
        RemoteUrlLoader urlLoader = new RemoteUrlLoader(url);
        return urlLoader.get(getParams);
    }

    public static Response requestInvitations(Map<String, Object> body) throws IOException {
        String url = DirectoryService.requestInvitations();
        RemoteUrlLoader urlLoader = new RemoteUrlLoader(url );
        return urlLoader.post(body);
    }
}
