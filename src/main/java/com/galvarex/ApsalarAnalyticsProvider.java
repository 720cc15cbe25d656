/*
 * Forwards the app's analytics calls to the Apsalar SDK. Init must run before StartSession,
 * because StartSession passes the activity, key and secret that Init stores. Every method ignores
 * optional_category, and single-value events are wrapped in a one-key JSON object.
 */
package com.galvarex;

import com.apsalar.sdk.Apsalar;

import org.json.JSONException;
import org.json.JSONObject;

public class ApsalarAnalyticsProvider implements AnalyticsProvider {

	private BaseActivity mActivity;
	private String mAppKey;
	private String mSecret;
	
	public void Init(String appkey, String secret)
	{
		// The activity is taken from the BaseActivity singleton when Init runs, not when the
		// session starts.
		mActivity = BaseActivity.getInstance();
		mAppKey = appkey;
		mSecret = secret;
	}
	
	public void StartSession(){
		Apsalar.startSession(mActivity, mAppKey, mSecret);
	}
	
	public void EndSession(){
		Apsalar.endSession();
	}
	
	public void Event(String event_name,String optional_category ){
		Apsalar.event(event_name);
	}

	public void EventWithIntArg(String event_name, String key, int value,String optional_category ) {
		try {
			// For example, key "score" and value 10 become {"score":10}, sent as the event's
			// arguments.
			JSONObject args = new JSONObject();
			args.put(key, value);
			Apsalar.event(event_name, args);
		} catch (JSONException e) {
			Logger.msg("ApsalarImpl.EventWithIntArg");
			e.printStackTrace();
		}
	}

	public void EventWithFloatArg(String event_name, String key, float value,String optional_category ) {
		try {
			JSONObject args = new JSONObject();
			// The float is widened to double; org.json's put throws JSONException for NaN or
			// infinite values, which is caught and logged here.
			args.put(key, value);
			Apsalar.event(event_name, args);
		} catch (JSONException e) {
			Logger.msg("ApsalarImpl.EventWithFloatArg");
			e.printStackTrace();
		}
	}

	public void EventWithStringArg(String event_name, String key, String value,String optional_category ) {
		try {
			JSONObject args = new JSONObject();
			args.put(key, value);
			Apsalar.event(event_name, args);
		} catch (JSONException e) {
			Logger.msg("ApsalarImpl.EventWithStringArg");
			e.printStackTrace();
		}
	}

	public void EventWithJSONArg(String event_name, JSONObject params, String optional_category){
	    // params is passed to Apsalar as given, with no copy or validation.
	    Apsalar.event(event_name, params);
    }

}
