/*
 * Drives the analytics singleton through its lifecycle and checks which calls reach the provider,
 * by reading the log lines captured under the logger's tag and the Apsalar tag. Before any
 * provider is initialised, a session start only logs that there is no implementation. After
 * InitialiseApsalar, each session and event call appears as one formatted line, in call order. A
 * reflective write into the private method field then checks that a planted Kontagent method adds
 * no line, and CleanUp ends delivery for the next instance.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apsalar.sdk.Apsalar;
import com.galvarex.fkfk.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Gathers the message text of each captured log entry for the tag, so that whole sequences can
     * be compared at once.
     */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    /**
     * Only here to supply, through reflection, a Method with the Kontagent event signature; it
     * declares exactly one method, so getDeclaredMethods()[0] picks it.
     */
    public static class Kontagent {
        public void KontagentEventWithJSONArg(String event, JSONObject params, String category, int value, int level) { }
    }

    @Test public void apsalarReceivesSessionsAndEventsOnceInitialised() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Resets the singleton, so the first StartSession below runs with no provider at all.
        AnalyticsInterface.CleanUp();
        AnalyticsInterface analytics = AnalyticsInterface.GetInstance();
        analytics.StartSession();
        assertTrue(logged(Logger.TAG).contains("No Analytics Implementation"));

        analytics.InitialiseApsalar("key", "secret");
        analytics.StartSession();
        analytics.Event("launch", "app");
        analytics.EventWithIntArg("level", "number", 3, "game");
        analytics.EventWithFloatArg("time", "seconds", 1.5f, "game");
        // The NaN value produces no Apsalar line; the expected list goes from time straight to
        // shop.
        analytics.EventWithFloatArg("broken", "seconds", Float.NaN, "game");
        analytics.EventWithStringArg("shop", "item", "sword", "game");
        // Kontagent initialisation fails here because its class is not found, and Apsalar still
        // receives the JSON event and the session end.
        analytics.InitialiseKontagent("api", true, "revenue");
        assertTrue(logged(Logger.TAG).contains("Kontagent class not found"));
        analytics.EventWithJSONArg("bundle", new JSONObject().put("a", 1), "game");
        analytics.EndSession();
        assertEquals(List.of("startSession(key, secret)", "event(launch)", "event(level, {\"number\":3})",
                "event(time, {\"seconds\":1.5})", "event(shop, {\"item\":\"sword\"})", "event(bundle, {\"a\":1})",
                "endSession()"), logged(Apsalar.TAG));

        Field kontagent = AnalyticsInterface.class.getDeclaredField("kontagentMethod"); // as left by a Kontagent provider that Apsalar replaced
        kontagent.setAccessible(true);
        kontagent.set(analytics, Kontagent.class.getDeclaredMethods()[0]);
        analytics.KontagentEventWithJSONArg("spend", new JSONObject(), "shop", 5, 2);
        // Seven is the length of the list checked above, so the call through the planted method
        // added nothing to the Apsalar log.
        assertEquals(7, logged(Apsalar.TAG).size());

        // A fresh instance after CleanUp has no provider, so the event is not logged under the
        // Apsalar tag.
        AnalyticsInterface.CleanUp();
        AnalyticsInterface.GetInstance().Event("after", "app");
        assertEquals(7, logged(Apsalar.TAG).size());
    }
}
