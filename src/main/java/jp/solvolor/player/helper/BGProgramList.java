/*
 * Styles each row of a program list as one segment of a stacked card: a lone row, the top, a
 * middle row or the bottom. The constructor converts all dp sizes once into pixel padding pairs
 * and layout params shared by all rows, and set picks one set by position and applies its
 * background, params and padding to the view.
 */
package jp.solvolor.Player.helper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.Player.R;

public class BGProgramList {
    final HelperEnvUI env;
    public BGProgramList (HelperEnvUI env) {
        this.env = env;
        this.lp_1 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lp_t = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lp_b = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.lp_c = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        l_pad = env.dp2px (7);
        r_pad = env.dp2px (7);
        // Each pair is {top, bottom} padding in px; left and right come from l_pad and r_pad.
        padding_1 = new int[] { env.dp2px (12), env.dp2px (14) };
        padding_t = new int[] { env.dp2px (12), env.dp2px (1)  };
        padding_b = new int[] { env.dp2px (1),  env.dp2px (14) };
        padding_c = new int[] { env.dp2px (1),  env.dp2px (1)  };
        // 设定外边距以按不同图片显示side
        int top = env.dp2px(6);
        int bottom = env.dp2px(4);
        // Only the outer rows get margins, 6 dp above the first and 4 dp below the last, so
        // adjacent rows touch.
        lp_1.setMargins(0, top, 0, bottom);
        lp_t.setMargins(0, top, 0, 0);
        lp_b.setMargins(0, 0, 0, bottom);
        lp_c.setMargins(0, 0, 0, 0);
    }
    int[] padding_1;
    int[] padding_t;
    int[] padding_b;
    int[] padding_c;
    LinearLayout.LayoutParams lp_1;
    LinearLayout.LayoutParams lp_t;
    LinearLayout.LayoutParams lp_b;
    LinearLayout.LayoutParams lp_c;

    int l_pad;
    int r_pad;
    public void set (View v, int pos, int num_programs) {
        int[] padding;
        ViewGroup.LayoutParams lp;
        Drawable d;
        // Example with num_programs 3: pos 0 takes the top style, pos 2 the bottom and pos 1 the
        // middle; with 1 program, pos 0 takes the single style.
        if (pos == 0) {
            if (num_programs <= 1) {
                padding = padding_1;
                lp = lp_1;
                // mutate gives this view its own drawable state instead of sharing it with other
                // views of the same resource.
                d = env.getDrawable(R.drawable.list_1).mutate();
            } else {
                padding = padding_t;
                lp = lp_t;
                d = env.getDrawable(R.drawable.list_t).mutate();
            }
        } else if (pos == num_programs - 1) {
            d = env.getDrawable(R.drawable.list_b).mutate();
            padding = padding_b;
            lp = lp_b;
        } else {
            d = env.getDrawable(R.drawable.list_c).mutate();
            padding = padding_c;
            lp = lp_c;
        }
        v.setBackgroundDrawable(d);
        v.setLayoutParams(lp);
        v.setPadding(l_pad, padding[0], r_pad, padding[1]);
    }
}
