/*
 * Chooses between two implementations by name, returning MEDIA3 whenever the name or the system
 * property is absent, blank or unrecognized.
 */
package app.session;

import java.util.Locale;

public enum AndroidImplementation {
    COMPAT,
    MEDIA3;

    public static AndroidImplementation[] allValues() {
        return new AndroidImplementation[]{COMPAT, MEDIA3};
    }

    public static AndroidImplementation fromName(String name) {
        if (name == null) {
            return MEDIA3;
        }
        // Trimming and upper-casing with Locale.ROOT make " compat " match COMPAT whatever the
        // device locale is.
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        for (AndroidImplementation value : values()) {
            if (value.name().equals(normalized)) {
                return value;
            }
        }
        return MEDIA3;
    }

    public static AndroidImplementation fromSystemProperty() {
        String property = System.getProperty("audio_service.android_implementation");
        if (property == null || property.trim().isEmpty()) {
            return MEDIA3;
        }
        return fromName(property);
    }
}
