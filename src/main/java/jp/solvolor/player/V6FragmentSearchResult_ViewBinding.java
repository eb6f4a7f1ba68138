/*
 * A ButterKnife binding for V6FragmentSearchResult. The constructor looks up thirteen views in the
 * given root by resource id and stores each one, cast to its widget type, in a field of the
 * fragment. unbind drops the fragment reference and nulls those same fields, so the bound views
 * are not held after the fragment's view is gone. The constructor must run before the fragment
 * reads any of the fields, and unbind may run only once per binding.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.view.SearchResultViewPager;

public class V6FragmentSearchResult_ViewBinding implements Unbinder {
  private V6FragmentSearchResult target;

  /**
   * Each lookup is required. A missing id or a view of the wrong class throws at once, and the
   * quoted field name appears in that error message. The back button id is stored as an ImageView,
   * not a Button.
   */
  public V6FragmentSearchResult_ViewBinding(V6FragmentSearchResult target, View source) {
    this.target = target;

    target.imvBack = Utils.findRequiredViewAsType(source, R.id.btnHeaderBack, "field 'imvBack'", ImageView.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvHeaderTitle, "field 'tvHeaderTitle'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", SearchResultViewPager.class);
    target.badgeView = Utils.findRequiredViewAsType(source, R.id.badge_view, "field 'badgeView'", NotificationBadgeView.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", Button.class);
    target.cbCurrent = Utils.findRequiredViewAsType(source, R.id.search_area_current, "field 'cbCurrent'", CheckBox.class);
    target.cbAll = Utils.findRequiredViewAsType(source, R.id.search_area_all, "field 'cbAll'", CheckBox.class);
    target.btnDate = Utils.findRequiredViewAsType(source, R.id.btnDate, "field 'btnDate'", Button.class);
    target.btnFilterClose = Utils.findRequiredViewAsType(source, R.id.search_filter_close, "field 'btnFilterClose'", ImageButton.class);
    target.btnFilterOpen = Utils.findRequiredViewAsType(source, R.id.search_filter_open, "field 'btnFilterOpen'", Button.class);
    target.filterContainer = Utils.findRequiredViewAsType(source, R.id.filter_container, "field 'filterContainer'", LinearLayout.class);
    target.refineContainer = Utils.findRequiredViewAsType(source, R.id.refine_container, "field 'refineContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    V6FragmentSearchResult target = this.target;
    // Clearing this.target first makes a second unbind fail with this exception instead of
    // silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvBack = null;
    target.tvHeaderTitle = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.badgeView = null;
    target.btnSearch = null;
    target.cbCurrent = null;
    target.cbAll = null;
    target.btnDate = null;
    target.btnFilterClose = null;
    target.btnFilterOpen = null;
    target.filterContainer = null;
    target.refineContainer = null;
  }
}
