/*
 * Picks display strings for media items and Media3 metadata by taking the first non-null,
 * non-empty candidate from a fixed list of fields, and returns null when none qualifies or the
 * input is null.
 */
package app.session;

import com.rentedor.audioservice.MediaItemMessage;

import androidx.media3.common.MediaMetadata;

public abstract class MediaTextUtils {

    public static CharSequence getItemTitle(MediaItemMessage item) {
        if (item == null) {
            return null;
        }

        // The item title comes from displaySubtitle and falls back to artist; getMetadataTitle
        // uses the same pairing for metadata, and the subtitle methods do the same with the title
        // fields.
        return firstNonEmpty(item.displaySubtitle, item.artist);
    }

    public static CharSequence getItemSubtitle(MediaItemMessage item) {
        if (item == null) {
            return null;
        }

        return firstNonEmpty(item.displayTitle, item.title);
    }

    public static CharSequence getMetadataTitle(MediaMetadata metadata) {
        if (metadata == null) {
            return null;
        }

        // Metadata fields are CharSequence, so they are first turned into Strings, with empty text
        // mapped to null so firstNonEmpty skips it.
        return firstNonEmpty(toNonEmptyString(metadata.subtitle), toNonEmptyString(metadata.artist));
    }

    public static CharSequence getItemDescription(MediaItemMessage item) {
        if (item == null) {
            return null;
        }

        return firstNonEmpty(item.displayDescription);
    }

    public static CharSequence getMetadataSubtitle(MediaMetadata metadata) {
        if (metadata == null) {
            return null;
        }

        return firstNonEmpty(toNonEmptyString(metadata.displayTitle), toNonEmptyString(metadata.title));
    }

    /**
     * Scans in argument order, so (null, "", "x") gives "x", and a null or all-empty argument list
     * gives null.
     */
    public static String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    public static String toNonEmptyString(CharSequence input) {
        if (input == null) {
            return null;
        }
        String value = input.toString();
        return value.isEmpty() ? null : value;
    }
}
