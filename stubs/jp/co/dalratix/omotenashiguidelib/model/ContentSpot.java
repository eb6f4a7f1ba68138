// Stand-in for the guide SDK's missing content-with-spot pair (what the app config whitelists check).
package jp.co.dalratix.omotenashiguidelib.model;

import jp.co.dalratix.omotenashiguidelib.contents.ISpot;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class ContentSpot {
    private final ISpot spot;
    private final Content content;

    public ContentSpot(ISpot spot, Content content) {
        this.spot = spot;
        this.content = content;
    }

    public ISpot getSpot() {
        return spot;
    }

    public Content getContent() {
        return content;
    }
}
