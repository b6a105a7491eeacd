/*
 * Handles Firebase Cloud Messaging data messages. It can store each message in a Notifications
 * table, then broadcasts an in-app event and posts a system notification. onMessageReceived first
 * makes sure the static dashboard database for the stored user type exists and is open. It then
 * drops messages addressed to another user, reads id, title, message and type from the payload and
 * hands them to showNotification. showNotification picks the tap target by numeric type, builds a
 * notification suited to the running API level on one channel, and posts it under a random id. On
 * Android N and later it also posts a group summary under fixed id 100 so individual notifications
 * stack beneath it. onNewToken keeps the refreshed token in preferences.
 */
package com.pelriTro.android.gtaMyTestPrep.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.ClassroomDashboard;
import com.pelriTro.android.gtaMyTestPrep.classes.NotificationsNew;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import prefs.GlobalState;
import prefs.PrefsHelper;

import app.testdata.TestDatabase;

import java.util.Map;
import java.util.Random;

public class MyFcmListenerService extends FirebaseMessagingService {
    int notificationCount = 0;
    /**
     * Static and overwritten from preferences on every message; 0 selects the B2bDashboard
     * database and 1 the ClassroomDashboard one.
     */
    static int userType=0;

    /**
     * Called before every post; recreating a channel with an existing id does nothing on Android O
     * and later, and below O the channel id on the builder is ignored.
     */
    private static void createNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("TCY_CHANNEL_0", "TCY Notifications", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private static void showNotification(Context context, int typeOfNotification,
                                         String title, String message, Map<String, String> data, String notificationId) {
        long when = System.currentTimeMillis();
        String userId = PrefsHelper.getString(context, "user_id");

        // Type 0 notifications appear even with no stored user id; every other type needs a
        // non-empty user_id preference.
        if (typeOfNotification != 0 && userId.equals("")) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TCY_CHANNEL_0");

        createNotificationChannel(notificationManager);

        Intent intent = null;
        // An empty title falls back to the app name, and that fallback is also what the tap intent
        // carries.
        String notificationTitle = (title.length() > 0) ? title : context.getString(R.string.app_name);

        try {
            switch (typeOfNotification) {
                // Type 0 opens the payload's url with whatever app handles ACTION_VIEW; a missing
                // url makes Uri.parse throw, so the fallback store URL built from the package name
                // is used instead.
                case 0:
                    try {
                        String url = data.get("url");
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } catch (Exception exc) {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        } catch (Exception exc1) {
                            return;
                        }
                    }
                    break;

                case 1:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
                case 2:
                    intent = new Intent(context, NotificationsNew.class);
                    // Type 2 opens the same screen as the other in-app types but also forwards the
                    // payload's url as an extra.
                    String url = data.get("url");
                    intent.putExtra("url", url);
                    break;
                case 3:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
                case 5:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
                case 6:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
                case 7:
                    intent = new Intent(context, NotificationsNew.class);
                    break;
            }

            // These extras copy the notification's type, title, message and id into the tap
            // intent, so the opened screen receives the same values.
            intent.putExtra("type", typeOfNotification);
            intent.putExtra("title", notificationTitle);
            intent.putExtra("message", message);
            intent.putExtra("notification_id", notificationId);

            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are finished instead of a new copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Random random = new Random();
            // nextInt(Integer.MAX_VALUE - 101) returns 0 to 2147483545, so notifyId runs from 101
            // to 2147483646.
            int notifyId = 101 + random.nextInt(Integer.MAX_VALUE - 101);
            // Each notification's PendingIntent is keyed by its tray id and carries its own extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification notification;
            // The N-and-later branch adds the group key and uses the fromHtml overload with flags;
            // the SDK_INT > 21 branch (API 22 and 23) uses a different color resource; older
            // versions set no color or priority. In every branch the collapsed text is
            // HTML-rendered while the expanded big text shows the raw message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR,
                        "INSIDE", "VERSION_CODES.N");
                notification = builder
                        .setContentTitle(notificationTitle)
                        .setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                        .setGroup("group_mytcy_key")
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(when)
                        .setLights(0xffff0000,300,100)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setVibrate(new long[]{1000,1000,1000})
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).build();
            }
            else if (Build.VERSION.SDK_INT > 21) {
                notification = builder
                        .setContentTitle(notificationTitle)
                        .setContentText(Html.fromHtml(message))
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(when)
                        .setColor(ContextCompat.getColor(context, R.color.notification_color))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setLights(0xffff0000,300,100)
                        .setVibrate(new long[]{1000,1000,1000})
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .build();
            }
            else {
                notification = builder
                        .setContentTitle(notificationTitle)
                        .setContentText(Html.fromHtml(message))
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(when)
                        .setLights(0xffff0000,300,100)
                        .setVibrate(new long[]{1000,1000,1000})
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .build();
            }

            // Auto-cancel removes the notification when tapped, and the defaults add the system
            // sound and vibration.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = notification.defaults | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // Random id from a wide range above 100 lets notifications stack; 100 is outside
            // this range and stays for the summary.
            notificationManager.notify(notifyId, notification);

            // If on Android N or higher, make a "group summary notification"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showSummaryNotification(context, notificationManager);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Shares the group key and carries the group-summary flag; because the id is always 100, each
     * call replaces the previous summary instead of adding another.
     */
    public static void showSummaryNotification(Context context, NotificationManager notificationManager) {
        Notification summaryNotification =
                new NotificationCompat.Builder(context, "TCY_CHANNEL_0")
                        .setContentText("")
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setGroup("group_mytcy_key")
                        .setGroupSummary(true)
                        .build();

        notificationManager.notify(100, summaryNotification);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is read; a message with an empty data map still opens the database
        // below but posts nothing.
        Map<String, String> data = message.getData();

        CommonUtil.log(CommonUtil.LogLevel.ERROR,
                "Data is ", data + " message");

        // Any user type other than 0 or 1 opens neither database; both are created with the
        // application context.
        userType = PrefsHelper.getInt(this, "user_type");
        if(userType == 0){
            if (B2bDashboard.dbHelper == null) {
                B2bDashboard.dbHelper = new TestDatabase(getApplicationContext());
            }

            if (!B2bDashboard.dbHelper.isOpen()) {
                B2bDashboard.dbHelper.openDatabase();
            }
        }else if(userType == 1){
            if (ClassroomDashboard.database == null) {
                ClassroomDashboard.database = new TestDatabase(getApplicationContext());
            }

            if (!ClassroomDashboard.database.isOpen()) {
                ClassroomDashboard.database.openDatabase();
            }
        }

        if (!data.isEmpty()) {
            String actualMessage = data.get("message");
            String notificationTitle = data.get("title");
            String notification_type = data.get("type");
            String notification_id = "0";

            // A payload that names a user_id is dropped unless its type is "0" or the id matches
            // the stored beta_id, compared case-insensitively.
            if (data.containsKey("user_id")) {
                String beta_user_id = PrefsHelper.getString(this, "beta_id");
                String received_user_id = data.get("user_id");
                CommonUtil.log(CommonUtil.LogLevel.ERROR,
                        "FCM", "user_id=" + beta_user_id + " received_user_id=" + received_user_id);
                if (!notification_type.equalsIgnoreCase("0") && !beta_user_id.equalsIgnoreCase(received_user_id)) {
                    return;
                }
            }

            // Notification id
            if (data.containsKey("notification_id")) {
                // Without this key the id stays "0", and that value is both saved and passed to
                // the notification.
                notification_id = data.get("notification_id");
                CommonUtil.log(CommonUtil.LogLevel.ERROR,
                        "FCM", "notification_id=" + notification_id);
            }

            // If should be saved
            if (data.containsKey("save")) {
                String shouldBeSaved = data.get("save");
                CommonUtil.log(CommonUtil.LogLevel.ERROR,
                        "is save", shouldBeSaved.equals("1") ? "should save" : "not done");
                // Only a save value of exactly "1" stores a row; it records the locally stored
                // user_id rather than the payload's, and keeps the type as its original string.
                if (shouldBeSaved.equals("1")) {
                    ContentValues values = new ContentValues();
                    values.put("notification_id", notification_id);
                    values.put("title", notificationTitle);
                    values.put("message", actualMessage);
                    values.put("url", data.get("url"));
                    values.put("date", CommonUtil.getCurrentDateTime());
                    values.put("type", notification_type);
                    values.put("user_id", PrefsHelper.getString(this, "user_id"));
                    CommonUtil.getDatabase(this).insertRow("Notifications", values);
                }
            }

            GlobalState.isReady = true;

            // The broadcast goes out before the system notification is posted, and for every
            // message that passed the user filter, whether or not it was saved.
            CommonUtil.sendBroadcastAction(this, "NEW_NOTIFICATION_RECEIVED_LISTENER");

            // parseInt runs outside any try block, so a missing or non-numeric type throws out of
            // onMessageReceived after the save and broadcast have already happened.
            showNotification(this, Integer.parseInt(notification_type), notificationTitle, actualMessage, data, notification_id);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new token is only kept in preferences under fcm_token; nothing here sends it
        // anywhere.
        PrefsHelper.putString(this, "fcm_token", token);
        CommonUtil.log(CommonUtil.LogLevel.ERROR,"token=", "updated");
    }
}
