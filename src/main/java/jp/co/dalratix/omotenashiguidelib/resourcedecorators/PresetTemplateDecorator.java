/*
 * Wraps a PresetTemplate resource whose JSON holds one template-wide metadata type and a list of
 * items, each with localizable text and a possibly absent metadata value.
 * getLocalizableStringAndMetadataAt rebuilds the item list on each call, picks the item by
 * position, and pairs its text with a one-entry map from the metadata type to the item's metadata
 * value.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import android.util.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.PresetTemplate;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

import lombok.Data;
import rx.Observable;
import rx.functions.Func1;

public class PresetTemplateDecorator extends ResourceDecorator {
    private final JsonWrapper json;

    public PresetTemplateDecorator(PresetTemplate preset)
    throws InitializeFailException {
        super(preset);

        try {
            this.json = JsonWrapper.parse(preset.getJsonAsByte()).getRoot();
        } catch (IOException|JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }
    }

    private List<Item> loadItems() {
        try {
            final Observable<List<Item>> v = Observable.from(this.json.get("items").asList())
                .map(new Func1<JsonWrapper, Item>() {
                    @Override
                    public Item call(JsonWrapper wrapper) {
                        return new Item(
                                new LocalizableText(wrapper.get("text")),
                                wrapper.get("metadata_item").asString()
                        );
                    }
                })
                .toList();

            // Collects the mapped items into a single list; a JsonException while reading them
            // yields null instead.
            return v.toBlocking().single();
        } catch (JsonWrapper.JsonException ignore) {
            return null;
        }
    }

    private String getMetadataType() {
        return this.json.get("metadata_type").asString();
    }

    public Pair<LocalizableText, Map<String, String>> getLocalizableStringAndMetadataAt(int index) {
        List<Item> items = loadItems();

        // Indices at or past the list size return null; e.g. with 3 items, indices 0 to 2 resolve
        // and 3 gives null.
        if ((items == null) || (items.size() <= index)) {
            return null;
        }

        Item item = items.get(index);

        LocalizableText ls = item.getText();
        if (ls == null) {
            return null;
        }

        String metadataType = getMetadataType();
        String metadataValue = item.getMetadataItem();
        Map<String, String> ret = null;
        // The map is built only when both type and value exist, otherwise the pair carries null
        // metadata; e.g. type "genre" with value "pop" gives {genre=pop}.
        if ((metadataType != null) && (metadataValue != null)) {
            ret = new HashMap<>();
            ret.put(metadataType, metadataValue);
        }

        return Pair.create(ls, ret);
    }

    @Data
    private static final class Item {
        private final LocalizableText text;
        private final String metadataItem;
    }
}
