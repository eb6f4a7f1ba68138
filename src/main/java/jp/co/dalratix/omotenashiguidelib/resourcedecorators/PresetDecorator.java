/*
 * Wraps a Preset resource together with a caller-supplied placeholder and bit area index, parsing
 * the preset JSON once in the constructor. resolvePresetLocalizableString maps an integer code to
 * its text by rebuilding the item list from json.items on every call through an RxJava Observable,
 * then scanning it for the first matching code. Bit length and name are read straight from the
 * JSON on each call.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Preset;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

import lombok.Data;
import rx.Observable;
import rx.functions.Func1;

public class PresetDecorator extends ResourceDecorator {
    private final Integer bitAreaIndex;
    private final String placeholder;
    private final JsonWrapper json;

    public PresetDecorator(Preset preset,
                           String placeholder,
                           int idx)
    throws InitializeFailException {
        super(preset);

        try {
            this.json = JsonWrapper.parse(preset.getJsonAsByte()).getRoot();
            this.placeholder = placeholder;
            this.bitAreaIndex = idx;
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
                                wrapper.get("code").asInteger(),
                                new LocalizableText(wrapper.get("text"))
                        );
                    }
                })
                .toList();

            // toList emits exactly one list, even an empty one for an empty items array, so
            // single() on the blocking view returns it.
            return v.toBlocking().single();
        } catch (JsonWrapper.JsonException ignore) {
            // A JsonException while reading the items makes the whole list null, and the resolver
            // then returns null for every code.
            return null;
        }
    }

    public Integer getBitAreaIndex() {
        return this.bitAreaIndex;
    }

    public Integer getBitLength() {
        return this.json.get("bit_length").asInteger();
    }

    public String getName() {
        return this.json.get("name").asString();
    }

    public String getPlaceholder() {
        return this.placeholder;
    }

    public LocalizableText resolvePresetLocalizableString(int code) {
        List<Item> items = loadItems();

        if (items == null) {
            return null;
        }

        for (Item item : items) {
            // Objects.equals compares the boxed code and tolerates a null item code; e.g. items
            // with codes 1 and 2 give the second text for code 2 and null for code 3.
            if (Objects.equals(item.getCode(), code)) {
                return item.getText();
            }
        }

        return null;
    }

    @Data
    private static final class Item {
        private final Integer code;
        private final LocalizableText text;
    }
}
