/*
 * Shares the latest notification data across threads through one volatile static field that can be
 * replaced or cleared.
 */
package app.session;

public abstract class NotificationDataHolder {
    public static volatile NotificationData instance;

    public static NotificationData getInstance() {
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    public static void setInstance(NotificationData data) {
        instance = data;
    }
}
