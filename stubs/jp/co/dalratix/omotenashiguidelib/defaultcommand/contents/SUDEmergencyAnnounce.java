// Stand-in for the guide SDK's missing emergency announce handed to the app (the "Content" extra).
package jp.co.dalratix.omotenashiguidelib.defaultcommand.contents;

import java.io.Serializable;

public class SUDEmergencyAnnounce implements Serializable {
    private final String uuid;
    private final String text;
    private final SUDAsset image;

    public SUDEmergencyAnnounce(String uuid, String text, SUDAsset image) {
        this.uuid = uuid;
        this.text = text;
        this.image = image;
    }

    public String getUuid() {
        return uuid;
    }

    public String getText() {
        return text;
    }

    public SUDAsset getImage() {
        return image;
    }
}
