/*
 * Records timed events: start stamps a record with a shared id and the current time, end sets its
 * duration by id, and toJSONArray serializes the records. onStart sets the base time that
 * getDurationMS and getEndTimeMS measure from.
 */
package com.tremorvideo.sdk.android.videoad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventHistory
{
	/**
	 * Static, so ids keep rising across all EventHistory instances.
	 */
	static private int _ID = 0;
	
	public class EventRecord {
		public EventHistory eventHistory;
		public int id;
		public Event event;
		public long startTimeMS;
		public long durationMS;
		public EventRecord(EventHistory eventHistory) {
			this.eventHistory = eventHistory;
			id = 0;
			event = null;
			startTimeMS = 0;
			durationMS = 0;
		}
		public JSONObject toJSONObject() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("event_id", event.getID());
			obj.put("event_start_time", startTimeMS);
			// Unended records have duration 0, so their end time equals their start time.
			obj.put("event_end_time", startTimeMS+durationMS);
			return obj;
		}
	}
	
	List<EventRecord> _Events = new ArrayList<EventRecord>();
	long _StartTimeMS;
	
	public boolean end(int id) {
		for (EventRecord rec : _Events) {
			if (rec.id == id) {
				// Only the first matching record is updated.
				rec.durationMS = Core.GetTimeStampMS() - rec.startTimeMS;
				return true;
			}
		}
		return false;
	}
	
	public long getDurationMS() {
		if (_Events.size() == 0) return 0;
		EventRecord rec = _Events.get(_Events.size()-1);
		// E.g. onStart at 1000, last record started 1500 lasting 200: returns 700.
		return rec.startTimeMS + rec.durationMS - _StartTimeMS;
	}
	
	public long getEndTimeMS() {
		return getStartTimeMS() + getDurationMS();
	}
	
	public EventRecord getLastEventRecord() {
		// An empty list makes get throw.
		return _Events.get(_Events.size()-1);
	}
	
	public long getStartTimeMS() {
		return _StartTimeMS;
	}
	
	public void onStart() {
		_StartTimeMS = Core.GetTimeStampMS();
	}
	
	public int start(Event event) {
		if (event != null) {
			EventRecord rec = new EventRecord(this);
			rec.event = event;
			rec.id = _ID++;
			rec.startTimeMS = Core.GetTimeStampMS();
			_Events.add(rec);
			return rec.id;
		} else {
			// Ids start at 0, so -1 never matches in end.
			return -1;
		}
	}
	
	public JSONArray toJSONArray() {
		JSONArray array = new JSONArray();
		try {
			for (EventRecord rec : _Events) {
				array.put(rec.toJSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
}
