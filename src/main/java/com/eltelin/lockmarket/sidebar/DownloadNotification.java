/*
 * Drives a single progress notification for one download. begin builds the notification with a
 * custom layout and progress bar, updateProgress and showInstalling change that layout and post
 * it, and finish cancels it. The notification and the manager are only created in begin, so begin
 * has to run before the other three methods. Every instance posts under the same id 10, so a
 * second instance replaces the first one's notification instead of adding another.
 */
package com.eltelin.lockmarket.sidebar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.eltelin.lockmarket.util.Logger;
import com.eltelin.unlock.aoteman.independent.R;

/**
 * Shows the download progress in a notification.
 */
public final class DownloadNotification {

    private Context context;

    private int notificationId;

    private String title;

    private Notification notification;

    private NotificationManager notificationManager;

    private int totalSize;

    public DownloadNotification(final Context context, final String appName) {
        Logger.debug("online.DLNotify", "---DLNotify---id:" + 10 + ", name:" + appName);
        this.context = context;
        title = appName;
        notificationId = 10;
    }

    /**
     * Builds the notification but does not post it; it first appears on the next updateProgress or
     * showInstalling call. total becomes the bar's maximum, so later progress values must be in
     * the same units.
     */
    public final void begin(final int total) {
        Logger.debug("online.DLNotify", "---begin---" + "" + "total:" + total);
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        notification = new Notification(R.drawable.download_icon,
                context.getString(R.string.download_start), when);
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_process);
        notification.contentView.setTextViewText(R.id.name, this.title);
        notification.contentView.setImageViewResource(R.id.ico, R.drawable.download_icon_big);
        notification.contentView.setProgressBar(R.id.progress, total, 0, false);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(),
                Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.contentIntent = contentIntent;
        this.totalSize = total;
    }

    public final void updateProgress(final int progress) {
        Logger.debug("online.DLNotify", "---downloading---" + "" + "progress:" + progress);
        notification.contentView.setProgressBar(R.id.progress, this.totalSize, progress, false);
        notificationManager.notify(notificationId, notification);
    }

    public final void showInstalling() {
        Logger.debug("online.DLNotify", "---installing---");
        // Shows the installing view and removes the progress bar from the layout, then reposts
        // under the same id so the existing notification is updated in place.
        notification.contentView.setViewVisibility(R.id.installing, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.progress, View.GONE);
        notificationManager.notify(notificationId, notification);
    }

    public final void finish() {
        Logger.debug("online.DLNotify", "---end---");
        notificationManager.cancel(notificationId);
    }

}
