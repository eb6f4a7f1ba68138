/*
 * Owns a lazily created media library session and the AudioServicePlayer behind it for one host.
 * getSession prefers the session in MediaControllerRegistry; otherwise getOrCreateSession builds
 * one and publishes it to CallbackHolder. onLoadChildren and onError move queue and state updates
 * onto the main thread, then rebuild the session's custom layout from the AudioService instance.
 * onStop and onDestroy release both objects.
 */
package com.rentedor.audioservice;

import androidx.media3.common.Player;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaLibraryService;

import app.session.CallbackHolder;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SessionCallback implements Media3LibraryServiceHost.SessionHandler {
  public final SessionCallbackFactory factory;
  /**
   * Null until getOrCreateSession runs and again after releaseResources; session and libraryHost
   * are set and cleared together.
   */
  public MediaLibraryService.MediaLibrarySession session;
  public AudioServicePlayer libraryHost;

  public SessionCallback(SessionCallbackFactory factory) {
    this.factory = factory;
  }

  @Override
  public MediaLibraryService.MediaLibrarySession getSession(MediaSession.ControllerInfo controllerInfo) {
    MediaLibraryService.MediaLibrarySession registered = MediaControllerRegistry.getController();
    if (registered != null) {
      return registered;
    }

    Log2.logEvent(factory.provider.context, "Media3Host.onGetSession controllerPackage=" + controllerInfo.getPackageName());
    // The registry is read again after logging, and this handler makes its own session only when
    // it is still empty.
    registered = MediaControllerRegistry.getController();
    if (registered != null) {
      return registered;
    }
    return getOrCreateSession();
  }

  public final MediaLibraryService.MediaLibrarySession getOrCreateSession() {
    if (session != null) {
      return session;
    }
    libraryHost = new AudioServicePlayer(factory.provider.context);
    // Positions are clamped to 0 and recorded only for seeks that are not next or previous skips.
    libraryHost.setSeekListener(
        (index, positionMs, seekCommand) -> {
          long position = Math.max(0, positionMs);
          if (isNotSkipCommand(seekCommand)) {
            Log2.recordPosition(position);
          }
        });
    ServiceBridge.SessionBuilder builder =
        new ServiceBridge.SessionBuilder(() -> libraryHost);
    session = builder.createSession(factory.host, Log2.libraryName(factory.provider.sessionConfig));
    CallbackHolder.setInstance(session);
    // The custom layout is built on the main thread, and the session is returned without waiting
    // for it.
    runOnMainThread(this::refreshSessionState);
    return session;
  }

  public final void releaseResources() {
    if (session != null) {
      // The holder is cleared only when it still points at this session, so a newer session
      // published elsewhere stays. The session is released before its player.
      CallbackHolder.clearIfCurrent(session);
      session.release();
      session = null;
    }
    if (libraryHost != null) {
      libraryHost.release();
      libraryHost = null;
    }
  }

  public final void runOnMainThread(Runnable action) {
    // Runs inline on the main thread and otherwise posts to it, so callers on any thread get
    // main-thread execution.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      action.run();
    } else {
      new Handler(Looper.getMainLooper()).post(action);
    }
  }

  public final boolean isNotSkipCommand(int seekCommand) {
    return seekCommand != Player.COMMAND_SEEK_TO_NEXT
        && seekCommand != Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM
        && seekCommand != Player.COMMAND_SEEK_TO_NEXT_WINDOW
        && seekCommand != Player.COMMAND_SEEK_TO_PREVIOUS
        && seekCommand != Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM
        && seekCommand != Player.COMMAND_SEEK_TO_PREVIOUS_WINDOW;
  }

  @Override
  public void onStop() {
    releaseResources();
  }

  @Override
  public void onDestroy() {
    releaseResources();
  }

  public final void refreshSessionState() {
    AudioService service = AudioService.instance;
    MediaLibraryService.MediaLibrarySession activeSession = session;
    if (service != null && activeSession != null) {
      activeSession.setCustomLayout(
          MediaControlMapper.buildCommandButtons(service.getQueue(), service.getCompactIndices()));
    }
  }

  @Override
  public void onLoadChildren(
      MediaItemMessage root,
      List<MediaItemMessage> children,
      AudioService.PlaybackSnapshot state) {
    runOnMainThread(
        () -> {
          applyQueue(root, children, state);
          refreshSessionState();
        });
  }

  public final void applyQueue(
      MediaItemMessage root, List<MediaItemMessage> children, AudioService.PlaybackSnapshot state) {
    AudioServicePlayer host = libraryHost;
    if (host == null) {
      return;
    }
    // With children, the queue is their conversion and the start index is the snapshot's
    // queueIndex clamped to the list. For example, queueIndex 7 with 5 children starts at 4. With
    // no children only the root is queued, and with neither the queue is empty at index 0.
    List items = new ArrayList<>();
    int startIndex = 0;
    long startPosition = state != null ? Math.max(0, state.position) : 0;
    if (children != null && !children.isEmpty()) {
      items.addAll(ServiceBridge.MediaConverter.toMediaList(children));
      if (state != null
          && state.queueIndex != null) {
        startIndex = (int) Math.max(0, Math.min(state.queueIndex, children.size() - 1));
      }
    } else if (root != null) {
      items.add(ServiceBridge.MediaConverter.toMediaItem(root));
    }
    host.updateQueue(items, startIndex, startPosition);
    if (state != null) {
      host.updateFromState(state);
    }
  }

  @Override
  public void onError(AudioService.PlaybackSnapshot state) {
    // The early check avoids posting when there is no player. The player is read again inside
    // because it may be released before the post runs.
    if (libraryHost == null || state == null) {
      return;
    }
    runOnMainThread(
        () -> {
          AudioServicePlayer host = libraryHost;
          if (host != null) {
            host.updateFromState(state);
          }
          refreshSessionState();
        });
  }

}
