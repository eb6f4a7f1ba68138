/*
 * Turns a list of playback controls into media3 CommandButtons for a session notification.
 * indexItems orders the controls. Controls named in the compact-action index array come first,
 * each with its compact-view position, and the rest follow with none. toCommandButton maps each
 * control's action bitmask to a player command and a slot, attaches the compact position as an
 * extra and resolves its icon by resource name. buildCommandButtons runs both steps and keeps only
 * the controls that yield a button.
 */
package com.rentedor.audioservice;

import androidx.media3.session.CommandButton;
import androidx.media3.session.DefaultMediaNotificationProvider;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaControlMapper {
    /**
     * Pairs a control with its position in the compact-action index array, or null when that array
     * did not name it.
     */
    public static final class IndexedMediaItem {
        public final AudioService.ControlInfo item;
        public final Integer index;

        public IndexedMediaItem(AudioService.ControlInfo item, Integer index) {
            this.item = item;
            this.index = index;
        }
    }

    /**
     * Compact controls come first in slot order, then the rest in list order. Controls that are
     * null, carry a customAction or have an unmapped action are dropped, so the result can be
     * shorter than controls, and it is empty for a null or empty list.
     */
    public static List buildCommandButtons(List controls, int[] compactActionIndices) {
        List items = new ArrayList<>();
        for (IndexedMediaItem item : (List<IndexedMediaItem>) indexItems(controls, compactActionIndices)) {
            CommandButton button = toCommandButton(item);
            if (button != null) {
                items.add(button);
            }
        }
        return items;
    }

    /**
     * Gives the value passed to setPlayerCommand for the action that fromBitmask decodes. Play,
     * pause and play-pause share one value, as do each pair of backward and forward seek actions.
     * Null means the control gets no button.
     */
    public static Integer getPrimaryActionCode(long actionCode) {
        PlaybackActions.MediaAction action = PlaybackActions.MediaAction.fromBitmask(actionCode);
        if (action == null) return null;
        switch (action) {
            case PLAY:
            case PAUSE:
            case PLAY_PAUSE:
                return 1;
            case SKIP_TO_PREVIOUS:
                return 6;
            case SKIP_TO_NEXT:
                return 8;
            case STOP:
                return 3;
            case SEEK_BACKWARD:
            case REWIND:
                return 11;
            case SEEK_FORWARD:
            case FAST_FORWARD:
                return 12;
            default:
                return null;
        }
    }

    /**
     * Gives the value passed to setSlots. Unlike the primary mapping, skip-to-previous joins the
     * backward actions and skip-to-next joins the forward ones. toCommandButton needs both lookups
     * to be non-null.
     */
    public static Integer getSecondaryActionCode(long actionCode) {
        PlaybackActions.MediaAction action = PlaybackActions.MediaAction.fromBitmask(actionCode);
        if (action == null) return null;
        switch (action) {
            case PLAY:
            case PAUSE:
            case PLAY_PAUSE:
                return 1;
            case SKIP_TO_PREVIOUS:
            case REWIND:
            case SEEK_BACKWARD:
                return 2;
            case SKIP_TO_NEXT:
            case FAST_FORWARD:
            case SEEK_FORWARD:
                return 3;
            case STOP:
                return 6;
            default:
                return null;
        }
    }

    /**
     * The array position becomes the stored index. For three controls and indices [2, 2, 0], the
     * result is control 2 at slot 0, then control 0 at slot 2 (the repeat at slot 1 is skipped),
     * then control 1 with a null index.
     */
    public static List indexItems(List controls, int[] compactActionIndices) {
        List items = new ArrayList<>();
        if (controls == null || controls.isEmpty()) {
            return items;
        }
        // Marks placed controls so that a repeated index, or the second pass, never adds a control
        // twice. Out-of-range entries are skipped rather than failing.
        boolean[] used = new boolean[controls.size()];
        if (compactActionIndices != null) {
            for (int slot = 0; slot < compactActionIndices.length; slot++) {
                int index = compactActionIndices[slot];
                if (index < 0 || index >= controls.size() || used[index]) continue;
                items.add(new IndexedMediaItem((AudioService.ControlInfo)controls.get(index), slot));
                used[index] = true;
            }
        }
        for (int i = 0; i < controls.size(); i++) {
            if (used[i]) continue;
            items.add(new IndexedMediaItem((AudioService.ControlInfo)controls.get(i), null));
        }
        return items;
    }

    public static CommandButton toCommandButton(IndexedMediaItem item) {
        AudioService.ControlInfo control = item.item;
        if (control == null || control.customAction != null) return null;
        Integer primaryCode = getPrimaryActionCode(control.action);
        Integer secondaryCode = getSecondaryActionCode(control.action);
        if (primaryCode == null || secondaryCode == null) return null;
        // Only controls with a compact position carry the compact-view index extra; the others get
        // an empty bundle.
        Bundle extras = Bundle.EMPTY;
        if (item.index != null) {
            Bundle compactViewData = new Bundle();
            compactViewData.putInt(DefaultMediaNotificationProvider.COMMAND_KEY_COMPACT_VIEW_INDEX, item.index);
            extras = compactViewData;
        }
        CommandButton.Builder commandButton = new CommandButton.Builder(0)
            .setDisplayName(control.label)
            .setPlayerCommand(primaryCode)
            .setSlots(secondaryCode)
            .setExtras(extras);
        // Zero covers a null or malformed name, an unresolved lookup, or no running service; in
        // each case the default icon stays.
        int iconResId = getResourceId(control.icon);
        if (iconResId != 0) {
            commandButton.setCustomIconResId(iconResId);
        }
        return commandButton.build();
    }

    /**
     * For "drawable/ic_play" this calls getIdentifier("ic_play", "drawable", package) on the live
     * AudioService.instance. It returns 0 when there is no instance or nothing matches.
     */
    public static int getResourceId(String resourceName) {
        if (resourceName == null) return 0;
        // Expected form: "type/name"
        String[] parts = resourceName.split("/");
        // "a/b/c" splits into three parts, and "drawable/" splits into one because split drops the
        // trailing empty string; both return 0.
        if (parts.length != 2) return 0;
        if (AudioService.instance != null) {
            return AudioService.instance.getResources().getIdentifier(parts[1], parts[0], AudioService.instance.getPackageName());
        }
        return 0;
    }
}
