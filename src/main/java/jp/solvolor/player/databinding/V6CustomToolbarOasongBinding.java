package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;
import jp.solvolor.player.view.NotificationBadgeView;

/**
 * Holds the views of the v6_custom_toolbar_oasong layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class V6CustomToolbarOasongBinding extends ViewDataBinding {
  @NonNull
  public final NotificationBadgeView badgeView;

  @NonNull
  public final ImageView buttonOABack;

  /**
   * Arguments follow field-name order and match binding slots 1 and 2 in the subclass, which
   * passes a local field count of 0.
   */
  protected V6CustomToolbarOasongBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NotificationBadgeView badgeView,
      ImageView buttonOABack) {
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeView = badgeView;
    this.buttonOABack = buttonOABack;
  }

  @NonNull
  public static V6CustomToolbarOasongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbarOasongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V6CustomToolbarOasongBinding>inflateInternal(inflater, R.layout.v6_custom_toolbar_oasong, root, attachToRoot, component);
  }

  @NonNull
  public static V6CustomToolbarOasongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbarOasongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Given a null parent and attachToRoot false, the root returns unattached and without parent
    // layout params.
    return ViewDataBinding.<V6CustomToolbarOasongBinding>inflateInternal(inflater, R.layout.v6_custom_toolbar_oasong, null, false, component);
  }

  @NonNull
  public static V6CustomToolbarOasongBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbarOasongBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup uses this layout's id, so the view should be the root of a
    // v6_custom_toolbar_oasong layout.
    return (V6CustomToolbarOasongBinding)bind(component, view, R.layout.v6_custom_toolbar_oasong);
  }
}
