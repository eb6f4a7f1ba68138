/*
 * Holds a web link bound from JSON. The constructor turns the UUID under "icon_information" into
 * an IIconInformation straight away. Only that resolved object is kept; the UUID itself is not
 * stored.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.co.dalratix.omotenashiguidelib.contents.IFreeLink;
import jp.co.dalratix.omotenashiguidelib.contents.IIconInformation;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.IconInformationDecorator;

/**
 * Webサイトへのリンクとそのアイコン情報を保持します。
 */
public class FreeLink implements IFreeLink {
    private final IIconInformation iconInformation;
    private final String webUrl;

    private FreeLink(@JsonProperty("icon_information") String iconInformationUuid,
                     @JsonProperty("web_url") String webUrl) {
        // Resolution happens once at construction, so getIconInformation returns this same result
        // on every call.
        this.iconInformation = IconInformationDecorator.findByUuid(iconInformationUuid);
        this.webUrl = webUrl;
    }

    /**
     * このフリーリンクのアイコン情報を返します。
     */
    @Override
    public IIconInformation getIconInformation() {
        return iconInformation;
    }

    /**
     * リンク先のURLです。
     */
    @Override
    public String getWebUrl() {
        return webUrl;
    }
}
