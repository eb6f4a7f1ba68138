/*
 * Gives a typed handle on the v6_frag_station_select layout: an InfiniteViewPager and a TabLayout,
 * both classes from the player's pager package. Callers get an instance in one of two ways.
 * inflate creates the view tree from the layout resource. bind wraps a root view already inflated
 * from that layout. Overloads without a component argument pass DataBindingUtil's default
 * component to the overloads that take one, and those end in inflateInternal or the base bind with
 * this layout id.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;
import jp.solvolor.player.pager.InfiniteViewPager;
import jp.solvolor.player.pager.TabLayout;

/**
 * Holds the station pager and its tab strip of the v6_frag_station_select layout.
 */
public abstract class V6FragStationSelectBinding extends ViewDataBinding {
  @NonNull
  public final InfiniteViewPager pager;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Fields are final and set only here; _localFieldCount sizes the base class's table of observed
   * slots.
   */
  protected V6FragStationSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      InfiniteViewPager pager,
      TabLayout tabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public static V6FragStationSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragStationSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, root only supplies layout parameters for the
    // new view.
    return ViewDataBinding.<V6FragStationSelectBinding>inflateInternal(inflater, R.layout.v6_frag_station_select, root, attachToRoot, component);
  }

  @NonNull
  public static V6FragStationSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragStationSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root gets no parent layout parameters.
    return ViewDataBinding.<V6FragStationSelectBinding>inflateInternal(inflater, R.layout.v6_frag_station_select, null, false, component);
  }

  @NonNull
  public static V6FragStationSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragStationSelectBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class for the view, and the result is cast to this type.
    return (V6FragStationSelectBinding)bind(component, view, R.layout.v6_frag_station_select);
  }
}
