package com.galvarex.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.galvarex.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Refreshes the notification channels whenever it receives a broadcast
public class LocalisationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalisationReceiver";
    private static final String NOTIFICATION_CHANNEL_JSON = "notification_channels";

    private static final String CHANNEL_NAME = "name";
    private static final String CHANNEL_ID = "id";
    private static final String CHANNEL_DESCRIPTION = "description";
    private static final String CHANNEL_IMPORTANCE = "importance";

    @Override
    public void onReceive(Context context, Intent intent) {
        InitialiseNotificationChannels(context);
    }

    //
    // -- Public Interface --------------------
    //
    public static void InitialiseNotificationChannels(Context context) {
        // Notification channels need API 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        try {
            // The system will merge any channels we create with any existing, we'll of course want to refresh the data to match the current localisation
            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The resource must hold a JSON array of objects, each with "id" and "name" and
            // optionally "description" and "importance".
            String supportedChannels = Utilities.GetStringResource(NOTIFICATION_CHANNEL_JSON);
            JSONArray channelsJSON = new JSONArray(supportedChannels);

            // Iterate across the declared channels
            for (int i = 0; i < channelsJSON.length(); i++) {
                JSONObject entry = channelsJSON.getJSONObject(i);

                // Required data
                String channelID = entry.getString(CHANNEL_ID);
                String localizedName = entry.getString(CHANNEL_NAME);

                // Optional data
                String description = entry.optString(CHANNEL_DESCRIPTION, null);

                // Use the importance from the json, falling back to the default
                int importance = entry.optInt(CHANNEL_IMPORTANCE, NotificationManager.IMPORTANCE_DEFAULT);

                NotificationChannel channel = new NotificationChannel(channelID, localizedName, importance);
                if (description != null) { channel.setDescription(description); }
                Log.d(TAG, "Refreshing " + channelID + "channel");
                // Re-creating an existing ID updates its name and description; importance changes
                // are not applied once the channel exists.
                notificationMgr.createNotificationChannel(channel);
            }
        }
        catch (Resources.NotFoundException | JSONException e) {
            // Notify the developer that the channel data isn't being handled properly
            Log.d(TAG, "Missing or Invalid Notification Channel Data.  Check " + NOTIFICATION_CHANNEL_JSON + " string resource value");
            Log.d(TAG, Log.getStackTraceString(e));
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
