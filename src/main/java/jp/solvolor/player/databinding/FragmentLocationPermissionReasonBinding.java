/*
 * Exposes one text view, permissionButton, of the location-permission-reason layout as a public
 * final field. Callers get an instance by inflating R.layout.fragment_location_permission_reason
 * through an inflate method, or by wrapping an existing root with bind. The data binding library
 * supplies the implementation for that layout id, which passes the located view to the protected
 * constructor.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_location_permission_reason layout that its callers use. Each
 * field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class FragmentLocationPermissionReasonBinding extends ViewDataBinding {
  @NonNull
  public final TextView permissionButton;

  /**
   * The view comes from slot 1 of the implementation's bindings array. _localFieldCount sets how
   * many observed objects the base class tracks.
   */
  protected FragmentLocationPermissionReasonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView permissionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.permissionButton = permissionButton;
  }

  /**
   * Uses the default component. attachToRoot true adds the result to root; false leaves it
   * unattached, with root only lending layout parameters.
   */
  @NonNull
  public static FragmentLocationPermissionReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLocationPermissionReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentLocationPermissionReasonBinding>inflateInternal(inflater, R.layout.fragment_location_permission_reason, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLocationPermissionReasonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the returned root is detached and has no parent layout parameters.
   */
  @NonNull
  @Deprecated
  public static FragmentLocationPermissionReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentLocationPermissionReasonBinding>inflateInternal(inflater, R.layout.fragment_location_permission_reason, null, false, component);
  }

  /**
   * view must be the root of an inflated fragment_location_permission_reason layout, because the
   * lookup uses that layout id.
   */
  @NonNull
  public static FragmentLocationPermissionReasonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLocationPermissionReasonBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentLocationPermissionReasonBinding)bind(component, view, R.layout.fragment_location_permission_reason);
  }
}
