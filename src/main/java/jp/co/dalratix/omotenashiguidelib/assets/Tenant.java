/*
 * Read-only ITenant implementation that Jackson fills through the private annotated constructor.
 * The category is a plain string, and the JSON key "name" supplies a LocalizableText that
 * getLocalizableName returns unchanged.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.contents.ITenant;

class Tenant implements ITenant {

    private final String category;

    private final LocalizableText localizableName;

    private Tenant(@JsonProperty("category")String category,
                   @JsonProperty("name")LocalizableText localizableName) {
        this.category = category;
        this.localizableName = localizableName;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public LocalizableText getLocalizableName() {
        return localizableName;
    }
}
