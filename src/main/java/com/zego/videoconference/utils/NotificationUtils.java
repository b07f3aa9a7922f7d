/*
 * Shows and removes one ongoing notification saying that a meeting is in progress, and tapping it
 * reopens MeetingActivity. Both calls use the same fixed notification id. A repeated add therefore
 * replaces the notification rather than stacking a second one, and cancel removes whichever one is
 * shown.
 */
package com.zego.videoconference.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.meeting.MeetingActivity;

/**
 * The ongoing "in a meeting" notification; tapping it brings the meeting screen back.
 */
public class NotificationUtils {

    /**
     * On Android 8 and later every notification must belong to a channel, and this id ties the
     * builder to the channel created below.
     */
    private static final String IN_MEETING_CHANNEL_ID = "in_meeting";
    private static final int IN_MEETING_NOTIFICATION_ID = 1001;

    /**
     * Posts the notification, or replaces the one already shown.
     */
    public static void addInMeetingNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel with the same id again still leaves
        // one channel, so doing it on every add is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(IN_MEETING_CHANNEL_ID,
                    context.getString(R.string.in_meeting_notification_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, MeetingActivity.class);
        // SINGLE_TOP reuses MeetingActivity when it is already on top of its task, instead of
        // starting another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 or later.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, IN_MEETING_CHANNEL_ID)
                : new Notification.Builder(context);
        // Ongoing keeps the user from swiping the notification away, so only
        // cancelInMeetingNotification removes it.
        Notification notification = builder
                .setSmallIcon(R.drawable.notification_in_meeting)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.in_meeting_notification_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        manager.notify(IN_MEETING_NOTIFICATION_ID, notification);
    }

    public static void cancelInMeetingNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(IN_MEETING_NOTIFICATION_ID);
    }
}
