/*
 * Builds the Media3 notification provider: the channel is ensured, a CompactMediaStyle gets the
 * small icon when one is configured, and the result is wrapped in ProgressNotification. Each
 * notification is built by the wrapped provider and then gets progress-bar extras from the
 * session's player, while custom commands pass straight through. CompactMediaStyle prefers the
 * session's custom button layout, takes compact-view slots from each button's extras, and draws
 * title and text from MediaTextUtils before falling back to the default provider.
 */
package app.session;

import androidx.core.app.NotificationCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.CommandButton;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaNotification;
import androidx.media3.session.MediaSession;

import com.google.common.collect.ImmutableList;
import com.rentedor.audioservice.NotificationChannelHelper;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;


public abstract class NotificationFactory {

    public static MediaNotification.Provider createNotification(Context context) {
        DefaultMediaNotificationProvider provider = new CompactMediaStyle(context);
        NotificationChannelHelper.ensureChannel(context);
        int icon = NotificationChannelHelper.getIconResId(context);
        // An id of 0 is not a valid resource, so the provider then keeps its default small icon.
        if (icon != 0) {
            provider.setSmallIcon(icon);
        }

        return new ProgressNotification(context, provider);
    }

    public static final class ProgressNotification implements MediaNotification.Provider {
        public final Context appContext;
        public final MediaNotification.Provider delegate;

        public ProgressNotification(Context context, MediaNotification.Provider delegate) {
            // Keeps the application context instead of the caller's, so the provider does not hold
            // on to an activity or service.
            this.appContext = context.getApplicationContext();
            this.delegate = delegate;
        }

        @Override
        public MediaNotification createNotification(MediaSession mediaSession, ImmutableList<CommandButton> customLayout,
                                      MediaNotification.ActionFactory actionFactory, MediaNotification.Provider.Callback callback) {
            MediaNotification result = delegate.createNotification(mediaSession, customLayout, actionFactory, callback);
            // Extras go onto the notification after the delegate has built it, so they are carried
            // by the object handed back to the session.
            addProgressExtras(mediaSession, result.notification);
            return result;
        }

        @Override
        public boolean handleCustomCommand(MediaSession mediaSession, String action,
                                         Bundle extras) {
            return delegate.handleCustomCommand(mediaSession, action, extras);
        }

        public final void addProgressExtras(MediaSession mediaSession, Notification notification) {
            Player player = mediaSession.getPlayer();
            long duration = player.getDuration();
            // C.TIME_UNSET marks an unknown duration
            if (duration <= 0 || duration == C.TIME_UNSET || !player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
                return;
            }

            // Clamped to the duration so progress never exceeds its maximum: position 250,000 with
            // duration 200,000 gives 200,000.
            long position = Math.min(player.getCurrentPosition(), duration);
            int progressMax = toProgressValue(duration);
            int progress = toProgressValue(position);
            notification.extras.putInt(Notification.EXTRA_PROGRESS_MAX, progressMax);
            notification.extras.putInt(Notification.EXTRA_PROGRESS, progress);
            notification.extras.putBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE, false);
        }

        /**
         * Fits a millisecond value into the int that the extras hold: negatives and zero give 0,
         * and 3,000,000,000 gives 2,147,483,647.
         */
        public final int toProgressValue(long value) {
            if (value <= 0) {
                return 0;
            }
            if (value > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            return (int) value;
        }
    }

    public static final class CompactMediaStyle extends DefaultMediaNotificationProvider {
        public CompactMediaStyle(Context context) {
            // Every session gets notification id 1124, and the channel id comes from
            // NotificationChannelHelper.
            super(context, mediaSession -> 1124,
                    NotificationChannelHelper.getChannelId(context), DEFAULT_CHANNEL_NAME_RESOURCE_ID);
        }

        @Override
        public int[] addNotificationActions(
                MediaSession mediaSession,
                ImmutableList<CommandButton> mediaButtons,
                NotificationCompat.Builder builder,
                MediaNotification.ActionFactory actionFactory) {
            int[] indices = getCompactViewIndices(mediaButtons);
            // The superclass call always runs so that the actions are added to the builder; only
            // its returned indices are replaced when the buttons carry their own slots.
            int[] defaultIndices = super.addNotificationActions(mediaSession, mediaButtons, builder, actionFactory);
            return indices != null ? indices : defaultIndices;
        }

        @Override
        public ImmutableList<CommandButton> getMediaButtons(
                MediaSession mediaSession,
                Player.Commands playerCommands,
                ImmutableList<CommandButton> customLayout,
                boolean showPauseButton) {
            // A non-empty custom layout replaces the default button set entirely.
            if (customLayout != null && !customLayout.isEmpty()) {
                return customLayout;
            }
            return super.getMediaButtons(mediaSession, playerCommands, customLayout, showPauseButton);
        }

        @Override
        public CharSequence getNotificationContentTitle(MediaMetadata metadata) {
            CharSequence title = MediaTextUtils.getMetadataTitle(metadata);
            // Falls back to the default title only when neither subtitle nor artist holds text.
            return title != null ? title : super.getNotificationContentTitle(metadata);
        }

        @Override
        public CharSequence getNotificationContentText(MediaMetadata metadata) {
            CharSequence subtitle = MediaTextUtils.getMetadataSubtitle(metadata);
            return subtitle != null ? subtitle : super.getNotificationContentText(metadata);
        }

        // Orders buttons by the compact view slot stored in their extras.
        public final int[] getCompactViewIndices(ImmutableList<CommandButton> mediaButtons) {
            // Null tells addNotificationActions to keep the indices from the superclass.
            if (mediaButtons == null || mediaButtons.isEmpty()) {
                return null;
            }

            // At most three compact slots, fewer when there are fewer buttons. For buttons A(slot
            // 2), B(no slot), C(slot 0) and D(slot 1), the slots fill as [2, 3, 0], meaning C, D,
            // A. Slots outside the array are ignored, and a repeated slot keeps the later button.
            int maxItems = 3;
            int[] indices = new int[Math.min(maxItems, mediaButtons.size())];
            Arrays.fill(indices, -1);
            boolean hasIndices = false;
            for (int i = 0; i < mediaButtons.size(); i++) {
                CommandButton button = (CommandButton) mediaButtons.get(i);
                if (button == null || button.extras == null) {
                    continue;
                }
                int compactIndex = button.extras.getInt(DefaultMediaNotificationProvider.COMMAND_KEY_COMPACT_VIEW_INDEX, -1);
                if (compactIndex >= 0 && compactIndex < indices.length) {
                    indices[compactIndex] = i;
                    hasIndices = true;
                }
            }
            if (!hasIndices) {
                return null;
            }
            // The -1 markers in unfilled slots are dropped by counting and then copying only
            // filled slots, in slot order, so slots 0 and 2 of three buttons give [0, 2].
            int count = 0;
            for (int index : indices) {
                if (index >= 0) {
                    count++;
                }
            }
            if (count == 0) {
                return null;
            }
            int[] compactIndices = new int[count];
            int next = 0;
            for (int index : indices) {
                if (index >= 0) {
                    compactIndices[next++] = index;
                }
            }
            return compactIndices;
        }
    }
}
