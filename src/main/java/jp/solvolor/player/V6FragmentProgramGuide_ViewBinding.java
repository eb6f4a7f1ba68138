/*
 * Looks up six views by id in the inflated layout and assigns them to fields of
 * V6FragmentProgramGuide. It also routes badge clicks to the fragment's onClick. unbind nulls each
 * field and removes the click listener, and it may run only once.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.solvolor.player.pager.InfiniteViewPager;
import jp.solvolor.player.pager.TabLayout;
import jp.solvolor.player.view.NotificationBadgeView;

public class V6FragmentProgramGuide_ViewBinding implements Unbinder {
    private V6FragmentProgramGuide target;

    /**
     * The badge view is kept here so unbind can detach its click listener after the fragment's own
     * field is cleared.
     */
    private View badgeView;

    public V6FragmentProgramGuide_ViewBinding(final V6FragmentProgramGuide target, View source) {
        this.target = target;

        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'",
                TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'",
                InfiniteViewPager.class);
        target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_header_place, "field 'tvArea'",
                TextView.class);
        target.headerContainer = Utils.findRequiredViewAsType(source, R.id.header_container, "field 'headerContainer'",
                LinearLayout.class);
        target.tvDateHeader = Utils.findRequiredViewAsType(source, R.id.tv_header_date_picker_title, "field 'tvDateHeader'",
                TextView.class);
        target.locationPicker = Utils.findRequiredViewAsType(source, R.id.location_picker_container, "field 'locationPicker'",
                LinearLayout.class);

        // One view is both a field and a click source: it is fetched once, then cast to
        // NotificationBadgeView for the field.
        View view = Utils.findRequiredView(source, R.id.badge_view, "field 'badgeView' and method 'onClick'");
        target.badgeView = Utils.castView(view, R.id.badge_view, "field 'badgeView'",
                NotificationBadgeView.class);
        badgeView = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        V6FragmentProgramGuide target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
        target.tvArea = null;
        target.headerContainer = null;
        target.tvDateHeader = null;
        target.locationPicker = null;
        target.badgeView = null;

        // Removing the listener stops the badge view from keeping the fragment reachable after
        // unbinding.
        badgeView.setOnClickListener(null);
        badgeView = null;
    }
}
