/*
 * Decorates an IconInformation resource: the constructor parses its JSON and immediately caches
 * the icon title and icon asset UUID in final fields. getTitle serves the cached title, while
 * getIconAsset turns the cached UUID into an AssetDecorator by a fresh lookup on each call.
 * findByUuid is the only way to build one; it returns null, without logging, when the resource is
 * missing or its JSON fails to parse.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.contents.IIconInformation;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.IconInformation;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

public class IconInformationDecorator extends ResourceDecorator implements IIconInformation {
    private final JsonWrapper json;
    private final LocalizableText title;
    private final String iconUuid;

    private IconInformationDecorator(IconInformation iconInformation)
    throws InitializeFailException {
        super(iconInformation);
        try {
            this.json = JsonWrapper.parse(iconInformation.getJsonAsByte()).getRoot();
        } catch (IOException|JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }

        // Both helpers read this.json, so they must run after the parse above.
        this.title = getIconTitle();
        this.iconUuid = getIconUuid();
    }

    public static IconInformationDecorator findByUuid(String uuid) {
        final IconInformation information = IconInformation.findByUuid(uuid);
        if (information == null) {
            return null;
        }

        try {
            return new IconInformationDecorator(information);
        } catch (InitializeFailException ignore) {
            return null;
        }
    }

    @Override
    public AssetDecorator getIconAsset() {
        final String uuid = this.iconUuid;
        // A missing icon key yields null without any lookup; with a UUID, the asset may still be
        // absent, which also gives null.
        return (uuid == null) ? null : AssetDecorator.findByUuid(uuid);
    }

    public LocalizableText getIconTitle() {
        final JsonWrapper titleJson = json.get("icon_title").asObject();
        if (titleJson == null) {
            return null;
        }

        return new LocalizableText(titleJson);
    }

    public String getIconUuid() {
        final String v = this.json.get("icon").asString();
        return (v != null) ? v : null;
    }

    @Override
    public LocalizableText getTitle() {
        return this.title;
    }
}
