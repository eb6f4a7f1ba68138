package app.session;

import C4.C_2;

import L1.X3_2;
import L1.f_2;
import L1.i4_2;
import L1.s8_2;
import L1.x_2;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;

import v0.E_2;
import v0.L_2;

public abstract class NotificationFactory {

    /**
     * Builds the compact style and applies the icon only when it is nonzero, since 0 is not a
     * valid resource id. The style is then wrapped so that progress extras get added.
     */
    public static X3_2.b_2 createNotification(Context context) {
        x_2 style = new CompactMediaStyle(context);
        com.rentedor.audioservice.c_2.c(context);
        int icon = com.rentedor.audioservice.c_2.e(context);
        if (icon != 0) {
            style.m(icon);
        }

        return new ProgressNotification(context, style);
    }

    /**
     * Decorator: forwards every call to delegate and only adds progress extras to the notification
     * the delegate builds.
     */
    public static final class ProgressNotification implements X3_2.b_2 {
        public final Context appContext;
        public final X3_2.b_2 delegate;

        public ProgressNotification(Context context, X3_2.b_2 delegate) {
            // Keeps the application context rather than the caller's shorter-lived one.
            this.appContext = context.getApplicationContext();
            this.delegate = delegate;
        }

        @Override
        public X3_2 b(i4_2 mediaSession, C_2 customLayout,
                                      X3_2.a_2 actionFactory, X3_2.b_2.a_2 extras) {
            X3_2 result = delegate.b(mediaSession, customLayout, actionFactory, extras);
            // Runs after the delegate has built the notification, writing into that Notification's
            // extras.
            addProgressExtras(mediaSession, result.b);
            return result;
        }

        @Override
        public boolean c(i4_2 mediaSession, String action,
                                         Bundle extras) {
            return delegate.c(mediaSession, action, extras);
        }

        @Override
        public b_3 a() {
            return delegate.a();
        }

        public final void addProgressExtras(i4_2 mediaSession, Notification notification) {
            L_2 player = mediaSession.m();
            long duration = player.getDuration();
            // -9223372036854775807L marks an unknown duration
            if (duration <= 0 || duration == -9223372036854775807L || !player.Q0(5)) {
                return;
            }

            // Position is clamped to duration, so progress never exceeds its maximum.
            long position = Math.min(player.l(), duration);
            int progressMax = toProgressValue(duration);
            int progress = toProgressValue(position);
            notification.extras.putInt(Notification.EXTRA_PROGRESS_MAX, progressMax);
            notification.extras.putInt(Notification.EXTRA_PROGRESS, progress);
            // Marked determinate because both values are known at this point.
            notification.extras.putBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE, false);
        }

        /**
         * Clamps to the range 0 to Integer.MAX_VALUE instead of letting the cast wrap; e.g.
         * 3,000,000,000 gives 2,147,483,647, and -5 gives 0.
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

    public static final class CompactMediaStyle extends x_2 {
        public CompactMediaStyle(Context context) {
            super(context, mediaSession -> 1124,
                    com.rentedor.audioservice.c_2.a(context), s8_2.a);
        }

        @Override
        public int[] f(
                i4_2 mediaSession,
                C_2 mediaButtons,
                I.m_2.e_2 builder,
                X3_2.a_2 actionFactory) {
            int[] indices = getCompactViewIndices(mediaButtons);
            // The default indices are computed in either case. The custom ones take precedence
            // whenever any button declares a valid slot.
            int[] defaultIndices = super.f(mediaSession, mediaButtons, builder, actionFactory);
            return indices != null ? indices : defaultIndices;
        }

        @Override
        public C_2 i(
                i4_2 mediaSession,
                L_2.b_2 playerCommands,
                C_2 customLayout,
                boolean showPauseButton) {
            // A non-empty custom layout replaces the default buttons entirely.
            if (customLayout != null && !customLayout.isEmpty()) {
                return customLayout;
            }
            return super.i(mediaSession, playerCommands, customLayout, showPauseButton);
        }

        @Override
        public CharSequence j(E_2 metadata) {
            CharSequence title = MediaTextUtils.getMetadataTitle(metadata);
            // Falls back to the superclass title only when both metadata fields are null or empty.
            return title != null ? title : super.j(metadata);
        }

        @Override
        public CharSequence k(E_2 metadata) {
            CharSequence subtitle = MediaTextUtils.getMetadataSubtitle(metadata);
            return subtitle != null ? subtitle : super.k(metadata);
        }

        // Orders buttons by the compact view slot stored in their extras.
        public final int[] getCompactViewIndices(C_2 mediaButtons) {
            if (mediaButtons == null || mediaButtons.isEmpty()) {
                return null;
            }

            // The compact view shows at most three buttons. Slot k holds a button position, and -1
            // marks a slot nobody claimed.
            int maxItems = 3;
            int[] indices = new int[Math.min(maxItems, mediaButtons.size())];
            Arrays.fill(indices, -1);
            boolean hasIndices = false;
            for (int i = 0; i < mediaButtons.size(); i++) {
                f_2 button = (f_2) mediaButtons.get(i);
                if (button == null || button.g == null) {
                    continue;
                }
                // Missing or out-of-range slots are ignored, and a later button claiming the same
                // slot overwrites an earlier one. Example: three buttons with slots 2, 0 and none
                // give [1, -1, 0], which compacts to [1, 0].
                int compactIndex = button.g.getInt("androidx.media3.session.command.COMPACT_VIEW_INDEX", -1);
                if (compactIndex >= 0 && compactIndex < indices.length) {
                    indices[compactIndex] = i;
                    hasIndices = true;
                }
            }
            if (!hasIndices) {
                return null;
            }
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
