/*
 * Turns an announcement content's JSON into one localized string and a language code by assembling
 * templated items whose placeholders are filled with preset texts. The factory first sets the
 * modifier, bit width and trigger hash from the triggering event. getConvertedTextAndCode then
 * reads the modifier as a bit string: when the content is selectable, its leading bits choose
 * which items appear, and bit fields after them choose user-preset values. For each item, user and
 * fixed presets are gathered by placeholder index, a bitmask of the visible ones picks the
 * template text, and the placeholders are replaced. Each call also rebuilds the list that
 * getMetadata returns, so getMetadata must follow a conversion.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import android.util.Pair;
import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.contents.IAsset;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.AnnounceTemplateDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.AssetDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.Localizable;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.PresetTemplateDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.UserLanguageDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.UserPresetDecorator;
import jp.co.dalratix.omotenashiguidelib.resources.AnnounceTemplate;
import jp.co.dalratix.omotenashiguidelib.resources.Asset;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;
import jp.co.dalratix.omotenashiguidelib.resources.IResource;
import jp.co.dalratix.omotenashiguidelib.resources.PresetTemplate;
import jp.co.dalratix.omotenashiguidelib.resources.UserPreset;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

/**
 * Package-private; other code gets instances through create, which yields null instead of
 * throwing.
 */
class AnnounceContentDecorator extends ContentDecorator implements ITextContentDecorator {

    /**
     * Parsed content JSON object, read again on each call for keys such as emergency, image,
     * selectable and items.
     */
    private final JsonWrapper json;

    /**
     * Event-supplied bit string, read from its most significant end; while it is null, selectable
     * content and items with user presets yield no text.
     */
    private BigInteger modifier;
    /**
     * Total bit count of modifier, used to locate its leading bit; zero means unset, and toBitList
     * then returns no bits.
     */
    private int bitWidth;

    /**
     * Category, type and parameter entries from the latest conversion, replaced at the start of
     * each getConvertedTextAndCode call.
     */
    private List<Map<String, Object>> metadata;
    private String triggerHash;

    /**
     * The parent constructor runs first, so the channel JSON is parsed into a spot before the
     * content type is checked; a wrong type or unparseable content JSON both end in
     * InitializeFailException.
     */
    AnnounceContentDecorator(Content content, Channel channel) throws InitializeFailException {
        super(content, channel);

        try {
            if (content.getTypeAsEnum() != ContentType.AnnounceContent) {
                throw new InitializeFailException();
            }

            json = JsonWrapper.parse(content.getJsonAsByte()).asObject();
        } catch (IOException | JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }
    }

    /**
     * Returning null lets ContentDecoratorFactory probe each content type in turn.
     */
    public static AnnounceContentDecorator create(Content content, Channel channel) {
        try {
            return new AnnounceContentDecorator(content, channel);
        } catch (InitializeFailException e) {
            return null;
        }
    }

    @Override
    public boolean isEmergency() {
        // A missing flag, where asBoolean yields null, counts as not an emergency.
        Boolean emergency = json.get("emergency").asBoolean();
        if (emergency == null) {
            return false;
        }

        return emergency;
    }

    /**
     * Null when the content names no image; getImageAsset resolves the uuid.
     */
    public String getImageUuid() {
        return json.get("image").asString();
    }

    /**
     * Must be set before getConvertedTextAndCode when the content is selectable or any item has
     * user presets.
     */
    public void setModifier(BigInteger modifier) {
        this.modifier = modifier;
    }

    public void setBitWidth(int bitWidth) {
        this.bitWidth = bitWidth;
    }

    public boolean isSelectable() {
        // Selectable content uses one leading modifier bit per item to decide which items are
        // shown.
        Boolean selectable = json.get("selectable").asBoolean();
        if (selectable == null) {
            return false;
        }

        return selectable;
    }

    /**
     * An entry for the user's language code decides alone, hiding the text when its value is null;
     * without such an entry the "all" value is used, and a null there hides the text. Example:
     * {"en": null, "all": "x"} is hidden for en but shown for ja.
     */
    public boolean isHiddenForLanguage(LocalizableText text, UserLanguageDecorator languageDecorator) {
        if (text.containsKey(languageDecorator.getCode())) {
            if (text.get(languageDecorator.getCode()) == null) {
                return true;
            }
        } else if (text.get("all") == null) {
            return true;
        }

        return false;
    }

    /**
     * Sets bit n for each placeholder index n whose text exists and is visible in the current
     * language. Example: visible texts at indices 0 and 2 give 1 + 4 = 5, passed on as the string
     * "5" to choose the template text.
     */
    private int computeSelectionMask(SparseArray<LocalizableText> map, UserLanguageDecorator languageDecorator) {
        int positiveTerm = 0;
        for (int i = 0; i < map.size(); i += 1) {
            int index = map.keyAt(i);
            LocalizableText localizableText = map.get(index);

            if (localizableText != null && !isHiddenForLanguage(localizableText, languageDecorator)) {
                positiveTerm += BigInteger.valueOf(1).shiftLeft(index).intValue();
            }
        }
        return positiveTerm;
    }

    /**
     * Reads bitLength bits that start index bits from the most significant end of a bitWidth-wide
     * value. Example: bitWidth 16, index 5 and bitLength 4 shift right by 16 - 5 - 4 = 7 and mask
     * with 0b1111, giving bits 5 through 8 counted from zero at the left.
     */
    private int extractBits(BigInteger source, int bitWidth, int index, int bitLength) {
        BigInteger ret = source;

        // cut bits on the right side of the bit we are interested in
        ret = ret.shiftRight(bitWidth - index - bitLength);

        // cut bits on the left side of the bit we are interested in
        BigInteger mask = BigInteger.valueOf(1).shiftLeft(bitLength).subtract(BigInteger.valueOf(1));
        ret = ret.and(mask);

        return ret.intValue();
    }

    /**
     * Used for items without a template: localizes the item's own "text" object, or gives null
     * when the item has none.
     */
    private Pair<String, String> localizeItem(JsonWrapper itemNode, UserLanguageDecorator currentLanguage) {
        Localizable localizable = getTextItem(itemNode);

        if (localizable == null) {
            return null;
        }

        return localizable.localizeTextAndCode(currentLanguage);
    }

    /**
     * The in string is the selection mask that chooses which template text to use; an unresolvable
     * template uuid, or a mask the template has no text for, gives null and the caller drops the
     * item.
     */
    private Pair<String, String> localizeWithTemplate(JsonWrapper itemNode, UserLanguageDecorator currentLanguage, String in) {
        String template_uuid = itemNode.get("template").asString();

        if (template_uuid == null) {
            return localizeItem(itemNode, currentLanguage);
        }

        AnnounceTemplateDecorator template = findAnnounceTemplate(template_uuid);
        if (template == null) {
            return null;
        }

        Localizable localizable = template.getLocalizableText(in);
        if (localizable == null) {
            return null;
        }

        return localizable.localizeTextAndCode(currentLanguage);
    }

    /**
     * The parameter (the item count) shadows the field, which holds the modifier's full width. The
     * method takes the leading bits and lists them most significant first. Example: width 8,
     * modifier 0b10110000 and 3 items: a right shift by 5 gives 0b101, listed as [1, 0, 1], so
     * items 0 and 2 are kept.
     */
    private List<Integer> toBitList(int bitWidth) {
        List<Integer> deploy = new ArrayList<>();
        if (modifier == null) {
            return deploy;
        }
        if (this.bitWidth == 0) {
            return deploy;
        }

        // take the leading bitWidth bits of the modifier
        BigInteger extract = modifier.shiftRight(this.bitWidth - bitWidth)
                .and(BigInteger.valueOf(1).shiftLeft(bitWidth).subtract(BigInteger.valueOf(1)));
        for (int i = 0; i < bitWidth; i += 1) {
            deploy.add(extract.shiftRight(bitWidth - 1 - i).and(BigInteger.ONE).intValue());
        }
        return deploy;
    }

    /**
     * Escapes $, { and } so a placeholder can serve as a regex pattern: {$3} becomes \{\$3\}.
     */
    private String escapeBraces(String in) {
        return in.replaceAll("\\$", "\\\\\\$").replaceAll("\\{", "\\\\\\{").replaceAll("\\}", "\\\\\\}");
    }

    /**
     * Does the same template lookup as localizeWithTemplate and returns the parameter list, whose
     * entry at each placeholder index names a metadata key; null for items without a resolvable
     * template.
     */
    private JsonWrapper getTemplateParameterList(JsonWrapper itemNode) {
        String templateUuid = itemNode.get("template").asString();

        if (templateUuid == null) {
            return null;
        }

        AnnounceTemplateDecorator template = findAnnounceTemplate(templateUuid);
        if (template == null) {
            return null;
        }

        return template.getParameterList();
    }

    /**
     * Appends one entry per templated item, pairing the template's announce category and type with
     * the parameter map gathered during substitution; an empty map is still recorded, while items
     * without a resolvable template add nothing.
     */
    private void recordMetadata(JsonWrapper jsonItem, Map<String, String> map) {
        if (map == null) {
            return;
        }
        Map<String, Object> metaItem = new HashMap<>();

        String templateUuid = jsonItem.get("template").asString();
        if (templateUuid == null) {
            return;
        }

        AnnounceTemplateDecorator template = findAnnounceTemplate(templateUuid);
        if (template == null) {
            return;
        }

        metaItem.put("AnnounceCategory", template.getAnnounceCategory());
        metaItem.put("AnnounceType", template.getAnnounceType());
        metaItem.put("Param", map);

        if (metadata != null) {
            metadata.add(metaItem);
        }
    }

    /**
     * Joins the localized text of every kept item. The returned code comes from the last item that
     * localized. Returns null when "items" is absent, when selectable content has no modifier or
     * bit width set, or when an item has user presets but no modifier is set.
     */
    @Override
    public Pair<String, String> getConvertedTextAndCode(UserLanguageDecorator currentLanguage) {
        // Reset before any early return, so after a failed conversion getMetadata gives an empty
        // list rather than stale entries.
        metadata = new ArrayList<>();

        Iterable<JsonWrapper> itemsIterator = json.get("items").asIterable();
        if (itemsIterator == null) {
            return null;
        }

        List<Integer> bitList = new ArrayList<>();
        int bitOffset = 0;
        if (isSelectable()) {
            // The item count is both the number of leading selection bits and the offset added to
            // each user-preset bit position; it stays 0 for non-selectable content.
            bitOffset = json.get("items").size();
            bitList = toBitList(bitOffset);
            // A short list means the modifier or bit width is unset; with zero items the check
            // passes and the result is an empty string with an empty code.
            if (bitList.size() < bitOffset) {
                Logger2.debug("modifier or bitWidth is not set.");
                return null;
            }
        }

        StringBuilder ret = new StringBuilder();
        String code = "";
        // Advanced for kept and skipped items alike, so it always matches the item's position in
        // bitList.
        int bitListOffset = 0;
        for (JsonWrapper itemNode: itemsIterator) {
            if (isSelectable() && bitList.get(bitListOffset) == 0) {
                bitListOffset += 1;
                continue;
            }
            bitListOffset += 1;

            // Both arrays are keyed by placeholder index, the n in {$n}; a fixed preset put at an
            // index a user preset already filled replaces that text.
            SparseArray<LocalizableText> localizableTextSparseArray = new SparseArray<>();
            SparseArray<Map<String, String>> metadataSparseArray = new SparseArray<>();

            Iterable<JsonWrapper> userPresetIteratable = itemNode.get("user_presets").asIterable();
            if (userPresetIteratable != null) {
                BigInteger source = this.modifier;
                if (source == null) {
                    Logger2.debug("modifier is null.");
                    return null;
                }
                // Full modifier width; each preset's bit field sits after the item-selection bits.
                int bitOfModifier = this.bitWidth;

                for (JsonWrapper userPresetNode: userPresetIteratable) {
                    UserPresetItem userPreset = null;
                    try {
                        userPreset = OmotenashiGuide.objectMapper.readValue(userPresetNode.toString(), UserPresetItem.class);
                    } catch (IOException e) {
                        Logger2.exception(e);
                        continue;
                    }

                    if (userPreset == null) {
                        Logger2.debug("userPreset item is invalid.");
                        continue;
                    }

                    // Position is the preset's bit_offset plus the selection-bit count. Example: 3
                    // selectable items and bit_offset 2 start the read at bit 5 from the left.
                    int bitValue = extractBits(source, bitOfModifier, userPreset.getBitOffset() + bitOffset, userPreset.getBitLength());
                    UserPresetDecorator decorator = findUserPreset(userPreset.getUserPresetUuid());
                    if (decorator == null) {
                        Logger2.debug("userPreset is null.");
                    } else {
                        // The decoded value selects a text and its metadata map; a value with no
                        // entry leaves that placeholder without text.
                        Pair pair = decorator.getLocalizableText(bitValue);
                        if (pair == null) {
                            continue;
                        }

                        localizableTextSparseArray.put(userPreset.getIndex(), (LocalizableText) pair.first);
                        metadataSparseArray.put(userPreset.getIndex(), (Map<String, String>) pair.second);
                    }
                }
            }

            Iterable<JsonWrapper> fixedPresetIterable = itemNode.get("fixed_presets").asIterable();
            if (fixedPresetIterable != null) {
                for (JsonWrapper fixedPresetNode: fixedPresetIterable) {
                    FixedPresetItem fixedPreset = null;
                    try {
                        fixedPreset = OmotenashiGuide.objectMapper.readValue(fixedPresetNode.toString(), FixedPresetItem.class);
                    } catch (IOException e) {
                        Logger2.exception(e);
                        continue;
                    }

                    if (fixedPreset == null) {
                        continue;
                    }

                    // A fixed preset either points at a preset-template entry by uuid and index,
                    // which also brings metadata, or supplies literal text, which brings none.
                    if ((fixedPreset.getPresetUuid() != null) && (fixedPreset.getPresetIndex() != null)) {
                        PresetTemplateDecorator template = findPresetTemplate(fixedPreset.getPresetUuid());
                        if (template == null) {
                            continue;
                        }

                        Pair ret2 = template.getLocalizableStringAndMetadataAt(fixedPreset.getPresetIndex());
                        if (ret2 == null) {
                            continue;
                        }

                        localizableTextSparseArray.put(fixedPreset.getIndex(), (LocalizableText) ret2.first);
                        metadataSparseArray.put(fixedPreset.getIndex(), (Map<String, String>) ret2.second);
                    } else if (fixedPreset.getText() != null) {
                        localizableTextSparseArray.put(fixedPreset.getIndex(), fixedPreset.getText());
                    }
                }
            }

            // The visibility mask selects the template text; items without a template ignore it.
            Pair<String, String> pair = localizeWithTemplate(itemNode, currentLanguage, String.valueOf(computeSelectionMask(localizableTextSparseArray, currentLanguage)));
            if (pair == null) {
                continue;
            }

            code = pair.second;
            String string = pair.first;

            // 各テキストの置換
            JsonWrapper paramsNode = getTemplateParameterList(itemNode);
            // Collects metadata key and value pairs only for placeholders actually substituted in
            // this item.
            Map<String, String> metadataByItemTemplate = new HashMap<>();

            for (int i = 0; i < localizableTextSparseArray.size(); i += 1) {
                int index = localizableTextSparseArray.keyAt(i);
                LocalizableText localizableText = localizableTextSparseArray.get(index);
                if (localizableText == null) {
                    continue;
                }

                // Hidden texts still replace their placeholder, with an empty string, so the raw
                // {$n} does not appear for that index.
                String key = "{" + "$" + index + "}";
                String localizedString = "";
                if (!isHiddenForLanguage(localizableText, currentLanguage)) {
                    localizedString = localizableText.localize(currentLanguage);
                }

                // 言語で出し分けされており、該当なしの場合はここでnullになる
                if (localizedString == null) {
                    localizedString = "";
                }

                if (string.contains(key)) {
                    // quoteReplacement keeps $ and backslashes in the localized text literal;
                    // every occurrence of the placeholder is replaced.
                    string = string.replaceAll(escapeBraces(key), Matcher.quoteReplacement(localizedString));

                    if (paramsNode != null) {
                        Map<String, String> ret2 = metadataSparseArray.get(index);
                        if (ret2 != null) {
                            // The template parameter at the same index names the metadata key; the
                            // value is the first value of the preset's metadata map.
                            JsonWrapper paramNode = paramsNode.at(index);
                            if (paramNode != null) {
                                String metaKey = paramNode.get("metadata").asString();
                                String metaValue = new ArrayList<>(ret2.values()).get(0);

                                if ((metaKey != null) && (metaValue != null)) {
                                    metadataByItemTemplate.put(metaKey, metaValue);
                                }
                            }
                        }
                    }
                }
            }

            // Record Metadata
            recordMetadata(itemNode, metadataByItemTemplate);

            ret.append(string);
        }

        return Pair.create(ret.toString(), code);
    }

    @Override
    public IAsset getImageAsset() {
        // Expects the resource stored under the image uuid to be an Asset; any other type makes
        // the cast throw.
        String imageUuid = getImageUuid();
        if (imageUuid == null) {
            return null;
        }

        IResource iResource = ResourceRepository.getInstance().getByUuid(imageUuid);
        if (iResource == null) {
            return null;
        }

        return AssetDecorator.instantiate((Asset) iResource);
    }

    @Override
    public long getJsonByteSize() {
        return json.byteSize();
    }

    /**
     * Wraps the item's "text" object as a LocalizableText; null when the item has none.
     */
    private LocalizableText getTextItem(JsonWrapper itemWrapper) {
        JsonWrapper iterator = getTextNode(itemWrapper);

        if (iterator == null) {
            return null;
        }

        return new LocalizableText(iterator);
    }

    /**
     * Lookup failures are logged and turned into null, so the calling item is skipped rather than
     * the whole conversion failing.
     */
    private AnnounceTemplateDecorator findAnnounceTemplate(String uuid) {
        try {
            AnnounceTemplate findTemplate = AnnounceTemplate.findByUuid(uuid);

            if (findTemplate == null) {
                Logger2.debug(uuid + " not found from AnnounceTemplate");
                return null;
            }

            return new AnnounceTemplateDecorator(findTemplate);
        } catch (Exception e) {
            Logger2.exception(e);
        }

        return null;
    }

    /**
     * Same null-on-failure rule as findAnnounceTemplate; the caller then skips that fixed preset.
     */
    private PresetTemplateDecorator findPresetTemplate(String uuid) {
        try {
            PresetTemplate template = PresetTemplate.findByUuid(uuid);

            if (template == null) {
                Logger2.debug(uuid + " not found from PresetTemplate");
                return null;
            }

            return new PresetTemplateDecorator(template);
        } catch (Exception e) {
            Logger2.exception(e);
        }

        return null;
    }

    /**
     * Same null-on-failure rule; the caller logs and leaves that placeholder without text.
     */
    private UserPresetDecorator findUserPreset(String userPresetUuid) {
        try {
            UserPreset userPreset = UserPreset.findByUuid(userPresetUuid);

            if (userPreset == null) {
                Logger2.debug(userPresetUuid + " not found from UserPreset");
                return null;
            }

            return new UserPresetDecorator(userPreset);
        } catch (Exception e) {
            Logger2.exception(e);
        }

        return null;
    }

    @Override
    public List<Map<String, Object>> getMetadata() {
        // Throws until getConvertedTextAndCode has run at least once, since only that method
        // creates the list.
        if (metadata != null) {
            return metadata;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Set by the factory from the event; this class only stores and returns it.
     */
    @Override
    public String getTriggerHash() {
        return triggerHash;
    }

    @Override
    public void setTriggerHash(String triggerHash) {
        this.triggerHash = triggerHash;
    }

    private JsonWrapper getTextNode(JsonWrapper itemWrapper) {
        return itemWrapper.get("text").asObject();
    }

    /**
     * Binds one user preset to a bit field: placeholder index, position and length within the
     * modifier after the selection bits, and the preset uuid.
     */
    private static final class UserPresetItem {
        private final Integer index;
        private final Integer bitOffset;
        private final Integer bitLength;
        private final String userPresetUuid;

        /**
         * All four fields are required; a missing one throws, readValue fails, and the caller logs
         * and skips the entry.
         */
        UserPresetItem(@JsonProperty("index") Integer index,
                       @JsonProperty("bit_offset") Integer bitOffset,
                       @JsonProperty("bit_length") Integer bitLength,
                       @JsonProperty("user_preset_uuid") String userPresetUuid) {
            if ((index == null) || (bitOffset == null) || (bitLength == null) || (userPresetUuid == null)) {
                throw new IllegalArgumentException();
            }
            this.index = index;
            this.bitOffset = bitOffset;
            this.bitLength = bitLength;
            this.userPresetUuid = userPresetUuid;
        }

        public Integer getBitLength() {
            return this.bitLength;
        }

        public Integer getBitOffset() {
            return this.bitOffset;
        }

        public Integer getIndex() {
            return this.index;
        }

        public String getUserPresetUuid() {
            return this.userPresetUuid;
        }

        /**
         * Value equality over all four fields.
         */
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof AnnounceContentDecorator.UserPresetItem)) return false;
            AnnounceContentDecorator.UserPresetItem other = (AnnounceContentDecorator.UserPresetItem) o;
            Object this$index = this.getIndex();
            Object other$index = other.getIndex();
            if (this$index == null ? other$index != null : !this$index.equals(other$index)) return false;
            Object this$bitOffset = this.getBitOffset();
            Object other$bitOffset = other.getBitOffset();
            if (this$bitOffset == null ? other$bitOffset != null : !this$bitOffset.equals(other$bitOffset))
                return false;
            Object this$bitLength = this.getBitLength();
            Object other$bitLength = other.getBitLength();
            if (this$bitLength == null ? other$bitLength != null : !this$bitLength.equals(other$bitLength))
                return false;
            Object this$userPresetUuid = this.getUserPresetUuid();
            Object other$userPresetUuid = other.getUserPresetUuid();
            if (this$userPresetUuid == null ? other$userPresetUuid != null : !this$userPresetUuid.equals(other$userPresetUuid))
                return false;
            return true;
        }

        /**
         * Combines field hashes with multiplier 59, using 43 for null, consistent with equals.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $index = this.getIndex();
            result = result * PRIME + ($index == null ? 43 : $index.hashCode());
            final Object $bitOffset = this.getBitOffset();
            result = result * PRIME + ($bitOffset == null ? 43 : $bitOffset.hashCode());
            final Object $bitLength = this.getBitLength();
            result = result * PRIME + ($bitLength == null ? 43 : $bitLength.hashCode());
            final Object $userPresetUuid = this.getUserPresetUuid();
            result = result * PRIME + ($userPresetUuid == null ? 43 : $userPresetUuid.hashCode());
            return result;
        }

        public String toString() {
            return "AnnounceContentDecorator.UserPresetItem(index=" + this.getIndex() + ", bitOffset=" + this.getBitOffset() + ", bitLength=" + this.getBitLength() + ", userPresetUuid=" + this.getUserPresetUuid() + ")";
        }
    }

    /**
     * One fixed placeholder value, always tied to an index: a preset-template entry (preset_uuid
     * plus preset_index) or literal text.
     */
    private static final class FixedPresetItem {
        private final Integer index;
        private final Integer presetIndex;
        private final String presetUuid;
        private final LocalizableText text;

        /**
         * Only index is required; an entry with neither a complete preset reference nor text is
         * parsed but adds nothing.
         */
        FixedPresetItem(@JsonProperty("index") Integer index,
                        @JsonProperty("preset_uuid") String presetUuid,
                        @JsonProperty("preset_index") Integer presetIndex,
                        @JsonProperty("text") LocalizableText text) {
            if (index == null) {
                throw new IllegalArgumentException();
            }

            this.index = index;
            this.presetUuid = presetUuid;
            this.presetIndex = presetIndex;
            this.text = text;
        }

        public Integer getIndex() {
            return this.index;
        }

        public Integer getPresetIndex() {
            return this.presetIndex;
        }

        public String getPresetUuid() {
            return this.presetUuid;
        }

        public LocalizableText getText() {
            return this.text;
        }

        /**
         * Value equality over all four fields, comparing text through LocalizableText.equals.
         */
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof AnnounceContentDecorator.FixedPresetItem)) return false;
            AnnounceContentDecorator.FixedPresetItem other = (AnnounceContentDecorator.FixedPresetItem) o;
            Object this$index = this.getIndex();
            Object other$index = other.getIndex();
            if (this$index == null ? other$index != null : !this$index.equals(other$index)) return false;
            Object this$presetIndex = this.getPresetIndex();
            Object other$presetIndex = other.getPresetIndex();
            if (this$presetIndex == null ? other$presetIndex != null : !this$presetIndex.equals(other$presetIndex))
                return false;
            Object this$presetUuid = this.getPresetUuid();
            Object other$presetUuid = other.getPresetUuid();
            if (this$presetUuid == null ? other$presetUuid != null : !this$presetUuid.equals(other$presetUuid))
                return false;
            Object this$text = this.getText();
            Object other$text = other.getText();
            if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
            return true;
        }

        /**
         * Same 59 and 43 scheme as UserPresetItem, consistent with equals.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $index = this.getIndex();
            result = result * PRIME + ($index == null ? 43 : $index.hashCode());
            final Object $presetIndex = this.getPresetIndex();
            result = result * PRIME + ($presetIndex == null ? 43 : $presetIndex.hashCode());
            final Object $presetUuid = this.getPresetUuid();
            result = result * PRIME + ($presetUuid == null ? 43 : $presetUuid.hashCode());
            final Object $text = this.getText();
            result = result * PRIME + ($text == null ? 43 : $text.hashCode());
            return result;
        }

        public String toString() {
            return "AnnounceContentDecorator.FixedPresetItem(index=" + this.getIndex() + ", presetUuid=" + this.getPresetUuid() + ", presetIndex=" + this.getPresetIndex() + ", text=" + this.getText() + ")";
        }
    }
}
