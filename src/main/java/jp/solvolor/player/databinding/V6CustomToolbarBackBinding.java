package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;
import jp.solvolor.player.view.NotificationBadgeView;

/**
 * Holds the views of the v6_custom_toolbar_back layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class V6CustomToolbarBackBinding extends ViewDataBinding {
  @NonNull
  public final NotificationBadgeView badgeView;

  @NonNull
  public final ImageView btnHeaderBack;

  @NonNull
  public final TextView tvHeaderTitle;

  /**
   * Views arrive in field-name order, matching binding slots 1, 2 and 3 in the subclass, which
   * also passes a local field count of 0.
   */
  protected V6CustomToolbarBackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NotificationBadgeView badgeView,
      ImageView btnHeaderBack,
      TextView tvHeaderTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeView = badgeView;
    this.btnHeaderBack = btnHeaderBack;
    this.tvHeaderTitle = tvHeaderTitle;
  }

  @NonNull
  public static V6CustomToolbarBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbarBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V6CustomToolbarBackBinding>inflateInternal(inflater, R.layout.v6_custom_toolbar_back, root, attachToRoot, component);
  }

  @NonNull
  public static V6CustomToolbarBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbarBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns an unattached root with no parent layout
    // params.
    return ViewDataBinding.<V6CustomToolbarBackBinding>inflateInternal(inflater, R.layout.v6_custom_toolbar_back, null, false, component);
  }

  @NonNull
  public static V6CustomToolbarBackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbarBackBinding bind(@NonNull View view, @Nullable Object component) {
    // This layout's id drives the lookup, so the view should be the root of a
    // v6_custom_toolbar_back layout.
    return (V6CustomToolbarBackBinding)bind(component, view, R.layout.v6_custom_toolbar_back);
  }
}
