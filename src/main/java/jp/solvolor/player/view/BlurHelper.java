/*
 * Overlays a blurred copy of a view group with a 500 ms fade and removes it later; startBlur must
 * run before endBlur.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.view.ViewGroup;

import jp.wasabeef.blurry.Blurry;

public class BlurHelper {
    private Context context;
    private boolean isOutOfMemory;
    private ViewGroup targetGroup;

    public BlurHelper(Context context, ViewGroup targetGroup) {
        this.context = context;
        this.targetGroup = targetGroup;
    }

    public void startBlur() {
        try {
            Blurry.with(context)
                    .animate(500)
                    .onto(targetGroup);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Once set, this flag is never cleared, so every later endBlur skips the delete.
            isOutOfMemory = true;
        }
    }

    public void endBlur() {
        if (!isOutOfMemory) {
            Blurry.delete(targetGroup);
        }
    }
}
