/*
 * Routes the app's analytics calls to one provider class loaded by reflection, so a missing
 * provider only logs a ClassNotFoundException and does not stop the caller. Callers get the shared
 * object from GetInstance and call InitialiseApsalar or InitialiseKontagent to create mImpl.
 * StartSession, EndSession and the Event methods are then forwarded to it; until mImpl is set,
 * each call only logs. A later Initialise call replaces mImpl. kontagentMethod is kept separately
 * for the one event that AnalyticsProvider does not declare.
 */
package com.galvarex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AnalyticsInterface {
    /**
     * Created lazily by GetInstance and reset to null by CleanUp.
     */
    private static AnalyticsInterface mInstance;
    private AnalyticsProvider mImpl;
    /**
     * Set by InitialiseKontagent and never cleared, so it can outlive a switch to another
     * provider.
     */
    private Method kontagentMethod;

    public static AnalyticsInterface GetInstance() {
        Logger.msg("AnalyticsInterface:GetInstance");
        if (mInstance == null) {
            mInstance = new AnalyticsInterface();
        }

        return mInstance;
    }

    /**
     * Looks for a declared method named Init and only then instantiates the class. If no Init
     * exists, mImpl keeps its previous value. mImpl is assigned before Init is invoked, so an Init
     * that throws still leaves the new, possibly half-initialised provider in place. Every failure
     * is logged rather than rethrown.
     */
    public void InitialiseApsalar(String appkey, String secret) {
    	try {
	        Class<?> c = Class.forName("com.galvarex.ApsalarAnalyticsProvider");
	        Method classMethods[] = c.getDeclaredMethods();
	        for(Method m : classMethods) {
	        	if(m.getName().equals("Init")) {
	        		mImpl = (AnalyticsProvider) c.newInstance();
	        		m.invoke(mImpl, appkey, secret);
	                break;
	            }
            }
		} catch(ClassNotFoundException x) {
			Logger.msg("Apsalar class not found");
			x.printStackTrace();
		} catch(InvocationTargetException x) {
			Throwable cause = x.getCause();
			Logger.msg("invocation failed: " + cause.getMessage());
		} catch(IllegalAccessException x) {
			x.printStackTrace();
		} catch(InstantiationException x) {
			Logger.msg("Apsalar class could not be instantiated");
			x.printStackTrace();
		}
    }
    
    /**
     * Both Init and KontagentEventWithJSONArg must be declared before mImpl is replaced.
     * kontagentMethod is stored as soon as it is found, even if Init is missing and no provider is
     * created. Init receives the three arguments in this order, so the provider's Init signature
     * must match.
     */
    public void InitialiseKontagent(String api_key, boolean test_mode, String revenue_event_name) {
    	try {
	        Class<?> c = Class.forName("com.galvarex.KontagentAnalyticsProvider");
	        Method init = null;
	        Method classMethods[] = c.getDeclaredMethods();
	        for(Method m : classMethods) {
	        	if(m.getName().equals("Init")) {
	                init = m;
                }
	        	if(m.getName().equals("KontagentEventWithJSONArg")) {
	        		kontagentMethod = m;
	        	}
            }
	        if(init != null && kontagentMethod != null) {
        		mImpl = (AnalyticsProvider) c.newInstance();
        		init.invoke(mImpl, api_key, test_mode, revenue_event_name);
	        }
		} catch(ClassNotFoundException x) {
			Logger.msg("Kontagent class not found");
			x.printStackTrace();
		} catch(InvocationTargetException x) {
			Throwable cause = x.getCause();
			Logger.msg("invocation failed: " + cause.getMessage());
		} catch(IllegalAccessException x) {
			x.printStackTrace();
		} catch(InstantiationException x) {
			Logger.msg("Kontagent class could not be instantiated");
			x.printStackTrace();
		}
    }

    public void StartSession() {
        Logger.msg("AnalyticsInterface:StartSession");

        if(mImpl!=null){
            mImpl.StartSession();
        }
        else{
            Logger.msg("No Analytics Implementation");
        }
    }

    public void EndSession() {
        Logger.msg("AnalyticsInterface:EndSession");

        if(mImpl!=null){
            mImpl.EndSession();
        }
        else{
            Logger.msg("No Analytics Implementation");
        }
    }

    /**
     * The log joins category and event name with no separator, so category "ui" and event "tap"
     * log as "uitap".
     */
    public void Event(String event_name,String optional_category ) {
        Logger.msg("AnalyticsInterface:Event: "+optional_category+event_name);

        if(mImpl!=null){
            mImpl.Event(event_name, optional_category);
        }
        else{
            Logger.msg("No Analytics Implementation");
        }
    }

    public void EventWithIntArg(String event_name, String key, int value,String optional_category ) {
        Logger.msg("AnalyticsInterface:EventWithIntArg: "+optional_category+"/"+event_name+", "+key+", "+value);

        if(mImpl!=null){
            mImpl.EventWithIntArg(event_name, key, value,optional_category);
        }
        else{
            Logger.msg("No Analytics Implementation");
        }
    }

    public void EventWithFloatArg(String event_name, String key, float value,String optional_category ) {
        Logger.msg("AnalyticsInterface:EventWithFloatArg: "+optional_category+"/"+event_name+", "+key+", "+value);

        if(mImpl!=null){
            mImpl.EventWithFloatArg(event_name, key, value,optional_category);
        }
        else{
            Logger.msg("No Analytics Implementation");
        }
    }

    public void EventWithStringArg(String event_name, String key, String value,String optional_category ) {
        Logger.msg("AnalyticsInterface:EventWithStringArg: "+optional_category+"/"+event_name+", "+key+", "+value);

        if(mImpl!=null){
            mImpl.EventWithStringArg(event_name, key, value,optional_category);
        }
        else{
            Logger.msg("No Analytics Implementation");
        }
    }

    public void EventWithJSONArg(String event_name, JSONObject params, String optional_category){
        // params must not be null, because the log line calls length() on it before mImpl is
        // checked.
        Logger.msg("AnalyticsInterface:EventWithJSONArg: "+optional_category+"/"+event_name+", "+params.length());

        if(mImpl != null) {
            mImpl.EventWithJSONArg(event_name, params, optional_category);
        }
        else {
            Logger.msg("No Analytics Implementation");
        }
    }
    
    /**
     * params must not be null for the same logging reason. value and level are boxed and passed by
     * reflection, so the provider method's parameter list must be (String, JSONObject, String,
     * int, int).
     */
    public void KontagentEventWithJSONArg(String event_name, JSONObject params, String optional_category, int value, int level) {
        Logger.msg("AnalyticsInterface:KontagentEventEventWithJSONArg: "+optional_category+"/"+event_name+", v="+value+", l="+level+", "+params.length());

        // Works only when the Kontagent provider is active. If another provider replaced it while
        // kontagentMethod stayed set, there is no implementation for this event.
        if(mImpl != null && kontagentMethod != null && kontagentMethod.getDeclaringClass().isInstance(mImpl)) {
        	try {
            	kontagentMethod.invoke(mImpl, event_name, params, optional_category, value, level);
			} catch(InvocationTargetException x) {
				Throwable cause = x.getCause();
				Logger.msg("invocation failed: " + cause.getMessage());
			} catch(IllegalAccessException x) {
				x.printStackTrace();
			}
        }
        else {
            Logger.msg("No Analytics Implementation");
        }
    }

    /**
     * Only drops the shared reference and does not end a running session. The next GetInstance
     * returns a fresh object with no provider until an Initialise method runs again.
     */
    public static void CleanUp() {
        Logger.msg("AnalyticsInterface: CleanUp");
        mInstance = null;
    }
}
