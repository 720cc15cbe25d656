package com.galvarex.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Allows the scheduling and cancellation of notifications based on the local time.

public class LocalNotifications {
    private static final String TAG = "UnityLocalNotifications"; // Logging identifier
    private static final String NOTIFICATION_DATA_URI = "galvarex://notify?notificationId=";

    private static final String CHANNEL_NAME_STRING = "channel_name_";
    private static final String CHANNEL_DESC_STRING = "channel_desc_";

    private HashSet<Integer> pendingNotifications; // A list of notifications we own
    private AlarmManager alarmManager; // Scheduling the notifications
    private NotificationManager notificationManager;

    // -- Public interface -----------------------------
    public boolean Initialise() {
        pendingNotifications = new HashSet<Integer>();

        alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        return (alarmManager != null && notificationManager != null);
    }

    public void CancelNotification(int targetNotificationId) {
        if (alarmManager == null || notificationManager == null) { return; }
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);

        pendingNotifications.remove(targetNotificationId);
        // The data URI makes each ID a distinct PendingIntent; request code 0 and the component
        // alone would match every notification.
        notificationIntent.setData(Uri.parse(NOTIFICATION_DATA_URI + targetNotificationId));

        // Retrieve the pending intent.  If there isn't one then there is no alarm to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            // Cancel the system notification
            alarmManager.cancel(pendingIntent);
            Log.d(TAG, "Canceled Nofitification " + targetNotificationId);
        }

        // Also try to clear this from the notification bar
        notificationManager.cancel("local_notification", targetNotificationId);
    }

    // Cancels every local notification we own, plus the remote push notification
    public void CancelAllNotifications() {
        if (alarmManager == null || notificationManager == null) { return; }
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);

        // Also cancel the remote push notifications
        int remotePushNotificationId = 10000;
        // The remote push is assumed to have been posted with tag "push" and ID 10000.
        notificationManager.cancel("push", remotePushNotificationId);

        int numberOfCanceledAlarms = 0;
        // Only IDs scheduled since Initialise in this object are known; alarms set by an earlier
        // process are not cancelled here.
        for (Integer targetNotificationId : pendingNotifications) {
            notificationIntent.setData(Uri.parse(NOTIFICATION_DATA_URI + targetNotificationId));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) { alarmManager.cancel(pendingIntent); numberOfCanceledAlarms++; }

            // Also try to clear this from the notification bar
            notificationManager.cancel("local_notification", targetNotificationId);
        }

        pendingNotifications.clear();
        Log.d(TAG, "Canceled " + numberOfCanceledAlarms + " Notifications");
    }

    public void ScheduleNotification(int notificationId, int defaultNotificationId, long notificationTime, String message) {
        if (alarmManager == null || notificationManager == null) { return; }

        // Fall back to the default ID for negative notification ID's
        if (notificationId < 0) { notificationId = defaultNotificationId; }

        // Find any escaped \\uXXXX sequences (e.g. emoji) in the message; five digits are taken only
        // for a code point from 1xxxx, so a four-digit escape keeps the hex character after it
        Pattern r = Pattern.compile("\\\\u(1[0-9a-fA-F]{4}|[0-9a-fA-F]{1,4})");
        Matcher m = r.matcher(message);

        List<MatchResult> unicodeCharacterSequences = new ArrayList<MatchResult>();
        while (m.find()) { unicodeCharacterSequences.add(m.toMatchResult()); }

        // If we have unicode characters to handle then we'll want to replace them
        if (unicodeCharacterSequences.size() > 0) {
            // reverse the unicode sequence order so that any substitutions we make do no corrupt later sequences.
           StringBuilder sb = new StringBuilder(message);
           // Replacing from the end keeps the start and end offsets of earlier matches valid.
           Collections.reverse(unicodeCharacterSequences);
           for(MatchResult rx : unicodeCharacterSequences) {
                int hex = Integer.parseInt(rx.group(1), 16);
                String hexToAppend = String.valueOf(Character.toChars(hex));
                sb.replace(rx.start(), rx.end(), hexToAppend);
            }
            message = sb.toString();
        }

        // Setup the intent that will be broadcast when the time comes
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.setData(Uri.parse(NOTIFICATION_DATA_URI + notificationId));
        notificationIntent.putExtra("local_notification", true);
        notificationIntent.putExtra("msg", message);
        // FLAG_UPDATE_CURRENT lets rescheduling the same ID replace the message extra on the
        // existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Store this identifier so we can cancel it later
        pendingNotifications.add(notificationId);

        // Set the alarm to the set time
        alarmManager.set(AlarmManager.RTC, notificationTime, pendingIntent);
        Log.d(TAG, "Scheduled Notification " + notificationId);
    }
}
