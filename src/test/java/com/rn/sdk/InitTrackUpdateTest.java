/*
 * Exercises the SDK's init, event tracking and update-URL calls against the stub server that
 * GameTestBase starts, checking both the requests the server records and the local event table.
 * Tests poll with waitFor because the SDK does its network work off the test thread. When a test
 * stops the server, it either restarts it and points the host URL at the new address, or checks
 * only the failure answer.
 */
package com.rn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rn.sdk.entity.Event;
import com.rn.sdk.entity.RNEventData;
import com.rn.sdk.entity.request.EventRequestData;
import com.rn.sdk.handler.ActivateFlagHandler;
import com.rn.sdk.handler.EventDBHandler;
import com.rn.sdk.util.ActivateFlagUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class InitTrackUpdateTest extends GameTestBase {

    /**
     * Counts recorded requests whose "_path" matches. The server's monitor is held while the list
     * is streamed, so the list is not read while another thread that locks the same monitor adds
     * to it.
     */
    private long requestsTo(String path) {
        synchronized (server) {
            return server.requests.stream().filter(r -> path.equals(r.get("_path"))).count();
        }
    }

    @Test
    public void initActivatesTheDeviceOnce() throws Exception {
        sdk.init(activity, new JSONObject());
        // Waits until the stored activation timestamp lies after the current epoch second, used
        // here as the sign that activation finished.
        waitFor(() -> ActivateFlagHandler.getActivateMidnightTimestamp(app) > System.currentTimeMillis() / 1000);
        assertTrue(ActivateFlagUtil.isActivated(app));
        assertEquals(1, requestsTo("/sdk/user/activate"));

        sdk.init(activity, new JSONObject());
        // A second init gets 300 ms to send anything; the count staying at 1 shows an activated
        // device is not activated again.
        Thread.sleep(300);
        assertEquals(1, requestsTo("/sdk/user/activate"));
    }

    @Test
    public void trackSendsTheEventAndKeepsAFailedOneForTheNextUpload() throws Exception {
        sdk.track(app, new RNEventData("level_up", "12"));
        waitFor(() -> server.events.size() == 1);
        Map<String, String> event = server.events.get(0);
        assertEquals("level_up", event.get("point_key"));
        assertEquals("12", event.get("value"));
        EventDBHandler db = new EventDBHandler(app);
        // A successfully sent event must leave no row behind in the local table.
        waitFor(() -> db.getAllEvents().isEmpty());

        server.stop();
        sdk.track(app, new RNEventData("boss_killed", "dragon"));
        // With the server down the send fails and the event stays stored as one row.
        waitFor(() -> db.getAllEvents().size() == 1);
        // A restarted stub gets a new address, so the host URL is set again before init uploads
        // the stored event.
        server = com.rn.sdk.stub.StubServer.start();
        RequestUrl.setHostUrl(app, server.hostUrl());
        sdk.init(activity, new JSONObject());
        waitFor(() -> server.events.size() == 1);
        assertEquals("boss_killed", server.events.get(0).get("point_key"));
    }

    @Test
    public void eventsTrackedWhileStoredOnesUploadAreAllSentAndCleared() throws Exception {
        EventDBHandler db = new EventDBHandler(app);
        for (int i = 0; i < 20; i++) {
            db.insertEvent(new Event(new EventRequestData(app, new RNEventData("stored", "" + i)).getRequestParams()));
        }
        sdk.init(activity, new JSONObject());
        for (int i = 0; i < 20; i++) {
            sdk.track(app, new RNEventData("live", "" + i));
        }
        // 20 stored rows plus 20 live events: the wait only ends with exactly 40 received and the
        // table empty, so none is lost or left stored while uploads overlap.
        waitFor(() -> server.events.size() == 40 && db.getAllEvents().isEmpty());
    }

    @Test
    public void getUpdateUrlAnswersTheServersUrlOrANetworkError() throws Exception {
        sdk.getUpdateUrl(activity, callback);
        Result result = waitForResult();
        assertEquals(0, result.code);
        assertTrue(String.valueOf(result.data).startsWith("http://127.0.0.1:"));
        assertTrue(String.valueOf(result.data).contains(app.getPackageName()));

        server.stop();
        sdk.getUpdateUrl(activity, callback);
        waitFor(() -> results.size() == 2);
        // With the server stopped, the second answer carries code 7001 instead of a URL.
        assertEquals(7001, results.get(1).code);
    }
}
