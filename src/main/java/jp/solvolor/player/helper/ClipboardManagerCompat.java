/*
 * Gives callers one clipboard interface across API levels. getInstance wraps
 * android.text.ClipboardManager below Honeycomb, and android.content.ClipboardManager with
 * ClipData from Honeycomb on. Both wrappers fetch the system clipboard service from the given
 * context once, when built. The newer wrapper guards each clipboard call with one lock shared
 * across instances, and builds hasText on its own getText.
 */
package jp.solvolor.player.helper;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

/**
 * Приведение работы с клипбоардом в Android 3+ к работе на API 8+ :)
 */
public class ClipboardManagerCompat {
    /**
     * Возвращает соответствующую реализацию интерфейса {@link ClipboardManager} от переданного контекста.
     *
     * @param context Контекст
     */
    @SuppressWarnings("deprecation")
    public static ClipboardManager getInstance(Context context) {
        // Only the SDK level picks the wrapper; the context is used just to fetch the clipboard
        // service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return new DeprecatedClipboardManager(context);
        }
        return new HoneycombClipboardManager(context);
    }

    /**
     * Интерфейс, изоморфный {@code android.text.ClipboardManager}, {@code android.content.ClipboardManager}.
     */
    public interface ClipboardManager {

        /**
         * @see android.text.ClipboardManager#setText(CharSequence)
         */
        void setText(CharSequence text);

        /**
         * @see android.text.ClipboardManager#getText()
         */
        CharSequence getText();

        /**
         * @see android.text.ClipboardManager#hasText()
         */
        boolean hasText();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class HoneycombClipboardManager implements ClipboardManager {

        /**
         * Fetched once in the constructor and reused by every call.
         */
        private final android.content.ClipboardManager mClipboardManager;

        /**
         * Static, so the lock is shared by every instance.
         */
        private static final Object lock = new Object();

        public HoneycombClipboardManager(Context context) {
            mClipboardManager = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        }

        @Override
        public void setText(CharSequence text) {
            // A null text is ignored, leaving the current clip untouched.
            if (text != null) {
                synchronized (lock) {
                    // Replaces the whole primary clip with a single plain-text item; the first
                    // argument is the clip's label.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText("text/plain", text));
                }
            }
        }

        @Override
        public CharSequence getText() {
            synchronized (lock) {
                ClipData clip = mClipboardManager.getPrimaryClip();
                // Only the first item of the clip is read. A missing clip, an empty clip, or an
                // item with no text each give an empty string, never null.
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence text = clip.getItemAt(0).getText();
                    if (text != null) {
                        return text;
                    }
                }
                return "";
            }
        }

        @Override
        public boolean hasText() {
            synchronized (lock) {
                // getText takes the same lock, but Java monitors are reentrant, so this thread
                // enters again without blocking. The result is true only for non-empty text.
                return getText().length() > 0;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static class DeprecatedClipboardManager implements ClipboardManager {

        /**
         * Each method of this wrapper delegates directly to this platform object, without the
         * shared lock.
         */
        private final android.text.ClipboardManager mClipboardManager;

        public DeprecatedClipboardManager(Context context) {
            mClipboardManager = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        }

        @Override
        public void setText(CharSequence text) {
            mClipboardManager.setText(text);
        }

        @Override
        public CharSequence getText() {
            return mClipboardManager.getText();
        }

        @Override
        public boolean hasText() {
            return mClipboardManager.hasText();

        }
    }

}
