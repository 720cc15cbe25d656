/*
 * Exercises local notifications on a GalvaRexUnityActivity. Scheduling through LocalNotifications
 * sets an AlarmManager alarm, and sending that alarm's PendingIntent gets a notification posted
 * with the tag local_notification. A payload can also be delivered straight to
 * NotificationReceiver as an ordered broadcast; the helpers then read back the final result code
 * and look up posted notifications by tag and id. LocalisationReceiver is checked for recreating
 * the declared channels after a locale change, and for logging and creating nothing when the
 * channel data in resources is invalid.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.galvarex.notifications.LocalNotifications;
import com.galvarex.notifications.LocalisationReceiver;
import com.galvarex.notifications.NotificationReceiver;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Activity activity;
    /**
     * The notification manager that every check reads active notifications and channels from.
     */
    private NotificationManager nm;

    @Before public void start() {
        activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
        nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Puts the payload in the msg extra and sets local_notification to true, which is the form of
     * intent that gets a notification posted; the intents in the bad-payload test that lack this
     * flag post nothing.
     */
    private int broadcast(String payload) {
        Intent intent = new Intent(activity, NotificationReceiver.class).putExtra("local_notification", true).putExtra("msg", payload);
        return ordered(intent);
    }

    private int ordered(Intent intent) {
        // -99 stays in place if the final receiver never runs, so a missing delivery cannot be
        // mistaken for a real code such as RESULT_OK.
        final int[] result = {-99};
        // The anonymous receiver is the ordered broadcast's final receiver. It runs after
        // NotificationReceiver and reads the result code that receiver left, starting from the
        // initial code 0 passed here; the tests expect RESULT_OK.
        activity.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent i) { result[0] = getResultCode(); }
        }, null, 0, null, null);
        // Delivery is queued on the main looper, so the looper has to be idled before result[0]
        // holds the code.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private Notification posted(String tag, int id) {
        // Returns null when nothing with that tag and id is active, which the cancel checks and
        // the nothing-posted checks rely on.
        for (StatusBarNotification n : nm.getActiveNotifications()) if (tag.equals(n.getTag()) && n.getId() == id) return n.getNotification();
        return null;
    }

    @Test public void scheduledNotificationIsPostedByTheAlarmAndCancelled() throws Exception {
        LocalNotifications local = new LocalNotifications();
        assertTrue(local.Initialise());
        // The JSON unicode escapes must be decoded by the payload parser: the title is checked as
        // Café open, and the text keeps the same U+2615 character.
        local.ScheduleNotification(-1, 7, 5000L, "{\"title\":\"Caf\\u00e9 open\",\"message\":\"Come \\u2615\",\"notification_id\":7}");
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(5000L, alarm.getTriggerAtMs());
        assertEquals("galvarex://notify?notificationId=7", shadowOf(alarm.operation).getSavedIntent().getDataString());

        // Sending the PendingIntent and idling the main looper delivers the intent the same way
        // the alarm would when it fires.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = posted("local_notification", 7);
        assertEquals("Café open", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come \u2615", n.extras.getString(Notification.EXTRA_TEXT));

        // Cancelling id 7 removes both the pending alarm and the notification that is already
        // posted.
        local.CancelNotification(7);
        assertNull(shadowOf(am).getNextScheduledAlarm());
        assertNull(posted("local_notification", 7));

        // Two schedules share the second argument 7 but differ in the first argument (3 and 4),
        // and they yield two alarms rather than one replacing the other; CancelAllNotifications
        // then clears both.
        local.ScheduleNotification(3, 7, 6000L, "{\"title\":\"a\"}");
        local.ScheduleNotification(4, 7, 7000L, "{\"title\":\"b\"}");
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        local.CancelAllNotifications();
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test public void payloadBuildsTheNotificationAndTheGroupSummary() {
        // The ordered broadcast starts with result code 0 and still ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, broadcast("{\"title\":\"Reward\",\"message\":\"Ready\",\"notification_id\":5,"
                + "\"deep_link\":\"galvarex://reward\",\"channel_id\":\"default\"}"));
        Notification n = posted("local_notification", 5);
        assertEquals("Ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", n.getChannelId());
        // With no small_icon key, the icon is the drawable named notification_icon, resolved by
        // name in the app's package.
        assertEquals(activity.getResources().getIdentifier("notification_icon", "drawable", activity.getPackageName()), n.getSmallIcon().getResId());
        // A tap opens GalvaRexUnityActivity with ACTION_VIEW and the payload's deep_link as its
        // data.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GalvaRexUnityActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("galvarex://reward", tap.getDataString());
        // A group summary is posted alongside under tag push and id 10000, flagged
        // FLAG_GROUP_SUMMARY, and its tap intent carries a fixed summary path with source=local.
        Notification summary = posted("push", 10000);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("/Default?id=AndroidSummaryNotification&source=local", shadowOf(summary.contentIntent).getSavedIntent().getDataString());

        // This payload has no notification_id, yet the notification is found under id 1, so a
        // missing id ends up as 1; small_icon selects the closeicon drawable instead of the
        // default icon.
        broadcast("{\"title\":\"Icon\",\"small_icon\":\"closeicon\"}");
        assertEquals(activity.getResources().getIdentifier("closeicon", "drawable", activity.getPackageName()),
                posted("local_notification", 1).getSmallIcon().getResId());
    }

    @Test public void localisedMessagesUseTheStringResourceOrTheRawKey() {
        // loc names a string resource whose text becomes the message, with loc_args filled into
        // its placeholders, so the text starts with Rex.
        broadcast("{\"title\":\"t\",\"loc\":\"common_google_play_services_unknown_issue\",\"loc_args\":[\"Rex\"],\"notification_id\":1}");
        assertTrue(posted("local_notification", 1).extras.getString(Notification.EXTRA_TEXT).startsWith("Rex is having trouble"));
        broadcast("{\"title\":\"t\",\"loc\":\"app_name\",\"notification_id\":2}");
        assertEquals("GalvaRex", posted("local_notification", 2).extras.getString(Notification.EXTRA_TEXT));
        // No string resource is named reward_ready, so the raw key itself becomes the text.
        broadcast("{\"title\":\"t\",\"loc\":\"reward_ready\",\"notification_id\":3}");
        assertEquals("reward_ready", posted("local_notification", 3).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test public void badPayloadsAndOtherBroadcastsPostNothing() {
        // A payload without a title, text that is not JSON, an intent without the
        // local_notification flag and one with no msg all still end with RESULT_OK, and none of
        // them leaves an active notification.
        assertEquals(Activity.RESULT_OK, broadcast("{\"message\":\"no title\"}"));
        assertEquals(Activity.RESULT_OK, broadcast("{not json"));
        assertEquals(Activity.RESULT_OK, ordered(new Intent(activity, NotificationReceiver.class).putExtra("msg", "{\"title\":\"x\"}")));
        assertEquals(Activity.RESULT_OK, ordered(new Intent(activity, NotificationReceiver.class)));
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test public void localeChangeRefreshesTheDeclaredChannels() {
        // The default channel is deleted first, so it exists afterwards only if the locale change
        // recreated it, with its name and description taken from resources.
        nm.deleteNotificationChannel("default");
        assertNull(nm.getNotificationChannel("default"));
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("General", nm.getNotificationChannel("default").getName());
        assertEquals("Game notifications", nm.getNotificationChannel("default").getDescription());
    }

    /**
     * Its getString answers every id with a channel list whose only entry has a name but no id.
     */
    public static class BadChannelsActivity extends Activity {
        @Override public Resources getResources() {
            Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override public String getString(int id) { return "[{\"name\":\"no id\"}]"; }
            };
        }
    }

    @Test public void invalidChannelDataIsLoggedAndCreatesNone() {
        nm.deleteNotificationChannel("default");
        // The real activity is still passed in below, yet no channel is created, so the channel
        // list is read from UnityPlayer.currentActivity's resources rather than from the argument.
        UnityPlayer.currentActivity = Robolectric.buildActivity(BadChannelsActivity.class).create().get();
        LocalisationReceiver.InitialiseNotificationChannels(activity);
        assertTrue(nm.getNotificationChannels().isEmpty());
        boolean logged = false;
        // Any log entry under the LocalisationReceiver tag that starts with Missing or Invalid
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalisationReceiver")) logged |= item.msg.startsWith("Missing or Invalid");
        assertTrue(logged);
    }
}
