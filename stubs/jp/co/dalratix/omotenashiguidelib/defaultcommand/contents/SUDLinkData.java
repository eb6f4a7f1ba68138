// Stand-in for the guide SDK's missing spot link handed to the app.
package jp.co.dalratix.omotenashiguidelib.defaultcommand.contents;

import java.io.Serializable;

public class SUDLinkData implements Serializable {
    private final SUDAsset icon;
    private final String uri;
    private final String title;

    public SUDLinkData(SUDAsset icon, String uri, String title) {
        this.icon = icon;
        this.uri = uri;
        this.title = title;
    }

    public SUDAsset getIcon() {
        return icon;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }
}
