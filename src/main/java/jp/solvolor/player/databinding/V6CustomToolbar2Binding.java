package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the v6_custom_toolbar_2 layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class V6CustomToolbar2Binding extends ViewDataBinding {
  /**
   * ViewDataBinding receives the local field count unchanged; the subclass sends 0.
   */
  protected V6CustomToolbar2Binding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static V6CustomToolbar2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbar2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V6CustomToolbar2Binding>inflateInternal(inflater, R.layout.v6_custom_toolbar_2, root, attachToRoot, component);
  }

  @NonNull
  public static V6CustomToolbar2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbar2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the returned root unattached and without parent
    // layout params.
    return ViewDataBinding.<V6CustomToolbar2Binding>inflateInternal(inflater, R.layout.v6_custom_toolbar_2, null, false, component);
  }

  @NonNull
  public static V6CustomToolbar2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6CustomToolbar2Binding bind(@NonNull View view, @Nullable Object component) {
    // The lookup uses this layout's id, so the view should be the root of a v6_custom_toolbar_2
    // layout.
    return (V6CustomToolbar2Binding)bind(component, view, R.layout.v6_custom_toolbar_2);
  }
}
