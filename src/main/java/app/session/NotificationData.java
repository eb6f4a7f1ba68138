/*
 * Carries, in final fields, everything a media notification is built from: channel, ongoing and
 * stop flags, icon, compact action slots, custom actions, tap and dismiss intents, the current
 * item and its artwork.
 */
package app.session;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.rentedor.audioservice.MediaItemMessage;

import java.util.ArrayList;
import java.util.List;

public final class NotificationData {
    public final String channelId;
    public final boolean ongoing;
    public final boolean showStopAction;
    public final int iconResId;
    public final int[] compactActionIndices;
    public final List customActions;
    public final PendingIntent contentIntent;
    public final PendingIntent deleteIntent;
    public final MediaItemMessage mediaItem;
    public final Bitmap artBitmap;

    public NotificationData(String channelId,
                     boolean ongoing,
                     boolean showStopAction,
                     int iconResId,
                     int[] compactActionIndices,
                     List customActions,
                     PendingIntent contentIntent,
                     PendingIntent deleteIntent,
                     MediaItemMessage mediaItem,
                     Bitmap artBitmap) {
        this.channelId = channelId;
        this.ongoing = ongoing;
        this.showStopAction = showStopAction;
        this.iconResId = iconResId;
        // The array is cloned and the list copied so later changes to the caller's collections do
        // not show here; a null for either becomes an empty one, so these two fields are never
        // null.
        this.compactActionIndices = compactActionIndices != null ? compactActionIndices.clone() : new int[0];
        this.customActions = customActions != null ? new ArrayList(customActions) : new ArrayList();
        this.contentIntent = contentIntent;
        this.deleteIntent = deleteIntent;
        this.mediaItem = mediaItem;
        this.artBitmap = artBitmap;
    }
}
