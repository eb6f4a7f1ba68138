// Stand-in for Google's Programmatic Access Library (PAL, not on Maven Central): holds a nonce and
// counts the playback signals sent for it (no ad server is reached).
package com.google.ads.interactivemedia.pal;

public final class NonceManager {
    private final String nonce;
    private int playbackStarts;
    private int playbackEnds;
    private int adClicks;

    NonceManager(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public void sendPlaybackStart() {
        playbackStarts++;
    }

    public void sendPlaybackEnd() {
        playbackEnds++;
    }

    public void sendAdClick() {
        adClicks++;
    }
}
