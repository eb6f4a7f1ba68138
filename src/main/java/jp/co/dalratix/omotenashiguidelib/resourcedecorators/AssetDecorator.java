/*
 * Exposes an Asset resource's JSON fields (asset type, file, width, height, resource type) after
 * parsing them once at construction. Because the constructor is private, instances come from the
 * static factories: findByUuid looks up the Asset and delegates to instantiate, which logs a parse
 * failure and returns null instead of throwing. The file object also serves as the IAsset
 * localizable file, and getLocalizedFile picks its entry by the user's language order.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.contents.IAsset;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Asset;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

public class AssetDecorator extends ResourceDecorator implements IAsset {
    private final JsonWrapper json;

    private AssetDecorator(Asset asset) throws InitializeFailException {
        super(asset);

        try {
            this.json = JsonWrapper.parse(asset.getJsonAsByte()).getRoot();
        } catch (IOException|JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }

    }

    public static AssetDecorator findByUuid(String uuid) {
        Asset asset = Asset.findByUuid(uuid);
        if (asset == null) {
            return null;
        }

        return AssetDecorator.instantiate(asset);
    }

    /**
     * Null comes back both for a missing asset in findByUuid and for unparsable JSON here, so
     * callers must check for null.
     */
    public static AssetDecorator instantiate(Asset asset) {
        try {
            AssetDecorator v = new AssetDecorator(asset);
            return v;
        } catch (InitializeFailException e) {
            Logger2.error(e);
            return null;
        }
    }

    public String getAssetType() {
        return json.get("asset_type").asString();
    }

    public JsonWrapper getFile() {
        return json.get("file").asObject();
    }

    public String getHeight() {
        return json.get("height").asString();
    }

    @Override
    public LocalizableText getLocalizableFile() {
        // Builds a fresh LocalizableText from getFile() on every call rather than caching it.
        return new LocalizableText(getFile());
    }

    public String getLocalizedFile(UserLanguageDecorator userLanguage) {
        return getLocalizableFile().localize(userLanguage);
    }

    public String getResourceType() {
        return json.get("resource_type").asString();
    }

    public String getWidth() {
        return json.get("width").asString();
    }
}
