/*
 * Turns a local-notification broadcast into a posted Android notification plus a group summary.
 * onReceive handles only broadcasts flagged with the local_notification extra and passes them to
 * sendNotification. sendNotification merges settings from this receiver's manifest meta-data with
 * overrides from the JSON string in the msg extra, works out the message text, and builds the
 * notification with the platform builder on API 26+ or the compat builder below that. BuildIntent
 * supplies the tap action, and CreateGroupSummaryNotification builds the summary that shares
 * GROUP_ID with each posted item. A payload that fails to parse is logged, and nothing is posted.
 */
package com.galvarex.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    /**
     * Boolean extra that marks a broadcast for handling; the same string is also the notify tag
     * for the posted item.
     */
    static final String LOCAL_NOTIFICATION_EXTRA = "local_notification";
    /**
     * Extra holding the JSON payload string that sendNotification parses.
     */
    static final String NOTIFICATION_PAYLOAD_EXTRA = "msg";
    static final String GROUP_ID = "main_group";
    /**
     * Fixed id for the group summary: each call re-posts it under tag push with this id, so a new
     * summary replaces the previous one instead of stacking.
     */
    static final int SUMMARY_NOTIFICATION_ID = 10000;

    /**
     * Set as the data of the summary's tap intent, in place of any per-item deep link.
     */
    static final String SUMMARY_DEEPLINK = "/Default?id=AndroidSummaryNotification&source=local";

    /**
     * JSON payload keys. The payload names its channel with channel_id, while the manifest
     * meta-data uses the key channel.
     */
    static final String CHANNEL_ID_KEY = "channel_id";
    static final String NOTIFICATION_ID_KEY = "notification_id";
    static final String TITLE_KEY = "title";
    static final String MESSAGE_KEY = "message";
    static final String DEEP_LINK_KEY = "deep_link";
    static final String BADGE_NUMBER_KEY = "badge_number";
    static final String SMALL_ICON_KEY = "small_icon";

    public void onReceive(Context context, Intent intent) {
        // getExtras returns null when the intent carries no extras, hence the null check below.
        Bundle data = intent.getExtras();

        // Only intents whose extras carry local_notification=true are handled. Any other broadcast,
        // one without extras included, is ignored, but it still gets RESULT_OK.
        if (data != null && !data.isEmpty() && data.getBoolean(LOCAL_NOTIFICATION_EXTRA, false)) {
            Log.d(TAG, "Received Local Msg: " + data.toString());
            try {
                // Any JSONException, from malformed JSON or from a missing required key, aborts
                // the whole post, so neither the item nor the summary appears.
                sendNotification(context, intent);
            } catch (JSONException e) {
                Log.e(TAG, "The intent's payload JSON was malformed: " + e.getMessage());
            }
        }
        // Also reached after a JSON failure, so the sender sees RESULT_OK even when nothing was
        // posted.
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Resolves settings in three layers: built-in defaults, then the receiver's manifest
     * meta-data, then payload fields, so later layers win. For example, meta-data icon=a with
     * payload small_icon=b gives small icon b and large icon a. That is because icon sets both
     * icons and small_icon then replaces only the small one. Throws JSONException if the payload
     * lacks title or a field has the wrong type.
     */
    private void sendNotification(Context context, Intent intent) throws JSONException
    {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Fallback activity opened on tap; BuildIntent falls back to the package launch intent if
        // this class cannot be loaded.
        String activityClass = "com.galvarex.GalvaRexUnityActivity";
        String pushIcon = null;
        String largeIcon = null;
        String channel = "default";
        ActivityInfo info;

        try
        {
            // GET_META_DATA is needed for the metaData bundle to be filled in; without that flag
            // it is null.
            info = context.getPackageManager().getReceiverInfo(new ComponentName(context, NotificationReceiver.class.getCanonicalName()), PackageManager.GET_META_DATA);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Package manager could not find the notification receiver");
            // Without receiver info there are no settings to merge, so nothing is posted.
            return;
        }

        // Get any settings from AndroidManifest.xml
        Bundle meta = info.metaData;
        // metaData is null when the receiver declares no meta-data elements, and the defaults
        // above then stand.
        if(meta != null)
        {
            if(meta.containsKey("activity"))
                activityClass = meta.getString("activity");

            // icon sets both icons, and the checks that follow each replace only one side, so
            // their order matters.
            if(meta.containsKey("icon")) {
                pushIcon = meta.getString("icon");
                largeIcon = pushIcon;
            }
            if(meta.containsKey("small_icon"))
                pushIcon = meta.getString("small_icon");

            if(meta.containsKey("large_icon"))
                largeIcon = meta.getString("large_icon");

            if(meta.containsKey("channel"))
                channel = meta.getString("channel");
        }

        // The payload is read from the intent again; onReceive has already checked that extras
        // exist.
        String payload = intent.getExtras().getString(NOTIFICATION_PAYLOAD_EXTRA);
        JSONObject pushData = new JSONObject(payload);

        // Override any settings with those given in the notification payload.
        if(pushData.has("activity"))
            activityClass = pushData.getString("activity");

        if(pushData.has("icon")) {
            pushIcon = pushData.getString("icon");
            largeIcon = pushIcon;
        }

        if(pushData.has("small_icon"))
            pushIcon = pushData.getString("small_icon");

        if(pushData.has("large_icon"))
            largeIcon = pushData.getString("large_icon");

        // Used only by the compat builder below; the API 26+ branch never applies it.
        int defaults = Notification.DEFAULT_LIGHTS;
        if(pushData.has("defaults"))
            defaults = pushData.getInt("defaults");

        boolean autoClear = true;
        if (pushData.has("auto_clear"))
            autoClear = pushData.getBoolean("auto_clear");

        // With the default id 1, successive payloads without notification_id share tag and id, so
        // each replaces the one before.
        int notificationId = 1;
        if (pushData.has(NOTIFICATION_ID_KEY))
            notificationId = pushData.getInt(NOTIFICATION_ID_KEY);

        // Shown as content info on the compat path only.
        String badgeNumber = "";
        if (pushData.has(BADGE_NUMBER_KEY))
            badgeNumber = pushData.getString(BADGE_NUMBER_KEY);

        String deepLink = null;
        if (pushData.has(DEEP_LINK_KEY))
            deepLink = pushData.getString(DEEP_LINK_KEY);

        if (pushData.has(CHANNEL_ID_KEY))
            channel = pushData.getString(CHANNEL_ID_KEY);

        Resources notifResources = context.getResources();
        String packageName = context.getPackageName();

        // Required: getString throws JSONException when title is absent, which aborts the post.
        String title = pushData.getString("title");
        // message wins over loc; with neither key, the body stays empty.
        String message = "";
        if(pushData.has("message"))
        {
            message = pushData.getString("message");
        }
        else if(pushData.has("loc"))
        {
            // loc names a string resource. If no such resource exists, getIdentifier returns 0 and
            // the raw name is shown as the message.
            message = pushData.getString("loc");
            int resourceId = notifResources.getIdentifier(message, "string", packageName);
            if(resourceId != 0)
            {
                if(pushData.has("loc_args"))
                {
                    // Each loc_args entry is taken as a string and used as a format argument. For
                    // example, a resource "Level %1$s done" with loc_args [7] yields "Level 7
                    // done".
                    JSONArray argsJSON = pushData.getJSONArray("loc_args");
                    String[] loc_args = new String[argsJSON.length()];
                    for(int i = 0; i < argsJSON.length(); ++i)
                    {
                        loc_args[i] = argsJSON.getString(i);
                    }
                    // The cast makes the array itself the varargs list rather than a single
                    // argument.
                    message = notifResources.getString(resourceId, (Object[])loc_args);
                }
                else
                {
                    message = notifResources.getString(resourceId);
                }
            }
        }

        // Tap intent for the item only; the summary builds its own with SUMMARY_DEEPLINK.
        PendingIntent pendingIntent = BuildIntent(activityClass, context, packageName, deepLink);

        Notification notification = null;
        //Make a notification
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The API 26+ builder takes the channel id. This branch does not read defaults,
            // badge_number or sound.
            Notification.Builder notificationBuilder = new Notification.Builder(context, channel);

            notificationBuilder
                    .setAutoCancel(autoClear)
                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setContentIntent(pendingIntent).setGroup(GROUP_ID);

            // The icon name is resolved as a drawable in this package, and the small icon is set
            // only when a name was given.
            if(pushIcon != null && !pushIcon.isEmpty()) {
                int resourceId = notifResources.getIdentifier(pushIcon, "drawable", packageName);
                notificationBuilder.setSmallIcon(resourceId);
            } else {
                Log.d(TAG, "A small icon must be specified in the AndroidManifest.xml or the notification will not be sent!!!");
            }

            if(largeIcon != null && !largeIcon.isEmpty())
            {
                int resourceId = notifResources.getIdentifier(largeIcon, "drawable", packageName);
                // A large icon name that matches no drawable is skipped without logging.
                if(resourceId != 0)
                {
                    Bitmap iconBitmap = BitmapFactory.decodeResource(notifResources, resourceId);
                    notificationBuilder.setLargeIcon(iconBitmap);
                }
            }

            notification = notificationBuilder.build();
        }
        else
        {
            // Compat builder for pre-26 devices, which takes no channel and applies defaults,
            // content info and sound.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            notificationBuilder
                    .setAutoCancel(autoClear)
                    .setDefaults(defaults)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setContentInfo(badgeNumber)
                    .setContentIntent(pendingIntent).setGroup(GROUP_ID);

            if(pushIcon != null && !pushIcon.isEmpty()) {
                int resourceId = notifResources.getIdentifier(pushIcon, "drawable", packageName);
                notificationBuilder.setSmallIcon(resourceId);
            } else {
                Log.d(TAG, "A small icon must be specified in the AndroidManifest.xml or the notification will not be sent!!!");
            }

            if(largeIcon != null && !largeIcon.isEmpty())
            {
                int resourceId = notifResources.getIdentifier(largeIcon, "drawable", packageName);
                if(resourceId != 0)
                {
                    Bitmap iconBitmap = BitmapFactory.decodeResource(notifResources, resourceId);
                    notificationBuilder.setLargeIcon(iconBitmap);
                }
            }

            // sound is parsed as a URI exactly as given in the payload.
            if(pushData.has("sound"))
                notificationBuilder.setSound(Uri.parse(pushData.getString("sound")));

            notification = notificationBuilder.build();
        }

        // A notification is identified by tag plus id, so the same id under the tags
        // local_notification and push gives separate entries.
        if (intent.getBooleanExtra(LOCAL_NOTIFICATION_EXTRA, false)) {
            notificationManager.notify(LOCAL_NOTIFICATION_EXTRA, notificationId,  notification);
        }
        else {
            notificationManager.notify("push", notificationId, notification);
        }
        // Posted after the item on each call, reusing the item's title, message, icons, channel
        // and auto-clear setting.
        notificationManager.notify("push", SUMMARY_NOTIFICATION_ID, CreateGroupSummaryNotification(context, activityClass, autoClear, defaults, title, message, pushIcon, largeIcon, channel, GROUP_ID));
    }

    /**
     * Builds the summary for groupId. On API 26+ only the group flags, icons and tap intent are
     * set, so title, message and defaults are used only by the compat branch.
     */
    private Notification CreateGroupSummaryNotification(Context context, String activityClass, boolean autoClear, int defaults, String title, String message, String pushIcon, String largeIcon, String channel, String groupId) {
        Resources notifResources = context.getResources();
        String packageName = context.getPackageName();

        Notification notification = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Notification.Builder notificationBuilder = new Notification.Builder(context, channel);

            notificationBuilder
                    .setAutoCancel(autoClear)
                    .setGroup(groupId)
                    .setGroupSummary(true)
                    .setContentIntent(BuildIntent(activityClass, context, packageName, SUMMARY_DEEPLINK));

            if(pushIcon != null && !pushIcon.isEmpty()) {
                int resourceId = notifResources.getIdentifier(pushIcon, "drawable", packageName);
                notificationBuilder.setSmallIcon(resourceId);
            } else {
                Log.d(TAG, "A small icon must be specified in the AndroidManifest.xml or the notification will not be sent!!!");
            }

            if(largeIcon != null && !largeIcon.isEmpty())
            {
                int resourceId = notifResources.getIdentifier(largeIcon, "drawable", packageName);
                if(resourceId != 0)
                {
                    Bitmap iconBitmap = BitmapFactory.decodeResource(notifResources, resourceId);
                    notificationBuilder.setLargeIcon(iconBitmap);
                }
            }

            notification = notificationBuilder.build();
        }
        else
        {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            notificationBuilder
                    .setAutoCancel(autoClear)
                    .setDefaults(defaults)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setGroup(groupId)
                    .setGroupSummary(true)
                    .setContentIntent(BuildIntent(activityClass, context, packageName, SUMMARY_DEEPLINK));

            if(pushIcon != null && !pushIcon.isEmpty()) {
                int resourceId = notifResources.getIdentifier(pushIcon, "drawable", packageName);
                notificationBuilder.setSmallIcon(resourceId);
            } else {
                Log.d(TAG, "A small icon must be specified in the AndroidManifest.xml or the notification will not be sent!!!");
            }

            if(largeIcon != null && !largeIcon.isEmpty())
            {
                int resourceId = notifResources.getIdentifier(largeIcon, "drawable", packageName);
                if(resourceId != 0)
                {
                    Bitmap iconBitmap = BitmapFactory.decodeResource(notifResources, resourceId);
                    notificationBuilder.setLargeIcon(iconBitmap);
                }
            }

            notification = notificationBuilder.build();
        }

        return notification;
    }

    /**
     * Builds an immutable PendingIntent that starts activityClass, or the package's launch intent
     * when that class cannot be loaded. A non-empty deepLink becomes the intent's data with
     * ACTION_VIEW, so the opened activity can read it with getData.
     */
    private PendingIntent BuildIntent(String activityClass, Context context, String packageName, String deepLink)
    {

        //Make an intent using the name of the activity
        Intent mainIntent;
        try
        {
            // Class.forName resolves the name with this class's loader, so it must be fully
            // qualified.
            Class<?> activity = Class.forName(activityClass);
            mainIntent = new Intent(context, activity);
        }
        catch(ClassNotFoundException e)
        {
            Log.d(TAG, "Failed to find class for activity: " + activityClass + ", using launch intent instead");
            mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }

        //If we have a deep link included, add it to the intent's data
        if (deepLink != null && !deepLink.isEmpty())
        {
            Log.d(TAG, "Received notification with deep link: " + deepLink);
            mainIntent.setData(Uri.parse(deepLink));
            mainIntent.setAction(Intent.ACTION_VIEW);
        }

        // FLAG_IMMUTABLE stops whoever holds the PendingIntent from altering the wrapped intent.
        return PendingIntent.getActivity(
                context, 0, mainIntent,
                PendingIntent.FLAG_IMMUTABLE);
    }
}
