/*
 * Exposes the select-plan layout's views, fifteen of them plus the binding of an included back
 * toolbar, and provides the inflate and bind entry points for R.layout.fragment_select_plan. The
 * overloads that take no component supply DataBindingUtil.getDefaultComponent() and defer to the
 * deprecated ones. Each path therefore ends in ViewDataBinding.inflateInternal or bind with the
 * same layout id. The constructor only stores its arguments, so which view lands in which field
 * depends on the argument order the subclass uses.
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
 * Holds the views of the fragment_select_plan layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentSelectPlanBinding extends ViewDataBinding {
  @NonNull
  public final TextView areaFreeInfo;

  @NonNull
  public final LinearLayout areaFreeUser;

  @NonNull
  public final TextView areafreeLinks;

  @NonNull
  public final TextView billing;

  @NonNull
  public final LinearLayout freeUser;

  @NonNull
  public final TextView login;

  @NonNull
  public final LinearLayout loginContainer;

  @NonNull
  public final TextView moveSubscription;

  @NonNull
  public final TextView planCardPrice;

  @NonNull
  public final LinearLayout planCardPriceContainer;

  @NonNull
  public final TextView planCardTaxIncluded;

  @NonNull
  public final TextView planTaxIncluded;

  @NonNull
  public final TextView price;

  @NonNull
  public final LinearLayout priceContainer;

  /**
   * Unlike the other fields this is a binding, not a view. The subclass registers it as a
   * contained binding and forwards invalidation, pending checks, the lifecycle owner and execution
   * to it.
   */
  @NonNull
  public final V6CustomToolbarBackBinding toolbar;

  @NonNull
  public final TextView webBillingMemberInfo;

  /**
   * Sixteen arguments in field-name order, toolbar included. The subclass passes 1 for
   * _localFieldCount, that one observed field being the toolbar.
   */
  protected FragmentSelectPlanBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView areaFreeInfo,
      LinearLayout areaFreeUser,
      TextView areafreeLinks,
      TextView billing,
      LinearLayout freeUser,
      TextView login,
      LinearLayout loginContainer,
      TextView moveSubscription,
      TextView planCardPrice,
      LinearLayout planCardPriceContainer,
      TextView planCardTaxIncluded,
      TextView planTaxIncluded,
      TextView price,
      LinearLayout priceContainer,
      V6CustomToolbarBackBinding toolbar,
      TextView webBillingMemberInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.areaFreeInfo = areaFreeInfo;
    this.areaFreeUser = areaFreeUser;
    this.areafreeLinks = areafreeLinks;
    this.billing = billing;
    this.freeUser = freeUser;
    this.login = login;
    this.loginContainer = loginContainer;
    this.moveSubscription = moveSubscription;
    this.planCardPrice = planCardPrice;
    this.planCardPriceContainer = planCardPriceContainer;
    this.planCardTaxIncluded = planCardTaxIncluded;
    this.planTaxIncluded = planTaxIncluded;
    this.price = price;
    this.priceContainer = priceContainer;
    this.toolbar = toolbar;
    this.webBillingMemberInfo = webBillingMemberInfo;
  }

  /**
   * attachToRoot decides whether the new tree is added to root or root only lends layout
   * parameters.
   */
  @NonNull
  public static FragmentSelectPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSelectPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSelectPlanBinding>inflateInternal(inflater, R.layout.fragment_select_plan, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment; the caller adds the returned root.
   */
  @NonNull
  public static FragmentSelectPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSelectPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSelectPlanBinding>inflateInternal(inflater, R.layout.fragment_select_plan, null, false, component);
  }

  /**
   * Expects the root of a tree built from fragment_select_plan, the layout id the lookup uses.
   */
  @NonNull
  public static FragmentSelectPlanBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSelectPlanBinding bind(@NonNull View view, @Nullable Object component) {
    // Narrows the untyped result to this class.
    return (FragmentSelectPlanBinding)bind(component, view, R.layout.fragment_select_plan);
  }
}
