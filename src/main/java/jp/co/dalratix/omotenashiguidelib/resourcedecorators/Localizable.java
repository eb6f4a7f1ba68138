/*
 * HashMap from language code to value, with helpers that choose a value by language. The
 * single-language overload looks up that language's code directly; the user-language overloads try
 * each content language in the user's order, stop at the first hit, and fall back to the "all"
 * key.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import android.util.Pair;

import java.util.HashMap;

import jp.co.dalratix.omotenashiguidelib.contentlanguage.ContentLanguageDecorator;

public class Localizable<T> extends HashMap<String, T> {

    public T localize(ContentLanguageDecorator language) {
        return get(language.getCode());
    }

    public T localize(UserLanguageDecorator userLanguage) {
        T ret = null;
        for (ContentLanguageDecorator language : userLanguage.getContentLanguages()) {
            // A null entry ends the search early, so later languages are skipped and only "all"
            // remains.
            if (language == null) {
                break;
            }
            ret = get(language.getCode());
            if (ret != null) {
                break;
            }
        }
        if (ret == null) {
            ret = get("all");
        }
        return ret;
    }

    public Pair<T, String> localizeTextAndCode(UserLanguageDecorator userLanguage) {
        T ret = null;
        // Stays "all" when no language matched, even if the "all" entry is also absent and the
        // value is null.
        String code = "all";
        for (ContentLanguageDecorator language : userLanguage.getContentLanguages()) {
            if (language == null) {
                break;
            }
            ret = get(language.getCode());
            if (ret != null) {
                code = language.getCode();
                break;
            }
        }
        if (ret == null) {
            ret = get("all");
        }
        return Pair.create(ret, code);
    }
}
