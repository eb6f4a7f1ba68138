/*
 * Converts media item descriptions between three shapes: maps with string keys, Android Bundles
 * and androidx.media3 MediaItem objects. The immutable MediaItemMessage value is the common form
 * between them. fromMap and toMap handle the map shape, while fromMediaDescription reads a
 * MediaItem. It takes each field from MediaMetadata first and falls back to keys in the merged
 * extras Bundle that getExtras builds. The resulting extras map also records the resolved id, URI
 * and search query, which getKey and getUri later read back to identify or locate an item.
 */
package com.rentedor.audioservice;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.media3.common.HeartRating;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PercentageRating;
import androidx.media3.common.Rating;
import androidx.media3.common.StarRating;
import androidx.media3.common.ThumbRating;

/**
 * Fields are public and final, and any of them may be null, including id when the message is built
 * through fromMap.
 */
public final class MediaItemMessage {
  public final String id;
  public final String title;
  public final String album;
  public final String artist;
  public final String genre;
  public final Long duration;
  public final String artUri;
  public final Boolean playable;
  public final String displayTitle;
  public final String displaySubtitle;
  public final String displayDescription;
  /**
   * Holds the "type" and "value" map produced by RatingConverter.fromRating when the message is
   * built from a MediaItem.
   */
  public final Map rating;
  public final Boolean isLive;
  public final Map extras;

  public MediaItemMessage(
      String id,
      String title,
      String album,
      String artist,
      String genre,
      Long duration,
      String artUri,
      Boolean playable,
      String displayTitle,
      String displaySubtitle,
      String displayDescription,
      Map rating,
      Boolean isLive,
      Map extras) {
    this.id = id;
    this.title = title;
    this.album = album;
    this.artist = artist;
    this.genre = genre;
    this.duration = duration;
    this.artUri = artUri;
    this.playable = playable;
    this.displayTitle = displayTitle;
    this.displaySubtitle = displaySubtitle;
    this.displayDescription = displayDescription;
    this.rating = rating;
    this.isLive = isLive;
    this.extras = extras;
  }

  /**
   * Widens a boxed integer so duration can arrive as either Integer or Long; for example Integer
   * 5000 becomes 5000L. Null passes through, and any other type throws ClassCastException.
   */
  public static Long toLong(Object value) {
    return value == null || value instanceof Long ? (Long) value : Long.valueOf(((Integer) value).longValue());
  }

  /**
   * Reads each field by its key with unchecked casts, so a value of the wrong type throws
   * ClassCastException; absent keys give null fields. raw itself must not be null.
   */
  public static MediaItemMessage fromMap(Map raw) {
    return new MediaItemMessage(
        (String) raw.get("id"),
        (String) raw.get("title"),
        (String) raw.get("album"),
        (String) raw.get("artist"),
        (String) raw.get("genre"),
        toLong(raw.get("duration")),
        (String) raw.get("artUri"),
        (Boolean) raw.get("playable"),
        (String) raw.get("displayTitle"),
        (String) raw.get("displaySubtitle"),
        (String) raw.get("displayDescription"),
        (Map<?, ?>) raw.get("rating"),
        (Boolean) raw.get("isLive"),
        (Map<?, ?>) raw.get("extras"));
  }

  /**
   * Every element must be a Map; the result is a new list in the same order as the input.
   */
  public static List fromMapList(List raw) {
    final List<MediaItemMessage> mediaItems = new ArrayList<>();
    for (Map rawMediaItem : (List<Map>) raw) {
      mediaItems.add(fromMap(rawMediaItem));
    }
    return mediaItems;
  }

  /**
   * Returns null for a null or empty id, otherwise a message whose only non-null field is id.
   */
  public static MediaItemMessage fromMediaId(String mediaId) {
    return mediaId == null || mediaId.isEmpty() ? null : new MediaItemMessage(mediaId, null, null, null, null, null, null, null, null, null, null, null, null, null);
  }

  /**
   * Returns null for a null item, or when neither an id nor a URI can be found. Otherwise each
   * scalar field follows one pattern: the metadata value first, then an extras key.
   */
  public static MediaItemMessage fromMediaDescription(MediaItem mediaItem) {
    if (mediaItem == null) return null;

    MediaMetadata metadata = mediaItem.mediaMetadata;
    // Merged copy of metadata and request extras; it is never null, so the isEmpty checks below
    // need no null guard.
    Bundle metadataExtras = getExtras(mediaItem);
    MediaItem.RequestMetadata description = mediaItem.requestMetadata;
    // May already hold a URI string, because getMediaId applies the same URI fallback.
    String mediaId = getMediaId(mediaItem);
    String searchQuery = description != null ? charSequenceToString(description.searchQuery) : null;

    // The request's own searchQuery wins. Only when it is null or empty are the extras tried:
    // searchQuery as String, then as CharSequence, then query in the same two ways.
    if ((searchQuery == null || searchQuery.isEmpty()) && !metadataExtras.isEmpty()) {
      searchQuery = metadataExtras.getString("searchQuery");
      if (searchQuery == null || searchQuery.isEmpty()) searchQuery = charSequenceToString(metadataExtras.getCharSequence("searchQuery"));
      if (searchQuery == null || searchQuery.isEmpty()) searchQuery = metadataExtras.getString("query");
      if (searchQuery == null || searchQuery.isEmpty()) searchQuery = charSequenceToString(metadataExtras.getCharSequence("query"));
    }

    // URI sources in priority order: request metadata, then the local configuration, then the
    // extras keys mediaUri and uri.
    Uri uri = description != null ? description.mediaUri : null;
    if (uri == null && mediaItem.localConfiguration != null) {
      uri = mediaItem.localConfiguration.uri;
    }
    if (uri == null && !metadataExtras.isEmpty()) {
      for (String key : new String[]{"mediaUri", "uri"}) {
        String raw = metadataExtras.getString(key);
        if (raw == null || raw.isEmpty()) raw = charSequenceToString(metadataExtras.getCharSequence(key));
        if (raw != null && !raw.isEmpty()) {
          // A parse that throws is skipped, so the next key can still be tried.
          try {
            uri = Uri.parse(raw);
            break;
          } catch (RuntimeException ignored) {
          }
        }
      }
    }

    // Example: an empty mediaId with a URI x gives x as the id; with neither, the item is dropped
    // by returning null.
    String resolvedId = (mediaId == null || mediaId.isEmpty()) && uri != null ? uri.toString() : mediaId;
    if (resolvedId == null || resolvedId.isEmpty()) return null;

    // C.TIME_UNSET marks an unset duration
    Long duration = (metadata != null && metadata.durationMs != null && metadata.durationMs != C.TIME_UNSET)
        ? metadata.durationMs
        : getBundleLong(metadataExtras, "duration");

    // Empty strings count as absent, so an empty metadata title still falls back to the extras
    // title key.
    String title = charSequenceToString(metadata != null ? metadata.title : null);
    if (title == null || title.isEmpty()) title = getBundleString(metadataExtras, "title");

    String album = charSequenceToString(metadata != null ? metadata.albumTitle : null);
    if (album == null || album.isEmpty()) album = getBundleString(metadataExtras, "album");

    String artist = charSequenceToString(metadata != null ? metadata.artist : null);
    if (artist == null || artist.isEmpty()) artist = getBundleString(metadataExtras, "artist");

    String genre = charSequenceToString(metadata != null ? metadata.genre : null);
    if (genre == null || genre.isEmpty()) genre = getBundleString(metadataExtras, "genre");

    // Unlike the text fields, artworkUri is not checked for emptiness; any non-null metadata URI
    // wins over the extras.
    String artUri = metadata != null && metadata.artworkUri != null ? metadata.artworkUri.toString() : getBundleString(metadataExtras, "artUri");

    // Falls back only when the metadata value is null; getBundleBoolean gives null for a missing
    // or non-Boolean extra.
    Boolean playable = metadata != null && metadata.isPlayable != null
        ? metadata.isPlayable
        : getBundleBoolean(metadataExtras, "playable");

    String displayTitle = charSequenceToString(metadata != null ? metadata.displayTitle : null);
    if (displayTitle == null || displayTitle.isEmpty()) displayTitle = getBundleString(metadataExtras, "displayTitle");

    String displaySubtitle = charSequenceToString(metadata != null ? metadata.subtitle : null);
    // The displaySubtitle key is tried before the shorter subtitle key.
    if (displaySubtitle == null || displaySubtitle.isEmpty()) displaySubtitle = getBundleString(metadataExtras, "displaySubtitle", "subtitle");

    String displayDescription = charSequenceToString(metadata != null ? metadata.description : null);
    if (displayDescription == null || displayDescription.isEmpty()) displayDescription = getBundleString(metadataExtras, "displayDescription", "description");

    // Copies only the values that getSerializable can read out of the Bundle; see bundleToMap.
    Map extras = null;
    if (!metadataExtras.isEmpty()) {
      extras = bundleToMap(metadataExtras);
    }

    if (extras == null) {
      extras = new HashMap<>();
    }

    // isLive has no metadata source and comes only from the extras.
    Boolean isLive = getBundleBoolean(metadataExtras, "isLive");

    // The id keys are always overwritten with the resolved id. The descriptive keys below are
    // added only when the extras lack them, so a value supplied in the extras is kept even if the
    // metadata differs.
    extras.put("mediaId", resolvedId);
    extras.put("id", resolvedId);
    if (title != null && !title.isEmpty() && !extras.containsKey("title")) extras.put("title", title);
    if (album != null && !album.isEmpty() && !extras.containsKey("album")) extras.put("album", album);
    if (artist != null && !artist.isEmpty() && !extras.containsKey("artist")) extras.put("artist", artist);
    if (genre != null && !genre.isEmpty() && !extras.containsKey("genre")) extras.put("genre", genre);
    if (duration != null && !extras.containsKey("duration")) extras.put("duration", duration);
    if (artUri != null && !artUri.isEmpty() && !extras.containsKey("artUri")) extras.put("artUri", artUri);
    if (playable != null && !extras.containsKey("playable")) extras.put("playable", playable);
    if (displayTitle != null && !displayTitle.isEmpty() && !extras.containsKey("displayTitle")) extras.put("displayTitle", displayTitle);
    if (displaySubtitle != null && !displaySubtitle.isEmpty() && !extras.containsKey("displaySubtitle")) extras.put("displaySubtitle", displaySubtitle);
    if (displayDescription != null && !displayDescription.isEmpty() && !extras.containsKey("displayDescription")) extras.put("displayDescription", displayDescription);
    if (isLive != null && !extras.containsKey("isLive")) extras.put("isLive", isLive);
    // Search query and URI overwrite any existing entries, keeping both key spellings in step with
    // the values resolved above.
    if (searchQuery != null && !searchQuery.isEmpty()) {
      extras.put("searchQuery", searchQuery);
      extras.put("query", searchQuery);
    }
    if (uri != null) {
      extras.put("mediaUri", uri.toString());
      extras.put("uri", uri.toString());
    }

    // Last fallback: a non-null artUri entry left in the map is converted to text with toString.
    if ((artUri == null || artUri.isEmpty()) && extras.get("artUri") != null) {
      artUri = objectToString(extras.get("artUri"));
    }

    // userRating is used when set, otherwise overallRating.
    Rating ratingCompat = metadata != null
        ? (metadata.userRating != null ? metadata.userRating : metadata.overallRating)
        : null;

    // The stored extras are a fresh copy, so later changes to the working map do not reach the
    // message.
    return new MediaItemMessage(
        resolvedId,
        title,
        album,
        artist,
        genre,
        duration,
        artUri,
        playable,
        displayTitle,
        displaySubtitle,
        displayDescription,
        RatingConverter.fromRating(ratingCompat),
        isLive,
        extras.isEmpty() ? null : new HashMap<>(extras));
  }

  /**
   * Prefers a URI recorded in the extras. The id is used only when it parses with a scheme, so a
   * plain id such as track7 gives null rather than a relative URI.
   */
  public static Uri getUri(MediaItemMessage mediaItem) {
    if (mediaItem == null) return null;

    Uri uri = parseUri(getFirstString(mediaItem.extras, "mediaUri", "uri"));
    if (uri != null) return uri;

    uri = parseUri(mediaItem.id);
    if (uri != null && uri.getScheme() != null) return uri;

    return null;
  }

  /**
   * Copies only Integer, Long, Double, Boolean and String values; other types, including nested
   * maps and nulls, are left out. Keys must be Strings. Returns null for a null map.
   */
  public static Bundle toBundle(Map args) {
    if (args == null) return null;
    Bundle bundle = new Bundle();

    for (Object key : args.keySet()) {
      Object value = args.get(key);
      if (value instanceof Integer) {
        bundle.putInt((String) key, (Integer) value);
      } else if (value instanceof Long) {
        bundle.putLong((String) key, (Long) value);
      } else if (value instanceof Double) {
        bundle.putDouble((String) key, (Double) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean((String) key, (Boolean) value);
      } else if (value instanceof String) {
        bundle.putString((String) key, (String) value);
      }
    }
    return bundle;
  }

  /**
   * Builds an identity key from the first available source: id, then extras mediaId or id, then a
   * URI prefixed "uri:", then a search query prefixed "search:". The prefixes keep a URI or query
   * from matching a plain id with the same text.
   */
  public static String getKey(MediaItemMessage mediaItem) {
    if (mediaItem == null) {
      return null;
    }

    if (mediaItem.id != null && !mediaItem.id.isEmpty()) {
      return mediaItem.id;
    }

    String mediaId = getFirstString(mediaItem.extras, "mediaId", "id");
    if (mediaId != null && !mediaId.isEmpty()) {
      return mediaId;
    }

    String uri = getFirstString(mediaItem.extras, "mediaUri", "uri");
    if (uri != null && !uri.isEmpty()) {
      return "uri:" + uri;
    }

    String searchQuery = getFirstString(mediaItem.extras, "searchQuery", "query");
    if (searchQuery != null && !searchQuery.isEmpty()) {
      return "search:" + searchQuery;
    }

    // With nothing to identify the item, the descriptive fields are joined with "|" and nulls
    // print as null. For example, a message with only title A gives A followed by ten "|null"
    // parts.
    return mediaItem.title
        + "|"
        + mediaItem.album
        + "|"
        + mediaItem.artist
        + "|"
        + mediaItem.genre
        + "|"
        + mediaItem.duration
        + "|"
        + mediaItem.artUri
        + "|"
        + mediaItem.playable
        + "|"
        + mediaItem.displayTitle
        + "|"
        + mediaItem.displaySubtitle
        + "|"
        + mediaItem.displayDescription
        + "|"
        + mediaItem.isLive;
  }

  /**
   * Always returns a new, non-null Bundle. Request extras are added after metadata extras, so on a
   * shared key the request value wins.
   */
  public static Bundle getExtras(MediaItem mediaItem) {
    Bundle bundle = new Bundle();
    if (mediaItem == null) {
      return bundle;
    }
    if (mediaItem.mediaMetadata != null && mediaItem.mediaMetadata.extras != null) {
      bundle.putAll(mediaItem.mediaMetadata.extras);
    }
    if (mediaItem.requestMetadata != null && mediaItem.requestMetadata.extras != null) {
      bundle.putAll(mediaItem.requestMetadata.extras);
    }
    return bundle;
  }

  /**
   * Falls back from MediaItem.mediaId to the extras keys mediaId and then id, each read as
   * CharSequence before String. After that it uses the URI found by the same search
   * fromMediaDescription uses. An empty result becomes null.
   */
  public static String getMediaId(MediaItem mediaItem) {
    if (mediaItem == null) {
      return null;
    }
    Bundle metadataExtras = getExtras(mediaItem);
    String mediaId = mediaItem.mediaId;
    if (mediaId == null || mediaId.isEmpty()) {
      mediaId = charSequenceToString(metadataExtras.getCharSequence("mediaId"));
      if (mediaId == null || mediaId.isEmpty()) mediaId = metadataExtras.getString("mediaId");
      if (mediaId == null || mediaId.isEmpty()) mediaId = charSequenceToString(metadataExtras.getCharSequence("id"));
      if (mediaId == null || mediaId.isEmpty()) mediaId = metadataExtras.getString("id");
    }

    Uri uri = mediaItem.requestMetadata != null ? mediaItem.requestMetadata.mediaUri : null;
    if (uri == null && mediaItem.localConfiguration != null) uri = mediaItem.localConfiguration.uri;
    if (uri == null && !metadataExtras.isEmpty()) {
      for (String key : new String[]{"mediaUri", "uri"}) {
        String raw = metadataExtras.getString(key);
        if (raw == null || raw.isEmpty()) raw = charSequenceToString(metadataExtras.getCharSequence(key));
        if (raw != null && !raw.isEmpty()) {
          try {
            uri = Uri.parse(raw);
            break;
          } catch (RuntimeException ignored) {
          }
        }
      }
    }

    if ((mediaId == null || mediaId.isEmpty()) && uri != null) {
      mediaId = uri.toString();
    }

    return mediaId == null || mediaId.isEmpty() ? null : mediaId;
  }

  /**
   * Null when the bundle or key is null, the key is absent, or the value is not a Boolean.
   */
  public static Boolean getBundleBoolean(Bundle bundle, String key) {
    if (bundle == null || key == null || !bundle.containsKey(key)) return null;
    try {
      Object value = bundle.get(key);
      return value instanceof Boolean ? (Boolean) value : null;
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * Widens an Integer and returns a Long as is; any other type, such as a Double or String, gives
   * null.
   */
  public static Long getBundleLong(Bundle bundle, String key) {
    if (bundle == null || key == null || !bundle.containsKey(key)) return null;
    // Bundle.getLong returns 0 instead of throwing for an int value
    if (bundle.get(key) instanceof Integer) return (long) bundle.getInt(key);
    try {
      if (bundle.get(key) instanceof Long) return bundle.getLong(key);
    } catch (ClassCastException e) {
    }
    // Reached only when the value is neither Integer nor Long, which yields null.
    try {
      return bundle.get(key) instanceof Integer ? (long) bundle.getInt(key) : null;
    } catch (ClassCastException e) {
      return null;
    }
  }

  /**
   * Returns the first non-empty value across the keys in order, reading each as String and then as
   * CharSequence; null if none has one.
   */
  public static String getBundleString(Bundle bundle, String... keys) {
    if (bundle == null) return null;
    for (String key : keys) {
      String value = bundle.getString(key);
      if (value == null) value = charSequenceToString(bundle.getCharSequence(key));
      if (value != null && !value.isEmpty()) return value;
    }
    return null;
  }

  /**
   * Each value is read through getSerializable, and keys whose value comes back null are omitted,
   * so the map can hold fewer entries than the Bundle.
   */
  public static Map bundleToMap(Bundle bundle) {
    if (bundle == null) return null;
    Map map = new java.util.HashMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.getSerializable(key);
      if (value != null) map.put(key, value);
    }
    return map;
  }

  public static String charSequenceToString(CharSequence value) {
    return value != null ? value.toString() : null;
  }

  /**
   * Values of any type become text through toString, so a Long duration reads as its digits; empty
   * strings are skipped.
   */
  public static String getFirstString(Map extras, String... keys) {
    if (extras == null) return null;
    for (String key : keys) {
      String value = objectToString(extras.get(key));
      if (value != null && !value.isEmpty()) return value;
    }
    return null;
  }

  public static String objectToString(Object value) {
    return value != null ? value.toString() : null;
  }

  /**
   * Returns null for null or empty input and for a parse that throws.
   */
  public static Uri parseUri(String raw) {
    if (raw == null || raw.isEmpty()) return null;
    try {
      return Uri.parse(raw);
    } catch (RuntimeException e) {
      return null;
    }
  }

  /**
   * Every key is written even when its value is null. rating and extras are put as the same map
   * instances the message holds, not as copies.
   */
  public static Map toMap(MediaItemMessage mediaItem) {
    if (mediaItem == null) {
      return null;
    }
    Map<String, Object> raw = new HashMap<>();
    raw.put("id", mediaItem.id);
    raw.put("title", mediaItem.title);
    raw.put("album", mediaItem.album);
    raw.put("artist", mediaItem.artist);
    raw.put("genre", mediaItem.genre);
    raw.put("duration", mediaItem.duration);
    raw.put("artUri", mediaItem.artUri);
    raw.put("playable", mediaItem.playable);
    raw.put("displayTitle", mediaItem.displayTitle);
    raw.put("displaySubtitle", mediaItem.displaySubtitle);
    raw.put("displayDescription", mediaItem.displayDescription);
    raw.put("rating", mediaItem.rating);
    raw.put("isLive", mediaItem.isLive);
    raw.put("extras", mediaItem.extras);
    return raw;
  }

  public abstract static class RatingConverter {
    /**
     * Returns a map with "type" and "value". The value is null unless isRated() is true. Any other
     * Rating subclass gives null.
     */
    public static HashMap fromRating(Rating rating) {
      if (rating == null) return null;
      else if (rating instanceof HeartRating) {
        HeartRating ratingCompat = (HeartRating) rating;
        HashMap map = new HashMap();
        // Type codes: 1 heart, 2 thumb, 3 to 5 stars, 6 percentage.
        map.put("type", 1);
        map.put("value", ratingCompat.isRated() ? ratingCompat.isHeart() : null);
        return map;
      } else if (rating instanceof PercentageRating) {
        PercentageRating ratingCompat = (PercentageRating) rating;
        HashMap map = new HashMap();
        map.put("type", 6);
        map.put("value", ratingCompat.isRated() ? ratingCompat.getPercent() : null);
        return map;
      } else if (rating instanceof ThumbRating) {
        ThumbRating ratingCompat = (ThumbRating) rating;
        HashMap map = new HashMap();
        map.put("type", 2);
        map.put("value", ratingCompat.isRated() ? ratingCompat.isThumbsUp() : null);
        return map;
      } else if (rating instanceof StarRating) {
        StarRating ratingCompat = (StarRating) rating;
        int type;
        // The star type code equals the maximum star count; star ratings with any other maximum
        // give null.
        switch (ratingCompat.getMaxStars()) {
          case 3:
            type = 3;
            break;
          case 4:
            type = 4;
            break;
          case 5:
            type = 5;
            break;
          default:
            return null;
        }
        HashMap map = new HashMap();
        map.put("type", type);
        map.put("value", ratingCompat.isRated() ? ratingCompat.getStarRating() : null);
        return map;
      } else {
        return null;
      }
    }
  }
}
