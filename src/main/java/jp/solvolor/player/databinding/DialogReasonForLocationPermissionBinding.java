/*
 * Gives callers typed access to the location-permission reason dialog's button, plus the ways to
 * get a binding for it. The inflate overloads build the dialog_reason_for_location_permission
 * layout through ViewDataBinding.inflateInternal. The bind overloads attach to a view already
 * inflated from that layout. The forms without a component fill in DataBindingUtil's default one.
 * The concrete binding is the generated subclass, which maps the views and passes the button to
 * this constructor.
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
 * Holds the views of the dialog_reason_for_location_permission layout that its callers use. Each
 * field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class DialogReasonForLocationPermissionBinding extends ViewDataBinding {
  /**
   * The view with id permission_button. Because the field is final, a binding keeps pointing at
   * the same button.
   */
  @NonNull
  public final TextView permissionButton;

  protected DialogReasonForLocationPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView permissionButton) {
    // _localFieldCount is the number of observed fields. The subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.permissionButton = permissionButton;
  }

  @NonNull
  public static DialogReasonForLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. With attachToRoot true, the inflated layout is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogReasonForLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells inflateInternal which layout to inflate and which binding to build for
    // it.
    return ViewDataBinding.<DialogReasonForLocationPermissionBinding>inflateInternal(inflater, R.layout.dialog_reason_for_location_permission, root, attachToRoot, component);
  }

  @NonNull
  public static DialogReasonForLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogReasonForLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, no parent layout params are applied and the view comes back detached.
    return ViewDataBinding.<DialogReasonForLocationPermissionBinding>inflateInternal(inflater, R.layout.dialog_reason_for_location_permission, null, false, component);
  }

  @NonNull
  public static DialogReasonForLocationPermissionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogReasonForLocationPermissionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from this layout.
    return (DialogReasonForLocationPermissionBinding)bind(component, view, R.layout.dialog_reason_for_location_permission);
  }
}
