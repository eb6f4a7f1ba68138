/*
 * Exposes the named views of the member-info layout as public final fields. These are nineteen
 * text views, three linear-layout containers and two nested bindings, linkSnsMenu and toolbar,
 * which cover included layouts. Instances come from the inflate methods, which inflate
 * R.layout.fragment_member_info, or from bind on an existing root. The data binding library builds
 * the implementation for that layout id, and its constructor fills every field. The nested
 * bindings are binding objects, not views, so callers reach an included layout's views through
 * that binding's own fields.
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
 * Holds the views of the fragment_member_info layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentMemberInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView changePassword;

  @NonNull
  public final TextView changePlan;

  @NonNull
  public final TextView couponAlert;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView downgradeAlert;

  @NonNull
  public final TextView editAccountData;

  @NonNull
  public final TextView editPaymentType;

  @NonNull
  public final TextView emailAddress;

  @NonNull
  public final LinearLayout emailContainer;

  /**
   * Holds the binding of an included layout, not a view. The implementation registers it as a
   * contained binding, so its rebinds and lifecycle owner follow this binding.
   */
  @NonNull
  public final LayoutSnsLinkMenuBinding linkSnsMenu;

  @NonNull
  public final TextView logout;

  @NonNull
  public final TextView memberStatus;

  @NonNull
  public final TextView memberStatusTitle;

  @NonNull
  public final LinearLayout paymentContainer;

  @NonNull
  public final TextView paymentTitle;

  @NonNull
  public final TextView paymentType;

  @NonNull
  public final LinearLayout planContainer;

  @NonNull
  public final TextView reRegisterPlan;

  @NonNull
  public final TextView registerEmail;

  @NonNull
  public final TextView renewalPaymentType;

  /**
   * Like linkSnsMenu, this is a nested binding for an included layout, reached through its own
   * fields.
   */
  @NonNull
  public final V6CustomToolbarBackBinding toolbar;

  @NonNull
  public final TextView trialAlert;

  @NonNull
  public final TextView unpaidAlert;

  @NonNull
  public final TextView unsubscribe;

  /**
   * Parameters keep alphabetical field order, matching slots 1 to 24 of the implementation's
   * bindings array. The two nested bindings sit at slots 10 and 21, and the implementation passes
   * 2 as _localFieldCount.
   */
  protected FragmentMemberInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView changePassword,
      TextView changePlan,
      TextView couponAlert,
      TextView description,
      TextView downgradeAlert,
      TextView editAccountData,
      TextView editPaymentType,
      TextView emailAddress,
      LinearLayout emailContainer,
      LayoutSnsLinkMenuBinding linkSnsMenu,
      TextView logout,
      TextView memberStatus,
      TextView memberStatusTitle,
      LinearLayout paymentContainer,
      TextView paymentTitle,
      TextView paymentType,
      LinearLayout planContainer,
      TextView reRegisterPlan,
      TextView registerEmail,
      TextView renewalPaymentType,
      V6CustomToolbarBackBinding toolbar,
      TextView trialAlert,
      TextView unpaidAlert,
      TextView unsubscribe) {
    super(_bindingComponent, _root, _localFieldCount);
    this.changePassword = changePassword;
    this.changePlan = changePlan;
    this.couponAlert = couponAlert;
    this.description = description;
    this.downgradeAlert = downgradeAlert;
    this.editAccountData = editAccountData;
    this.editPaymentType = editPaymentType;
    this.emailAddress = emailAddress;
    this.emailContainer = emailContainer;
    this.linkSnsMenu = linkSnsMenu;
    this.logout = logout;
    this.memberStatus = memberStatus;
    this.memberStatusTitle = memberStatusTitle;
    this.paymentContainer = paymentContainer;
    this.paymentTitle = paymentTitle;
    this.paymentType = paymentType;
    this.planContainer = planContainer;
    this.reRegisterPlan = reRegisterPlan;
    this.registerEmail = registerEmail;
    this.renewalPaymentType = renewalPaymentType;
    this.toolbar = toolbar;
    this.trialAlert = trialAlert;
    this.unpaidAlert = unpaidAlert;
    this.unsubscribe = unsubscribe;
  }

  /**
   * Uses DataBindingUtil's default component. When attachToRoot is false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static FragmentMemberInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMemberInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMemberInfoBinding>inflateInternal(inflater, R.layout.fragment_member_info, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMemberInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses a null parent and false, so the inflated tree, including both included layouts, is
   * returned unattached.
   */
  @NonNull
  @Deprecated
  public static FragmentMemberInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMemberInfoBinding>inflateInternal(inflater, R.layout.fragment_member_info, null, false, component);
  }

  /**
   * view must be the root of an inflated fragment_member_info layout, because the lookup is keyed
   * by that layout id.
   */
  @NonNull
  public static FragmentMemberInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMemberInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentMemberInfoBinding)bind(component, view, R.layout.fragment_member_info);
  }
}
