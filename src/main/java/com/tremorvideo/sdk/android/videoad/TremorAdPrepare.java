/*
 * Prepares one ad on a background thread and reports a result code on the UI thread.
 * doInBackground either advances the request kept from an earlier run or, when there is none or it
 * is used up, sends the JSON built in the constructor to the given URL and keeps the new request.
 * mountAd then takes the current ad's video from the cache or downloads it, and fetches the image
 * of any external survey. The request, ad, file path and session ID are static, so every instance
 * shares them and each run carries on from the last; _ReturnCode is handed to the listener in
 * onPostExecute.
 */
package com.tremorvideo.sdk.android.videoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class TremorAdPrepare extends AsyncTask<String, Void, Void> 
{
	static Request _Request = null;
	static Ad _Ad = null;
	/**
	 * Session ID of the request mounted most recently; it stays when _Request is later cleared.
	 */
	static int _PreviousSessionID = 0;
	static String _FilePath;
	
    UserInfo _UserInfo;
	DeviceInfo _DeviceInfo;
    Context _Context;
    TremorAd.Placement _Placement;
    TremorAd.Listener _OnDownloadComplete = null;
    /**
     * 0 until a step sets it: 1 when the video is ready, 204 when the server sends an empty reply,
     * 500 on any failure.
     */
    int _ReturnCode = 0;
    boolean _IsLocalAd = false;    
    JSONObject _JSONRequest;

    // construction
    public TremorAdPrepare(
    		Context context, 
    		DeviceInfo deviceInfo,
    		UserInfo userInfo,
    		TremorAd.Placement placement,
    		TremorAd.Listener onDownloadComplete
    ) {
		_DeviceInfo = deviceInfo;
		_UserInfo = userInfo;
    	_Context = context;
    	_OnDownloadComplete = onDownloadComplete;
    	_Placement = placement;
    	// Built once from device, user and placement; every request this instance sends uses the
    	// same body.
    	_JSONRequest = Communication.createRequest(_DeviceInfo, _UserInfo, _Placement);
    }
    
    
    /**
     * Copies until read returns 0 or -1 and turns any exception into false; the caller owns and
     * closes both streams.
     */
    private boolean download(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = input.read(buffer)) > 0) {
            	output.write(buffer, 0, bytesRead);
            }
            return true;
        } catch (Exception e) {
        	return false;
        }
    }
    
    private boolean download(InputStream input, OutputStream output, int bytesPerSecond) {
    	// A limit of zero or less, such as the -1 passed by downloadVideo, falls back to the plain
    	// copy.
    	if (bytesPerSecond <= 0) return download(input, output);
    	try {
	    	// The buffer holds one second's budget, so a single read never takes more than the
	    	// limit.
	    	byte[] buffer = new byte[bytesPerSecond];
	    	int bytesRead = 0;
	    	int totalBytesRead = 0;
	    	long startTime = getTimeMS();
	    	while ((bytesRead = input.read(buffer)) > 0) {
	    		totalBytesRead += bytesRead;
	    		output.write(buffer, 0, bytesRead);
	    		// Once a second's budget is written, the loop sleeps out the rest of that second;
	    		// with a limit of 1000, reading 1000 bytes in 300 ms sleeps 700 ms, then the count
	    		// drops by 1000 and timing restarts from the time read before the sleep.
	    		if (totalBytesRead >= bytesPerSecond) {
	    			long curTime = getTimeMS();
	    			long duration = curTime - startTime;
	    			if (duration < 1000) {
	    				Thread.sleep(1000 - duration);
	    			}
	    			totalBytesRead -= bytesPerSecond;
	    			startTime = curTime;
	    		}
	        }
	        return true;
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Reads the whole image into memory, then decodes it; returns null when connecting, reading or
     * decoding fails.
     */
    private Bitmap downloadImage(String url) {
    	Bitmap bm = null;
    	try {
    		URL myFileUrl = new URL(url);
    		URLConnection connection = myFileUrl.openConnection();
    		// Timeouts are in milliseconds: 18 s for each read, 5 s to connect.
    		connection.setReadTimeout(18 * 1000);
    		connection.setConnectTimeout(5 * 1000);
    		ByteArrayOutputStream output = new ByteArrayOutputStream();
    		InputStream is = connection.getInputStream();    	         
    		if (download(is, output)) {
    			byte[] bytes = output.toByteArray();   
    			bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    		} else {
    			Log.v("tremor","Error Downloading Image: read failed");
    		}
    		output.close();
    		is.close();
    	}
    	catch(Exception e) {
    		Log.v("tremor","Error Downloading Image: ",e);
    	}
    	
    	return bm;
    }
    
    /**
     * Stores path as _FilePath before anything can fail, writes the bytes into the app's private
     * files under extlesspath, and sets the return code itself.
     */
    private boolean downloadVideo(String path, String urlpath, String extlesspath) {
        InputStream stream = null;
        OutputStream writeStream = null;
        boolean isSuccess = true;
    	
        Log.v("tremor","Downloading Video: "+_Ad.getURL());
        
    	_FilePath = path;

    	try 
    	{
        	long downloadStartTime = getTimeMS();
            writeStream = _Context.openFileOutput(extlesspath, Context.MODE_PRIVATE);
            
            URL url = new URL(_Ad.getURL());    	         
    		URLConnection connection = url.openConnection();
    		connection.setReadTimeout(18 * 1000);
    		connection.setConnectTimeout(5 * 1000);
    		stream = connection.getInputStream();

    		download(stream, writeStream, -1);
    		writeStream.flush();
        	writeStream.close();
    		stream.close();
    		// both streams are closed already
    		stream = null;
    		writeStream = null;

    		long downloadEndTime = getTimeMS();
    		Log.v("tremor","Video Download Duration MS: " + (downloadEndTime - downloadStartTime));
    		
    		// success or failure?
    		File file = new File(_Context.getFilesDir().getAbsolutePath() + File.separatorChar + extlesspath);
    		// Success needs the written file's length to equal the ad's size; an expected
    		// 2,000,000 bytes with 1,999,000 written sets 500 and returns false, so mountAd does
    		// not add it to Cache.
    		if (file.length() != _Ad.getAdSize()) {
    			Log.v("tremor","Error: Downloaded File is not the correct size. Download Size: "+file.length()+". Expected: "+_Ad.getAdSize()+".");
    			setReturnCode(500);
    			isSuccess = false;
    		} else {
    			setReturnCode(1);
    		}
    	} 
        catch (IOException e) 
        {
        	Log.v("tremor","IOException in downloadVideo", e);
        	setReturnCode(500);
        	isSuccess = false;
        }
    	catch (Exception e) 
    	{
    		Log.v("tremor","Exception in downloadVideo", e);
    		setReturnCode(500);
    		isSuccess = false;
    	}
    	finally 
    	{
        	// Streams are still open here only when an exception came before the normal close,
        	// since that path sets both to null.
        	if (stream != null)
	    		try {
	    			stream.close();
	    		} catch (Exception e) {
	    			Log.v("tremor","downloadVideo - Error closing input stream", e);
	    		}
    		if (writeStream != null) {
    			try {
    				writeStream.flush();
	    			writeStream.close();
	    		} catch (Exception e) {
	    			Log.v("tremor","downloadVideo - Error closing output stream", e);
	    		}
    		}
    	}
    	
    	return isSuccess;
    }

    public static Ad getAd() {
    	return _Ad;
    }
    
    public static String getFilePath() {
    	return _FilePath;
    }
    
    /**
     * Used only for a log line in loadDataFromURL; gives an empty string when there is no active
     * network.
     */
    private String getConnectionType() 
    {
        String type = "";
        ConnectivityManager connManager = (ConnectivityManager)_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null) {
        	// Names are compared without case, so WIFI gives wifi and MOBILE gives cellular; a
        	// name such as ETHERNET gives ethernet.
        	if (info.getTypeName().compareToIgnoreCase("WIFI") == 0) {
            	type = "wifi";
            } else if (info.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
            	type = "cellular";
            } else if (info.getTypeName() != null) {	// any other type name, lowercased
            	type = info.getTypeName().toLowerCase();
            }
        }

        return type;
    }

    public static int getPreviousSessionID() {
    	return _PreviousSessionID;
    }
    
    public static Request getRequest() {
    	return _Request;
    }
    
    public static String getSDKVersion() {
    	return "2.2.2.10";
    }
    
    /**
     * Nanoseconds from the monotonic clock cut to milliseconds; only the difference between two
     * calls means anything.
     */
    private long getTimeMS() {
    	return System.nanoTime() / 1000000;
    }
    
    /**
     * Joins the SDK version, brand, model, a fixed OS name and the release string with " : ".
     */
    public static String getUserAgent() {
        String manufacturer = Build.BRAND;
        String product = Build.MODEL;
        String OS = "Android OS";
        String version = Build.VERSION.RELEASE;
        return "TremorSDK v" + getSDKVersion() + " : " + manufacturer + " : " + product + " : " + OS + " : " + version;
    }
    
    /**
     * _Ad is set first because downloadVideo reads the URL and the expected size from it, not from
     * its arguments.
     */
    private void mountAd(Ad ad) 
    {
    	Log.v("tremor","Mounting Ad. Session ID: "+ad.getRequest().getSessionID());
    	// update ad
    	_Ad = ad;
    	
    	// setup file paths
        // use the cached video if present, otherwise download it
        CacheInterface cache = new CacheInterface(_Context, _Ad.getRequest().getServerDate());
        String url = ad.getURL();
        // The cache name is the signature followed by the URL's last segment after the separator;
        // for .../ads/clip.mp4 it is the signature plus clip.mp4.
        String ext = CacheInterface.getTremorSignature() + url.substring(url.lastIndexOf(File.separatorChar) + 1);
        // A cached file counts only for this name and the ad's size; when one is found nothing is
        // downloaded and the code becomes 1.
        String path = cache.findVideo(ext, _Ad.getAdSize());
        if (path != null) {
        	Log.v("tremor", "Retrieving Cached Video: " + ad.getURL());
        	_FilePath = path;
        	ad.setFromCache(true);
        	Cache.updateVideo(_FilePath, ad);
        	setReturnCode(1);

        } else {
	        path = cache.getRootDirectory() + File.separatorChar + ext;
	        // Space for the ad's size is asked for before downloading, and the video joins Cache
	        // only when the download passed its size check.
	        cache.requestSpace(ad.getAdSize());
	        if (downloadVideo(path, ad.getURL(), ext)) {
	            Cache.addVideo(_FilePath, ad);
	        }
        }

        // Also download and attach the external image here.
        if(_Ad.getExternalSurvey() != null) {
	         // Runs whatever the video outcome; a failed image download stores null on the survey.
	         Bitmap img = downloadImage(_Ad.getExternalSurvey().getImageURL());
	         _Ad.getExternalSurvey().setImage(img);
        }
    }
    
    private void mountRequest(Request request) {
    	Log.v("tremor","Mounting request. Session ID: "+request.getSessionID());
    	_Request = request;
    	_PreviousSessionID = _Request.getSessionID();
    }
    
    /**
     * Every change is logged; the last value set before onPostExecute is the one reported.
     */
    private void setReturnCode(int code) {
        Log.v("tremor","Video Download Result: "+code);
    	_ReturnCode = code;
    }
    
    private boolean updateRequest(String url) {
    	boolean success = true;
    	try {
			URL request = new URL(url);
			
	    	// grab the request
	    	String requestResult = loadDataFromURL(request);
	    	// equals is called on the literal, so a null result reaches the next branch: an empty
	    	// reply means no ads and gives 204, null means the request failed and gives 500.
	    	if ("".equals(requestResult)) {	// no ads
	    		setReturnCode(204);
	    		success = false;
	    	} else if (requestResult == null) {
	    		setReturnCode(500);
	    		success = false;
	    	} else {
	    		mountRequest(new Request(requestResult, false));
	    	}
		} catch (MalformedURLException e) {
			Log.v("tremor","Error Parsing Request URL: ", e);
			setReturnCode(500);
			success = false;
		}
		return success;
    }

    @Override
    public Void doInBackground(String... args) 
    {
    	// advance if possible
    	boolean newRequest = false;
    	// With no request yet a new one is fetched; otherwise the next ad is taken, and a new
    	// request is fetched only when advancing leaves the old one done.
    	if (_Request == null) {
    		newRequest = true;
    	} else {
    		_Request.advanceAd();
    		newRequest = _Request.isDone();
    	}
    	
    	// update request if needed
		if (newRequest) {
	    	// args[0] is the request URL and is read only here; when fetching fails the ad step is
	    	// skipped and the code from updateRequest stands.
	    	if (!updateRequest(args[0])) {
	    		return null;
	    	}
    	} else {
    		Log.v("tremor","Using next ad in request: "+_Request.getCurrentAdIndex());
    	}
    	
    	// mount ad
    	try {
    		// Any exception while mounting gives 500.
    		mountAd(_Request.getCurrentAd());
    	} catch (Exception e) {
    		_Request = null;	// kick out of request mode so we can get a new request
    		Log.v("tremor", "Unable to mount ad.", e);
    		setReturnCode(500);
    	}
    	
        return null;
    }
    
    /**
     * Sends the constructor's request body with the user agent to url and returns the response
     * text; every exception is logged and becomes null.
     */
    public String loadDataFromURL(URL url) {
        try 
        {
        	long downloadStartTime = getTimeMS();
            String userAgent = getUserAgent();
            String connectionType = getConnectionType();

            Log.v("tremor","User Agent: "+userAgent);
            Log.v("tremor","Connection Type: "+connectionType);
            HttpRequest req = new HttpRequest(url.toString(), userAgent, _JSONRequest.toString());
            req.execute();
            
            long downloadEndTime = getTimeMS();
            Log.v("tremor","POST Duration MS: " + (downloadEndTime - downloadStartTime));
            return req.getResponse().toString();
        
    	} 
        catch (MalformedURLException e) 
        {
        	Log.v("tremor","Error Downloading Request, malformed URL: "+url.toString(), e);
        }
        catch (java.io.IOException e) 
        {
        	Throwable cause = e.getCause();
            if (cause != null) {
            	Log.v("tremor","Error Downloading Request IO Exception: "+cause.toString(), e);
            } else {
            	Log.v("tremor","Error Downloading Request IO Exception: ", e);
            }
        }
        catch (Exception e) 
        {
            Throwable cause = e.getCause();
            if (cause != null) {
            	Log.v("tremor","Error Downloading Request: "+cause.toString(), e);
            } else {
            	Log.v("tremor","Error Downloading Request: ", e);
            }
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
    	// onPostExecute runs on the UI thread, so the listener gets the final code there; with no
    	// listener the result is dropped.
    	if (_OnDownloadComplete != null)
    		_OnDownloadComplete.onAdDownloaded(_ReturnCode);
    }
}
