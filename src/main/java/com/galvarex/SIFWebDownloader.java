/*
 * Downloads the body at a URL on a new background thread, decodes it as UTF-8, and passes it with
 * a prefix to the BaseActivity's genericMessage. A lazily created singleton starts one thread for
 * each call. Each DownloadTask owns its own stream and closes it whether the download succeeds or
 * fails.
 */
package com.galvarex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class SIFWebDownloader {
	private static SIFWebDownloader	instance = null;
	private Thread 					downloadingThread;
	
	public	static void DownloadFromURL(String url) {
		Logger.msg("WebDownloader.DownloadFromURL( " + url + " )");

		GetInstance()._downloadFromURL(url);
	}
	
	public 	static SIFWebDownloader GetInstance() {
		// The single instance is created on first use.
		if (instance == null) {
			instance = new SIFWebDownloader();
		}

		return instance;
	}
	
	private synchronized void _downloadFromURL(String url) {
		DownloadTask task = new DownloadTask(url);

		// Each call overwrites this field, while threads started earlier keep running on their
		// own.
		this.downloadingThread = new Thread(task);
		this.downloadingThread.start();
	}
	
	class DownloadTask implements Runnable {
		private String 				url_string;
		private String				data;
		private InputStream			input;
		
		public DownloadTask( String url ) {
			this.url_string = url;
			this.data = "";
			this.input = null;
		}
		
		public void run()
		{
			// open a URL connection
			URL url = null;
			try {
				url = new URL(this.url_string);
			    input = url.openStream();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.msg("Unable to Connect");
				
				// The stream is closed here as well, since the method returns before the closing
				// call at the end.
				Clean();
			    return;
			}
							
			// start reading data
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The stream is read one byte at a time until read returns -1 at the end. Every
				// byte is logged as it arrives.
				int i = input.read();
			 	while (i >= 0)
 				{
			 		// The bytes are decoded as UTF-8 text once the whole body is read.
			 		bytes.write(i);
			 		
			 		Logger.msg("Data:" + i + " (" + ((char) i) + ")");
			 		i = input.read();			 					 		
			 	}
			 	// Decoding the whole buffer at once keeps multi-byte characters intact. For
			 	// example, é arrives as the two bytes 195 and 169, which the per-byte log shows as
			 	// two separate chars.
			 	this.data = bytes.toString("UTF-8");
			 		
			 	Logger.msg("\nData downloaded:" + this.data);
			 	
			 	BaseActivity activity = Natives.getBaseActivity();
			 	activity.genericMessage("downloader data =>" + this.data, 0); 
			} 
			catch (Exception e)
 			{
				e.printStackTrace();
				Logger.msg("Download Failed");
			}
					
			Clean();
		}
		
		private void Clean()
		{
			try
			{
				// The stream is null when opening the URL failed before openStream returned.
				if (input != null)
			    	input.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};// DownloadTask

}// SIFWebDownloader
