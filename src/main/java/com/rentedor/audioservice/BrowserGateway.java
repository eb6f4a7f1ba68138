/*
 * Holds browse data keyed by parent id and pushes change notifications to library sessions.
 * Children lists live in a per-instance map and in a static map shared by every instance, both
 * ConcurrentHashMaps. Lists and bundles are copied on store and on read, so callers cannot mutate
 * the cached state. notifyWithRetries needs putPageCount to have been called for the parent first,
 * and may reuse extras saved by cacheExtras.
 */
package com.rentedor.audioservice;

import androidx.media3.session.MediaLibraryService;

import app.session.CallbackHolder;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Internal bridge between AudioService browsing and the actual Media3 browser host. */
public final class BrowserGateway {
  /**
   * getCachedStatic reads this store, including from BrowseCallback's last fallback step.
   */
  public static final java.util.Map<String, java.util.List<MediaItemMessage>> cachedChildrenStatic =
      new ConcurrentHashMap<>();

  public final Bridge bridge;

  public interface Bridge {

  }

  public BrowserGateway(Bridge bridge) {
    this.bridge = bridge;
  }

  public final ServiceBridge.Marker marker = createMarker();
  /**
   * Holds the page count per parent id despite its name; notifyWithRetries does nothing for a
   * parent with no entry here.
   */
  public final java.util.Map<String, Integer> playbackStates = new ConcurrentHashMap<>();
  public final java.util.Map<String, java.util.List<MediaItemMessage>> cachedChildren =
      new ConcurrentHashMap<>();
  public final java.util.Map<String, Bundle> cachedExtras = new ConcurrentHashMap<>();

  public final ServiceBridge.Marker createMarker() {
    return new ServiceBridge.Marker() {};
  }

  /** Static cache shared by all gateway instances. */
  public static void cacheStatic(
      String parentId, List<MediaItemMessage> children, String reason) {
    // Null or empty ids and lists are ignored, so an empty result never overwrites earlier cached
    // children.
    if (parentId == null || parentId.isEmpty() || children == null || children.isEmpty()) {
      return;
    }
    cachedChildrenStatic.put(parentId, new ArrayList<>(children));
    children.size();
  }

  public static java.util.List<MediaItemMessage> getCachedStatic(String parentId) {
    java.util.List<MediaItemMessage> cached = cachedChildrenStatic.get(parentId);
    return cached != null ? new ArrayList<>(cached) : null;
  }

  /**
   * Writes both the instance cache and the static cache, under the same guard as cacheStatic.
   */
  public void cacheChildren(String parentId, java.util.List<MediaItemMessage> children) {
    if (parentId != null && !parentId.isEmpty() && children != null && !children.isEmpty()) {
      cachedChildren.put(parentId, new ArrayList<>(children));
      cacheStatic(parentId, children, "BrowserGateway.cacheChildren");
    }
  }

  public void putPageCount(String parentId, int pageCount) {
    if (parentId != null && !parentId.isEmpty()) {
      playbackStates.put(parentId, pageCount);
    }
  }

  public void cacheExtras(String parentId, Bundle extras) {
    if (parentId == null || parentId.isEmpty()) {
      return;
    }
    // Null or empty extras remove the entry, so a later notifyWithRetries does not resend stale
    // extras.
    if (extras != null && !extras.isEmpty()) {
      cachedExtras.put(parentId, new Bundle(extras));
    } else {
      cachedExtras.remove(parentId);
    }
  }

  /**
   * The instance cache wins, and the static cache is consulted only when this gateway has no
   * entry. Both paths return a fresh copy, or null when neither holds the id.
   */
  public java.util.List<MediaItemMessage> getChildren(String parentId) {
    java.util.List<MediaItemMessage> cached = cachedChildren.get(parentId);
    if (cached != null) {
      return new ArrayList<>(cached);
    }
    return getCachedStatic(parentId);
  }

  public static void notifyChildrenChanged(
      String parentId, int pageCount, Bundle extras, String reason) {
    if (parentId == null || parentId.isEmpty()) {
      return;
    }
    // Two session sources are notified: the registry's controller and the CallbackHolder instance.
    // The second is skipped when it is the same object, so a session is not notified twice.
    MediaLibraryService.MediaLibrarySession session = MediaControllerRegistry.getController();
    MediaLibraryService.MediaLibrarySession directSession = CallbackHolder.getInstance();
    MediaLibraryService.LibraryParams browserExtras = toBrowserExtras(extras);
    if (session != null) {
      session.notifyChildrenChanged(parentId, pageCount, browserExtras);
    }
    if (directSession != null && directSession != session) {
      directSession.notifyChildrenChanged(parentId, pageCount, browserExtras);
    }
  }

  public void notifyWithRetries(String parentId, Bundle extras) {
    if (parentId == null || parentId.isEmpty()) {
      return;
    }
    Integer pageCount = playbackStates.get(parentId);
    if (pageCount == null) {
      return;
    }
    // Extras from the caller take priority; the cached copy is used only when none were passed.
    if (extras == null || extras.isEmpty()) {
      Bundle cachedBundle = cachedExtras.get(parentId);
      if (cachedBundle != null) {
        extras = new Bundle(cachedBundle);
      }
    }
    MediaLibraryService.MediaLibrarySession session = MediaControllerRegistry.getController();
    MediaLibraryService.MediaLibrarySession directSession = CallbackHolder.getInstance();
    MediaLibraryService.LibraryParams browserExtras = toBrowserExtras(extras);
    // The same notification is posted three times: at once, after 500 ms and after 1500 ms.
    // Sessions and params are captured now, so the later runs still target the sessions present at
    // call time even if the holders change.
    long[] delays = {0L, 500L, 1500L};
    android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    for (long delay : delays) {
      handler.postDelayed(
          () -> {
            if (session != null) {
              session.notifyChildrenChanged(parentId, pageCount, browserExtras);
            }
            if (directSession != null && directSession != session) {
              directSession.notifyChildrenChanged(parentId, pageCount, browserExtras);
            }
          },
          delay);
    }
  }

  public static MediaLibraryService.LibraryParams toBrowserExtras(Bundle extras) {
    // Null extras give null params; otherwise the bundle is copied into the LibraryParams.
    if (extras == null) {
      return null;
    }
    return new MediaLibraryService.LibraryParams.Builder()
        .setExtras(new Bundle(extras))
        .build();
  }
}
