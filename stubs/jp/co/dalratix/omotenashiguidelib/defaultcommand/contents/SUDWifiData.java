// Stand-in for the guide SDK's missing spot wifi data handed to the app.
package jp.co.dalratix.omotenashiguidelib.defaultcommand.contents;

import java.io.Serializable;

public class SUDWifiData implements Serializable {
    private final SUDAsset icon;
    private final String iconTitle;
    private final String ssid;
    private final String password;

    public SUDWifiData(SUDAsset icon, String iconTitle, String ssid, String password) {
        this.icon = icon;
        this.iconTitle = iconTitle;
        this.ssid = ssid;
        this.password = password;
    }

    public SUDAsset getIcon() {
        return icon;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
