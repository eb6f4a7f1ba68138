/*
 * Gives TabLayout tabs custom TextView labels and keeps their size and color in step with
 * selection. The setup methods replace each tab's view with a padded, centered TextView.
 * setupTabLayout styles tab 0 as selected; setupTabLayoutEnable styles all tabs as unselected.
 * setupTabChangeListener then restyles tabs on later selection changes by walking the TabLayout's
 * view tree.
 */
package jp.solvolor.player.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import jp.solvolor.player.R;

public class TabLayoutHelper {

    /**
     * Run after the tabs are added, since only tabs present now get a label. Tab 0 is given the
     * selected style to match TabLayout's default first selection.
     */
    public static void setupTabLayout(Activity activity, final TabLayout tabLayout){

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null){

                TextView textView = new TextView(activity);

                // The custom view must be attached first: a new TextView has no layout params
                // until it is added to the tab, so getLayoutParams would otherwise return null.
                tab.setCustomView(textView);
                textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                textView.setText(tab.getText());
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setBackgroundResource(R.drawable.bg_elevation_gray);

                WindowManager wm = activity.getWindowManager();
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                // Converts 8dp to pixels; at density 3.0, p is 24.
                int p = (int)(8 * metrics.density);

                // Left, top and right use the dp-scaled value, while the bottom is a fixed 15 raw
                // pixels whatever the density.
                textView.setPadding(p,p,p,15);

                // 初期選択されているタブ
                if (i == 0) {
                    textView.setTextSize(14);
                    textView.setTextColor(activity.getResources().getColor(R.color.color_blue_400));
                } else {
                    textView.setTextSize(12);
                    textView.setTextColor(activity.getResources().getColor(R.color.color_gray_400));
                }
            }
        }
    }

    /**
     * Same label setup as setupTabLayout, but no tab is shown as selected.
     */
    public static void setupTabLayoutEnable(Activity activity, final TabLayout tabLayout){

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null){

                TextView textView = new TextView(activity);

                tab.setCustomView(textView);
                textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                textView.setText(tab.getText());
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setBackgroundResource(R.drawable.bg_elevation_gray);

                WindowManager wm = activity.getWindowManager();
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                int p = (int)(8 * metrics.density);

                textView.setPadding(p,p,p,15);

                // 全タブを未選択の表示にする
                textView.setTextSize(12);
                textView.setTextColor(activity.getResources().getColor(R.color.color_gray_400));
            }
        }
    }

    /**
     * Listens on tabLayout for changes and restyles the affected tab's label: 14sp blue when
     * selected, 12sp gray when unselected. Reselection leaves the label unchanged.
     */
    public static void setupTabChangeListener(Context context, final TabLayout tabLayout){
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // Relies on the TabLayout's first child being the tab strip, whose children sit in
                // tab order, so the tab's position indexes its view.
                ViewGroup mainView = (ViewGroup) tabLayout.getChildAt(0); // タブのコンテナを取り出す
                ViewGroup tabLinear = (ViewGroup) mainView.getChildAt(index); // 個々のTabを取り出す

                for (int i = 0, c = tabLinear.getChildCount(); i < c; i++) {
                    View tabLinearChild = tabLinear.getChildAt(i);
                    // Only direct TextView children are restyled, which includes the custom label
                    // installed by the setup methods.
                    if (tabLinearChild instanceof TextView) { // 個々のText
                        TextView textView = (TextView) tabLinearChild;
                        textView.setTextSize(14);
                        textView.setTextColor(context.getResources().getColor(R.color.color_blue_400)); // 選択されたTabには青を設定
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                ViewGroup mainView = (ViewGroup) tabLayout.getChildAt(0); // タブのコンテナを取り出す
                ViewGroup tabLinear = (ViewGroup) mainView.getChildAt(index); // 個々のTabを取り出す
                for (int i = 0, c = tabLinear.getChildCount(); i < c; i++) {
                    View tabLinearChild = tabLinear.getChildAt(i);
                    if (tabLinearChild instanceof TextView) { // 個々のText
                        TextView textView = (TextView) tabLinearChild;
                        textView.setTextSize(12);
                        textView.setTextColor(context.getResources().getColor(R.color.color_gray_400)); // 選択解除されたTabにはグレーを設定
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
