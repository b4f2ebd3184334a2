/*
 * Sends events through EventTracker to the LauncherServer statistics endpoint and reads back what
 * the server stored. The server keeps events across tests, so each test counts the events already
 * present and waits for more. events() keeps only one kind posted with this test's "stats-key" app
 * key. failStats makes the server refuse the next n posts, which drives the retry test.
 */
package com.meta.android.mpg.common.core;

import static com.meta.android.mpg.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.TestSupport;
import com.meta.android.mpg.common.api.MpgApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import launcher.LauncherServer;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    private LauncherServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // No injected failures at the start, whatever a previous test left set.
        server.failStats(0);
        MpgApi.init(RuntimeEnvironment.getApplication(), "app-id", "stats-key");
    }

    private List<Map<String, Object>> events(String kind) {
        List<Map<String, Object>> events = server.getStats();
        // Events from other tests' inits carry other app keys and are dropped here.
        events.removeIf(event -> !kind.equals(event.get("kind")) || !"stats-key".equals(event.get("app_key")));
        return events;
    }

    @Test
    public void loginFailEventReachesTheServerWithTheCollectedFields() {
        int before = events("event_intermodal_sdk_login_fail").size();
        EventTracker.trackLoginFail("1", 1003, "网络请求失败");
        await(() -> events("event_intermodal_sdk_login_fail").size() > before);

        // The new event sits at index before, after the ones that existed when the test began.
        Map<String, Object> event = events("event_intermodal_sdk_login_fail").get(before);
        assertEquals("1", event.get("login_type"));
        // err_code is compared as 1003.0, the double the parsed event holds, not as an int.
        assertEquals(1003.0, event.get("err_code"));
        assertEquals("网络请求失败", event.get("err_msg"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), event.get("package_name"));
        assertTrue(event.containsKey("device_model"));
        assertTrue(event.containsKey("network_type"));
        assertEquals(false, event.get("internal"));
    }

    @Test
    public void failedPostIsRetriedOnce() {
        int before = events("event_intermodal_sdk_login_fail").size();
        // One refused post is followed by a retry that succeeds, which uses up the single failure.
        server.failStats(1);
        EventTracker.trackLoginFail("1", 1, "first fails");
        await(() -> events("event_intermodal_sdk_login_fail").size() > before);
        assertEquals(0, server.getStatsFailuresLeft());

        // a second failure ends the event: two posts, nothing stored
        server.failStats(3);
        EventTracker.trackLoginFail("1", 2, "both fail");
        // With three failures queued, two posts use up two and leave 1. settle then confirms no
        // third post, and the event count grows only by the first test's event.
        await(() -> server.getStatsFailuresLeft() == 1);
        TestSupport.settle();
        assertEquals(1, server.getStatsFailuresLeft());
        assertEquals(before + 1, events("event_intermodal_sdk_login_fail").size());
        // Clears the queued failure so it cannot hit later posts.
        server.failStats(0);
    }

    @Test
    public void initStartsTheFiveMinuteUserStateLoop() {
        int before = events("event_intermodal_sdk_user_state").size();
        await(() -> events("event_intermodal_sdk_user_state").size() > before);
    }
}
