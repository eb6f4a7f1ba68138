/*
 * Gives callers the four views of the fragment_prompt_login_dialog layout, either by inflating
 * that layout through inflate or by wrapping an existing tree through bind. Overloads without a
 * component pass DataBindingUtil.getDefaultComponent() to their deprecated counterparts. Each call
 * therefore reaches ViewDataBinding.inflateInternal or bind with
 * R.layout.fragment_prompt_login_dialog.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_prompt_login_dialog layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class FragmentPromptLoginDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnClose;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvRegistration;

  /**
   * The subclass passes 0 for _localFieldCount, since none of these views is observed.
   */
  protected FragmentPromptLoginDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnClose,
      CheckBox checkbox,
      TextView tvLogin,
      TextView tvRegistration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.checkbox = checkbox;
    this.tvLogin = tvLogin;
    this.tvRegistration = tvRegistration;
  }

  /**
   * With attachToRoot true the new tree is added to root; with false, root only lends its layout
   * parameters.
   */
  @NonNull
  public static FragmentPromptLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPromptLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPromptLoginDialogBinding>inflateInternal(inflater, R.layout.fragment_prompt_login_dialog, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add the returned root itself.
   */
  @NonNull
  public static FragmentPromptLoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPromptLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPromptLoginDialogBinding>inflateInternal(inflater, R.layout.fragment_prompt_login_dialog, null, false, component);
  }

  /**
   * Expects the root of a tree inflated from this layout, since that is the layout id the binding
   * is resolved against.
   */
  @NonNull
  public static FragmentPromptLoginDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPromptLoginDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentPromptLoginDialogBinding)bind(component, view, R.layout.fragment_prompt_login_dialog);
  }
}
