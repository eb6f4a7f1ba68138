/*
 * Connects a Media3 library session to the audio service's callback. Controller requests to play,
 * seek, edit the queue, rate, run custom actions and browse the library become calls on service,
 * or on the client that getCallback returns. Several pieces of state are shared by all callbacks:
 * this service's own commands and buttons, the player's own buttons, a cached queue with its index
 * and position, and one ControllerEntry for each accepted controller. onPlayerCommandRequest
 * records a CommandSnapshot of the player at request time. onPlayerInteractionFinished then calls
 * dispatchPlayerChanges, which compares that snapshot with the player afterwards and forwards only
 * what changed. onConnect, onPostConnect and updatePlayer merge this service's commands and
 * buttons over those of each controller and of the player, and push a result only when it differs
 * from what was sent last.
 */
package com.rentedor.audioservice;

import androidx.media3.session.CommandButton;
import com.google.common.collect.ImmutableList;

import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionError;
import androidx.media3.session.SessionResult;

import app.session.AutoConnectionTracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Futures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.MediaItem;

public final class Media3SessionCallbackBridge implements MediaLibraryService.MediaLibrarySession.Callback {
    /**
     * Receives every forwarded request. Most handlers check it for null and fall back to the
     * default Media3 handling when it is null. updateCustomLayout resets all cached state when it
     * is null.
     */
    public final AudioService.MediaCallback service;
    /**
     * This service's own custom commands. They are merged over every controller's commands, and
     * replace any command that matches by indexOfSessionCommand.
     */
    public SessionCommands sessionCommands = SessionCommands.EMPTY;
    /**
     * Buttons that updateCustomLayout builds from the same actions as sessionCommands.
     * updatePlayer lays them over the player's buttons, and onConnect and onPostConnect lay them
     * over each controller's buttons. Each one replaces any button that indexOfCustomButton
     * matches, or else is appended.
     */
    public List<CommandButton> customLayout = new ArrayList<>();
    /**
     * Holds one entry per controller that onConnect accepted, looked up by equals on
     * ControllerInfo. An entry is removed when a reconnect is rejected, in onDisconnected, and in
     * onPostConnect when the session no longer lists that controller as connected.
     */
    public final List<ControllerEntry> controllers = new ArrayList<>();
    /**
     * The session seen by the last updatePlayer or onPostConnect call. When a call brings a
     * different session, the player's buttons are rebuilt even if the layout looks unchanged.
     */
    public MediaSession session;
    /**
     * The player's own buttons: those in the session's custom layout that match none of the
     * buttons this service added. updatePlayer and onPostConnect rebuild this list and place
     * customLayout over it.
     */
    public List<CommandButton> playerButtons = new ArrayList<>();
    /**
     * The layout last pushed to the player through setCustomLayout, or last read from it. updatePlayer compares
     * against this to tell the player's own edits from its own pushes.
     */
    public List<CommandButton> lastCustomLayout = new ArrayList<>();
    /**
     * The cached queue. It is written only through setQueue, so its index and position stay
     * clamped. onPlaybackResumption and the follow-up steps of onAddMediaItems and onSetMediaItems
     * read it back as the callback queue.
     */
    public List<MediaItem> queue = new ArrayList<>();
    /**
     * Index into queue. setQueue keeps it between 0 and size minus 1, or at 0 when the queue is
     * empty.
     */
    public int currentIndex;
    /**
     * Start position in milliseconds. It is never negative, because setQueue clamps it.
     */
    public long currentPosition;
    /**
     * Starts false, so a play/pause request that arrives before the first updateSessionState call
     * is sent as onPlay.
     */
    public boolean playWhenReady;

    /**
     * The service reference may be null. All other state starts empty, so the first updatePlayer
     * or onConnect call finds nothing that this service added.
     */
    public Media3SessionCallbackBridge(AudioService.MediaCallback service) {
        this.service = service;
    }

    /**
     * Caches whether playback is running, so the play/pause command in onPlayerCommandRequest can
     * choose between onPause and onPlay without asking the player.
     */
    public void updateSessionState(AudioService.PlaybackSnapshot snapshot) {
        // Only the isPlaying flag of the converted state is kept; nothing else from the snapshot
        // is stored.
        playWhenReady = PlaybackActions.PlaybackStateInfo.fromPlaybackState(snapshot, true).isPlaying();
    }

    /**
     * Rebuilds sessionCommands and customLayout from a list of ControlInfo entries, and returns
     * true when either one changed. A null service resets everything, including controllers,
     * session, buttons and the cached queue, and returns true. A null or empty list returns false
     * when nothing is set, and otherwise clears both and returns true. Repeated actions keep the
     * slot of the first entry but take the values of the last. For example, actions A, B and A
     * with new extras give the commands [A with new extras, B].
     */
    public boolean updateCustomLayout(Context context, List actions) {
        // Computed before any reset, because the empty-input branch needs the old state to tell
        // whether clearing changes anything.
        boolean alreadyEmpty = sessionCommands.commands.isEmpty() && customLayout.isEmpty();
        if (service == null || actions == null || actions.isEmpty()) {
            // With a service present and nothing stored, clearing would change nothing, so false
            // is returned and the fields are left untouched.
            if (service != null && alreadyEmpty) return false;
            if (service == null) {
                controllers.clear();
                session = null;
                playerButtons = new ArrayList<>();
                // At this point playerButtons, lastCustomLayout and customLayout all refer to the
                // same new empty list.
                lastCustomLayout = playerButtons;
                // With the service null, setQueue clears the queue, index and position whatever
                // arguments it receives.
                setQueue(Collections.emptyList(), 0, 0L);
                customLayout = playerButtons;
            } else {
                // A service with no actions keeps the player's buttons and the controller entries,
                // and drops only its own buttons and commands.
                customLayout = new ArrayList<>();
            }
            sessionCommands = SessionCommands.EMPTY;
            return true;
        }
        List<SessionCommand> commands = new ArrayList<>();
        List<CommandButton> layout = new ArrayList<>();
        // The raw list is cast element by element, so an element of any other type fails with a
        // ClassCastException.
        for (AudioService.ControlInfo control : (List<AudioService.ControlInfo>) actions) {
            AudioService.CustomAction customAction = control != null ? control.customAction : null;
            // An entry without a custom action or its action string cannot form a command and is
            // skipped, as is a null entry.
            if (customAction == null || customAction.action == null) continue;
            // The extras are converted once, and the same Bundle goes to both the command and its
            // button.
            Bundle extras = MediaItemMessage.toBundle(customAction.extras);
            SessionCommand command = new SessionCommand(customAction.action, extras);
            // Custom commands match on their action string alone. A later entry with the same
            // action therefore replaces the earlier command in its original slot.
            int commandIndex = indexOfSessionCommand(commands, command);
            if (commandIndex >= 0) commands.set(commandIndex, command);
            else commands.add(command);
            // An entry without a label uses its action string as the display name.
            String label = customAction.label != null ? customAction.label : customAction.action;
            // Icon 0 stays for any action except the three recognized action strings, which get
            // the built-in rewind, fast-forward and stop icons.
            int icon = 0;
            if ("com.rentedor.audioservice.action.REWIND".equals(customAction.action)) icon = CommandButton.ICON_REWIND;
            else if ("com.rentedor.audioservice.action.FAST_FORWARD".equals(customAction.action)) icon = CommandButton.ICON_FAST_FORWARD;
            else if ("com.rentedor.audioservice.action.STOP".equals(customAction.action)) icon = CommandButton.ICON_STOP;
            CommandButton.Builder button = new CommandButton.Builder(icon)
                    .setSessionCommand(command).setDisplayName(label).setExtras(extras);
            // A custom icon can only be looked up with a context. getIdentifier returns 0 for a
            // resource it cannot find, and then the built-in icon chosen above stays.
            if (context != null && customAction.icon != null) {
                // The icon is given as "type/name" of an app resource.
                String[] parts = customAction.icon.split("/");
                int iconRes = context.getResources().getIdentifier(
                        parts[1], parts[0], context.getPackageName());
                if (iconRes != 0) button.setCustomIconResId(iconRes);
            }
            CommandButton option = button.build();
            // Buttons are deduplicated with the same matching as the commands. The button list
            // therefore keeps one button per action, in the same order as the command list.
            int layoutIndex = indexOfCustomButton(layout, option);
            if (layoutIndex >= 0) layout.set(layoutIndex, option);
            else layout.add(option);
        }
        // An empty command list maps to the shared empty set SessionCommands.EMPTY, so the comparison
        // below treats it the same as the initial state.
        SessionCommands commandSet = SessionCommands.EMPTY;
        if (!commands.isEmpty()) {
            SessionCommands.Builder builder = new SessionCommands.Builder();
            for (SessionCommand command : commands) builder.add(command);
            commandSet = builder.build();
        }
        // Both sets were built fresh, so equals compares their contents. True is returned only
        // when the commands or the buttons differ from the stored ones.
        if (!commandSet.equals(sessionCommands) || !layout.equals(customLayout)) {
            sessionCommands = commandSet;
            customLayout = layout;
            return true;
        }
        return false;
    }

    /**
     * Stores a copy of the given items as the cached queue, with the index clamped to 0 through
     * size minus 1 and the position clamped to 0 or more. A null service, a null list or an empty
     * list clears the cache to an empty queue, index 0 and position 0. For example, three items
     * with index 7 and position -5 are stored with index 2 and position 0. The index -1 that
     * callers pass for a single ineligible item is stored as 0.
     */
    public void setQueue(List queue, int index, long position) {
        if (service == null || queue == null || queue.isEmpty()) {
            this.queue = new ArrayList<>();
            this.currentIndex = 0;
            this.currentPosition = 0L;
            return;
        }
        List<MediaItem> nextQueue = new ArrayList<MediaItem>(queue);
        int nextIndex = Math.max(0, Math.min(index, nextQueue.size() - 1));
        long nextPosition = Math.max(0L, position);
        // Fields are assigned only when something differs. The stored values end up the same
        // either way, except that an equal list keeps the earlier list object.
        if (!this.queue.equals(nextQueue) || currentIndex != nextIndex
                || currentPosition != nextPosition) {
            this.queue = nextQueue;
            currentIndex = nextIndex;
            currentPosition = nextPosition;
        }
    }

    /**
     * Rebuilds the layout shown on the player: the player's own buttons, with this service's
     * buttons replacing matches or appended after them. It pushes the result with setCustomLayout
     * only when it differs from what was pushed last. A null session is ignored.
     */
    public void updatePlayer(MediaSession session) {
        if (session == null) {
            return;
        }
        // The session's current layout holds the player's own buttons together with whatever this
        // method pushed before.
        List<CommandButton> nextPlayerButtons = new ArrayList<CommandButton>(session.getCustomLayout());
        // Known buttons are this service's current buttons, plus anything pushed earlier that was
        // not one of the player's own. Because player.getCustomLayout() returns what was pushed
        // before, these must be filtered out. Otherwise a button removed from customLayout would come back as a
        // "player" button and stay on screen.
        List<CommandButton> knownButtons = new ArrayList<>(customLayout);
        for (CommandButton button : lastCustomLayout) {
            if (indexOfCustomButton(playerButtons, button) < 0
                    && indexOfCustomButton(knownButtons, button) < 0) {
                knownButtons.add(button);
            }
        }
        // playerButtons is rebuilt only when the session is new, or when its layout is not the one
        // last pushed or read. When they are equal, the layout is our own last push, and the
        // cached playerButtons still apply.
        if (this.session != session || !lastCustomLayout.equals(nextPlayerButtons)) {
            this.session = session;
            List<CommandButton> resolvedPlayerButtons = new ArrayList<>();
            // Every button that matches a known one is dropped. The remaining buttons are taken as
            // the player's own.
            for (CommandButton button : nextPlayerButtons) {
                if (indexOfCustomButton(knownButtons, button) >= 0) {
                    continue;
                }
                resolvedPlayerButtons.add(button);
            }
            this.playerButtons = resolvedPlayerButtons;
            // Remembering the layout just read lets the next call skip the rebuild when nothing
            // changed on the player side.
            this.lastCustomLayout = new ArrayList<>(nextPlayerButtons);
        }
        // With no buttons of our own, the result is playerButtons itself. It is left unchanged,
        // because the merge loop below does not run.
        List<CommandButton> nextLayout = customLayout.isEmpty() ? playerButtons : new ArrayList<>(playerButtons);
        if (!customLayout.isEmpty()) {
            for (CommandButton button : customLayout) {
                // Each of our buttons replaces a matching player button in place, or is appended.
                // For example, player buttons [P1, P2] and our buttons [C1, C2], where C1 matches
                // P2, give [P1, C1, C2].
                int index = indexOfCustomButton(nextLayout, button);
                if (index >= 0) nextLayout.set(index, button);
                else nextLayout.add(button);
            }
        }
        // setCustomLayout is called only when the merged layout differs from the one last pushed
        // or read. The copy stored afterwards is what the next call compares against.
        if (!lastCustomLayout.equals(nextLayout)) {
            session.setCustomLayout(nextLayout);
            lastCustomLayout = new ArrayList<>(nextLayout);
        }
    }

    /**
     * Connection handling. A rejected result drops this controller's entry and marks it
     * disconnected. An accepted one has the library search commands removed, keeps the controller's
     * own commands and buttons (without those this bridge added) in its entry, and refreshes the
     * cached queue. It returns the result with this service's commands and buttons merged in.
     */
    @Override
    public MediaSession.ConnectionResult onConnect(MediaSession session,
            MediaSession.ControllerInfo controller) {
        // The player is read up front, before the default handler runs; the queue refresh further
        // down uses this reference.
        Player mediaPlayer = session != null ? session.getPlayer() : null;
        // The default result is the base that the rest of this method filters and extends.
        MediaSession.ConnectionResult result = MediaLibraryService.MediaLibrarySession.Callback.super.onConnect(session, controller);
        int controllerIndex = -1;
        ControllerEntry currentEntry = null;
        // An existing entry means this controller connected before. Its earlier sent commands and
        // buttons are needed below to strip out what this bridge added.
        for (int i = 0; i < controllers.size(); i++) {
            if (Objects.equals(controllers.get(i).controller, controller)) {
                controllerIndex = i;
                currentEntry = controllers.get(i);
                break;
            }
        }
        if (result == null || !result.isAccepted) {
            if (controller != null) {
                controller.getPackageName();
            }
            Objects.toString(result);
            // On rejection, any existing entry is dropped and AutoConnectionTracker is told of a
            // disconnect, with the package name or null. The unchanged result is then returned.
            if (controllerIndex >= 0) {
                controllers.remove(controllerIndex);
            }
            AutoConnectionTracker.markDisconnected(
                    controller != null ? controller.getPackageName() : null,
                    "Media3SessionCallbackBridge.onConnectRejected"
            );
            return result;
        }
        // Acceptance is reported to AutoConnectionTracker before any filtering, with a null
        // package name when the controller is null.
        AutoConnectionTracker.markConnected(
            controller != null ? controller.getPackageName() : null,
            "Media3SessionCallbackBridge.onConnect"
        );

        // The library search commands are removed before anything else sees the set, and are
        // never stored or sent back.
        SessionCommands callbackSessionCommands = withoutLibrarySearchCommands(sessionCommandsOf(result));
        // The accepted result is rebuilt so that it carries the filtered command set. Player
        // commands, session extras and session activity are copied unchanged from the default
        // result.
        MediaSession.ConnectionResult.AcceptedResultBuilder connectionBuilder = new MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(callbackSessionCommands)
                .setAvailablePlayerCommands(result.availablePlayerCommands)
                .setSessionExtras(result.sessionExtras)
                .setSessionActivity(result.sessionActivity);
        // The custom layout is copied only when the default result had one.
        ImmutableList resultLayout = result.customLayout;
        if (resultLayout != null) {
            connectionBuilder.setCustomLayout(resultLayout);
        }
        result = connectionBuilder.build();
        // The controller's base layout, or an empty list when the result has none.
        List<CommandButton> callbackCustomLayout = customLayoutOf(result);
        // Known commands and buttons are those this bridge added: its current own ones, plus
        // anything sent to this controller earlier that was not part of the controller's stored
        // base. For example, take a stored base [Y], earlier sent [Y, X] and no own commands now.
        // X still counts as added and is kept out of the new base.
        List<SessionCommand> knownSessionCommands = new ArrayList<SessionCommand>(sessionCommands.commands);
        List<CommandButton> knownCustomButtons = new ArrayList<>(customLayout);
        if (currentEntry != null) {
            Iterator sentCommands = currentEntry.sentSessionCommands.commands.iterator();
            while (sentCommands.hasNext()) {
                SessionCommand sent = (SessionCommand) sentCommands.next();
                if (indexOfSessionCommand(currentEntry.sessionCommands.commands, sent) < 0
                        && indexOfSessionCommand(knownSessionCommands, sent) < 0) {
                    knownSessionCommands.add(sent);
                }
            }
            for (CommandButton sent : currentEntry.sentCustomLayout) {
                if (indexOfCustomButton(currentEntry.customLayout, sent) >= 0
                        || indexOfCustomButton(knownCustomButtons, sent) >= 0) {
                    continue;
                }
                knownCustomButtons.add(sent);
            }
        }

        // The new base keeps only those callback commands that match no known command.
        SessionCommands.Builder filteredCommands = new SessionCommands.Builder();
        Iterator callbackCommands = callbackSessionCommands.commands.iterator();
        while (callbackCommands.hasNext()) {
            SessionCommand command = (SessionCommand) callbackCommands.next();
            if (indexOfSessionCommand(knownSessionCommands, command) >= 0) continue;
            filteredCommands.add(command);
        }
        SessionCommands filteredSessionCommands = filteredCommands.build();
        // Buttons are filtered the same way, against the known buttons.
        List<CommandButton> filteredCustomLayout = new ArrayList<>();
        for (CommandButton button : callbackCustomLayout) {
            if (indexOfCustomButton(knownCustomButtons, button) < 0) {
                filteredCustomLayout.add(button);
            }
        }

        // A reconnect updates the entry in place and clears its pending command and its last
        // recorded position. Nothing captured before the reconnect is dispatched afterwards.
        if (currentEntry != null) {
            currentEntry.sessionCommands = filteredSessionCommands;
            currentEntry.availableCommands = result.availablePlayerCommands;
            currentEntry.customLayout = new ArrayList<>(filteredCustomLayout);
            CommandSnapshot.reset(currentEntry.lastPlayback);
            PositionState.reset(currentEntry.lastPosition);
        } else {
            // A first connection gets a new entry holding the filtered base. Its constructor
            // copies the layout list.
            currentEntry = new ControllerEntry(
                    controller,
                    filteredSessionCommands,
                    result.availablePlayerCommands,
                    filteredCustomLayout
            );
            controllers.add(currentEntry);
        }

        // Refreshes the cached queue from the player. Starting at the player's current index, the
        // first item whose isPlayable is not Boolean.FALSE is chosen, so null counts as eligible. The
        // scan wraps to the start. If no item is eligible, the clamped index is kept. For example,
        // flags [F, F, T] at index 0 give 2, and [T, F, F] at index 1 give 0.
        List<MediaItem> mediaItems = new ArrayList<>();
        if (mediaPlayer != null) {
            for (int i = 0; i < mediaPlayer.getMediaItemCount(); i++) {
                mediaItems.add(mediaPlayer.getMediaItemAt(i));
            }
        }
        if (mediaItems.isEmpty()) {
            setQueue(Collections.emptyList(), 0, 0L);
        } else {
            int visibleIndex = 0;
            // With a single item the index is 0, or -1 when that item's isPlayable is
            // Boolean.FALSE. setQueue clamps -1 to 0.
            if (mediaItems.size() != 1) {
                int requestedIndex = mediaPlayer != null ? mediaPlayer.getCurrentMediaItemIndex() : 0;
                int fallbackIndex = Math.max(
                        0,
                        Math.min(requestedIndex, mediaItems.size() - 1));
                visibleIndex = -1;
                for (int i = fallbackIndex; i < mediaItems.size(); i++) {
                    if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                        visibleIndex = i;
                        break;
                    }
                }
                if (visibleIndex < 0) {
                    for (int i = 0; i < fallbackIndex; i++) {
                        if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                            visibleIndex = i;
                            break;
                        }
                    }
                }
                if (visibleIndex < 0) {
                    visibleIndex = fallbackIndex;
                }
            } else if (Boolean.FALSE.equals(mediaItems.get(0).mediaMetadata.isPlayable)) {
                visibleIndex = -1;
            }
            // The player's position is clamped to 0 or more; without a player it is 0.
            long position = Math.max(0L, mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L);
            setQueue(mediaItems, visibleIndex, position);
        }

        // Each own command replaces the matching callback command in place, or is appended. For
        // example, callback [A, X with old extras] and own [X with new extras, Z] give [A, X with
        // new extras, Z].
        SessionCommands combinedSessionCommands = callbackSessionCommands;
        if (!sessionCommands.commands.isEmpty()) {
            List<SessionCommand> combinedCommands = new ArrayList<SessionCommand>(callbackSessionCommands.commands);
            Iterator ownCommands = sessionCommands.commands.iterator();
            while (ownCommands.hasNext()) {
                SessionCommand command = (SessionCommand) ownCommands.next();
                int index = indexOfSessionCommand(combinedCommands, command);
                if (index >= 0) {
                    combinedCommands.set(index, command);
                } else {
                    combinedCommands.add(command);
                }
            }
            SessionCommands.Builder builder = new SessionCommands.Builder();
            for (SessionCommand command : combinedCommands) {
                builder.add(command);
            }
            combinedSessionCommands = builder.build();
        }
        // Buttons are merged the same way. With no own buttons, the callback layout is reused as
        // it is and left unchanged.
        List<CommandButton> combinedCustomLayout = customLayout.isEmpty()
                ? callbackCustomLayout
                : new ArrayList<>(callbackCustomLayout);
        if (!customLayout.isEmpty()) {
            for (CommandButton button : customLayout) {
                int index = indexOfCustomButton(combinedCustomLayout, button);
                if (index >= 0) combinedCustomLayout.set(index, button);
                else combinedCustomLayout.add(button);
            }
        }
        // Storing what is sent lets onPostConnect skip unchanged pushes. It also lets a later
        // reconnect tell added items apart from the controller's own.
        currentEntry.sentSessionCommands = combinedSessionCommands;
        currentEntry.sentCustomLayout = new ArrayList<>(combinedCustomLayout);
        // When nothing was added, the result built above is returned; it already lacks the search
        // commands.
        if (combinedSessionCommands.equals(callbackSessionCommands)
                && combinedCustomLayout.equals(callbackCustomLayout)) {
            return result;
        }
        MediaSession.ConnectionResult.AcceptedResultBuilder builder = new MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(combinedSessionCommands)
                .setAvailablePlayerCommands(result.availablePlayerCommands)
                .setSessionExtras(result.sessionExtras)
                .setSessionActivity(result.sessionActivity);
        // The layout is set when the default result had one or when the merge produced buttons.
        // Otherwise the builder's default layout is left in place.
        if (result.customLayout != null || !combinedCustomLayout.isEmpty()) {
            builder.setCustomLayout(combinedCustomLayout);
        }
        return builder.build();
    }

    /**
     * Reports the disconnect to AutoConnectionTracker, refreshes the cached queue from the player,
     * drops this controller's entry, and only then runs the default handler. The index is chosen
     * as in onConnect: the first item, starting from the clamped current index and wrapping to the
     * start, whose isPlayable is not Boolean.FALSE. If no item qualifies, the clamped index is
     * used. A single item gives 0, or -1 when it is ineligible.
     */
    @Override
    public void onDisconnected(MediaSession session, MediaSession.ControllerInfo controller) {
        Player mediaPlayer = null;
        AutoConnectionTracker.markDisconnected(
                controller != null ? controller.getPackageName() : null,
                "Media3SessionCallbackBridge.onDisconnected");
        if (session != null) {
            mediaPlayer = session.getPlayer();
        }
        List<MediaItem> mediaItems = new ArrayList<>();
        if (mediaPlayer != null) {
            for (int i = 0; i < mediaPlayer.getMediaItemCount(); i++) {
                mediaItems.add(mediaPlayer.getMediaItemAt(i));
            }
        }
        if (mediaItems.isEmpty()) {
            setQueue(Collections.emptyList(), 0, 0L);
        } else {
            int visibleIndex;
            if (mediaItems.size() != 1) {
                // Clamping first keeps the scan inside the list even when the player reports an
                // index past the end.
                visibleIndex = Math.max(0, Math.min(mediaPlayer != null ? mediaPlayer.getCurrentMediaItemIndex() : 0, mediaItems.size() - 1));
                int playableIndex = -1;
                for (int i = visibleIndex; i < mediaItems.size(); i++) {
                    if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                        playableIndex = i;
                        break;
                    }
                }
                if (playableIndex < 0) {
                    for (int i = 0; i < visibleIndex; i++) {
                        if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                            playableIndex = i;
                            break;
                        }
                    }
                }
                // When no item is eligible, the clamped index from above stays.
                if (playableIndex >= 0) {
                    visibleIndex = playableIndex;
                }
            } else if (!Boolean.FALSE.equals(mediaItems.get(0).mediaMetadata.isPlayable)) {
                visibleIndex = 0;
            } else {
                visibleIndex = -1;
            }
            setQueue(mediaItems, visibleIndex, Math.max(0L, mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L));
        }
        int controllerIndex = -1;
        for (int i = 0; i < controllers.size(); i++) {
            if (Objects.equals(controllers.get(i).controller, controller)) {
                controllerIndex = i;
                break;
            }
        }
        if (controllerIndex >= 0) {
            controllers.remove(controllerIndex);
        }
        MediaLibraryService.MediaLibrarySession.Callback.super.onDisconnected(session, controller);
    }

    /**
     * The service sees the intent first, and a return of true ends handling there. Any other
     * return, or a null service, passes the intent to the default handler.
     */
    @Override
    public boolean onMediaButtonEvent(MediaSession session,
            MediaSession.ControllerInfo controller,
            Intent intent) {
        if (service != null && service.onMediaButtonEvent(intent)) return true;
        return MediaLibraryService.MediaLibrarySession.Callback.super.onMediaButtonEvent(
                session, controller, intent);
    }

    /**
     * A rating that converts to a map goes to the service, and the call finishes at once with
     * RESULT_SUCCESS. A rating that does not convert, or a missing service, goes to the default
     * handler.
     */
    @Override
    public ListenableFuture onSetRating(
            MediaSession session,
            MediaSession.ControllerInfo controller,
            Rating rating) {
        HashMap data = MediaItemMessage.RatingConverter.fromRating(rating);
        if (service != null && data != null) {
            service.onSetRating(data);
            return com.google.common.util.concurrent.Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        }
        return MediaLibraryService.MediaLibrarySession.Callback.super.onSetRating(
                session, controller, rating);
    }

    /**
     * Handles a rating for one item. A rating that converts goes to onSetMediaItemRating. The
     * media id travels in a Bundle under "mediaId", or the extras are null when the id is null or
     * empty. The call then finishes at once with RESULT_SUCCESS. Otherwise the default handler
     * runs.
     */
    @Override
    public ListenableFuture onSetRating(
            MediaSession session,
            MediaSession.ControllerInfo controller,
            String mediaId,
            Rating rating) {
        HashMap data = MediaItemMessage.RatingConverter.fromRating(rating);
        if (service != null && data != null) {
            Bundle extras = null;
            if (mediaId != null && !mediaId.isEmpty()) {
                extras = new Bundle();
                extras.putString("mediaId", mediaId);
            }
            service.onSetMediaItemRating(data, extras);
            return com.google.common.util.concurrent.Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        }
        return MediaLibraryService.MediaLibrarySession.Callback.super.onSetRating(
                session, controller, mediaId, rating);
    }

    /**
     * Custom commands are forwarded by their customAction string. Arguments given with the call
     * take precedence over the extras stored in the command. A null command or customAction falls
     * back to the default handler.
     */
    @Override
    public ListenableFuture onCustomCommand(
            MediaSession session,
            MediaSession.ControllerInfo controller,
            SessionCommand command,
            Bundle args) {
        if (service != null && command != null && command.customAction != null) {
            // When args are non-null, the command's own customExtras are not passed at all.
            service.onCustomAction(command.customAction, args != null ? args : command.customExtras);
            return com.google.common.util.concurrent.Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        }
        return MediaLibraryService.MediaLibrarySession.Callback.super.onCustomCommand(session, controller, command, args);
    }

    /**
     * Runs after a controller is connected. It records activity with AutoConnectionTracker, runs
     * the default handler and refreshes the cached queue from the player. It then rebuilds and
     * pushes the player layout as updatePlayer does, and prunes entries for controllers the
     * session no longer lists. Finally, each remaining controller receives its merged commands and
     * buttons when they differ from what it was sent last.
     */
    @Override
    public void onPostConnect(MediaSession session,
            MediaSession.ControllerInfo controller) {
        Player mediaPlayer = null;
        AutoConnectionTracker.recordActivity(
                controller != null ? controller.getPackageName() : null,
                "Media3SessionCallbackBridge.onPostConnect");
        if (session != null) {
            mediaPlayer = session.getPlayer();
        }
        // The player is read before the default handler runs; the queue refresh below uses that
        // reference.
        MediaLibraryService.MediaLibrarySession.Callback.super.onPostConnect(session, controller);
        List<MediaItem> mediaItems = new ArrayList<>();
        if (mediaPlayer != null) {
            for (int i = 0; i < mediaPlayer.getMediaItemCount(); i++) {
                mediaItems.add(mediaPlayer.getMediaItemAt(i));
            }
        }
        if (mediaItems.isEmpty()) {
            setQueue(Collections.emptyList(), 0, 0L);
        } else {
            int visibleIndex = 0;
            if (mediaItems.size() != 1) {
                int requestedIndex = mediaPlayer != null ? mediaPlayer.getCurrentMediaItemIndex() : 0;
                int fallbackIndex = Math.max(
                        0,
                        Math.min(requestedIndex, mediaItems.size() - 1));
                visibleIndex = -1;
                for (int i = fallbackIndex; i < mediaItems.size(); i++) {
                    if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                        visibleIndex = i;
                        break;
                    }
                }
                if (visibleIndex < 0) {
                    for (int i = 0; i < fallbackIndex; i++) {
                        if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                            visibleIndex = i;
                            break;
                        }
                    }
                }
                if (visibleIndex < 0) {
                    visibleIndex = fallbackIndex;
                }
            } else if (Boolean.FALSE.equals(mediaItems.get(0).mediaMetadata.isPlayable)) {
                visibleIndex = -1;
            }
            // The position is clamped to 0 or more, and is 0 without a player.
            long position = Math.max(0L, mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L);
            setQueue(mediaItems, visibleIndex, position);
        }
        // The queue refresh runs even without a session, but the layout and controller work below
        // needs one.
        if (session == null) {
            return;
        }

        // Follows the same steps as updatePlayer: read the layout, collect the known buttons,
        // rebuild playerButtons when needed, merge customLayout over it, and push only on a
        // change.
        List<CommandButton> nextPlayerButtons = new ArrayList<CommandButton>(session.getCustomLayout());
        List<CommandButton> knownButtons = new ArrayList<>(customLayout);
        for (CommandButton button : lastCustomLayout) {
            if (indexOfCustomButton(playerButtons, button) < 0
                    && indexOfCustomButton(knownButtons, button) < 0) {
                knownButtons.add(button);
            }
        }
        if (this.session != session || !lastCustomLayout.equals(nextPlayerButtons)) {
            this.session = session;
            List<CommandButton> resolvedPlayerButtons = new ArrayList<>();
            for (CommandButton button : nextPlayerButtons) {
                if (indexOfCustomButton(knownButtons, button) >= 0) {
                    continue;
                }
                resolvedPlayerButtons.add(button);
            }
            this.playerButtons = resolvedPlayerButtons;
            this.lastCustomLayout = new ArrayList<>(nextPlayerButtons);
        }
        List<CommandButton> nextLayout = customLayout.isEmpty() ? playerButtons : new ArrayList<>(playerButtons);
        if (!customLayout.isEmpty()) {
            for (CommandButton button : customLayout) {
                int index = indexOfCustomButton(nextLayout, button);
                if (index >= 0) nextLayout.set(index, button);
                else nextLayout.add(button);
            }
        }
        if (!lastCustomLayout.equals(nextLayout)) {
            session.setCustomLayout(nextLayout);
            lastCustomLayout = new ArrayList<>(nextLayout);
        }

        // Entries are pruned from the end, so a removal does not shift entries that are still to
        // be visited.
        List connectedControllers = session.getConnectedControllers();
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!connectedControllers.contains(controllers.get(i).controller)) {
                controllers.remove(i);
            }
        }
        for (ControllerEntry entry : controllers) {
            // With no own commands, the base set is used as it is. Otherwise each own command
            // replaces a match in the base or is appended, as in onConnect.
            SessionCommands nextSessionCommands = sessionCommands.commands.isEmpty()
                    ? entry.sessionCommands
                    : null;
            if (nextSessionCommands == null) {
                List<SessionCommand> commands = new ArrayList<SessionCommand>(entry.sessionCommands.commands);
                Iterator ownCommands = sessionCommands.commands.iterator();
                while (ownCommands.hasNext()) {
                    SessionCommand command = (SessionCommand) ownCommands.next();
                    int index = indexOfSessionCommand(commands, command);
                    if (index >= 0) commands.set(index, command);
                    else commands.add(command);
                }
                SessionCommands.Builder builder = new SessionCommands.Builder();
                for (SessionCommand command : commands) builder.add(command);
                nextSessionCommands = builder.build();
            }
            List<CommandButton> nextCustomLayout = customLayout.isEmpty()
                    ? entry.customLayout
                    : new ArrayList<>(entry.customLayout);
            if (!customLayout.isEmpty()) {
                for (CommandButton button : customLayout) {
                    int index = indexOfCustomButton(nextCustomLayout, button);
                    if (index >= 0) nextCustomLayout.set(index, button);
                    else nextCustomLayout.add(button);
                }
            }
            // A controller whose merged commands and buttons equal what it was sent last gets no
            // push.
            if (entry.sentSessionCommands.equals(nextSessionCommands)
                    && entry.sentCustomLayout.equals(nextCustomLayout)) {
                continue;
            }
            // The sent record is updated before the push, so the next comparison uses what this
            // call sends.
            entry.sentSessionCommands = nextSessionCommands;
            entry.sentCustomLayout = new ArrayList<>(nextCustomLayout);
            session.setAvailableCommands(entry.controller, nextSessionCommands,
                    entry.availableCommands);
            session.setCustomLayout(entry.controller, nextCustomLayout);
        }
    }

    /**
     * Answers a resumption request with the cached queue when it has items, otherwise with the
     * player's current items, and otherwise with an empty list, index -1 and position 0. For a
     * queue of several items, the start index is the first item, from the clamped index and
     * wrapping to the start, whose isPlayable is not Boolean.FALSE. If none qualifies, the clamped
     * index is used. A single item gives 0, or -1 when its isPlayable is Boolean.FALSE.
     */
    @Override
    public ListenableFuture onPlaybackResumption(
            MediaSession session,
            MediaSession.ControllerInfo controller) {
        MediaSession.MediaItemsWithStartPosition callbackQueue = null;
        if (!queue.isEmpty()) {
            int visibleIndex;
            if (queue.size() != 1) {
                // For example, cached flags [F, T, F] with currentIndex 2 scan index 2, find
                // nothing, wrap to indexes 0 and 1, and start at 1.
                int requestedIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
                visibleIndex = -1;
                for (int i = requestedIndex; i < queue.size(); i++) {
                    if (!Boolean.FALSE.equals(queue.get(i).mediaMetadata.isPlayable)) {
                        visibleIndex = i;
                        break;
                    }
                }
                if (visibleIndex < 0) {
                    for (int i = 0; i < requestedIndex; i++) {
                        if (!Boolean.FALSE.equals(queue.get(i).mediaMetadata.isPlayable)) {
                            visibleIndex = i;
                            break;
                        }
                    }
                }
                if (visibleIndex < 0) visibleIndex = requestedIndex;
            } else {
                visibleIndex = !Boolean.FALSE.equals(queue.get(0).mediaMetadata.isPlayable) ? 0 : -1;
            }
            callbackQueue = new MediaSession.MediaItemsWithStartPosition(queue, visibleIndex, Math.max(0L, currentPosition));
        }
        Player mediaPlayer = session != null ? session.getPlayer() : null;
        List<MediaItem> mediaItems = new ArrayList<>();
        if (mediaPlayer != null) {
            for (int i = 0; i < mediaPlayer.getMediaItemCount(); i++) {
                mediaItems.add(mediaPlayer.getMediaItemAt(i));
            }
        }
        int playerIndex = 0;
        // An empty player also takes this path and gives index 0, but no player queue is built
        // from it below.
        if (mediaItems.size() != 1) {
            int requestedIndex = mediaItems.isEmpty() ? 0 : Math.max(
                    0,
                    Math.min(mediaPlayer != null ? mediaPlayer.getCurrentMediaItemIndex() : 0, mediaItems.size() - 1));
            int visibleIndex = -1;
            for (int i = requestedIndex; i < mediaItems.size(); i++) {
                if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                    visibleIndex = i;
                    break;
                }
            }
            if (visibleIndex < 0) {
                for (int i = 0; i < requestedIndex; i++) {
                    if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                        visibleIndex = i;
                        break;
                    }
                }
            }
            playerIndex = visibleIndex >= 0 ? visibleIndex : requestedIndex;
        } else if (Boolean.FALSE.equals(mediaItems.get(0).mediaMetadata.isPlayable)) {
            playerIndex = -1;
        }
        // The player's queue exists only when the player has items, and its position is clamped to
        // 0 or more.
        MediaSession.MediaItemsWithStartPosition playerQueue = !mediaItems.isEmpty() ? new MediaSession.MediaItemsWithStartPosition(mediaItems, playerIndex, Math.max(0L, mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L)) : null;
        // The cached queue wins whenever it exists, even when the player holds different items.
        MediaSession.MediaItemsWithStartPosition visibleQueue = callbackQueue != null ? callbackQueue : playerQueue;
        if (visibleQueue != null) {
            return com.google.common.util.concurrent.Futures.immediateFuture(visibleQueue);
        }
        if (controller != null) {
            controller.getPackageName();
        }
        return com.google.common.util.concurrent.Futures.immediateFuture(new MediaSession.MediaItemsWithStartPosition(Collections.emptyList(), -1, 0L));
    }

    /**
     * Add-items request. The controller's pending command is read and cleared first. A single
     * eligible item is turned into one service call: by search query, else by URI, else by media
     * id. It is a prepare call when the pending command was prepare and a play call otherwise, and
     * the items are returned unchanged. Anything else goes to the default handler, and the cached
     * queue is reconciled afterwards.
     */
    @Override
    public ListenableFuture onAddMediaItems(
            MediaSession session,
            MediaSession.ControllerInfo controller,
            List mediaItems) {
        ControllerEntry ownerEntry = null;
        for (ControllerEntry entry : controllers) {
            if (Objects.equals(entry.controller, controller)) {
                ownerEntry = entry;
                break;
            }
        }
        // The pending command is read before it is cleared. A prepare recorded by
        // onPlayerCommandRequest therefore decides this one request and no later one.
        Integer lastCommand = ownerEntry != null ? ownerEntry.lastPlayback.command : null;
        if (ownerEntry != null) CommandSnapshot.reset(ownerEntry.lastPlayback);
        // Only a request with exactly one item becomes a service call. Any other count goes
        // straight to the default handler.
        if (mediaItems.size() == 1) {
            MediaItem first = (MediaItem) mediaItems.get(0);
            // An item whose isPlayable is Boolean.FALSE is not used as a request. With no extras, no
            // query, no URI and no id, the call falls through to the default handler.
            MediaItem requested = !Boolean.FALSE.equals(first.mediaMetadata.isPlayable)
                    ? first : null;
            MediaItem.RequestMetadata request = requested != null ? requested.requestMetadata : null;
            // Item metadata extras go in first and request extras second, so on a key clash the
            // request's value wins.
            Bundle extras = new Bundle();
            boolean hasExtras = false;
            if (requested != null && requested.mediaMetadata.extras != null) {
                extras.putAll(requested.mediaMetadata.extras);
                hasExtras = true;
            }
            if (request != null && request.extras != null) {
                extras.putAll(request.extras);
                hasExtras = true;
            }
            // Query precedence: request.searchQuery, then extras "searchQuery" as a String or
            // CharSequence, then "query". An empty "searchQuery" is dropped without consulting "query", because
            // "query" is read only when "searchQuery" is absent.
            String searchQuery =
                    request != null ? request.searchQuery : null;
            if (searchQuery == null) {
                searchQuery = extras.getString("searchQuery");
                if (searchQuery == null) {
                    CharSequence queryText = extras.getCharSequence("searchQuery");
                    if (queryText != null) searchQuery = queryText.toString();
                }
                String query = null;
                if (searchQuery == null) {
                    query = extras.getString("query");
                    if (query == null) {
                        CharSequence queryText = extras.getCharSequence("query");
                        if (queryText != null) query = queryText.toString();
                    }
                }
                if (searchQuery == null || searchQuery.isEmpty()) {
                    searchQuery = query;
                }
            }
            // A query that was found is written under both "searchQuery" and "query", so the
            // extras passed on carry it under either key.
            if (searchQuery != null && !searchQuery.isEmpty()) {
                extras.putString("searchQuery", searchQuery);
                extras.putString("query", searchQuery);
                hasExtras = true;
            }
            // URI precedence: request.mediaUri, then the item's localConfiguration.uri, then extras
            // "mediaUri", then "uri".
            // Each key is tried first as a Uri parcelable and then as text. Text that fails to
            // parse moves on to the next key.
            Uri uri =
                    request != null ? request.mediaUri : null;
            if (uri == null) {
                uri = requested != null
                        && requested.localConfiguration != null
                        ? requested.localConfiguration.uri
                        : null;
            }
            if (uri == null) {
                String[] uriKeys = new String[] {"mediaUri", "uri"};
                for (String uriKey : uriKeys) {
                    Uri keyedUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        keyedUri = extras.getParcelable(uriKey, Uri.class);
                    } else {
                        Parcelable keyedValue = extras.getParcelable(uriKey);
                        keyedUri =
                                keyedValue instanceof Uri
                                        ? (Uri) keyedValue
                                        : null;
                    }
                    if (keyedUri != null) {
                        uri = keyedUri;
                        break;
                    }
                    String encodedUri = extras.getString(uriKey);
                    if (encodedUri == null) {
                        CharSequence text = extras.getCharSequence(uriKey);
                        if (text != null) encodedUri = text.toString();
                    }
                    if (encodedUri != null && !encodedUri.isEmpty()) {
                        try {
                            uri = Uri.parse(encodedUri);
                            break;
                        } catch (RuntimeException ignored) {
                        }
                    }
                }
            }
            // A URI that was found is stored as a parcelable under both "mediaUri" and "uri",
            // replacing any text values under those keys.
            if (uri != null) {
                extras.putParcelable("mediaUri", uri);
                extras.putParcelable("uri", uri);
                hasExtras = true;
            }
            // Media id precedence: the item's own non-empty mediaId, then extras "mediaId", then
            // "id". Each key is read as a String or a CharSequence, and an empty value counts as
            // absent.
            String mediaId = requested != null
                    && requested.mediaId != null && !requested.mediaId.isEmpty() ? requested.mediaId : null;
            if (mediaId == null) {
                mediaId = extras.getString("mediaId");
                if (mediaId == null) {
                    CharSequence text = extras.getCharSequence("mediaId");
                    if (text != null) mediaId = text.toString();
                }
                if (mediaId != null && mediaId.isEmpty()) mediaId = null;
                if (mediaId == null) {
                    mediaId = extras.getString("id");
                    if (mediaId == null) {
                        CharSequence text = extras.getCharSequence("id");
                        if (text != null) mediaId = text.toString();
                    }
                    if (mediaId != null && mediaId.isEmpty()) mediaId = null;
                }
            }
            if (mediaId != null && !mediaId.isEmpty()) {
                extras.putString("mediaId", mediaId);
                extras.putString("id", mediaId);
                hasExtras = true;
            }
            // The extras stay null when neither a source bundle nor a found value added anything.
            if (!hasExtras) extras = null;
            // A preceding prepare command turns the request into a prepare-only request.
            boolean prepareOnly = Objects.equals(lastCommand, 2);
            // Dispatch precedence is search, then URI, then media id. For example, an item with
            // both a query and an id becomes onPlayFromSearch, or onPrepareFromSearch after a
            // prepare.
            if (service != null && searchQuery != null && !searchQuery.isEmpty()) {
                if (prepareOnly) service.onPrepareFromSearch(searchQuery, extras);
                else service.onPlayFromSearch(searchQuery, extras);
                // After a service call, the cached queue becomes the requested items at index 0
                // and position 0, and the items are returned as given.
                setQueue(mediaItems, 0, 0L);
                return com.google.common.util.concurrent.Futures.immediateFuture(mediaItems);
            } else if (service != null && uri != null) {
                if (prepareOnly) service.onPrepareFromUri(uri, extras);
                else service.onPlayFromUri(uri, extras);
                setQueue(mediaItems, 0, 0L);
                return com.google.common.util.concurrent.Futures.immediateFuture(mediaItems);
            } else if (service != null && mediaId != null && !mediaId.isEmpty()) {
                if (prepareOnly) service.onPrepareFromMediaId(mediaId, extras);
                else service.onPlayFromMediaId(mediaId, extras);
                setQueue(mediaItems, 0, 0L);
                return com.google.common.util.concurrent.Futures.immediateFuture(mediaItems);
            }
        }
        // Everything else goes to the default handler, and the transform below reconciles the
        // cached queue with its result. Under directExecutor, the transform runs on the thread
        // that completes that future, or at once if the future is already done.
        ListenableFuture nextMediaItems = MediaLibraryService.MediaLibrarySession.Callback.super.onAddMediaItems(session, controller, mediaItems);
        return com.google.common.util.concurrent.Futures.transform(
                nextMediaItems,
                result -> {
                    List<MediaItem> addedItems = (List<MediaItem>) result;
                    // The cached queue is rebuilt with a start index chosen by the eligible-item
                    // rule, as in onPlaybackResumption.
                    MediaSession.MediaItemsWithStartPosition callbackQueue = null;
                    if (!queue.isEmpty()) {
                        int visibleIndex;
                        if (queue.size() != 1) {
                            int requestedIndex = Math.max(
                                    0,
                                    Math.min(currentIndex, queue.size() - 1));
                            visibleIndex = -1;
                            for (int i = requestedIndex; i < queue.size(); i++) {
                                if (!Boolean.FALSE.equals(queue.get(i).mediaMetadata.isPlayable)) {
                                    visibleIndex = i;
                                    break;
                                }
                            }
                            if (visibleIndex < 0) {
                                for (int i = 0; i < requestedIndex; i++) {
                                    if (!Boolean.FALSE.equals(queue.get(i).mediaMetadata.isPlayable)) {
                                        visibleIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (visibleIndex < 0) visibleIndex = requestedIndex;
                        } else {
                            visibleIndex = !Boolean.FALSE.equals(queue.get(0).mediaMetadata.isPlayable)
                                    ? 0 : -1;
                        }
                        callbackQueue = new MediaSession.MediaItemsWithStartPosition(
                                queue, visibleIndex, Math.max(0L, currentPosition));
                    }
                    // The player's items are read at the moment the transform runs.
                    Player mediaPlayer = session != null ? session.getPlayer() : null;
                    List<MediaItem> playerMediaItems = new ArrayList<>();
                    if (mediaPlayer != null) {
                        for (int i = 0; i < mediaPlayer.getMediaItemCount(); i++) {
                            playerMediaItems.add(mediaPlayer.getMediaItemAt(i));
                        }
                    }
                    int playerIndex;
                    if (playerMediaItems.size() != 1) {
                        int requestedIndex = playerMediaItems.isEmpty() ? 0 : Math.max(
                                0,
                                Math.min(
                                        mediaPlayer != null ? mediaPlayer.getCurrentMediaItemIndex() : 0,
                                        playerMediaItems.size() - 1));
                        int visibleIndex = -1;
                        for (int i = requestedIndex; i < playerMediaItems.size(); i++) {
                            if (!Boolean.FALSE.equals(playerMediaItems.get(i).mediaMetadata.isPlayable)) {
                                visibleIndex = i;
                                break;
                            }
                        }
                        if (visibleIndex < 0) {
                            for (int i = 0; i < requestedIndex; i++) {
                                if (!Boolean.FALSE.equals(playerMediaItems.get(i).mediaMetadata.isPlayable)) {
                                    visibleIndex = i;
                                    break;
                                }
                            }
                        }
                        // With no eligible item the clamped index is used; an empty player gives
                        // 0.
                        playerIndex = visibleIndex >= 0 ? visibleIndex
                                : playerMediaItems.isEmpty() ? 0 : requestedIndex;
                    } else if (Boolean.FALSE.equals(playerMediaItems.get(0).mediaMetadata.isPlayable)) {
                        playerIndex = -1;
                    } else {
                        playerIndex = 0;
                    }
                    MediaSession.MediaItemsWithStartPosition playerQueue = !playerMediaItems.isEmpty() ? new MediaSession.MediaItemsWithStartPosition(playerMediaItems, playerIndex, Math.max(0L, mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L)) : null;
                    if (addedItems != null && !addedItems.isEmpty()) {
                        // With an empty cache, the player's queue is stored when the player has
                        // items, and otherwise the added items alone. For several added items the
                        // index is the first eligible one, or 0 when none is eligible. A single
                        // ineligible item gives -1.
                        if (callbackQueue == null) {
                            int addedIndex = 0;
                            if (addedItems.size() != 1) {
                                for (int i = 0; i < addedItems.size(); i++) {
                                    if (!Boolean.FALSE.equals(addedItems.get(i).mediaMetadata.isPlayable)) {
                                        addedIndex = i;
                                        break;
                                    }
                                }
                            } else {
                                addedIndex = !Boolean.FALSE.equals(addedItems.get(0).mediaMetadata.isPlayable) ? 0 : -1;
                            }
                            MediaSession.MediaItemsWithStartPosition addedQueue = new MediaSession.MediaItemsWithStartPosition(addedItems, addedIndex, 0L);
                            MediaSession.MediaItemsWithStartPosition visibleQueue = playerQueue != null ? playerQueue : addedQueue;
                            setQueue(visibleQueue.mediaItems, visibleQueue.startIndex, visibleQueue.startPositionMs);
                            return addedItems;
                        }
                        // With a cache, the added items are appended to the cached items. The
                        // start index is then found from the cached start index by the same
                        // wrap-around rule.
                        List<MediaItem> combinedMediaItems = new ArrayList<MediaItem>(callbackQueue.mediaItems);
                        combinedMediaItems.addAll(addedItems);
                        int combinedIndex = -1;
                        if (combinedMediaItems.size() != 1) {
                            int startIndex = combinedMediaItems.isEmpty() ? 0 : Math.max(
                                    0,
                                    Math.min(callbackQueue.startIndex, combinedMediaItems.size() - 1));
                            for (int i = startIndex; i < combinedMediaItems.size(); i++) {
                                if (!Boolean.FALSE.equals(combinedMediaItems.get(i).mediaMetadata.isPlayable)) {
                                    combinedIndex = i;
                                    break;
                                }
                            }
                            if (combinedIndex < 0) {
                                for (int i = 0; i < startIndex; i++) {
                                    if (!Boolean.FALSE.equals(combinedMediaItems.get(i).mediaMetadata.isPlayable)) {
                                        combinedIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (combinedIndex < 0) {
                                combinedIndex = combinedMediaItems.isEmpty()
                                        ? 0
                                        : Math.max(0, Math.min(callbackQueue.startIndex, combinedMediaItems.size() - 1));
                            }
                        } else if (!Boolean.FALSE.equals(combinedMediaItems.get(0).mediaMetadata.isPlayable)) {
                            combinedIndex = 0;
                        }
                        // The combined list is stored when the player has no items, or when its
                        // queue matches the cache in items, index and position; otherwise the
                        // player's queue wins. For example, a cache of [A, B] at index 1 and 5000
                        // ms, an identical player, and added [C] store [A, B, C] at index 1 and
                        // 5000 ms.
                        MediaSession.MediaItemsWithStartPosition visibleQueue = playerQueue;
                        if (playerQueue == null
                                || callbackQueue == playerQueue
                                || callbackQueue.startIndex == playerQueue.startIndex
                                        && callbackQueue.startPositionMs == playerQueue.startPositionMs
                                        && Objects.equals(callbackQueue.mediaItems, playerQueue.mediaItems)) {
                            visibleQueue = new MediaSession.MediaItemsWithStartPosition(
                                    combinedMediaItems,
                                    combinedIndex,
                                    Math.max(0L, callbackQueue.startPositionMs));
                        }
                        setQueue(visibleQueue.mediaItems, visibleQueue.startIndex, visibleQueue.startPositionMs);
                        return addedItems;
                    }
                    // When the default handler added nothing, the cached queue is stored again, or
                    // the player's queue when there is no cache.
                    MediaSession.MediaItemsWithStartPosition visibleQueue = callbackQueue != null ? callbackQueue : playerQueue;
                    if (visibleQueue != null) {
                        setQueue(visibleQueue.mediaItems, visibleQueue.startIndex, visibleQueue.startPositionMs);
                    }
                    return addedItems;
                },
                com.google.common.util.concurrent.MoreExecutors.directExecutor());
    }

    /**
     * Set-items request. The start index is the first eligible item from the clamped startIndex,
     * wrapping to the start, or the clamped index if none is eligible. A single ineligible item
     * gives -1. The item at that index drives the same search, then URI, then id dispatch as in
     * onAddMediaItems, and the returned queue carries the effective index and the position clamped
     * to 0 or more.
     */
    @Override
    public ListenableFuture onSetMediaItems(MediaSession session,
            MediaSession.ControllerInfo controller, List mediaItems, int startIndex,
            long startPositionMs) {
        int effectiveStartIndex = -1;
        // For example, four items with flags [F, T, F, F] and startIndex 2 scan indexes 2 and 3,
        // find nothing, wrap to indexes 0 and 1, and start at 1. An empty list gives 0.
        if (mediaItems.size() != 1) {
            int requestedIndex = mediaItems.isEmpty() ? 0 : Math.max(0, Math.min(startIndex, mediaItems.size() - 1));
            int visibleIndex = -1;
            for (int i = requestedIndex; i < mediaItems.size(); i++) {
                if (!Boolean.FALSE.equals(((MediaItem) mediaItems.get(i)).mediaMetadata.isPlayable)) {
                    visibleIndex = i;
                    break;
                }
            }
            if (visibleIndex < 0) {
                for (int i = 0; i < requestedIndex; i++) {
                    if (!Boolean.FALSE.equals(((MediaItem) mediaItems.get(i)).mediaMetadata.isPlayable)) {
                        visibleIndex = i;
                        break;
                    }
                }
            }
            effectiveStartIndex = visibleIndex >= 0 ? visibleIndex
                    : mediaItems.isEmpty() ? 0
                    : Math.max(0, Math.min(startIndex, mediaItems.size() - 1));
        } else if (!Boolean.FALSE.equals(((MediaItem) mediaItems.get(0)).mediaMetadata.isPlayable)) {
            effectiveStartIndex = 0;
        }
        ControllerEntry entry = null;
        for (ControllerEntry current : controllers) {
            if (Objects.equals(current.controller, controller)) {
                entry = current;
                break;
            }
        }
        // As in onAddMediaItems, the pending command is read and then cleared, so a recorded
        // prepare applies to this request only.
        Integer lastCommand = entry != null ? entry.lastPlayback.command : null;
        if (entry != null) CommandSnapshot.reset(entry.lastPlayback);
        // The item at the effective index drives dispatch. Index -1 leaves no item, so no value is
        // found and the request reaches the default handler.
        MediaItem requested = effectiveStartIndex >= 0 && effectiveStartIndex < mediaItems.size()
                ? (MediaItem) mediaItems.get(effectiveStartIndex) : null;
        MediaItem.RequestMetadata request = requested != null ? requested.requestMetadata : null;
        Bundle extras = new Bundle();
        boolean hasExtras = false;
        if (requested != null && requested.mediaMetadata.extras != null) {
            extras.putAll(requested.mediaMetadata.extras);
            hasExtras = true;
        }
        if (request != null && request.extras != null) {
            extras.putAll(request.extras);
            hasExtras = true;
        }
        String searchQuery =
                request != null ? request.searchQuery : null;
        if (searchQuery == null) {
            searchQuery = extras.getString("searchQuery");
            if (searchQuery == null) {
                CharSequence queryText = extras.getCharSequence("searchQuery");
                if (queryText != null) searchQuery = queryText.toString();
            }
            String query = null;
            if (searchQuery == null) {
                query = extras.getString("query");
                if (query == null) {
                    CharSequence queryText = extras.getCharSequence("query");
                    if (queryText != null) query = queryText.toString();
                }
            }
            if (searchQuery == null || searchQuery.isEmpty()) {
                searchQuery = query;
            }
        }
        if (searchQuery != null && !searchQuery.isEmpty()) {
            extras.putString("searchQuery", searchQuery);
            extras.putString("query", searchQuery);
            hasExtras = true;
        }
        Uri uri =
                request != null ? request.mediaUri : null;
        if (uri == null) {
            uri = requested != null && requested.localConfiguration != null ? requested.localConfiguration.uri : null;
        }
        if (uri == null) {
            String[] uriKeys = new String[] {"mediaUri", "uri"};
            for (String uriKey : uriKeys) {
                Uri keyedUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    keyedUri = extras.getParcelable(uriKey, Uri.class);
                } else {
                    Parcelable keyedValue = extras.getParcelable(uriKey);
                    keyedUri =
                            keyedValue instanceof Uri
                                    ? (Uri) keyedValue
                                    : null;
                }
                if (keyedUri != null) {
                    uri = keyedUri;
                    break;
                }
                String encodedUri = extras.getString(uriKey);
                if (encodedUri == null) {
                    CharSequence text = extras.getCharSequence(uriKey);
                    if (text != null) encodedUri = text.toString();
                }
                if (encodedUri != null && !encodedUri.isEmpty()) {
                    try {
                        uri = Uri.parse(encodedUri);
                        break;
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        if (uri != null) {
            extras.putParcelable("mediaUri", uri);
            extras.putParcelable("uri", uri);
            hasExtras = true;
        }
        String mediaId = requested != null
                && requested.mediaId != null && !requested.mediaId.isEmpty() ? requested.mediaId : null;
        if (mediaId == null) {
            mediaId = extras.getString("mediaId");
            if (mediaId == null) {
                CharSequence text = extras.getCharSequence("mediaId");
                if (text != null) mediaId = text.toString();
            }
            if (mediaId != null && mediaId.isEmpty()) mediaId = null;
            if (mediaId == null) {
                mediaId = extras.getString("id");
                if (mediaId == null) {
                    CharSequence text = extras.getCharSequence("id");
                    if (text != null) mediaId = text.toString();
                }
                if (mediaId != null && mediaId.isEmpty()) mediaId = null;
            }
        }
        if (mediaId != null && !mediaId.isEmpty()) {
            extras.putString("mediaId", mediaId);
            extras.putString("id", mediaId);
            hasExtras = true;
        }
        if (!hasExtras) extras = null;
        // A preceding prepare command turns the request into a prepare-only request.
        boolean prepareOnly = Objects.equals(lastCommand, 2);
        // After a service call, the cached queue is set to the same items, effective index and
        // clamped position that are returned.
        if (service != null && searchQuery != null && !searchQuery.isEmpty()) {
            if (prepareOnly) service.onPrepareFromSearch(searchQuery, extras);
            else service.onPlayFromSearch(searchQuery, extras);
            MediaSession.MediaItemsWithStartPosition requestedQueue = new MediaSession.MediaItemsWithStartPosition(
                    mediaItems,
                    effectiveStartIndex,
                    Math.max(0L, startPositionMs));
            setQueue(requestedQueue.mediaItems, requestedQueue.startIndex, requestedQueue.startPositionMs);
            return com.google.common.util.concurrent.Futures.immediateFuture(requestedQueue);
        } else if (service != null && uri != null) {
            if (prepareOnly) service.onPrepareFromUri(uri, extras);
            else service.onPlayFromUri(uri, extras);
            MediaSession.MediaItemsWithStartPosition requestedQueue = new MediaSession.MediaItemsWithStartPosition(
                    mediaItems,
                    effectiveStartIndex,
                    Math.max(0L, startPositionMs));
            setQueue(requestedQueue.mediaItems, requestedQueue.startIndex, requestedQueue.startPositionMs);
            return com.google.common.util.concurrent.Futures.immediateFuture(requestedQueue);
        } else if (service != null && mediaId != null && !mediaId.isEmpty()) {
            if (prepareOnly) service.onPrepareFromMediaId(mediaId, extras);
            else service.onPlayFromMediaId(mediaId, extras);
            MediaSession.MediaItemsWithStartPosition requestedQueue = new MediaSession.MediaItemsWithStartPosition(
                    mediaItems,
                    effectiveStartIndex,
                    Math.max(0L, startPositionMs));
            setQueue(requestedQueue.mediaItems, requestedQueue.startIndex, requestedQueue.startPositionMs);
            return com.google.common.util.concurrent.Futures.immediateFuture(requestedQueue);
        }
        Objects.toString(uri);
        // The default handler receives the original startIndex and startPositionMs, not the
        // effective index.
        ListenableFuture nextMediaItems = MediaLibraryService.MediaLibrarySession.Callback.super.onSetMediaItems(
                        session, controller, mediaItems, startIndex, startPositionMs);
        return com.google.common.util.concurrent.Futures.transform(
                nextMediaItems,
                result -> {
                    MediaSession.MediaItemsWithStartPosition resolvedQueue = (MediaSession.MediaItemsWithStartPosition) result;
                    // The cached queue is built as in onAddMediaItems.
                    MediaSession.MediaItemsWithStartPosition callbackQueue = null;
                    if (!queue.isEmpty()) {
                        int visibleIndex;
                        if (queue.size() != 1) {
                            int requestedIndex = Math.max(
                                    0,
                                    Math.min(currentIndex, queue.size() - 1));
                            visibleIndex = -1;
                            for (int i = requestedIndex; i < queue.size(); i++) {
                                if (!Boolean.FALSE.equals(queue.get(i).mediaMetadata.isPlayable)) {
                                    visibleIndex = i;
                                    break;
                                }
                            }
                            if (visibleIndex < 0) {
                                for (int i = 0; i < requestedIndex; i++) {
                                    if (!Boolean.FALSE.equals(queue.get(i).mediaMetadata.isPlayable)) {
                                        visibleIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (visibleIndex < 0) visibleIndex = requestedIndex;
                        } else {
                            visibleIndex = !Boolean.FALSE.equals(queue.get(0).mediaMetadata.isPlayable)
                                    ? 0 : -1;
                        }
                        callbackQueue = new MediaSession.MediaItemsWithStartPosition(
                                queue, visibleIndex, Math.max(0L, currentPosition));
                    }
                    Player mediaPlayer = session != null ? session.getPlayer() : null;
                    List<MediaItem> playerMediaItems = new ArrayList<>();
                    if (mediaPlayer != null) {
                        for (int i = 0; i < mediaPlayer.getMediaItemCount(); i++) {
                            playerMediaItems.add(mediaPlayer.getMediaItemAt(i));
                        }
                    }
                    // playerIndex starts at -1, which a single ineligible player item keeps.
                    int playerIndex = -1;
                    if (playerMediaItems.size() != 1) {
                        int requestedIndex = playerMediaItems.isEmpty() ? 0 : Math.max(
                                0,
                                Math.min(
                                        mediaPlayer != null ? mediaPlayer.getCurrentMediaItemIndex() : 0,
                                        playerMediaItems.size() - 1));
                        for (int i = requestedIndex; i < playerMediaItems.size(); i++) {
                            if (!Boolean.FALSE.equals(playerMediaItems.get(i).mediaMetadata.isPlayable)) {
                                playerIndex = i;
                                break;
                            }
                        }
                        if (playerIndex < 0) {
                            for (int i = 0; i < requestedIndex; i++) {
                                if (!Boolean.FALSE.equals(playerMediaItems.get(i).mediaMetadata.isPlayable)) {
                                    playerIndex = i;
                                    break;
                                }
                            }
                        }
                        if (playerIndex < 0) {
                            playerIndex = playerMediaItems.isEmpty() ? 0 : requestedIndex;
                        }
                    } else if (!Boolean.FALSE.equals(playerMediaItems.get(0).mediaMetadata.isPlayable)) {
                        playerIndex = 0;
                    }
                    MediaSession.MediaItemsWithStartPosition playerQueue = !playerMediaItems.isEmpty() ? new MediaSession.MediaItemsWithStartPosition(playerMediaItems, playerIndex, Math.max(0L, mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L)) : null;
                    // The default handler's queue is replaced by the player's queue when the cache
                    // and the player both have items and differ in items, index or position. It is
                    // also replaced when the default handler returned null.
                    if (callbackQueue != null && playerQueue != null && callbackQueue != playerQueue
                            && (callbackQueue.startIndex != playerQueue.startIndex || callbackQueue.startPositionMs != playerQueue.startPositionMs
                                    || !Objects.equals(callbackQueue.mediaItems, playerQueue.mediaItems))
                            || resolvedQueue == null) {
                        resolvedQueue = playerQueue;
                    }
                    // The chosen queue is stored in the cache and returned as the request's
                    // result.
                    setQueue(resolvedQueue.mediaItems, resolvedQueue.startIndex, resolvedQueue.startPositionMs);
                    return resolvedQueue;
                },
                com.google.common.util.concurrent.MoreExecutors.directExecutor());
    }

    /**
     * Runs the default handler, then forwards the change onPlayerCommandRequest recorded for this
     * controller to the service, then refreshes the cached queue from the player.
     */
    @Override
    public void onPlayerInteractionFinished(MediaSession session,
            MediaSession.ControllerInfo controller,
            Player.Commands previousCommands) {
        // The player is read before the default handler runs. The same reference is then passed to
        // dispatchPlayerChanges and used for the queue refresh.
        Player before = session != null ? session.getPlayer() : null;
        ControllerEntry ownerEntry = null;
        for (ControllerEntry entry : controllers) {
            if (Objects.equals(entry.controller, controller)) {
                ownerEntry = entry;
                break;
            }
        }
        if (ownerEntry != null) {
            CommandSnapshot.copyOf(ownerEntry.lastPlayback);
        } else {
            new CommandSnapshot();
        }
        MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerInteractionFinished(session, controller, previousCommands);
        // dispatchPlayerChanges consumes and clears this controller's pending command. It
        // therefore forwards at most once per command onPlayerCommandRequest recorded.
        dispatchPlayerChanges(controller, before);
        List<MediaItem> mediaItems = new ArrayList<>();
        if (before != null) {
            for (int i = 0; i < before.getMediaItemCount(); i++) {
                mediaItems.add(before.getMediaItemAt(i));
            }
        }
        // An empty player clears the cached queue and ends the call.
        if (mediaItems.isEmpty()) {
            setQueue(Collections.emptyList(), 0, 0L);
            return;
        }
        // The index follows the same eligible-item rule as onConnect. A single ineligible item
        // gives -1, which setQueue stores as 0.
        int effectiveIndex = -1;
        if (mediaItems.size() != 1) {
            int requestedIndex = Math.max(
                    0,
                    Math.min(
                            before != null ? before.getCurrentMediaItemIndex() : 0,
                            mediaItems.size() - 1));
            for (int i = requestedIndex; i < mediaItems.size(); i++) {
                if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                    effectiveIndex = i;
                    break;
                }
            }
            if (effectiveIndex < 0) {
                for (int i = 0; i < requestedIndex; i++) {
                    if (!Boolean.FALSE.equals(mediaItems.get(i).mediaMetadata.isPlayable)) {
                        effectiveIndex = i;
                        break;
                    }
                }
            }
            if (effectiveIndex < 0) effectiveIndex = requestedIndex;
        } else if (Boolean.FALSE.equals(mediaItems.get(0).mediaMetadata.isPlayable)) {
            effectiveIndex = -1;
        } else {
            effectiveIndex = 0;
        }
        setQueue(
                mediaItems,
                effectiveIndex,
                Math.max(0L, before != null ? before.getCurrentPosition() : 0L));
    }

    /**
     * Looks up one library item. Without a client, the call fails at once with ERROR_UNKNOWN and
     * null params. Otherwise the media id goes to the client's getItem, together with a callback
     * made by createErrorCallback.
     */
    @Override
    public ListenableFuture onGetItem(
            MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo controller, String mediaId) {
        long callbackId = SystemClock.elapsedRealtime();
        new StringBuilder().append(Long.toString(callbackId)).append("-")
                .append(Integer.toHexString(System.identityHashCode(controller)));
        ServiceBridge.ClientApi callback = getCallback();
        if (callback == null) {
            SystemClock.elapsedRealtime();
            return com.google.common.util.concurrent.Futures.immediateFuture(
                    LibraryResult.ofError(SessionError.ERROR_UNKNOWN, null));
        }
        // The returned future is completed by the callback handed to getItem.
        com.google.common.util.concurrent.SettableFuture future = com.google.common.util.concurrent.SettableFuture.create();
        callback.getItem(mediaId, ServiceBridge.MediaConverter
                .createErrorCallback(future, null));
        return future;
    }

    /**
     * Lists the children of a library node, first recording activity with the parent id in the
     * tag. Without a client, the call fails at once with ERROR_UNKNOWN and the given params.
     * Otherwise the client's getChildren receives the parent id, a callback that completes the
     * returned future, and the params' extras with the page and page size added.
     */
    @Override
    public ListenableFuture onGetChildren(
            MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo controller, String parentId, int page,
            int pageSize, MediaLibraryService.LibraryParams params) {
        AutoConnectionTracker.recordActivity(
                controller != null ? controller.getPackageName() : null,
                "Media3SessionCallbackBridge.onGetChildren:" + parentId);
        long callbackId = SystemClock.elapsedRealtime();
        new StringBuilder().append(Long.toString(callbackId)).append("-")
                .append(Integer.toHexString(System.identityHashCode(controller)));
        ServiceBridge.ClientApi callback = getCallback();
        if (callback == null) {
            SystemClock.elapsedRealtime();
            return com.google.common.util.concurrent.Futures.immediateFuture(
                    LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
        }
        com.google.common.util.concurrent.SettableFuture future = com.google.common.util.concurrent.SettableFuture.create();
        callback.getChildren(parentId,
                ServiceBridge.MediaConverter.createItemCallback(future, params),
                withPagination(connectionHintsOf(params), page, pageSize));
        return future;
    }

    /**
     * Fetches search results in the same way. The query and the paginated extras go to the
     * client's getSearchResult, and the callback from createItemCallback completes the future.
     */
    @Override
    public ListenableFuture onGetSearchResult(
            MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo controller, String query, int page,
            int pageSize, MediaLibraryService.LibraryParams params) {
        ServiceBridge.ClientApi callback = getCallback();
        if (callback == null) {
            return com.google.common.util.concurrent.Futures.immediateFuture(
                    LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
        }
        com.google.common.util.concurrent.SettableFuture future = com.google.common.util.concurrent.SettableFuture.create();
        callback.getSearchResult(query, withPagination(connectionHintsOf(params), page, pageSize),
                ServiceBridge.MediaConverter
                        .createItemCallback(future, params));
        return future;
    }

    /**
     * Unsubscribing needs no client; it succeeds at once with a void result and no params.
     */
    @Override
    public ListenableFuture onUnsubscribe(
            MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo controller, String parentId) {
        return immediateSessionResult(null);
    }

    /**
     * The search is started on the client and the call returns at once. Results are fetched
     * separately through onGetSearchResult.
     */
    @Override
    public ListenableFuture onSearch(
            MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo controller, String query,
            MediaLibraryService.LibraryParams params) {
        ServiceBridge.ClientApi callback = getCallback();
        if (callback == null) {
            return com.google.common.util.concurrent.Futures.immediateFuture(
                    LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
        }
        callback.search(query, connectionHintsOf(params));
        return immediateSessionResult(params);
    }

    /**
     * Answers a root request. Without a client, it fails at once with ERROR_UNKNOWN. Otherwise the
     * controller's connection hints are merged with the params' extras, and the client is asked
     * for a root id for the controller's package and for the root extras. A non-empty id becomes a
     * MediaItemMessage built from that id alone, while an empty or null id passes null to
     * toMediaItem. The root extras become the result's params.
     */
    @Override
    public ListenableFuture onGetLibraryRoot(
            MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo controller,
            MediaLibraryService.LibraryParams params) {
        long callbackId = SystemClock.elapsedRealtime();
        new StringBuilder().append(Long.toString(callbackId)).append("-")
                .append(Integer.toHexString(System.identityHashCode(controller)));
        ServiceBridge.ClientApi callback = getCallback();
        if (callback == null) {
            SystemClock.elapsedRealtime();
            if (controller != null) {
                controller.getPackageName();
            }
            Objects.toString(params);
            return com.google.common.util.concurrent.Futures.immediateFuture(
                    LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
        }
        // The params' extras are merged second, so on a key clash they win over the controller's
        // connection hints.
        Bundle rootHints = mergeBundles(controller.getConnectionHints(), connectionHintsOf(params));
        String rootId = callback.getRootId(controller.getPackageName(), rootHints);
        Bundle rootExtras = callback.getRootExtras();
        if (rootId == null || rootId.isEmpty()) {
            controller.getPackageName();
            Objects.toString(rootHints);
            Objects.toString(rootExtras);
        }
        return com.google.common.util.concurrent.Futures.immediateFuture(LibraryResult.ofItem(ServiceBridge.MediaConverter.toMediaItem(
                rootId != null && !rootId.isEmpty()
                        ? new MediaItemMessage(rootId, null, null, null, null, null, null, Boolean.FALSE, null, null, null, null, null, null)
                        : null), toConnectionArgs(rootExtras)));
    }

    /**
     * Subscribing succeeds at once with a void result that echoes the params; no client is
     * involved.
     */
    @Override
    public ListenableFuture onSubscribe(
            MediaLibraryService.MediaLibrarySession session,
            MediaSession.ControllerInfo controller, String parentId,
            MediaLibraryService.LibraryParams params) {
        return immediateSessionResult(params);
    }

    /**
     * Decides each player command. Play/pause, next and previous go straight to the service when
     * one exists, and skip the default handler. For a known controller, a command missing from its
     * allowed player commands is refused. Stop on an empty timeline goes to onStop. Every other
     * command runs the default handler, and a successful tracked command leaves a CommandSnapshot
     * in the controller's entry for dispatchPlayerChanges.
     */
    @Override
    public int onPlayerCommandRequest(MediaSession session,
            MediaSession.ControllerInfo controller,
            int command) {
        Player mediaPlayer = session != null ? session.getPlayer() : null;
        ControllerEntry ownerEntry = null;
        for (ControllerEntry entry : controllers) {
            if (Objects.equals(entry.controller, controller)) {
                ownerEntry = entry;
                break;
            }
        }
        // Play/pause is decided from the cached playWhenReady rather than read from the player,
        // and nothing is recorded for it.
        if (service != null && Integer.valueOf(command).equals(Player.COMMAND_PLAY_PAUSE)) {
            if (playWhenReady) service.onPause();
            else service.onPlay();
            return SessionResult.RESULT_SUCCESS;
        }
        // All three next variants map to onSkipToNext, and the previous variants below map to
        // onSkipToPrevious. These run before the permission check, so they reach the service even
        // when the controller's allowed commands leave them out.
        if (service != null
                && (Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT)
                        || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                        || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT_WINDOW))) {
            service.onSkipToNext();
            return SessionResult.RESULT_SUCCESS;
        }
        if (service != null
                && (Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS)
                        || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                        || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_WINDOW))) {
            service.onSkipToPrevious();
            return SessionResult.RESULT_SUCCESS;
        }
        // Controllers without an entry skip this check and go on to the default handler.
        if (ownerEntry != null) {
            Player.Commands availableCommands = ownerEntry.availableCommands;
            // A null or non-matching command set refuses the command with
            // RESULT_ERROR_PERMISSION_DENIED before the default handler runs.
            if (availableCommands == null || !availableCommands.contains(command)) {
                if (controller != null) {
                    controller.getPackageName();
                }
                return SessionResult.RESULT_ERROR_PERMISSION_DENIED;
            }
        }
        // With an empty timeline, the stop command goes straight to onStop. It never reaches the
        // default handler, so nothing is recorded for it.
        if (service != null
                && isEmptyTimeline(mediaPlayer)
                && Integer.valueOf(command).equals(Player.COMMAND_STOP)) {
            service.onStop();
            return SessionResult.RESULT_SUCCESS;
        }
        // The default handler decides the result code. Recording below happens only on
        // RESULT_SUCCESS and only for a known controller.
        int result = MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerCommandRequest(session, controller, command);
        if (ownerEntry != null && result == SessionResult.RESULT_SUCCESS) {
            // Only these commands, and only when the default handler succeeded, are recorded. Any
            // other accepted command clears the snapshot unless a prepare is pending.
            boolean tracked = Integer.valueOf(command).equals(Player.COMMAND_PREPARE) || Integer.valueOf(command).equals(Player.COMMAND_PLAY_PAUSE)
                    || Integer.valueOf(command).equals(Player.COMMAND_STOP) || Integer.valueOf(command).equals(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
                    || Integer.valueOf(command).equals(Player.COMMAND_SEEK_IN_CURRENT_WINDOW) || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)
                    || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_MEDIA_ITEM) || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_WINDOW)
                    || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT) || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                    || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT_WINDOW) || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS)
                    || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM) || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_WINDOW)
                    || Integer.valueOf(command).equals(Player.COMMAND_SET_DEVICE_VOLUME) || Integer.valueOf(command).equals(Player.COMMAND_SET_DEVICE_VOLUME_WITH_FLAGS)
                    || Integer.valueOf(command).equals(Player.COMMAND_ADJUST_DEVICE_VOLUME) || Integer.valueOf(command).equals(Player.COMMAND_ADJUST_DEVICE_VOLUME_WITH_FLAGS)
                    || Integer.valueOf(command).equals(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS) || Integer.valueOf(command).equals(Player.COMMAND_CHANGE_MEDIA_ITEMS)
                    || Integer.valueOf(command).equals(Player.COMMAND_SEEK_FORWARD) || Integer.valueOf(command).equals(Player.COMMAND_SEEK_BACK)
                    || Integer.valueOf(command).equals(Player.COMMAND_SET_REPEAT_MODE) || Integer.valueOf(command).equals(Player.COMMAND_SET_SHUFFLE_MODE)
                    || Integer.valueOf(command).equals(Player.COMMAND_SET_SPEED_AND_PITCH);
            // A pending prepare command is only replaced by another prepare command.
            if (tracked && (!Objects.equals(ownerEntry.lastPlayback.command, Player.COMMAND_PREPARE) || command == Player.COMMAND_PREPARE)) {
                // Each field is filled only for the commands it belongs to, and is null otherwise.
                // The values are read from the player now, at request time, and
                // dispatchPlayerChanges later compares them with the player after the interaction.
                // For example, a repeat-mode command stores the current repeat mode and leaves
                // volume, speed, index and position null.
                CommandSnapshot last = ownerEntry.lastPlayback;
                last.command = command;
                last.deviceVolume =
                        (Integer.valueOf(command).equals(Player.COMMAND_SET_DEVICE_VOLUME)
                                || Integer.valueOf(command).equals(Player.COMMAND_SET_DEVICE_VOLUME_WITH_FLAGS)
                                || Integer.valueOf(command).equals(Player.COMMAND_ADJUST_DEVICE_VOLUME)
                                || Integer.valueOf(command).equals(Player.COMMAND_ADJUST_DEVICE_VOLUME_WITH_FLAGS))
                                && mediaPlayer != null ? Integer.valueOf(mediaPlayer.getDeviceVolume()) : null;
                // The same captioning rule as in dispatchPlayerChanges: on unless the text track
                // type is among the disabled track types.
                last.captioningEnabled =
                        Integer.valueOf(command).equals(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)
                                && mediaPlayer != null
                                ? Boolean.valueOf(!mediaPlayer.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)) : null;
                last.repeatMode = Integer.valueOf(command).equals(Player.COMMAND_SET_REPEAT_MODE)
                        && mediaPlayer != null ? Integer.valueOf(mediaPlayer.getRepeatMode()) : null;
                last.shuffleEnabled = Integer.valueOf(command).equals(Player.COMMAND_SET_SHUFFLE_MODE)
                        && mediaPlayer != null ? Boolean.valueOf(mediaPlayer.getShuffleModeEnabled()) : null;
                last.speed = Integer.valueOf(command).equals(Player.COMMAND_SET_SPEED_AND_PITCH)
                        && mediaPlayer != null ? Float.valueOf(mediaPlayer.getPlaybackParameters().speed) : null;
                last.playWhenReady = Integer.valueOf(command).equals(Player.COMMAND_PLAY_PAUSE)
                        && mediaPlayer != null ? Boolean.valueOf(mediaPlayer.getPlayWhenReady()) : null;
                // The index is kept for next, previous and the seek-to-item commands, so that
                // dispatch can tell whether the current item changed.
                last.mediaItemIndex =
                        (Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_NEXT_WINDOW)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_WINDOW)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_MEDIA_ITEM)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_WINDOW))
                                && mediaPlayer != null ? Integer.valueOf(mediaPlayer.getCurrentMediaItemIndex()) : null;
                // The position is kept for previous, forward, back and the seek commands. Next is
                // not among them, so dispatch compares only the index for it.
                last.position =
                        (Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_WINDOW)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_FORWARD)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_BACK)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_IN_CURRENT_WINDOW)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_MEDIA_ITEM)
                                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_WINDOW))
                                && mediaPlayer != null ? Long.valueOf(mediaPlayer.getCurrentPosition()) : null;
                // The queue is captured only for COMMAND_CHANGE_MEDIA_ITEMS. For every other command
                // it is left empty.
                last.queue = new ArrayList<>();
                if (Integer.valueOf(command).equals(Player.COMMAND_CHANGE_MEDIA_ITEMS) && mediaPlayer != null) {
                    for (int i = 0; i < mediaPlayer.getMediaItemCount(); i++) {
                        last.queue.add(MediaItemMessage.fromMediaDescription(mediaPlayer.getMediaItemAt(i)));
                    }
                }
                return result;
            }
            // This also covers a tracked command that arrives while a prepare is pending: that
            // command is neither recorded nor allowed to clear the prepare.
            if (!Objects.equals(ownerEntry.lastPlayback.command, Player.COMMAND_PREPARE)) {
                CommandSnapshot.reset(ownerEntry.lastPlayback);
                return result;
            }
        }
        return result;
    }

    /**
     * Consumes the pending command for this controller and forwards the resulting change to the
     * service. Most branches call the service only when the player's value differs from the value
     * captured in the snapshot, so a command that changed nothing is not forwarded.
     */
    public final void dispatchPlayerChanges(MediaSession.ControllerInfo controller, Player player) {
        ControllerEntry ownerEntry = null;
        for (ControllerEntry entry : controllers) {
            if (Objects.equals(entry.controller, controller)) {
                ownerEntry = entry;
                break;
            }
        }
        // The snapshot is copied and the entry is cleared before anything else. Every path below,
        // including the early returns, therefore leaves no pending command.
        CommandSnapshot snapshot = ownerEntry != null
                ? CommandSnapshot.copyOf(ownerEntry.lastPlayback)
                : new CommandSnapshot();
        if (ownerEntry != null) {
            CommandSnapshot.reset(ownerEntry.lastPlayback);
        }
        Integer command = snapshot.command;
        Integer deviceVolume = snapshot.deviceVolume;
        Boolean captioningEnabled = snapshot.captioningEnabled;
        Integer repeatMode = snapshot.repeatMode;
        Boolean shuffleEnabled = snapshot.shuffleEnabled;
        Float speed = snapshot.speed;
        Boolean lastPlayWhenReady = snapshot.playWhenReady;
        Integer mediaItemIndex = snapshot.mediaItemIndex;
        Long position = snapshot.position;
        List<MediaItemMessage> lastQueue = snapshot.queue;
        // An unknown controller yields an empty snapshot, and with no command nothing is
        // forwarded.
        if (service == null || command == null) {
            return;
        }
        // Prepare and stop are forwarded as they are, without comparing player state.
        if (command.equals(Player.COMMAND_PREPARE)) {
            service.onPrepare();
            return;
        }
        if (command.equals(Player.COMMAND_STOP)) {
            service.onStop();
            return;
        }
        // Queue change. The captured queue is compared with the player's current items, and
        // the smallest edit is sent. The checks run in this order: one inserted block, one removed
        // block, one moved block, an equal-length replaced block, a replaced span of another
        // length, and in-place content changes. When ids are missing, the fallback is updateQueue
        // with full items, then updateQueueIds.
        if (command.equals(Player.COMMAND_CHANGE_MEDIA_ITEMS) && player != null) {
            // Two parallel lists are built over the player's items: ids from getMediaId for the
            // id-only fallbacks, and converted items for comparison and for the item-based calls.
            List<String> ids = new ArrayList<>();
            List<MediaItemMessage> items = new ArrayList<>();
            for (int i = 0; i < player.getMediaItemCount(); i++) {
                MediaItem item = player.getMediaItemAt(i);
                ids.add(MediaItemMessage.getMediaId(item));
                items.add(MediaItemMessage.fromMediaDescription(item));
            }
            if (lastQueue == items) return;
            int queueSize = lastQueue != null ? lastQueue.size() : 0;
            int itemSize = items.size();
            // Equal length with every item the same by isSameMediaItem means nothing changed, so
            // nothing is sent.
            if (lastQueue != null && queueSize == itemSize) {
                boolean sameQueue = true;
                for (int i = 0; sameQueue && i < queueSize; i++) {
                    sameQueue = isSameMediaItem(lastQueue.get(i), items.get(i));
                }
                if (sameQueue) return;
            }
            // Keys of the form "id#occurrence" tell apart repeated ids.
            List<String> queueKeys = null;
            // For example, ids [a, b, a] give the keys [a#1, b#1, a#2]. A missing or empty key
            // sets that list of keys to null, which skips block detection.
            if (lastQueue != null) {
                HashMap<String, Integer> queueCounts = new HashMap<>();
                queueKeys = new ArrayList<>(queueSize);
                for (MediaItemMessage item : lastQueue) {
                    String id = MediaItemMessage.getKey(item);
                    if (id == null || id.isEmpty()) {
                        queueKeys = null;
                        break;
                    }
                    int count = queueCounts.getOrDefault(id, 0) + 1;
                    queueCounts.put(id, count);
                    queueKeys.add(id + "#" + count);
                }
            }
            // The new items are keyed the same way, and a single missing key makes itemKeys null.
            HashMap<String, Integer> itemCounts = new HashMap<>();
            List<String> itemKeys = new ArrayList<>(itemSize);
            for (MediaItemMessage item : items) {
                String id = MediaItemMessage.getKey(item);
                if (id == null || id.isEmpty()) {
                    itemKeys = null;
                    break;
                }
                int count = itemCounts.getOrDefault(id, 0) + 1;
                itemCounts.put(id, count);
                itemKeys.add(id + "#" + count);
            }
            // Block edits are tried only when every old and every new item has a key. Each check
            // either sends its calls and returns, or leaves the next check to run.
            if (queueKeys != null && itemKeys != null) {
                // Items inserted as one block.
                int[] insertedRange = null;
                // Tries each insertion point from 0 upward, and takes the first where the prefix
                // matches and the rest of the old keys match after shifting by delta. For example,
                // old [a, b, c] and new [a, x, y, b, c] give delta 2 and, at start 1, the block
                // [1, 3).
                if (itemKeys.size() > queueKeys.size()) {
                    int oldSize = queueKeys.size();
                    int delta = itemKeys.size() - oldSize;
                    for (int start = 0; insertedRange == null && start <= oldSize; start++) {
                        boolean prefixMatches = true;
                        for (int i = 0; prefixMatches && i < start; i++) {
                            prefixMatches = Objects.equals(queueKeys.get(i), itemKeys.get(i));
                        }
                        boolean suffixMatches = prefixMatches;
                        for (int i = start; suffixMatches && i < oldSize; i++) {
                            suffixMatches = Objects.equals(queueKeys.get(i), itemKeys.get(i + delta));
                        }
                        if (suffixMatches) insertedRange = new int[] {start, start + delta};
                    }
                }
                if (insertedRange != null) {
                    // Changed ranges cover positions outside the inserted block whose item differs
                    // from the old item at the mapped index. The inserted block closes any open
                    // range, and a range still open at the end runs to itemSize.
                    List<int[]> changedRanges = new ArrayList<>();
                    int insertionIndex = insertedRange[0];
                    int insertionEnd = insertedRange[1];
                    int insertedCount = insertionEnd - insertionIndex;
                    int start = -1;
                    for (int i = 0; i < itemSize; i++) {
                        if (i >= insertionIndex && i < insertionEnd) {
                            if (start < 0) continue;
                            changedRanges.add(new int[] {start, i});
                        } else {
                            if (!isSameMediaItem(lastQueue.get(i < insertionIndex ? i : i - insertedCount), items.get(i))) {
                                if (start < 0) start = i;
                                continue;
                            }
                            if (start < 0) continue;
                            changedRanges.add(new int[] {start, i});
                        }
                        start = -1;
                    }
                    if (start >= 0) changedRanges.add(new int[] {start, itemSize});
                    // A range can be applied only when every item in it has a non-empty id.
                    boolean changedRangesValid = true;
                    for (int[] range : changedRanges) {
                        int rangeStart = range[0];
                        int rangeEnd = range[1];
                        boolean validRange = rangeStart >= 0 && rangeEnd >= rangeStart && rangeEnd <= itemSize;
                        for (; validRange && rangeStart < rangeEnd; rangeStart++) {
                            MediaItemMessage item = items.get(rangeStart);
                            if (item == null || item.id == null || item.id.isEmpty()) validRange = false;
                        }
                        if (!validRange) {
                            changedRangesValid = false;
                            break;
                        }
                    }
                    // If some range cannot be applied, the whole queue is sent when every item has
                    // an id, or else all the ids are sent when every id is present. When neither
                    // holds, the block edit below still runs.
                    if (!changedRanges.isEmpty() && !changedRangesValid) {
                        if (items.stream().noneMatch(queueItem -> queueItem == null || queueItem.id == null || queueItem.id.isEmpty())) {
                            service.updateQueue(items);
                            return;
                        }
                        if (ids.stream().noneMatch(queueId -> queueId == null || queueId.isEmpty())) {
                            service.updateQueueIds(ids);
                            return;
                        }
                    }
                    // Inserted items go in ascending order, so each index is already its final
                    // position, and the item at the last index is appended with addQueueItem. For
                    // example, a new size of 5 and the block [3, 5) give insertQueueItem at 3 and
                    // then addQueueItem.
                    int idCount = ids.size();
                    boolean newComplete = insertionIndex >= 0 && insertionEnd >= insertionIndex && insertionEnd <= itemSize;
                    for (MediaItemMessage item : items.subList(insertionIndex, insertionEnd)) {
                        if (!newComplete) break;
                        if (item == null || item.id == null || item.id.isEmpty()) newComplete = false;
                    }
                    if (newComplete) {
                        int lastIndex = itemSize - 1;
                        for (int i = insertionIndex; i < insertionEnd; i++) {
                            MediaItemMessage item = items.get(i);
                            if (i == lastIndex) service.addQueueItem(item);
                            else service.insertQueueItem(item, i);
                        }
                        if (changedRangesValid) {
                            applyMediaItemChanges(items, changedRanges);
                        }
                        return;
                    }
                    // Falls back to inserting by id when some inserted item lacks an id but every
                    // inserted id is present.
                    boolean idsComplete = insertionIndex >= 0 && insertionEnd >= insertionIndex && insertionEnd <= idCount;
                    for (String id : ids.subList(insertionIndex, insertionEnd)) {
                        if (!idsComplete) break;
                        if (id == null || id.isEmpty()) idsComplete = false;
                    }
                    if (idsComplete) {
                        int lastIdIndex = idCount - 1;
                        for (int i = insertionIndex; i < insertionEnd; i++) {
                            String id = ids.get(i);
                            if (i == lastIdIndex) service.addQueueItemById(id);
                            else service.insertQueueItemById(id, i);
                        }
                        if (changedRangesValid) {
                            applyMediaItemChanges(items, changedRanges);
                        }
                        return;
                    }
                }
                // Items removed as one block.
                int[] removedRange = null;
                // An insertion whose block had neither complete items nor complete ids also
                // reaches this point, but this size test fails for it. The search mirrors the
                // insertion search with the lists swapped. For example, old [a, b, c, d] and new
                // [a, d] give delta 2. Start 0 fails on c against a, and start 1 gives the block
                // [1, 3).
                if (queueKeys.size() > itemKeys.size()) {
                    int newSize = itemKeys.size();
                    int delta = queueKeys.size() - newSize;
                    for (int start = 0; removedRange == null && start <= newSize; start++) {
                        boolean prefixMatches = true;
                        for (int i = 0; prefixMatches && i < start; i++) {
                            prefixMatches = Objects.equals(queueKeys.get(i), itemKeys.get(i));
                        }
                        boolean suffixMatches = prefixMatches;
                        for (int i = start; suffixMatches && i < newSize; i++) {
                            suffixMatches = Objects.equals(queueKeys.get(i + delta), itemKeys.get(i));
                        }
                        if (suffixMatches) removedRange = new int[] {start, start + delta};
                    }
                }
                if (removedRange != null) {
                    List<int[]> changedRanges = new ArrayList<>();
                    int removalStart = removedRange[0];
                    int removedCount = removedRange[1] - removalStart;
                    int start = -1;
                    for (int i = 0; i < itemSize; i++) {
                        // From the removal point onward, each new position is compared with the
                        // old item removedCount places further along.
                        if (!isSameMediaItem(lastQueue.get(i < removalStart ? i : i + removedCount), items.get(i))) {
                            if (start < 0) start = i;
                        } else if (start >= 0) {
                            changedRanges.add(new int[] {start, i});
                            start = -1;
                        }
                    }
                    if (start >= 0) changedRanges.add(new int[] {start, itemSize});
                    boolean changedRangesValid = true;
                    for (int[] range : changedRanges) {
                        int rangeStart = range[0];
                        int rangeEnd = range[1];
                        boolean validRange = rangeStart >= 0 && rangeEnd >= rangeStart && rangeEnd <= itemSize;
                        for (; validRange && rangeStart < rangeEnd; rangeStart++) {
                            MediaItemMessage item = items.get(rangeStart);
                            if (item == null || item.id == null || item.id.isEmpty()) validRange = false;
                        }
                        if (!validRange) {
                            changedRangesValid = false;
                            break;
                        }
                    }
                    if (!changedRanges.isEmpty() && !changedRangesValid) {
                        if (items.stream().noneMatch(queueItem -> queueItem == null || queueItem.id == null || queueItem.id.isEmpty())) {
                            service.updateQueue(items);
                            return;
                        }
                        if (ids.stream().noneMatch(queueId -> queueId == null || queueId.isEmpty())) {
                            service.updateQueueIds(ids);
                            return;
                        }
                    }
                    // Removing at the same index removedCount times takes out the whole block,
                    // because each removal shifts the rest down.
                    for (int i = 0; i < removedCount; i++) {
                        service.removeQueueItemAt(removalStart);
                    }
                    if (changedRangesValid) {
                        applyMediaItemChanges(items, changedRanges);
                    }
                    return;
                }
                // One block of items moved to another position.
                int[] moveRange = null;
                // Tries block lengths from 1 upward, then each source and target, and rebuilds the
                // old keys as they would read after the move. For example, old [a, b, c, d] and
                // new [b, c, a, d] first match at length 1, from 0, to 2, giving [0, 1, 2].
                if (queueKeys.size() == itemKeys.size() && !queueKeys.equals(itemKeys)) {
                    int oldCount = queueKeys.size();
                    int newCount = itemKeys.size();
                    for (int rangeLength = 1; moveRange == null && rangeLength < oldCount; rangeLength++) {
                        for (int from = 0; moveRange == null && from + rangeLength <= oldCount; from++) {
                            int fromEnd = from + rangeLength;
                            for (int to = 0; moveRange == null && to + rangeLength <= newCount; to++) {
                                if (from == to) continue;
                                int toEnd = to + rangeLength;
                                boolean matches = true;
                                for (int i = 0; matches && i < newCount; i++) {
                                    String itemKey = i >= to && i < toEnd
                                            ? queueKeys.get(from + i - to)
                                            : from < to && i >= from && i < to
                                            ? queueKeys.get(i + rangeLength)
                                            : from > to && i >= toEnd && i < fromEnd
                                                    ? queueKeys.get(i - rangeLength)
                                                    : queueKeys.get(i);
                                    matches = Objects.equals(itemKey, itemKeys.get(i));
                                }
                                if (matches) moveRange = new int[] {from, fromEnd, to};
                            }
                        }
                    }
                }
                if (moveRange != null) {
                    int moveFrom = moveRange[0];
                    int moveFromEnd = moveRange[1];
                    int moveTo = moveRange[2];
                    List<int[]> changedRanges = new ArrayList<>();
                    int moveLength = moveFromEnd - moveFrom;
                    int moveToEnd = moveTo + moveLength;
                    int start = -1;
                    for (int i = 0; i < itemSize; i++) {
                        if (i >= moveTo && i < moveToEnd) {
                            if (start < 0) continue;
                            changedRanges.add(new int[] {start, i});
                        } else {
                            // Outside the target block, positions between the source and the
                            // target shift by the block length, and all other positions map to
                            // themselves.
                            int oldIndex = moveFrom < moveTo && i >= moveFrom && i < moveTo
                                    ? i + moveLength
                                    : moveFrom > moveTo && i >= moveToEnd && i < moveFrom + moveLength
                                    ? i - moveLength
                                    : i;
                            if (!isSameMediaItem(lastQueue.get(oldIndex), items.get(i))) {
                                if (start < 0) start = i;
                                continue;
                            }
                            if (start < 0) continue;
                            changedRanges.add(new int[] {start, i});
                        }
                        start = -1;
                    }
                    if (start >= 0) changedRanges.add(new int[] {start, itemSize});
                    boolean changedRangesValid = true;
                    for (int[] range : changedRanges) {
                        int rangeStart = range[0];
                        int rangeEnd = range[1];
                        boolean validRange = rangeStart >= 0 && rangeEnd >= rangeStart && rangeEnd <= itemSize;
                        for (; validRange && rangeStart < rangeEnd; rangeStart++) {
                            MediaItemMessage item = items.get(rangeStart);
                            if (item == null || item.id == null || item.id.isEmpty()) validRange = false;
                        }
                        if (!validRange) {
                            changedRangesValid = false;
                            break;
                        }
                    }
                    if (!changedRanges.isEmpty() && !changedRangesValid) {
                        if (items.stream().noneMatch(queueItem -> queueItem == null || queueItem.id == null || queueItem.id.isEmpty())) {
                            service.updateQueue(items);
                            return;
                        }
                        if (ids.stream().noneMatch(queueId -> queueId == null || queueId.isEmpty())) {
                            service.updateQueueIds(ids);
                            return;
                        }
                    }
                    int idCount = ids.size();
                    boolean newComplete = moveTo >= 0 && moveToEnd >= moveTo && moveToEnd <= itemSize;
                    for (int i = moveTo; newComplete && i < moveToEnd; i++) {
                        MediaItemMessage item = items.get(i);
                        if (item == null || item.id == null || item.id.isEmpty()) newComplete = false;
                    }
                    // The block is removed at its old start, then inserted at the target positions
                    // in ascending order, with the item at the last index appended.
                    if (newComplete) {
                        int lastIndex = itemSize - 1;
                        for (int i = 0; i < moveLength; i++) {
                            service.removeQueueItemAt(moveFrom);
                        }
                        for (int i = moveTo; i < moveToEnd; i++) {
                            MediaItemMessage item = items.get(i);
                            if (i == lastIndex) service.addQueueItem(item);
                            else service.insertQueueItem(item, i);
                        }
                        if (changedRangesValid) {
                            applyMediaItemChanges(items, changedRanges);
                        }
                        return;
                    }
                    boolean idsComplete = moveTo >= 0 && moveToEnd >= moveTo && moveToEnd <= idCount;
                    for (int i = moveTo; idsComplete && i < moveToEnd; i++) {
                        String id = ids.get(i);
                        if (id == null || id.isEmpty()) idsComplete = false;
                    }
                    if (idsComplete) {
                        int lastIdIndex = idCount - 1;
                        for (int i = 0; i < moveLength; i++) {
                            service.removeQueueItemAt(moveFrom);
                        }
                        for (int i = moveTo; i < moveToEnd; i++) {
                            String id = ids.get(i);
                            if (i == lastIdIndex) service.addQueueItemById(id);
                            else service.insertQueueItemById(id, i);
                        }
                        if (changedRangesValid) {
                            applyMediaItemChanges(items, changedRanges);
                        }
                        return;
                    }
                }
                // One block of items replaced by the same number of others.
                int[] replacementRange = null;
                // Marks the span from the first differing key to the last one. For example, old
                // [a, b, c, d] and new [a, x, c, y] give [1, 4), so c at index 2 is removed and
                // inserted again with the rest of the span.
                if (queueKeys.size() == itemKeys.size()) {
                    int first = -1;
                    int end = -1;
                    for (int i = 0; i < queueKeys.size(); i++) {
                        if (!Objects.equals(queueKeys.get(i), itemKeys.get(i))) {
                            if (first < 0) first = i;
                            end = i + 1;
                        }
                    }
                    if (first >= 0) replacementRange = new int[] {first, end};
                }
                if (replacementRange != null) {
                    int replacementStart = replacementRange[0];
                    int replacementEnd = replacementRange[1];
                    List<int[]> changedRanges = new ArrayList<>();
                    int replacedLength = replacementEnd - replacementStart;
                    int idCount = ids.size();
                    int start = -1;
                    for (int i = 0; i < itemSize; i++) {
                        if (i >= replacementStart && i < replacementEnd) {
                            if (start < 0) continue;
                            changedRanges.add(new int[] {start, i});
                        } else {
                            if (!isSameMediaItem(lastQueue.get(i), items.get(i))) {
                                if (start < 0) start = i;
                                continue;
                            }
                            if (start < 0) continue;
                            changedRanges.add(new int[] {start, i});
                        }
                        start = -1;
                    }
                    if (start >= 0) changedRanges.add(new int[] {start, itemSize});
                    boolean changedRangesValid = true;
                    for (int[] range : changedRanges) {
                        int rangeStart = range[0];
                        int rangeEnd = range[1];
                        boolean validRange = rangeStart >= 0 && rangeEnd >= rangeStart && rangeEnd <= itemSize;
                        for (; validRange && rangeStart < rangeEnd; rangeStart++) {
                            MediaItemMessage item = items.get(rangeStart);
                            if (item == null || item.id == null || item.id.isEmpty()) validRange = false;
                        }
                        if (!validRange) {
                            changedRangesValid = false;
                            break;
                        }
                    }
                    if (!changedRanges.isEmpty() && !changedRangesValid) {
                        if (items.stream().noneMatch(queueItem -> queueItem == null || queueItem.id == null || queueItem.id.isEmpty())) {
                            service.updateQueue(items);
                            return;
                        }
                        if (ids.stream().noneMatch(queueId -> queueId == null || queueId.isEmpty())) {
                            service.updateQueueIds(ids);
                            return;
                        }
                    }
                    boolean newComplete = replacementStart >= 0 && replacementEnd >= replacementStart && replacementEnd <= itemSize;
                    for (int i = replacementStart; newComplete && i < replacementEnd; i++) {
                        MediaItemMessage item = items.get(i);
                        if (item == null || item.id == null || item.id.isEmpty()) newComplete = false;
                    }
                    if (newComplete) {
                        int lastIndex = itemSize - 1;
                        // The whole span is removed at its start, then its new items are inserted
                        // in ascending order, with the item at the last index appended.
                        for (int i = 0; i < replacedLength; i++) {
                            service.removeQueueItemAt(replacementStart);
                        }
                        for (int i = replacementStart; i < replacementEnd; i++) {
                            MediaItemMessage item = items.get(i);
                            if (i == lastIndex) service.addQueueItem(item);
                            else service.insertQueueItem(item, i);
                        }
                        if (changedRangesValid) {
                            applyMediaItemChanges(items, changedRanges);
                        }
                        return;
                    }
                    boolean idsComplete = replacementStart >= 0 && replacementEnd >= replacementStart && replacementEnd <= idCount;
                    for (int i = replacementStart; idsComplete && i < replacementEnd; i++) {
                        String id = ids.get(i);
                        if (id == null || id.isEmpty()) idsComplete = false;
                    }
                    if (idsComplete) {
                        int lastIdIndex = idCount - 1;
                        for (int i = 0; i < replacedLength; i++) {
                            service.removeQueueItemAt(replacementStart);
                        }
                        for (int i = replacementStart; i < replacementEnd; i++) {
                            String id = ids.get(i);
                            if (i == lastIdIndex) service.addQueueItemById(id);
                            else service.insertQueueItemById(id, i);
                        }
                        if (changedRangesValid) {
                            applyMediaItemChanges(items, changedRanges);
                        }
                        return;
                    }
                }
                // One block of items replaced by a block of another length.
                int[] changedSpan = null;
                // Trims the common prefix and then the common suffix, and keeps the span only when
                // both sides are non-empty and of different lengths. For example, old [a, b, c, d]
                // and new [a, x, y, z, d] give old [1, 3) and new [1, 4).
                if (!queueKeys.equals(itemKeys)) {
                    int oldEnd = queueKeys.size();
                    int newEnd = itemKeys.size();
                    int min = Math.min(oldEnd, newEnd);
                    int prefix;
                    for (prefix = 0; prefix < min && Objects.equals(queueKeys.get(prefix), itemKeys.get(prefix)); prefix++) {
                    }
                    for (; oldEnd > prefix && newEnd > prefix
                            && Objects.equals(queueKeys.get(oldEnd - 1), itemKeys.get(newEnd - 1)); oldEnd--, newEnd--) {
                    }
                    if (prefix < oldEnd && prefix < newEnd && oldEnd - prefix != newEnd - prefix) {
                        changedSpan = new int[] {prefix, oldEnd, prefix, newEnd};
                    }
                }
                if (changedSpan != null) {
                    int oldStart = changedSpan[0];
                    int oldEnd = changedSpan[1];
                    int newStart = changedSpan[2];
                    int newEnd = changedSpan[3];
                    List<int[]> changedRanges = new ArrayList<>();
                    int removedCount = oldEnd - oldStart;
                    int addedCount = newEnd - newStart;
                    int shift = removedCount - addedCount;
                    int idCount = ids.size();
                    int start = -1;
                    for (int i = 0; i < itemSize; i++) {
                        boolean open = start >= 0;
                        if (i >= newStart && i < newEnd) {
                            if (!open) continue;
                            changedRanges.add(new int[] {start, i});
                        } else {
                            // shift is removedCount minus addedCount, so after the span the new
                            // index i maps to the old index i plus shift. In the example above,
                            // shift is -1 and new index 4 maps to old index 3.
                            int oldIndex = i < newStart ? i : i + shift;
                            if (!isSameMediaItem(lastQueue.get(oldIndex), items.get(i))) {
                                if (!open) start = i;
                                continue;
                            }
                            if (!open) continue;
                            changedRanges.add(new int[] {start, i});
                        }
                        start = -1;
                    }
                    if (start >= 0) changedRanges.add(new int[] {start, itemSize});
                    boolean changedRangesValid = true;
                    for (int[] range : changedRanges) {
                        int rangeStart = range[0];
                        int rangeEnd = range[1];
                        boolean validRange = rangeStart >= 0 && rangeEnd >= rangeStart && rangeEnd <= itemSize;
                        for (; validRange && rangeStart < rangeEnd; rangeStart++) {
                            MediaItemMessage item = items.get(rangeStart);
                            if (item == null || item.id == null || item.id.isEmpty()) validRange = false;
                        }
                        if (!validRange) {
                            changedRangesValid = false;
                            break;
                        }
                    }
                    boolean noChangedRanges = changedRanges.isEmpty();
                    if (!noChangedRanges && !changedRangesValid) {
                        if (items.stream().noneMatch(queueItem -> queueItem == null || queueItem.id == null || queueItem.id.isEmpty())) {
                            service.updateQueue(items);
                            return;
                        }
                        if (ids.stream().noneMatch(queueId -> queueId == null || queueId.isEmpty())) {
                            service.updateQueueIds(ids);
                            return;
                        }
                    }
                    boolean spanValid = newStart >= 0 && newEnd >= newStart && newEnd <= itemSize;
                    boolean newComplete = spanValid;
                    for (int i = newStart; newComplete && i < newEnd; i++) {
                        MediaItemMessage item = items.get(i);
                        if (item == null || item.id == null || item.id.isEmpty()) newComplete = false;
                    }
                    boolean idsComplete = spanValid && newEnd <= idCount;
                    for (int i = newStart; idsComplete && i < newEnd; i++) {
                        String id = ids.get(i);
                        if (id == null || id.isEmpty()) idsComplete = false;
                    }
                    // When the new span has neither complete items nor complete ids, nothing is
                    // forwarded for this change.
                    if (!newComplete && !idsComplete) {
                        return;
                    }
                    // The old span is removed at its start before any new item is added, so the
                    // added items land at their final indexes.
                    for (int i = 0; i < removedCount; i++) {
                        service.removeQueueItemAt(oldStart);
                    }
                    if (newComplete) {
                        int lastIndex = itemSize - 1;
                        for (int i = 0; i < addedCount; i++) {
                            int index = newStart + i;
                            MediaItemMessage item = items.get(index);
                            if (index == lastIndex) service.addQueueItem(item);
                            else service.insertQueueItem(item, index);
                        }
                    } else if (idsComplete) {
                        int lastIdIndex = idCount - 1;
                        for (int i = 0; i < addedCount; i++) {
                            int index = newStart + i;
                            String id = ids.get(index);
                            if (index == lastIdIndex) service.addQueueItemById(id);
                            else service.insertQueueItemById(id, index);
                        }
                    }
                    if (!noChangedRanges && changedRangesValid) {
                        applyMediaItemChanges(items, changedRanges);
                    }
                    return;
                }
                // Same ids in the same order, only item contents changed.
                List<int[]> changedRanges = new ArrayList<>();
                if (queueSize == itemSize) {
                    int start = -1;
                    for (int i = 0; i < itemSize; i++) {
                        boolean open = start >= 0;
                        boolean sameItem = isSameMediaItem(lastQueue.get(i), items.get(i));
                        boolean closesRange = sameItem && open;
                        if (!sameItem) {
                            if (start < 0) start = i;
                        } else if (closesRange) {
                            changedRanges.add(new int[] {start, i});
                            start = -1;
                        }
                    }
                    if (start >= 0) changedRanges.add(new int[] {start, itemSize});
                }
                if (!changedRanges.isEmpty()) {
                    boolean changedRangesValid = true;
                    for (int[] range : changedRanges) {
                        int rangeStart = range[0];
                        int rangeEnd = range[1];
                        if (rangeStart < 0 || rangeEnd < rangeStart || rangeEnd > itemSize) {
                            changedRangesValid = false;
                            break;
                        }
                        for (; rangeStart < rangeEnd; rangeStart++) {
                            MediaItemMessage item = items.get(rangeStart);
                            String id = item != null ? item.id : null;
                            if (id == null || id.isEmpty()) {
                                changedRangesValid = false;
                                break;
                            }
                        }
                        if (!changedRangesValid) {
                            break;
                        }
                    }
                    boolean sameKeys = queueKeys.equals(itemKeys);
                    // In-place updates are used only when the keys are identical. Any other key
                    // change falls through to the whole-queue fallback below.
                    if (changedRangesValid && sameKeys) {
                        applyMediaItemChanges(items, changedRanges);
                        return;
                    }
                }
                // The whole-queue fallback sends full items when all have ids, else ids when all
                // are present. Otherwise nothing is forwarded.
                if (items.stream().noneMatch(queueItem -> queueItem == null || queueItem.id == null || queueItem.id.isEmpty())) {
                    service.updateQueue(items);
                    return;
                }
                if (ids.stream().noneMatch(queueId -> queueId == null || queueId.isEmpty())) {
                    service.updateQueueIds(ids);
                    return;
                }
                return;
            }
            // When either list of keys is incomplete, only the whole-queue calls remain.
            boolean newComplete = items.stream().noneMatch(queueItem -> queueItem == null || queueItem.id == null || queueItem.id.isEmpty());
            if (newComplete) {
                service.updateQueue(items);
                return;
            }
            if (ids.stream().noneMatch(queueId -> queueId == null || queueId.isEmpty())) {
                service.updateQueueIds(ids);
            }
        } else if ((command.equals(Player.COMMAND_SEEK_TO_NEXT) || command.equals(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM) || command.equals(Player.COMMAND_SEEK_TO_NEXT_WINDOW)) && player != null) {
            // Skip to next is forwarded when the index changed or was not captured; the position
            // is not compared for next.
            if (mediaItemIndex == null || mediaItemIndex != Math.max(0, player.getCurrentMediaItemIndex())) {
                service.onSkipToNext();
            }
        } else if ((command.equals(Player.COMMAND_SEEK_TO_PREVIOUS) || command.equals(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM) || command.equals(Player.COMMAND_SEEK_TO_PREVIOUS_WINDOW)) && player != null) {
            // For previous, an index change is forwarded as onSkipToPrevious. A move within the
            // same item is forwarded as a seek, unless it repeats the last recorded seek or
            // Log2.isRecentSeek reports it.
            int newIndex = Math.max(0, player.getCurrentMediaItemIndex());
            long newPosition = Math.max(0L, player.getCurrentPosition());
            if (mediaItemIndex == null || mediaItemIndex != newIndex) {
                service.onSkipToPrevious();
                return;
            }
            if ((position == null || position != newPosition)
                    && !isDuplicatePlaybackUpdate(ownerEntry, snapshot, newIndex, newPosition)
                    && !Log2.isRecentSeek(true, newPosition)) {
                recordPlaybackPosition(ownerEntry, snapshot, newIndex, newPosition);
                Log2.markSeek(true, newPosition);
                service.onSeekTo(newPosition);
            }
        } else if (command.equals(Player.COMMAND_SEEK_FORWARD) && player != null) {
            long newPosition = Math.max(0L, player.getCurrentPosition());
            if (position == null || position != newPosition) {
                service.onFastForward();
            }
        } else if (command.equals(Player.COMMAND_SEEK_BACK) && player != null) {
            long newPosition = Math.max(0L, player.getCurrentPosition());
            if (position == null || position != newPosition) {
                service.onRewind();
            }
        } else if ((command.equals(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM) || command.equals(Player.COMMAND_SEEK_IN_CURRENT_WINDOW) || command.equals(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)) && player != null) {
            int newIndex = Math.max(0, player.getCurrentMediaItemIndex());
            long newPosition = Math.max(0L, player.getCurrentPosition());
            // Seeking to the default position also skips to the new item when the index changed,
            // and the seek below may follow in the same call.
            if (command.equals(Player.COMMAND_SEEK_TO_DEFAULT_POSITION) && (mediaItemIndex == null || mediaItemIndex != newIndex)) {
                service.onSkipToQueueItem(newIndex);
            }
            if ((position == null || position != newPosition)
                    && !isDuplicatePlaybackUpdate(ownerEntry, snapshot, newIndex, newPosition)
                    && !Log2.isRecentSeek(true, newPosition)) {
                recordPlaybackPosition(ownerEntry, snapshot, newIndex, newPosition);
                Log2.markSeek(true, newPosition);
                service.onSeekTo(newPosition);
            }
        } else if ((command.equals(Player.COMMAND_SEEK_TO_MEDIA_ITEM) || command.equals(Player.COMMAND_SEEK_TO_WINDOW)) && player != null) {
            // For seek-to-item, an index change forwards onSkipToQueueItem, and a position change
            // may also forward onSeekTo, so one command can produce both calls.
            int newIndex = Math.max(0, player.getCurrentMediaItemIndex());
            long newPosition = Math.max(0L, player.getCurrentPosition());
            if (mediaItemIndex == null || mediaItemIndex != newIndex) {
                service.onSkipToQueueItem(newIndex);
            }
            // The position is recorded before markSeek and onSeekTo. A second report of the same
            // seek within 250 ms and within 1000 ms of the position is then caught by
            // isDuplicatePlaybackUpdate.
            if ((position == null || position != newPosition)
                    && !isDuplicatePlaybackUpdate(ownerEntry, snapshot, newIndex, newPosition)
                    && !Log2.isRecentSeek(true, newPosition)) {
                recordPlaybackPosition(ownerEntry, snapshot, newIndex, newPosition);
                Log2.markSeek(true, newPosition);
                service.onSeekTo(newPosition);
            }
        } else if ((command.equals(Player.COMMAND_SET_DEVICE_VOLUME) || command.equals(Player.COMMAND_SET_DEVICE_VOLUME_WITH_FLAGS)) && player != null) {
            // The volume is clamped to 0 or more. For these commands the absolute level is
            // forwarded whenever it differs from the captured level.
            int volume = Math.max(0, player.getDeviceVolume());
            if (deviceVolume == null || Integer.compare(volume, Math.max(0, deviceVolume)) != 0) {
                service.onSetVolumeTo(volume);
            }
        } else if ((command.equals(Player.COMMAND_ADJUST_DEVICE_VOLUME) || command.equals(Player.COMMAND_ADJUST_DEVICE_VOLUME_WITH_FLAGS)) && player != null) {
            int volume = Math.max(0, player.getDeviceVolume());
            // Only the sign of the change is forwarded: negative when the volume went down,
            // positive when it went up. Without a captured level, the volume is compared with
            // itself, which gives 0, and nothing is sent.
            int direction = Integer.compare(volume, deviceVolume != null ? Math.max(0, deviceVolume) : volume);
            if (direction != 0) {
                service.onAdjustVolume(direction);
            }
        } else if (command.equals(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS) && player != null) {
            // Captions are on unless text tracks (type 3) are disabled.
            boolean captionsOn = !player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT);
            if (captioningEnabled == null || !captioningEnabled.equals(captionsOn)) {
                service.onSetCaptioningEnabled(captionsOn);
            }
        } else if (command.equals(Player.COMMAND_SET_REPEAT_MODE) && player != null) {
            // The player's repeat mode is forwarded as its raw value when it differs or was not
            // captured.
            int newRepeatMode = player.getRepeatMode();
            if (repeatMode == null || repeatMode != newRepeatMode) {
                service.onSetRepeatMode(newRepeatMode);
            }
        } else if (command.equals(Player.COMMAND_SET_SHUFFLE_MODE) && player != null) {
            // The shuffle state is forwarded as 1 for on and 0 for off, when it differs from the
            // captured flag or none was captured.
            int newShuffleMode = player.getShuffleModeEnabled() ? 1 : 0;
            if (shuffleEnabled == null || (shuffleEnabled ? 1 : 0) != newShuffleMode) {
                service.onSetShuffleMode(newShuffleMode);
            }
        } else if (command.equals(Player.COMMAND_SET_SPEED_AND_PITCH) && player != null) {
            float newSpeed = player.getPlaybackParameters().speed;
            // Float.compare compares exactly, so any change in speed, however small, is forwarded.
            if (speed == null || Float.compare(speed, newSpeed) != 0) {
                service.onSetSpeed(newSpeed);
            }
        } else if (command.equals(Player.COMMAND_PLAY_PAUSE) && player != null && isEmptyTimeline(player)) {
            boolean newPlayWhenReady = player.getPlayWhenReady();
            if (lastPlayWhenReady == null || lastPlayWhenReady != newPlayWhenReady) {
                if (newPlayWhenReady) service.onPlay();
                else service.onPause();
            }
        }
    }

    /**
     * Returns the result's own custom layout, or an empty list when the result or its layout is
     * null.
     */
    public static List customLayoutOf(MediaSession.ConnectionResult result) {
        if (result != null) {
            ImmutableList layout = result.customLayout;
            if (layout != null) {
                return layout;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns the result's available session commands, or SessionCommands.EMPTY when the result or
     * that set is null.
     */
    private static SessionCommands sessionCommandsOf(MediaSession.ConnectionResult result) {
        if (result != null) {
            SessionCommands commands = result.availableSessionCommands;
            if (commands != null) {
                return commands;
            }
        }
        return SessionCommands.EMPTY;
    }

    /**
     * Drops the library search commands (search and get search result). A null or empty input
     * returns the shared empty set.
     */
    private static SessionCommands withoutLibrarySearchCommands(SessionCommands sessionCommands) {
        if (sessionCommands == null || sessionCommands.commands.isEmpty()) {
            return SessionCommands.EMPTY;
        }
        SessionCommands.Builder filtered = new SessionCommands.Builder();
        Iterator commands = sessionCommands.commands.iterator();
        while (commands.hasNext()) {
            SessionCommand command = (SessionCommand) commands.next();
            if (isLibrarySearchCommand(command)) continue;
            filtered.add(command);
        }
        return filtered.build();
    }

    /**
     * A null command does not count as a search command, so withoutLibrarySearchCommands keeps it.
     */
    private static boolean isLibrarySearchCommand(SessionCommand command) {
        return command != null
                && (command.commandCode == SessionCommand.COMMAND_CODE_LIBRARY_SEARCH
                        || command.commandCode == SessionCommand.COMMAND_CODE_LIBRARY_GET_SEARCH_RESULT);
    }

    /**
     * Fetches the client from MediaControllerHolder on every call. The library handlers treat null
     * as no client and fail with ERROR_UNKNOWN.
     */
    public final ServiceBridge.ClientApi getCallback() {
        return MediaControllerHolder.getController();
    }

    /**
     * A null params value gives the parameterless result, LibraryResult.ofVoid(). Otherwise the
     * params are passed to LibraryResult.ofVoid(params).
     */
    private static ListenableFuture immediateSessionResult(
            MediaLibraryService.LibraryParams params) {
        return com.google.common.util.concurrent.Futures.immediateFuture(
                params == null
                        ? LibraryResult.ofVoid()
                        : LibraryResult.ofVoid(params));
    }

    /**
     * Matching rule: when both commands have the custom command code, only customAction is
     * compared, so extras are ignored
     * and a repeated action with new extras replaces the old one. Otherwise equals decides. A null
     * search returns the first null element. Null elements are skipped but still counted in the
     * index.
     */
    public final int indexOfSessionCommand(Iterable commands,
            SessionCommand command) {
        int index = 0;
        if (command == null) {
            for (SessionCommand item : (Iterable<SessionCommand>) commands) {
                if (item == null) return index;
                index++;
            }
            return -1;
        }
        for (SessionCommand item : (Iterable<SessionCommand>) commands) {
            if (item == null) {
                index++;
            } else if (item.commandCode == SessionCommand.COMMAND_CODE_CUSTOM
                    && command.commandCode == SessionCommand.COMMAND_CODE_CUSTOM
                    ? Objects.equals(item.customAction, command.customAction)
                    : item.equals(command)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Matches buttons by their session command: custom commands by action string, other commands
     * by equals. A button without a session command matches only another such button with the same
     * player command. Display name, icon and extras are not compared, so a relabeled button
     * replaces the old one. A null search returns the index of the first null entry, and null
     * entries match nothing else.
     */
    public final int indexOfCustomButton(List commands,
            CommandButton command) {
        if (command == null) {
            for (int i = 0; i < commands.size(); i++) {
                if (commands.get(i) == null) return i;
            }
            return -1;
        }
        for (int i = 0; i < commands.size(); i++) {
            CommandButton item = (CommandButton) commands.get(i);
            if (item == null) continue;
            SessionCommand itemCommand = item.sessionCommand;
            SessionCommand commandKey = command.sessionCommand;
            boolean matches;
            if (itemCommand == null || commandKey == null) {
                matches = itemCommand == commandKey && item.playerCommand == command.playerCommand;
            } else if (itemCommand.commandCode == SessionCommand.COMMAND_CODE_CUSTOM
                    && commandKey.commandCode == SessionCommand.COMMAND_CODE_CUSTOM) {
                matches = Objects.equals(itemCommand.customAction, commandKey.customAction);
            } else {
                matches = itemCommand.equals(commandKey);
            }
            if (matches) return i;
        }
        return -1;
    }

    /**
     * Sends in-place content changes for the given ranges of items, each range being start
     * inclusive and end exclusive. Inside a range, runs of items whose id occurs once in the whole
     * list go to updateQueueItem one by one. Runs of items with a missing, empty or repeated id
     * are removed and inserted again at the same positions. For example, ids [a, b, a, c] with the
     * range [0, 4) give: remove and insert at 0, update b, remove and insert at 2, then update c.
     */
    public final void applyMediaItemChanges(List<MediaItemMessage> items,
            List<int[]> changedRanges) {
        if (service == null || items == null || items.isEmpty() || changedRanges == null || changedRanges.isEmpty()) {
            return;
        }
        // The ids are counted over the whole list, so a repeated id is recognized even when its
        // other copy lies outside the ranges.
        Map<String, Integer> itemCounts = new HashMap<>();
        // The item at the last index is appended with addQueueItem rather than inserted.
        int lastIndex = items.size() - 1;
        for (MediaItemMessage item : items) {
            String id = item != null ? item.id : null;
            if (id != null && !id.isEmpty()) {
                itemCounts.put(
                        id,
                        itemCounts.getOrDefault(id, 0) + 1);
            }
        }
        for (int[] range : changedRanges) {
            int start = range[0];
            int end = range[1];
            while (start < end) {
                // Items whose id occurs once can be updated in place.
                if (items.get(start) != null
                        && items.get(start).id != null
                        && !items.get(start).id.isEmpty()
                        && Integer.valueOf(1).equals(
                                itemCounts.get(items.get(start).id))) {
                    int mutationEnd = start + 1;
                    while (mutationEnd < end
                            && items.get(mutationEnd) != null
                            && items.get(mutationEnd).id != null
                            && !items.get(mutationEnd).id.isEmpty()
                            && Integer.valueOf(1).equals(
                                    itemCounts.get(items.get(mutationEnd).id))) {
                        mutationEnd++;
                    }
                    for (int i = start; i < mutationEnd; i++) {
                        service.updateQueueItem(items.get(i));
                    }
                    start = mutationEnd;
                    continue;
                }
                int mutationEnd = start + 1;
                while (mutationEnd < end
                        && (items.get(mutationEnd) == null
                                || items.get(mutationEnd).id == null
                                || items.get(mutationEnd).id.isEmpty()
                                || !Integer.valueOf(1).equals(
                                        itemCounts.get(items.get(mutationEnd).id)))) {
                    mutationEnd++;
                }
                for (int i = start; i < mutationEnd; i++) {
                    // Removal always happens at start, because each removal shifts the next item
                    // into that slot.
                    service.removeQueueItemAt(start);
                }
                for (int i = start; i < mutationEnd; i++) {
                    if (i == lastIndex) service.addQueueItem(items.get(i));
                    else service.insertQueueItem(items.get(i), i);
                }
                start = mutationEnd;
            }
        }
    }

    /**
     * Compares two converted items field by field with Objects.equals. The same object, including
     * two nulls, counts as the same, while one null and one non-null differ.
     */
    public final boolean isSameMediaItem(MediaItemMessage a, MediaItemMessage b) {
        return a == b
                || (a != null && b != null
                        && Objects.equals(a.id, b.id)
                        && Objects.equals(a.title, b.title)
                        && Objects.equals(a.album, b.album)
                        && Objects.equals(a.artist, b.artist)
                        && Objects.equals(a.genre, b.genre)
                        && Objects.equals(a.duration, b.duration)
                        && Objects.equals(a.artUri, b.artUri)
                        && Objects.equals(a.playable, b.playable)
                        && Objects.equals(a.displayTitle, b.displayTitle)
                        && Objects.equals(a.displaySubtitle, b.displaySubtitle)
                        && Objects.equals(a.displayDescription, b.displayDescription)
                        && Objects.equals(a.rating, b.rating)
                        && Objects.equals(a.isLive, b.isLive)
                        && Objects.equals(a.extras, b.extras));
    }

    /**
     * A null player counts as an empty timeline.
     */
    public final boolean isEmptyTimeline(Player player) {
        return player == null || player.getMediaItemCount() == 0;
    }

    /**
     * Copies both bundles into a new one with b added second, so b's values win on shared keys.
     * The result is null only when both inputs are null.
     */
    private static Bundle mergeBundles(Bundle a, Bundle b) {
        if (a == null && b == null) return null;
        Bundle result = new Bundle();
        if (a != null) result.putAll(a);
        if (b != null) result.putAll(b);
        return result;
    }

    /**
     * Returns the LibraryParams extras, or null for null params.
     */
    private static Bundle connectionHintsOf(
            MediaLibraryService.LibraryParams params) {
        return params != null ? params.extras : null;
    }

    /**
     * Works on a copy, so the caller's bundle is left as it was, and "page" and "pageSize"
     * overwrite any keys with those names. For example, page 2 with size 20 adds page=2 and
     * pageSize=20.
     */
    private static Bundle withPagination(Bundle params, int page, int pageSize) {
        Bundle result = params == null ? new Bundle() : new Bundle(params);
        result.putInt("page", page);
        result.putInt("pageSize", pageSize);
        return result;
    }

    /**
     * Wraps a copy of the root extras in LibraryParams; null extras give null params.
     */
    private static MediaLibraryService.LibraryParams toConnectionArgs(
            Bundle connectionHints) {
        return connectionHints == null
                ? null
                : new MediaLibraryService.LibraryParams
                        .Builder()
                        .setExtras(new Bundle(connectionHints))
                        .build();
    }

    /**
     * Lists the seek commands whose resulting position isDuplicatePlaybackUpdate checks. Next,
     * forward and back are not among them.
     */
    public static boolean isPlaybackCommand(int command) {
        return Integer.valueOf(command).equals(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)
                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_IN_CURRENT_WINDOW)
                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)
                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_MEDIA_ITEM)
                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_WINDOW)
                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS)
                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                || Integer.valueOf(command).equals(Player.COMMAND_SEEK_TO_PREVIOUS_WINDOW);
    }

    /**
     * Reports true only when all of these hold: the latest command is one of isPlaybackCommand's;
     * the entry's last recorded position is complete and came from the same command and item
     * index; it is at most 250 ms old by elapsedRealtime; and it lies within 1000 ms of the new
     * position. For example, with a seek to 30000 recorded 100 ms ago, 30800 is a duplicate but
     * 31200 is not.
     */
    public static boolean isDuplicatePlaybackUpdate(
            ControllerEntry entry,
            CommandSnapshot latest,
            int windowIndex,
            long position) {
        if (entry == null
                || latest == null
                || latest.command == null
                || !isPlaybackCommand(latest.command)) {
            return false;
        }
        PositionState previous = entry.lastPosition;
        if (previous.command == null
                || previous.position == null
                || previous.updateTime == null) {
            return false;
        }
        if (!Objects.equals(previous.command, latest.command)) return false;
        if (previous.windowIndex == null || previous.windowIndex != windowIndex) return false;

        long updated = SystemClock.elapsedRealtime()
                - previous.updateTime;
        if (updated > 250L) return false;

        return Math.abs(position - previous.position)
                <= 1000L;
    }

    /**
     * Stores the command, item index, position and current elapsedRealtime in the entry, for
     * isDuplicatePlaybackUpdate to check next time. A null entry or snapshot stores nothing.
     */
    public static void recordPlaybackPosition(
            ControllerEntry entry,
            CommandSnapshot latest,
            int windowIndex,
            long position) {
        if (entry == null || latest == null) {
            return;
        }
        entry.lastPosition.command = latest.command;
        entry.lastPosition.windowIndex = windowIndex;
        entry.lastPosition.position = position;
        entry.lastPosition.updateTime = SystemClock
                .elapsedRealtime();
    }

    /**
     * Per-controller state: the controller's base commands and buttons without those this bridge
     * added, the player commands it may use, what was last sent to it, its pending command
     * snapshot, and its last recorded seek.
     */
    public static final class ControllerEntry {
        public final MediaSession.ControllerInfo controller;
        public final CommandSnapshot lastPlayback =
                new CommandSnapshot();
        /**
         * The last seek forwarded for this controller, which isDuplicatePlaybackUpdate reads.
         */
        public final PositionState lastPosition = new PositionState();
        public SessionCommands sessionCommands = SessionCommands.EMPTY;
        /**
         * Player commands from the accepted connection result. onPlayerCommandRequest refuses any
         * other command from this controller, except play/pause, next and previous.
         */
        public Player.Commands availableCommands = Player.Commands.EMPTY;
        public List<CommandButton> customLayout = new ArrayList<>();
        /**
         * What onConnect or onPostConnect last sent to this controller. The next push is skipped
         * when the newly merged set and layout equal these.
         */
        public SessionCommands sentSessionCommands = SessionCommands.EMPTY;
        public List<CommandButton> sentCustomLayout = new ArrayList<>();

        public ControllerEntry(MediaSession.ControllerInfo controller, SessionCommands sessionCommands,
                Player.Commands availableCommands, List<CommandButton> customLayout) {
            this.controller = controller;
            this.sessionCommands = sessionCommands;
            this.availableCommands = availableCommands;
            // The layout is copied, so later changes to the caller's list do not reach the entry.
            this.customLayout = new ArrayList<>(customLayout);
            CommandSnapshot.reset(lastPlayback);
            PositionState.reset(lastPosition);
        }
    }

    /**
     * Holds the command recorded by onPlayerCommandRequest and the player values taken at that
     * time. A null field means that value was not captured, and a null command means nothing is
     * pending.
     */
    public static final class CommandSnapshot {
        public Integer command;
        public Integer deviceVolume;
        public Boolean captioningEnabled;
        public Integer repeatMode;
        public Boolean shuffleEnabled;
        public Float speed;
        public Boolean playWhenReady;
        public Integer mediaItemIndex;
        public Long position;
        /**
         * Filled only for COMMAND_CHANGE_MEDIA_ITEMS, and empty for every other command.
         */
        public List<MediaItemMessage> queue = new ArrayList<>();

        public CommandSnapshot() {}

        /**
         * Copies every field. The queue list is new but holds the same item objects.
         */
        static CommandSnapshot copyOf(CommandSnapshot source) {
            CommandSnapshot copy = new CommandSnapshot();
            copy.command = source.command;
            copy.deviceVolume = source.deviceVolume;
            copy.captioningEnabled = source.captioningEnabled;
            copy.repeatMode = source.repeatMode;
            copy.shuffleEnabled = source.shuffleEnabled;
            copy.speed = source.speed;
            copy.playWhenReady = source.playWhenReady;
            copy.mediaItemIndex = source.mediaItemIndex;
            copy.position = source.position;
            copy.queue = new ArrayList<>(source.queue);
            return copy;
        }

        static void reset(CommandSnapshot target) {
            target.clear();
        }

        /**
         * The queue is replaced rather than emptied, so any list taken from the snapshot before
         * the reset keeps its items.
         */
        private void clear() {
            command = null;
            deviceVolume = null;
            captioningEnabled = null;
            repeatMode = null;
            shuffleEnabled = null;
            speed = null;
            playWhenReady = null;
            mediaItemIndex = null;
            position = null;
            queue = new ArrayList<>();
        }
    }

    /**
     * The last seek forwarded for a controller: its command, item index, position and
     * elapsedRealtime stamp. All fields are null until recordPlaybackPosition first runs or after
     * a reconnect resets them.
     */
    public static final class PositionState {
        public Integer command;
        public Integer windowIndex;
        public Long position;
        public Long updateTime;

        public PositionState() {}

        static void reset(PositionState target) {
            target.clear();
        }

        private void clear() {
            command = null;
            windowIndex = null;
            position = null;
            updateTime = null;
        }
    }
}
