/*
 * Declares the calls an analytics backend must take: starting and ending a session, and named
 * events with an optional category and no argument, one keyed int, float or string, or a JSON
 * object.
 */
package com.galvarex;

import org.json.JSONObject;

/**
 * An analytics service as AnalyticsInterface calls it.
 */
public interface AnalyticsProvider {
    void StartSession();
    void EndSession();
    void Event(String event_name, String optional_category);
    void EventWithIntArg(String event_name, String key, int value, String optional_category);
    void EventWithFloatArg(String event_name, String key, float value, String optional_category);
    void EventWithStringArg(String event_name, String key, String value, String optional_category);
    void EventWithJSONArg(String event_name, JSONObject params, String optional_category);
}
