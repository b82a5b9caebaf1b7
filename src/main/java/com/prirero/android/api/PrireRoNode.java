package com.prirero.android.api;

import com.prirero.android.dto.NodeInfo;
import com.prirero.android.models.PrireRoEvent;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * Static entry points for calls to an event node; each call builds a URL and sends one request.
 */
public final class PrireRoNode {

    public static final String VERSION = "/api/v1/";

    private PrireRoNode() {}

    /*
     * activate
     *
     * Parameters
     * @param targetNode NodeInfo
     * @param activationParams Map<String, Object>
     */
    public static Response activate(final NodeInfo targetNode, final Map<String, Object> activationParams) throws IOException {
        // The URL is built from the target node's own address and event id, not from the active
        // event.
        final String url = PrireRoApi.getActivateOnNodeByFullCodeUrl(targetNode.getNodeUrl(), targetNode.getEventId());
        // The Response is returned unread; the caller must consume or close its body.
        return new RemoteUrlLoader(url).post(activationParams);
    }

    /*
     * activateAuth
     *
     * Parameters
     * @param nodeUrl String
     * @param enthusiastCode String
     * @param activationParams Map<String, Object>
     */
    public static Response activateAuth(final String nodeUrl, final String enthusiastCode, final Map<String, Object> activationParams) throws IOException {
        final String url = PrireRoApi.getActivateAuthUrl(nodeUrl, enthusiastCode);
        return new RemoteUrlLoader(url).post(activationParams);
    }

    /*
     * askQuestion
     *
     * Parameters
     * @param event PrireRoEvent
     * @param questionParams Map<String, Object>
     */
    public static Response askQuestion(final PrireRoEvent event, final Map<String, Object> questionParams) throws IOException {
        final String url = PrireRoApi.getQuestionsUrl(event);
        return new RemoteUrlLoader(url).post(questionParams);
    }

    /*
     * eventIconUrl
     *
     * Parameters
     * @param baseUrl String
     * @param prireRoId String
     */
    public static String eventIconUrl(final String baseUrl, final String prireRoId) {
        // Only builds a string and makes no request; a baseUrl ending in a slash gives a double
        // slash here.
        return baseUrl + "/eid/" + prireRoId + "/event-icon";
    }

    /*
     * paxName
     *
     * Parameters
     * @param baseUrl String
     * @param prireRoId String
     * @param desiredPid String
     */
    public static Response paxName(final String baseUrl, final String prireRoId, final String desiredPid) throws IOException {
        // Path parts are joined as given, so a prireRoId or pid containing "/" or "?" changes the
        // request path.
        final String url = baseUrl + "/eid/" + prireRoId + "/pid/" + desiredPid + "/participant-name";
        return new RemoteUrlLoader(url).get();
    }

    /*
     * postVote
     *
     * Parameters
     * @param event PrireRoEvent
     * @param voteParams Map<String, Object>
     */
    public static Response postVote(final PrireRoEvent event, final Map<String, Object> voteParams) throws IOException {
        // The voting URL comes from the event, so votes go to that event's node.
        final String url = PrireRoApi.getVotingUrl(event);

        return new RemoteUrlLoader(url).post(voteParams);
    }

}
