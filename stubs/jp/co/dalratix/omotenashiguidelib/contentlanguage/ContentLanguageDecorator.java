// Stand-in for the guide SDK's missing content language view (over the ContentLanguage model).
package jp.co.dalratix.omotenashiguidelib.contentlanguage;

import java.io.Serializable;

import jp.co.dalratix.omotenashiguidelib.resources.ContentLanguage;

public class ContentLanguageDecorator implements Serializable {
    private final String code;

    public ContentLanguageDecorator(ContentLanguage language) {
        this.code = language.getCode();
    }

    public String getCode() {
        return code;
    }
}
