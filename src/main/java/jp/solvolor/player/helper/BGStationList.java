/*
 * Styles the cells of a two-column station grid so that together they form a framed card.
 * Drawables, layout params and padding arrays are created once in the constructor and shared by
 * every cell; set chooses the column from the parity of pos and the row from pos, then applies the
 * chosen background, params and padding.
 */
package jp.solvolor.Player.helper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.Player.R;

public class BGStationList {

    final HelperEnvUI env;
    public BGStationList (HelperEnvUI env) {
        this.env = env;
        this.bg_lt = env.getDrawable (R.drawable.grid_lt);
        this.bg_lb = env.getDrawable (R.drawable.grid_lb);
        this.bg_lc = env.getDrawable (R.drawable.grid_lc);
        this.bg_rt = env.getDrawable (R.drawable.grid_rt);
        this.bg_rb = env.getDrawable (R.drawable.grid_rb);
        this.bg_rc = env.getDrawable (R.drawable.grid_rc);

        this.lp_lt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lp_lb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lp_lc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lp_rt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lp_rb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lp_rc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        padding_t = new int[] { env.dp2px (5), env.dp2px (1) };
        padding_b = new int[] { env.dp2px (1), env.dp2px (9) };
        padding_c = new int[] { env.dp2px (1), env.dp2px (1) };
        // Column pairs hold {left, right} padding, 10 dp on the outer side and 5 dp on the inner
        // side; the t, b and c pairs hold {top, bottom}.
        padding_left  = new int[] { env.dp2px (10), env.dp2px (5) };
        padding_right = new int[] { env.dp2px (5), env.dp2px (10) };
        // 设定外边距以按不同图片显示side
        int top = env.dp2px(6);
        int bottom = env.dp2px(4);
        // Top-row cells get a 6 dp top margin and bottom-row cells a 4 dp bottom margin; all
        // others get none.
        lp_lt.setMargins(0, top, 0, 0);
        lp_lc.setMargins(0, 0, 0, 0);
        lp_lb.setMargins(0, 0, 0, bottom);
        lp_rt.setMargins(0, top, 0, 0);
        lp_rc.setMargins(0, 0, 0, 0);
        lp_rb.setMargins(0, 0, 0, bottom);
    }

    Drawable bg_lt, bg_lb, bg_lc;
    Drawable bg_rt, bg_rb, bg_rc;
    int[] padding_t, padding_b, padding_c;
    int[] padding_left, padding_right;
    LinearLayout.LayoutParams lp_lt, lp_lb, lp_lc;
    LinearLayout.LayoutParams lp_rt, lp_rb, lp_rc;
    void set (View v, int pos, int gridItemCount) {
        Drawable d;
        int[] pad_lr;
        int[] pad_tb;
        LinearLayout.LayoutParams lp;
        // Odd positions are the right column. pos>>1 is the row, so only pos 1 is the right top,
        // and a right cell is the bottom only when it is the last item.
        if ((pos & 1) != 0) {
            pad_lr = padding_right;
            if (pos>>1 == 0) {
                d = bg_rt;
                pad_tb = padding_t;
                lp = lp_rt;
            } else if (pos >= gridItemCount - 1) {
                d = bg_rb;
                pad_tb = padding_b;
                lp = lp_rb;
            } else {
                d = bg_rc;
                pad_tb = padding_c;
                lp = lp_rc;
            }
        } else {
            pad_lr = padding_left;
            // Even positions are the left column; the top test runs first, so with 2 items pos 0
            // is the top even though it also meets the bottom test.
            if (pos == 0) {
                d = bg_lt;
                pad_tb = padding_t;
                lp = lp_lt;
            } else if (pos >= gridItemCount - 2) {
                d = bg_lb;
                pad_tb = padding_b;
                lp = lp_lb;
            } else {
                d = bg_lc;
                pad_tb = padding_c;
                lp = lp_lc;
            }
        }
        v.setBackgroundDrawable(d);
        v.setLayoutParams(lp);
        v.setPadding(pad_lr[0], pad_tb[0], pad_lr[1], pad_tb[1]);
    }

}
