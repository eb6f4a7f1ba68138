package jp.solvolor.player.model.event;

/**
 * Asks the main screen to open a URL in the browser.
 */
public class OpenBrowserEvent {

    private final String url;

    public OpenBrowserEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
