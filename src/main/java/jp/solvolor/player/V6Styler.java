/*
 * Holds shared styling values, meaning ARGB colors and a footer height, plus static helpers for
 * header buttons and range clamping. updateHeaderClose sets the title and installs one shared
 * click listener on whichever of the close and back buttons the view contains. disposeHeaderClose
 * undoes that by clearing both listeners.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.TextView;

import io.karte.android.visualtracking.internal.VTHook;

@SuppressWarnings({"unused", "WeakerAccess"})
public class V6Styler {

    // Values are 0xAARRGGBB with full alpha; every blue color here has a pink counterpart for the
    // same element, while color_seek_bar_over has neither.
    public static final int color_header_bg_blue = 0xFF00A7E9;
    public static final int color_header_bg_pink = 0xFFE73C64;
    public static final int color_other_border_blue = 0xFF7FB8CF;
    public static final int color_other_border_pink = 0xFFDF9DAD;
    public static final int color_other_bg_blue = 0xFFE9F8FC;
    public static final int color_other_bg_pink = 0xFFFDF2F2;
    public static final int color_seek_bar_over = 0xFFD9D9D9;
    public static final int color_program_list_item_text_blue = 0xFF00A7E9;
    public static final int color_program_list_item_text_pink = 0xFFEA597B;
    public static final int color_program_list_item_bg_blue = 0xFFE5F7FA;
    public static final int color_program_list_item_bg_pink = 0xFFFAE5E5;

    /** footerボタン高さ固定 */
    public static final float float_footer_height_dp = 63.5f;

    /**
     * ヘッダーの閉じる・戻るボタンに戻る処理を設定する
     *
     * @param env solvolorFragmentEnv
     * @param view view
     * @param isSoftKeyboardStart boolean
     * @param title header title
     * @param leftOrRev int
     */
    public static void updateHeaderClose(
            final SolvolorFragmentEnv env, View view, boolean isSoftKeyboardStart, String title, int leftOrRev) {
        // The view must contain tvHeaderTitle, since it is dereferenced without a null check; a
        // null title keeps the text already in the layout.
        TextView tvHeaderTitle = view.findViewById(R.id.tvHeaderTitle);
        if (tvHeaderTitle.getParent() instanceof View) {
        }
        if (title != null) {
            tvHeaderTitle.setText(title);
        }

        // The listener holds env, so it stays reachable from the buttons until disposeHeaderClose
        // clears them.
        final View.OnClickListener listener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                    // If the hosting fragment handles the back press nothing more happens;
                    // otherwise the top fragment is popped, so both buttons act like back.
                    if (env.fragment.handleBackPressed()) {
                        return;
                    }

                    env.act.getFragmentController().popFragment();
                }
            };

        // Either button may be absent from the layout; each one found gets the same listener.
        View btnClose = view.findViewById(R.id.btnHeaderClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(listener);
        }

        View btnBack = view.findViewById(R.id.btnHeaderBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(listener);
        }
    }

    public static void disposeHeaderClose(View view) {
        View btn;

        btn = view.findViewById(R.id.btnHeaderClose);
        if (btn != null) {
            btn.setOnClickListener(null);
        }

        btn = view.findViewById(R.id.btnHeaderBack);
        if (btn != null) {
            btn.setOnClickListener(null);
        }
    }

    /*
    Utility
     */

    public static long clipLong(long min, long max, long value) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }
}
