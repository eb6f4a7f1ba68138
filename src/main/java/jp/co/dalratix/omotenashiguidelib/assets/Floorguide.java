/*
 * Holds a floor guide bound from JSON: link text, title, description, message and the list of
 * floors. The icon is not read from JSON. The constructor looks it up through
 * IconInformationDecorator with one fixed UUID, so every instance asks for the same icon. That
 * lookup runs once, while the JSON is being bound, and its result is kept for the object's
 * lifetime.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.contents.IFloorguide;
import jp.co.dalratix.omotenashiguidelib.contents.IIconInformation;
import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.IconInformationDecorator;

/**
 * 次の内容を保持します。
 *
 * <ol>
 *     <li>ローカライズテキストで次のフィールドを持つ列
 *        <ul>
 *            <li>リンクテキスト</li>
 *            <li>フロアガイドの名前</li>
 *            <li>フロアガイドの説明</li>
 *            <li>フロアガイドのメッセージ</li>
 *        </ul>
 *     </li>
 *     <li>フロアのリスト</li>
 *     <li>アイコンへの参照（固定のUUID "289140b1-e33e-4547-b108-906b65c933c3" で参照する）</li>
 * </ol>
 */
public class Floorguide implements IFloorguide {
    /**
     * The icon is resolved once at construction and not refreshed, so icon data that changes later
     * is not reflected in an existing instance.
     */
    private final IIconInformation iconInformation;
    private final LocalizableText localizableLinkText;
    private final LocalizableText localizableTitle;
    private final LocalizableText localizableDescription;
    private final LocalizableText localizableMessage;
    /**
     * Each floor is bound as a Floor, which carries its own description, facilities and tenants.
     */
    private final List<Floor> floors;

    private Floorguide(@JsonProperty("link_text") LocalizableText localizableLinkText,
                       @JsonProperty("title") LocalizableText localizableTitle,
                       @JsonProperty("description") LocalizableText localizableDescription,
                       @JsonProperty("message") LocalizableText localizableMessage,
                       @JsonProperty("floors") List<Floor> floors) {
        // This lookup runs during deserialization, so the icon depends on what
        // IconInformationDecorator can find at the moment the floor guide JSON is bound.
        this.iconInformation = IconInformationDecorator.findByUuid("289140b1-e33e-4547-b108-906b65c933c3");
        this.localizableLinkText = localizableLinkText;
        this.localizableTitle = localizableTitle;
        this.localizableDescription = localizableDescription;
        this.localizableMessage = localizableMessage;
        this.floors = floors;
    }

    @Override
    public List<Floor> getFloors() {
        return this.floors;
    }
    @Override
    public IIconInformation getIconInformation() {
        return this.iconInformation;
    }
    @Override
    public LocalizableText getLocalizableDescription() {
        return this.localizableDescription;
    }
    @Override
    public LocalizableText getLocalizableLinkText() {
        return this.localizableLinkText;
    }
    @Override
    public LocalizableText getLocalizableMessage() {
        return this.localizableMessage;
    }
    @Override
    public LocalizableText getLocalizableTitle() {
        return this.localizableTitle;
    }
}
