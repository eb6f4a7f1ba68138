package app.session;

import com.rentedor.audioservice.m_2;

import v0.E_2;

public abstract class MediaTextUtils {

    public static CharSequence getItemTitle(m_2 item) {
        if (item == null) {
            return null;
        }

        // Falls back to the second field when the first is null or empty; if both are empty the
        // result is null.
        return firstNonEmpty(item.j, item.d);
    }

    public static CharSequence getItemSubtitle(m_2 item) {
        if (item == null) {
            return null;
        }

        return firstNonEmpty(item.i, item.b);
    }

    public static CharSequence getMetadataTitle(E_2 metadata) {
        if (metadata == null) {
            return null;
        }

        // CharSequence fields are converted first, so empty text counts as absent rather than
        // winning.
        return firstNonEmpty(toNonEmptyString(metadata.f), toNonEmptyString(metadata.b));
    }

    public static CharSequence getItemDescription(m_2 item) {
        if (item == null) {
            return null;
        }

        return firstNonEmpty(item.k);
    }

    public static CharSequence getMetadataSubtitle(E_2 metadata) {
        if (metadata == null) {
            return null;
        }

        return firstNonEmpty(toNonEmptyString(metadata.e), toNonEmptyString(metadata.a));
    }

    /**
     * Returns the first value that is neither null nor empty, in argument order; e.g. (null, "",
     * "x") gives "x". No match, or a null array, yields null.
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
