/*
 * Gives typed access to nine views of fragment_areafree_billing_bottom_sheet: seven text views and
 * two LinearLayout containers. It also provides factories that inflate that layout or bind an
 * existing view from it. All factories route through ViewDataBinding with
 * R.layout.fragment_areafree_billing_bottom_sheet and cast the result to this type. References
 * stay fixed once the constructor has assigned them.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_areafree_billing_bottom_sheet layout that its callers use. Each
 * field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class FragmentAreafreeBillingBottomSheetBinding extends ViewDataBinding {
  @NonNull
  public final TextView areaFreeInfo;

  @NonNull
  public final TextView areafreeLinks;

  @NonNull
  public final TextView billing;

  @NonNull
  public final TextView cancelInfo;

  @NonNull
  public final TextView login;

  @NonNull
  public final LinearLayout loginContainer;

  @NonNull
  public final TextView planTaxIncluded;

  @NonNull
  public final TextView price;

  @NonNull
  public final LinearLayout priceContainer;

  /**
   * Initialises ViewDataBinding, then stores the nine views in parameter order.
   * FragmentAreafreeBillingBottomSheetBindingImpl passes slots 1 to 9 in this same order, so
   * reordering either side places views like login and loginContainer in the wrong fields.
   */
  protected FragmentAreafreeBillingBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView areaFreeInfo,
      TextView areafreeLinks,
      TextView billing,
      TextView cancelInfo,
      TextView login,
      LinearLayout loginContainer,
      TextView planTaxIncluded,
      TextView price,
      LinearLayout priceContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.areaFreeInfo = areaFreeInfo;
    this.areafreeLinks = areafreeLinks;
    this.billing = billing;
    this.cancelInfo = cancelInfo;
    this.login = login;
    this.loginContainer = loginContainer;
    this.planTaxIncluded = planTaxIncluded;
    this.price = price;
    this.priceContainer = priceContainer;
  }

  /**
   * Supplies DataBindingUtil's default component; attachToRoot decides whether root becomes the
   * parent or only provides layout parameters.
   */
  @NonNull
  public static FragmentAreafreeBillingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Common inflate path with an explicit component, reached from the overload above.
   */
  @NonNull
  @Deprecated
  public static FragmentAreafreeBillingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAreafreeBillingBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_areafree_billing_bottom_sheet, root, attachToRoot, component);
  }

  /**
   * Inflates unattached and without a parent, leaving placement of the sheet's root to the caller.
   */
  @NonNull
  public static FragmentAreafreeBillingBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAreafreeBillingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAreafreeBillingBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_areafree_billing_bottom_sheet, null, false, component);
  }

  /**
   * Binds a view that already came from this layout, using the default component.
   */
  @NonNull
  public static FragmentAreafreeBillingBottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast depends on the layout id mapping to a subclass of this binding.
   */
  @NonNull
  @Deprecated
  public static FragmentAreafreeBillingBottomSheetBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentAreafreeBillingBottomSheetBinding)bind(component, view, R.layout.fragment_areafree_billing_bottom_sheet);
  }
}
