/*
 * Carries one final Uri reference; the constructor stores it without a null check.
 */
package jp.solvolor.player.model.event;

import android.net.Uri;

/**
 * MediaUriを更新するタイミングを通知する
 */

public class MediaUriEvent {

    public final Uri mediaUri;

    public MediaUriEvent(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }
}
