/*
 * Offers two routes to the views of the fragment_password_change_completion_dialog layout: inflate
 * builds a new view tree from a LayoutInflater, and bind wraps a tree that already exists. Each
 * overload without a component supplies DataBindingUtil.getDefaultComponent() and delegates to the
 * deprecated overload that takes one. Every path therefore ends in inflateInternal or bind with
 * the same layout id.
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
 * Holds the views of the fragment_password_change_completion_dialog layout that its callers use.
 * Each field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class FragmentPasswordChangeCompletionDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnClose;

  @NonNull
  public final LinearLayout loginContainer;

  /**
   * _localFieldCount is handed to ViewDataBinding to size its table of observed fields; the
   * subclass passes 0 here.
   */
  protected FragmentPasswordChangeCompletionDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnClose,
      LinearLayout loginContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.loginContainer = loginContainer;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters and the new view is not added
   * to it.
   */
  @NonNull
  public static FragmentPasswordChangeCompletionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPasswordChangeCompletionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPasswordChangeCompletionDialogBinding>inflateInternal(inflater, R.layout.fragment_password_change_completion_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPasswordChangeCompletionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPasswordChangeCompletionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attachment, the returned root view has no container until the
    // caller adds it.
    return ViewDataBinding.<FragmentPasswordChangeCompletionDialogBinding>inflateInternal(inflater, R.layout.fragment_password_change_completion_dialog, null, false, component);
  }

  @NonNull
  public static FragmentPasswordChangeCompletionDialogBinding bind(@NonNull View view) {
    // The view should be the root of a tree built from this layout, since that layout id is what
    // the lookup is made against.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPasswordChangeCompletionDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentPasswordChangeCompletionDialogBinding)bind(component, view, R.layout.fragment_password_change_completion_dialog);
  }
}
