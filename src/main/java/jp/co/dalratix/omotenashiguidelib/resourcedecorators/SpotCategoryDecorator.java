/*
 * Wraps a ChannelCategory resource, parsing its JSON in the constructor and rethrowing read or
 * parse errors as InitializeFailException. getLocalizableText wraps the text field in a new
 * LocalizableText, or returns null when that field is not a JSON object.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.ChannelCategory;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

public class SpotCategoryDecorator extends ResourceDecorator {
    private final JsonWrapper json;

    public SpotCategoryDecorator(ChannelCategory category) throws InitializeFailException {
        super(category);

        try {
            this.json = JsonWrapper.parse(category.getJsonAsByte()).getRoot();
        } catch (IOException|JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }
    }

    public LocalizableText getLocalizableText() {
        // This local json shadows the field and holds only the text object read from it.
        JsonWrapper json  = this.json.get("text").asObject();
        if (json == null) {
            return null;
        } else {
            return new LocalizableText(json);
        }
    }
}
