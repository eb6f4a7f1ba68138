/*
 * Mutable carrier for the advertising ID, custom ID and custom data.
 * OmotenashiGuide.setCustomLogInfo checks the two custom values by their UTF-8 byte size and then
 * copies all three into AppSettings.
 */
package jp.co.dalratix.omotenashiguidelib;

/**
 * カスタムログ設定情報の受け渡し用クラス
 */
public class CustomLogInfo {
    private String advertisingId;
    private String customId;
    private String customData;

    /**
     * Any of the three values may be null; setCustomLogInfo skips the size check for a null custom
     * ID or custom data and stores the null as it is.
     */
    public CustomLogInfo(String advertisingId, String customId, String customData) {
        this.advertisingId = advertisingId;
        this.customId = customId;
        this.customData = customData;
    }


    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getCustomData() {
        return customData;
    }

    public String getCustomId() {
        return customId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
