/*
 * Reports whether the VPN's notification is among the app's active notifications.
 * getCurrentNotificationStatus asks the NotificationManager for the list and wraps the answer in a
 * Status.
 */
package com.sd.quantum.nativelib.util;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.sd.quantum.nativelib.service.MyVpnService;

/**
 * Whether the VPN's notification, shown while the tunnel runs, is up.
 */
public class NotificationChecker {

    /** The state of the VPN's notification. */
    public static class Status {
        public final boolean exists;

        Status(boolean exists) {
            this.exists = exists;
        }
    }

    public static Status getCurrentNotificationStatus(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            for (StatusBarNotification notification : manager.getActiveNotifications()) {
                // Only the id is compared, not the tag, so any active notification with
                // MyVpnService.NOTIFICATION_ID counts.
                if (notification.getId() == MyVpnService.NOTIFICATION_ID) {
                    return new Status(true);
                }
            }
        }
        // A missing NotificationManager and no matching id both end here as not shown.
        return new Status(false);
    }
}
