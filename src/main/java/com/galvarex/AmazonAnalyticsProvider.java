/*
 * Records game analytics through Amazon Mobile Analytics. Init builds a Cognito credentials
 * provider and the analytics manager, both in US_EAST_1. The session methods resume and pause the
 * manager's session, and the event methods build an AnalyticsEvent, attach values as metrics or
 * attributes, and record it. Every method shares the manager held in mAnalytics, so Init must run
 * before any other call. EndSession is the only place that submits queued events.
 */
package com.galvarex;

import android.os.Bundle;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.AmazonMonetizationEventBuilder;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.GooglePlayMonetizationEventBuilder;
import com.amazonaws.regions.Regions;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends game analytics to Amazon Mobile Analytics. Until Init has succeeded, every session, event
 * and monetization call does nothing.
 */
public class AmazonAnalyticsProvider implements AnalyticsProvider
{
	private BaseActivity mActivity;
	/**
	 * Null until Init succeeds. Every other method tests it first and returns at once while it is
	 * null.
	 */
	private MobileAnalyticsManager mAnalytics;
	/**
	 * This field and the four below only keep the arguments of the last Init call. Init reads them
	 * to build the credentials provider and the manager.
	 */
	private String mAwsAccountId;
	private String mAppId;
	private String mCognitoIdentityPool;
	private String mUnauthenticatedRole;
	private String mAuthenticatedRole;

    /**
     * Sets up configuration for the Amazon Mobile Analytics back end.
     */
	public void Init(String aws_account_id, String aws_app_id, String aws_cognito_identity_pool, String aws_unauth_role, String aws_auth_role)
    {
		mActivity = BaseActivity.getInstance();
		mAppId = aws_app_id;
		mAwsAccountId = aws_account_id;
		mCognitoIdentityPool = aws_cognito_identity_pool;
		mUnauthenticatedRole = aws_unauth_role;
		mAuthenticatedRole = aws_auth_role;

	    // If initialization throws, the error is logged and mAnalytics stays null. The session,
	    // event and monetization calls below then do nothing.
	    try
        {
            // The account, identity pool and both role names all go to the credentials provider.
            // The manager below receives only the app id and this provider.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    mActivity.getApplicationContext(), // Context
                    mAwsAccountId,   // AWS Account ID Amazon Account ID
                    mCognitoIdentityPool,           // Identity Pool ID
                    mUnauthenticatedRole,         // Unauthenticated Role
                    mAuthenticatedRole,              // Authenticated Role
                    Regions.US_EAST_1                   // Region
            );

            AnalyticsConfig options = new AnalyticsConfig();

            // The region here matches the credentials provider's region. If only one of them is
            // changed, the two will disagree.
            mAnalytics = MobileAnalyticsManager.getOrCreateInstance(
                    mActivity.getApplicationContext(),
                    mAppId,
                    Regions.US_EAST_1,
                    credentialsProvider,
                    options);

        }catch (InitializationException ex){
            Logger.msg("Failed to initialize Amazon Mobile Analytics - "+ex.toString());
        }
	}

    @Override
	public void StartSession()
    {
        if (mAnalytics != null){
            // Returns quietly when Init has not succeeded, so it can be called from lifecycle code
            // without a guard.
            mAnalytics.getSessionClient().resumeSession();
        }
	}

    @Override
    public void EndSession()
    {
        if (mAnalytics != null){
            // The session is paused before submitEvents runs. That way the submission follows
            // everything recorded up to the end of the session.
            mAnalytics.getSessionClient().pauseSession();
            mAnalytics.getEventClient().submitEvents();
        }
    }

	@Override
	public void Event(String event_name)
    {
        if (mAnalytics == null) return;
        // create an event for recording
        AnalyticsEvent event = mAnalytics.getEventClient().createEvent(event_name);
        // The event carries only its name, with no metrics or attributes.
        mAnalytics.getEventClient().recordEvent(event);
    }

	@Override
	public void EventWithIntArg(String event_name, String key, int value)
    {
        if (mAnalytics == null) return;
        // The int is widened to double because metrics are doubles, so 7 is recorded as 7.0.
        AnalyticsEvent event = mAnalytics.getEventClient()
                .createEvent(event_name)
                .withMetric(key, (double) value);

        mAnalytics.getEventClient().recordEvent(event);
	}

    @Override
	public void EventWithFloatArg(String event_name, String key, float value)
    {
        if (mAnalytics == null) return;
        // Widening a float exposes its binary value, so 0.1f is recorded as about
        // 0.10000000149011612.
        AnalyticsEvent event = mAnalytics.getEventClient()
                .createEvent(event_name)
                .withMetric(key, (double) value);

        mAnalytics.getEventClient().recordEvent(event);
	}

	@Override
	public void EventWithStringArg(String event_name, String key, String value)
    {
        if (mAnalytics == null) return;
	    // String values become attributes rather than metrics, so they are stored as text and not
	    // as numbers.
	    AnalyticsEvent event = mAnalytics.getEventClient()
                .createEvent(event_name)
                .withAttribute(key, value);
        mAnalytics.getEventClient().recordEvent(event);
	}
	
	public void EventWithBundle(String event_name, Object params)
    {
        if (mAnalytics == null) return;
		AnalyticsEvent event = mAnalytics.getEventClient()
                .createEvent(event_name);

        // The params must be a Bundle. Any other type makes this cast throw ClassCastException.
        Bundle bundle = (Bundle)params;
        Iterator<String> keys = bundle.keySet().iterator();
        Object value;
        String key;

        while (keys.hasNext())
        {
            key = keys.next();
            value = bundle.get(key);

            // Integer, Float and Double values become metrics as doubles, and any other type
            // becomes a string attribute. For example, {score: 12, name: "ace", big: 5L} gives
            // metric score 12.0, attribute name "ace" and attribute big "5", because Long is not
            // among the numeric cases.
            if (value instanceof Integer)
            {
                // The Integer is unboxed and then widened to double.
                event.addMetric(key, (double) (Integer) value);
            }
            else if (value instanceof Float)
            {
                event.addMetric(key, (double) (Float) value);
            }
            else if (value instanceof Double)
            {
                event.addMetric(key, (Double)value);
            }
            else
            {
                event.addAttribute(key, value.toString());
            }
        }
        mAnalytics.getEventClient().recordEvent(event);
	}
	
	@Override
	public void EventWithJSONArg(String event_name,  JSONObject params)
    {
        if (mAnalytics == null) return;
		AnalyticsEvent event = mAnalytics.getEventClient()
                .createEvent(event_name);
        Object value;

        JSONObject json_params = params;
        // The keys come from the object itself, so every key passed to get is present.
        Iterator<String> keys = json_params.keys();
        String key;
        while (keys.hasNext())
        {
            key = keys.next();
            try{

                // Numbers parsed by JSONObject usually arrive as Integer, Long or Double. Only
                // Integer and Double reach a metric here, and a Long ends up as a string
                // attribute.
                value = json_params.get(key);

                if (value instanceof Integer)
                {
                    event.addMetric(key, (double) (Integer) value);
                }
                else if (value instanceof Float)
                {
                    event.addMetric(key, (double) (Float) value);
                }
                else if (value instanceof Double)
                {
                    event.addMetric(key, (Double)value);
                }
                else
                {
                    event.addAttribute(key, value.toString());
                }

            }catch (JSONException ex){
                // The catch sits inside the loop, so a failing key is logged and skipped. The
                // remaining keys are still added, and the event is still recorded.
                Logger.msg("Unexpected error while converting JSON in AmazonAnalyticsProvider.EventWithJSONArg() - "+ex.toString());
            }

        }
        mAnalytics.getEventClient().recordEvent(event);
	}

    /**
     * Google Play monetization event for Google Play purchases.
     */
    public void GooglePlayMonetizationEvent(String product_id, String formated_price, String order_id)
    {
        if (mAnalytics == null) return;
        EventClient event_client=mAnalytics.getEventClient();
        // The builder is created from the same event client that records the finished event below.
        GooglePlayMonetizationEventBuilder monetizationBuilder = GooglePlayMonetizationEventBuilder.create(event_client);
        AnalyticsEvent event = monetizationBuilder.withProductId(product_id)
                .withFormattedItemPrice(formated_price)
                .withTransactionId(order_id)
                .withQuantity(1.0)
                .build();

        // Only a non-null event from build() is recorded. Otherwise the purchase is dropped
        // silently, without logging.
        if (event != null){
            event_client.recordEvent(event);
        }
    }

    /**
     * Amazon Store event for Amazon App Store purchases.
     */
    public void AmazonStoreMonetizationEvent(String product_id, String formated_price)
    {
        if (mAnalytics == null) return;
        EventClient event_client=mAnalytics.getEventClient();
        AmazonMonetizationEventBuilder monetizationBuilder = AmazonMonetizationEventBuilder.create(event_client);
        // Unlike the Google Play builder, this one sets no transaction id and no quantity.
        AnalyticsEvent event = monetizationBuilder.withProductId(product_id)
                .withFormattedItemPrice(formated_price)
                .build();

        // As with Google Play, a null event from build() means nothing is recorded.
        if (event != null){
            event_client.recordEvent(event);
        }
    }
}
