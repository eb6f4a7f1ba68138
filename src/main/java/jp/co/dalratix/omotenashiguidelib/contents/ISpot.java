/*
 * Read-only view of a spot: localizable title, address, category and support status texts,
 * coordinates as nullable Doubles, the icon both as a string and as an asset, plus linked FAQ,
 * floor guide, free links, Wi-Fi and JSON byte size.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface ISpot {
    LocalizableText getCategoryText();
    String getDefaultContentTriggerCode();
    Boolean getDisplayRefuge();
    IFaq getFaq();
    IFloorguide getFloorguide();
    List<? extends IFreeLink> getFreeLinks();
    Double getGeoLatitude();
    Double getGeoLongitude();
    String getIcon();
    IAsset getIconAsset();
    long getJsonByteSize();
    LocalizableText getLocalizableAddress();
    LocalizableText getSupportStatusText();
    LocalizableText getTitle();
    String getUuid();
    IWifi getWifi();

}
