/*
 * Wraps an AnnounceTemplate resource by parsing its JSON bytes once in the constructor and
 * answering every lookup from that parsed root. The category and type getters turn a missing
 * string into an empty string, while the text and parameter lookups return null instead. A read or
 * parse failure surfaces as InitializeFailException, so no instance exists without a parsed root.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.AnnounceTemplate;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

public class AnnounceTemplateDecorator extends ResourceDecorator {
    private final JsonWrapper json;

    public AnnounceTemplateDecorator(AnnounceTemplate resource)
    throws InitializeFailException {
        super(resource);

        try {
            this.json = JsonWrapper.parse(resource.getJsonAsByte()).getRoot();
        } catch (IOException|JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }
    }

    public String getAnnounceCategory() {
        String v = this.json.get("announce_category").asString();
        return (v == null) ? "" : v;
    }

    public String getAnnounceType() {
        String v = this.json.get("announce_type").asString();
        return (v == null) ? "" : v;
    }

    public LocalizableText getLocalizableText(String templateTypeStr) {
        // Walks patterns, then the given template type, then text; e.g. for "short" it needs
        // json.patterns.short.text to be an object, and returns null if either step is not an
        // object.
        JsonWrapper textJson = this.json.get("patterns")
                                        .get(templateTypeStr)
                                        .asObject();
        if (textJson == null) {
            return null;
        }

        JsonWrapper textLocalizable = textJson.get("text").asObject();
        if (textLocalizable == null) {
            return null;
        }

        return new LocalizableText(textLocalizable);
    }

    public JsonWrapper getParameterList() {
        JsonWrapper val = this.json.get("parameters").asArray();
        return (val == null) ? null : val;
    }
}
