/*
 * Binds seven views of V6FragmentMyFavorite from a root view into its fields and sends clicks on
 * the badge view to the fragment's onClick. The badge view is also kept in a field of this
 * binding, so that unbind can detach its click listener after the fragment's fields are nulled. A
 * second unbind throws because target is already null.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import jp.solvolor.player.view.NotificationBadgeView;

public class V6FragmentMyFavorite_ViewBinding implements Unbinder {
  private V6FragmentMyFavorite target;

  /**
   * Kept apart from target.badgeView because unbind nulls that field before it still needs the
   * view to remove the listener.
   */
  private View badgeViewClickSource;

  @UiThread
  public V6FragmentMyFavorite_ViewBinding(final V6FragmentMyFavorite target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager2.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_date_picker_title, "field 'tvHeaderTitle'", TextView.class);
    target.imv_expand = Utils.findRequiredViewAsType(source, R.id.imv_expand, "field 'imv_expand'", ImageView.class);
    target.locationPicker = Utils.findRequiredViewAsType(source, R.id.location_picker_container, "field 'locationPicker'", LinearLayout.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_header_place, "field 'tvArea'", TextView.class);
    View view;
    // The view is found once and then cast, so the field and the click listener use the same
    // instance.
    view = Utils.findRequiredView(source, R.id.badge_view, "field 'badgeView' and method 'onClick'");
    target.badgeView = Utils.castView(view, R.id.badge_view, "field 'badgeView'", NotificationBadgeView.class);
    badgeViewClickSource = view;
    // DebouncingOnClickListener drops further clicks that come in quick succession, so rapid taps
    // reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    V6FragmentMyFavorite target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.tvHeaderTitle = null;
    target.imv_expand = null;
    target.locationPicker = null;
    target.tvArea = null;
    target.badgeView = null;

    // Detaching the listener drops the view's reference to the fragment held through the anonymous
    // class.
    badgeViewClickSource.setOnClickListener(null);
    badgeViewClickSource = null;
  }
}
