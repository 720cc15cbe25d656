/*
 * Lets native code start a PlayHaven session. The constructor keeps the native handle, the log
 * flag and the BaseActivity instance. StartSession configures the SDK with the app token and
 * secret, and then sends an open request.
 */
package com.galvarex;

import android.app.Activity;
import android.util.Log;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;

public class SIFPlayHavenProvider
{ 
    // ============================================================================
    // Members
    // ============================================================================
    private long        thiz;               // Pointer to native (C++) representation.
    /**
     * The activity is fetched once, at construction, and is reused for configure and send.
     */
    private Activity    activity;
    
    private boolean     show_logs = false; // Show or not logs in the console.

    // ============================================================================
    // Constructor
    // ============================================================================
    public SIFPlayHavenProvider( long thiz, boolean show_logs )
    {
    	this.thiz = thiz;
	    this.show_logs = show_logs;
	    this.activity = BaseActivity.getInstance();
    }

    // ============================================================================
    // Fini
    // ============================================================================
    public void Destroy()
    {
    	// Only the handle is cleared here. The SDK configuration and the session are left as they
    	// are.
    	this.thiz = 0; 	
    }
    
    // ============================================================================
    // PlayHaven API
    // ============================================================================
    public void StartSession(String appToken, String appSecret) 
	{
        Logger.msg( "SIFPlayHavenProvider StartSession" );
		
		try
		{
		    // Configuring the API.
		    PlayHaven.configure(activity, appToken, appSecret);

            // The open request is built and sent only when configure has returned without
            // throwing.
            OpenRequest openRequest = new OpenRequest();
            openRequest.send( activity );         

	        // Verbose logging is switched on after the open request has been sent.
	        if ( show_logs )
	            PlayHaven.setLogLevel( Log.VERBOSE );
		}
	    catch( PlayHavenException e )
	    {
	        // Only PlayHavenException is caught here. Any other exception propagates to the
	        // caller.
	        Logger.error( "SIFPlayHavenProvider - configuration failed!" );
	    }
	}
}
