/*
 * Binding base class for the custom_toolbar layout, giving typed access to its ten views as final
 * fields that the subclass constructor fills. The static inflate and bind factories pass the
 * layout id and a binding component to ViewDataBinding.inflateInternal or bind, which build the
 * concrete CustomToolbarBindingImpl. The overloads without a component argument use
 * DataBindingUtil.getDefaultComponent().
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;
import jp.solvolor.player.view.NotificationBadgeView;

public abstract class CustomToolbarBinding extends ViewDataBinding {
  @NonNull
  public final NotificationBadgeView badgeView;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final ImageView imgSolvolorLogo;

  @NonNull
  public final ImageView imvCollapseHeaderPlace;

  @NonNull
  public final ImageView imvExpand;

  @NonNull
  public final ImageView imvLocationMark;

  @NonNull
  public final LinearLayout locationPickerContainer;

  @NonNull
  public final TextView tvHeaderDatePickerTitle;

  @NonNull
  public final TextView tvHeaderPlace;

  @NonNull
  public final TextView tvLocationFree;

  /**
   * The views must come in this exact parameter order, because the subclass passes entries from
   * its bindings array by position.
   */
  protected CustomToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NotificationBadgeView badgeView, LinearLayout headerContainer, ImageView imgSolvolorLogo,
      ImageView imvCollapseHeaderPlace, ImageView imvExpand, ImageView imvLocationMark,
      LinearLayout locationPickerContainer, TextView tvHeaderDatePickerTitle,
      TextView tvHeaderPlace, TextView tvLocationFree) {
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeView = badgeView;
    this.headerContainer = headerContainer;
    this.imgSolvolorLogo = imgSolvolorLogo;
    this.imvCollapseHeaderPlace = imvCollapseHeaderPlace;
    this.imvExpand = imvExpand;
    this.imvLocationMark = imvLocationMark;
    this.locationPickerContainer = locationPickerContainer;
    this.tvHeaderDatePickerTitle = tvHeaderDatePickerTitle;
    this.tvHeaderPlace = tvHeaderPlace;
    this.tvLocationFree = tvLocationFree;
  }

  /**
   * root and attachToRoot behave as in LayoutInflater.inflate: with attachToRoot true, the toolbar
   * is added to root.
   */
  @NonNull
  public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CustomToolbarBinding>inflateInternal(inflater, R.layout.custom_toolbar, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view is neither attached nor given layout params from a
   * container.
   */
  @NonNull
  public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CustomToolbarBinding>inflateInternal(inflater, R.layout.custom_toolbar, null, false, component);
  }

  /**
   * view must be the root of an inflated custom_toolbar layout; the result of bind is cast to this
   * type.
   */
  @NonNull
  public static CustomToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CustomToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of ViewDataBinding.bind, which is looked up by the custom_toolbar layout
    // id.
    return (CustomToolbarBinding)bind(component, view, R.layout.custom_toolbar);
  }
}
