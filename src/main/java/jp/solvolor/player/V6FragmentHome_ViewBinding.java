/*
 * Butter Knife binding for V6FragmentHome: the constructor looks up each required view in source,
 * assigns it to the fragment's fields, and routes the badge view's clicks to the fragment's
 * onClick. unbind is meant to follow construction at most once; it clears those fields and removes
 * the click listener.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.solvolor.player.pager.InfiniteViewPager;
import jp.solvolor.player.pager.TabLayout;
import jp.solvolor.player.view.NotificationBadgeView;

public class V6FragmentHome_ViewBinding implements Unbinder {
  private V6FragmentHome target;

  private View badgeClickTarget;

  public V6FragmentHome_ViewBinding(V6FragmentHome target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", InfiniteViewPager.class);
    target.locationPicker = Utils.findRequiredViewAsType(source, R.id.location_picker_container, "field 'locationPicker'", LinearLayout.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_header_place, "field 'tvArea'", TextView.class);
    target.imgSolvolor = Utils.findRequiredViewAsType(source, R.id.img_solvolor_logo, "field 'imgSolvolor'", ImageView.class);
    target.imv_expand = Utils.findRequiredViewAsType(source, R.id.imv_expand, "field 'imv_expand'", ImageView.class);
    target.header_container = Utils.findRequiredView(source, R.id.header_container, "field 'header_container'");
    // The badge view is looked up once and serves both as the badgeView field and as the click
    // source, so the description string names both uses for the failure message when the view is
    // missing.
    View view = Utils.findRequiredView(source, R.id.badge_view, "field 'badgeView' and method 'onClick'");
    target.badgeView = Utils.castView(view, R.id.badge_view, "field 'badgeView'", NotificationBadgeView.class);
    // Kept so unbind can remove the listener from the same view it was set on.
    badgeClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
      target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    final V6FragmentHome target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.locationPicker = null;
    target.tvArea = null;
    target.imgSolvolor = null;
    target.imv_expand = null;
    target.header_container = null;
    target.badgeView = null;

    badgeClickTarget.setOnClickListener(null);
    badgeClickTarget = null;
  }
}
