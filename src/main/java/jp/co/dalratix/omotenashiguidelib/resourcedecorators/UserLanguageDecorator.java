/*
 * Wraps a UserLanguage resource, which must have both a code and an os, and decorates up to three
 * ranked content languages. The static lookups wrap each resource; when one fails validation, they
 * log the exception and give null in its place. Display names come from turning codes into Locales
 * with Decompressor.toLocale.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.contentlanguage.ContentLanguageDecorator;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.ContentLanguage;
import jp.co.dalratix.omotenashiguidelib.resources.UserLanguage;
import jp.co.dalratix.omotenashiguidelib.utils.Decompressor;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings({"CloneableClassWithoutClone", "CloneableClassInSecureContext"})
public class UserLanguageDecorator extends ResourceDecorator {

    private final String code;
    private final String os;
    private final ContentLanguageDecorator primary;
    private final ContentLanguageDecorator secondary;
    private final ContentLanguageDecorator tertiary;

    // Throws when code or os is null. Missing primary, secondary or tertiary languages do not fail
    // and are stored as null.
    public UserLanguageDecorator(final UserLanguage userLanguage) throws InitializeFailException {
        super(userLanguage);

        final String code = userLanguage.getCode();
        if (code == null) {
            throw new InitializeFailException();
        }

        final String os = userLanguage.getOs();
        if (os == null) {
            throw new InitializeFailException();
        }

        this.code = code;
        this.os = os;

        final ContentLanguage primary = userLanguage.getPrimary();
        final ContentLanguage secondary = userLanguage.getSecondary();
        final ContentLanguage tertiary = userLanguage.getTertiary();
        this.primary = (primary != null) ? new ContentLanguageDecorator(primary) : null;
        this.secondary = (secondary != null) ? new ContentLanguageDecorator(secondary) : null;
        this.tertiary = (tertiary != null) ? new ContentLanguageDecorator(tertiary) : null;
    }


    // The Locale is derived again from the code on each call.
    private Locale getLocale() {
        return Decompressor.toLocale(code);
    }

    /**
     * Finds the UserLanguage with the specified language code and wraps it.
     *
     * @param languageCode language code
     * @return decorator, or null if not found or invalid
     */
    public static UserLanguageDecorator findByLanguageCode(final String languageCode) {
        try {
            final UserLanguage language = UserLanguage.findByLanguageCode(languageCode);
            if (language == null) {
                return null;
            }
            return new UserLanguageDecorator(language);
        }
        catch (final InitializeFailException e) {
            Logger2.exception(e);
            return null;
        }
    }


    // The list keeps one entry per UserLanguage, with null standing for any that are null or fail
    // to wrap, so callers must skip nulls. toBlocking().single() collects synchronously, and an
    // empty source still gives an empty list because toList always emits once.
    public static List<UserLanguageDecorator> getAll() {
        return Observable.from(UserLanguage.getAll())
                .map(new Func1<UserLanguage, UserLanguageDecorator>() {
                    @Override
                    public UserLanguageDecorator call(final UserLanguage resource) {
                        if (resource == null) {
                            return null;
                        }
                        try {
                            return new UserLanguageDecorator(resource);
                        }
                        catch (final InitializeFailException e) {
                            Logger2.exception(e);
                            return null;
                        }
                    }
                })
                .toList()
                .toBlocking()
                .single();
    }


    public String getCode() {
        return code;
    }

    // Always three entries in rank order, primary, secondary and tertiary, with null in any empty
    // slot; Arrays.asList makes the list fixed-size.
    public List<ContentLanguageDecorator> getContentLanguages() {
        return Arrays.asList(primary, secondary, tertiary);
    }

    public String getDisplayName() {
        // Passes the language's own code as the display locale, so the name is given in that
        // language itself.
        return getDisplayName(getCode());
    }

    public String getDisplayName(final String code) {
        // Names this language in the locale given by code, so two different codes let one language
        // be named in another.
        final Locale inLocale = Decompressor.toLocale(code);
        return getLocale().getDisplayName(inLocale);
    }

    public String getOs() {
        return os;
    }

    public ContentLanguageDecorator getPrimary() {
        return primary;
    }

    public ContentLanguageDecorator getSecondary() {
        return secondary;
    }

    public ContentLanguageDecorator getTertiary() {
        return tertiary;
    }
}
