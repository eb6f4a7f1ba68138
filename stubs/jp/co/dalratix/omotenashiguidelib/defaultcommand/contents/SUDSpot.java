// Stand-in for the guide SDK's missing spot handed to the app (the "Spot" extra).
package jp.co.dalratix.omotenashiguidelib.defaultcommand.contents;

import java.io.Serializable;
import java.util.List;

public class SUDSpot implements Serializable {

    public enum TripAdvisorContentType {
        Hotels,
        Attractions,
        Restaurants
    }

    private final String uuid;
    private final String title;
    private final SUDAsset icon;
    private final List<SUDLinkData> freeLinkList;
    private final SUDWifiData wifiData;

    public SUDSpot(String uuid, String title, SUDAsset icon, List<SUDLinkData> freeLinkList, SUDWifiData wifiData) {
        this.uuid = uuid;
        this.title = title;
        this.icon = icon;
        this.freeLinkList = freeLinkList;
        this.wifiData = wifiData;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public SUDAsset getIcon() {
        return icon;
    }

    public List<SUDLinkData> getFreeLinkList() {
        return freeLinkList;
    }

    public SUDWifiData getWifiData() {
        return wifiData;
    }
}
