// Stand-in for the guide SDK's missing localized text (jp.co.dalratix.omotenashiguidelib.LocalizableText):
// a JSON object of language code -> text.
package jp.co.dalratix.omotenashiguidelib;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.resourcedecorators.Localizable;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

public class LocalizableText extends Localizable<String> {
    public LocalizableText() {
    }

    public LocalizableText(JsonWrapper json) {
        if (json == null) return;
        JsonNode node = json.getNode();
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (!e.getValue().isNull()) put(e.getKey(), e.getValue().asText());
        }
    }
}
