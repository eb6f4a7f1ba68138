/*
 * Wraps a UserPreset and parses its JSON when it is built. getLocalizableText picks one entry of
 * the "items" array by index. An entry with a preset_index is resolved through the PresetTemplate
 * named by the top-level preset_uuid, giving text plus metadata. Other entries use their own
 * inline text object, with null metadata. A missing array, an out-of-range index, or a missing
 * uuid or template makes it return null.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import android.util.Pair;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.PresetTemplate;
import jp.co.dalratix.omotenashiguidelib.resources.UserPreset;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

import lombok.Data;
import rx.Observable;
import rx.functions.Func1;

public class UserPresetDecorator extends ResourceDecorator {

    private final JsonWrapper json;

    public UserPresetDecorator(final UserPreset userPreset) throws InitializeFailException {
        super(userPreset);

        try {
            json = JsonWrapper.parse(userPreset.getJsonAsByte()).getRoot();
        }
        catch (final IOException | JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }
    }

    /**
     * Holds one items entry; the fields are whatever asInteger and asObject return for
     * preset_index and text.
     */
    private static final @Data class Item {

        private final Integer presetIndex;
        private final JsonWrapper text;

        public Item(final Integer presetIndex, final JsonWrapper text) {
            this.presetIndex = presetIndex;
            this.text = text;
        }
    }

    /**
     * items配列の各要素をItemに変換する。items配列が取得できない場合はnullを返す
     */
    private List<Item> getItems() {
        // The array is read again from the JSON on every call, not cached. A JsonException from
        // the array or from any element drops the whole list.
        try {
            return Observable.from(json.get("items").asArray())
                    .map(new Func1<JsonWrapper, Item>() {
                        @Override
                        public Item call(final JsonWrapper json) {
                            return new Item(json.get("preset_index").asInteger(), json.get("text").asObject());
                        }
                    })
                    .toList()
                    .toBlocking()
                    .single();
        }
        catch (final JsonWrapper.JsonException e) {
            return null;
        }
    }

    private PresetTemplateDecorator getPresetTemplate(final String presetUuid) {
        // Catches every exception, including one from building the decorator, so a bad template
        // gives null.
        try {
            final PresetTemplate presetTemplate = PresetTemplate.findByUuid(presetUuid);
            if (presetTemplate == null) {
                Logger2.warn(presetUuid + " not found from PresetTemplate");
                return null;
            }
            return new PresetTemplateDecorator(presetTemplate);
        }
        catch (final Exception e) {
            Logger2.exception(e);
            return null;
        }
    }

    /**
     * The index must lie between 0 and size-1: with three items, 0 to 2 are accepted, and 3 or -1
     * is logged and gives null.
     */
    public Pair<LocalizableText, Map<String, String>> getLocalizableText(final int index) {
        final List<Item> items = getItems();
        if (items == null) {
            Logger2.warn("UserPreset items array is null");
            return null;
        }

        if (index < 0 || items.size() <= index) {
            Logger2.warn("UserPreset items array index out of bounds: " + "index=" + index + ", size=" + items.size());
            return null;
        }

        final Item item = items.get(index);

        // nullの場合JSON内のtextが使用される
        final Integer presetIndex = item.getPresetIndex();
        if (presetIndex != null) {
            // preset_uuid is read from the root object, so every item with a preset_index resolves
            // against the same template.
            final String presetUuid = json.get("preset_uuid").asString();
            if (presetUuid != null) {
                final PresetTemplateDecorator presetTemplate = getPresetTemplate(presetUuid);
                return presetTemplate != null ? presetTemplate.getLocalizableStringAndMetadataAt(presetIndex) : null;
            }
            else {
                return null;
            }
        }
        else {
            final JsonWrapper text = item.getText();
            // The metadata half of the pair is null for inline text, so callers must handle a null
            // map.
            return text != null ? Pair.create(new LocalizableText(text), null) : null;
        }
    }
}
