/*
 * Declares the header view fields for the snackbar layout and the static ways to obtain a binding
 * for it. The inflate overloads either inflate the layout themselves; the two-argument-shorter
 * forms delegate to the longer ones with DataBindingUtil's default component. bind attaches a
 * binding to a view that was already inflated from the same layout. Each path ends in a
 * ViewDataBinding helper that returns the binding cast to this type.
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
 * Holds the views of the layout_snackbar_delete_history layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class LayoutSnackbarDeleteHistoryBinding extends ViewDataBinding {
  /**
   * The only view exposed; callers reach it without a findViewById lookup.
   */
  @NonNull
  public final TextView revert;

  /**
   * _localFieldCount is the number of observed fields the base class allocates listeners for. The
   * subclass passes 0.
   */
  protected LayoutSnackbarDeleteHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView revert) {
    super(_bindingComponent, _root, _localFieldCount);
    this.revert = revert;
  }

  @NonNull
  public static LayoutSnackbarDeleteHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component, or null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSnackbarDeleteHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout resource. With a non-null root and attachToRoot false, root only
    // supplies layout parameters; with attachToRoot true the new view is added to it.
    return ViewDataBinding.<LayoutSnackbarDeleteHistoryBinding>inflateInternal(inflater, R.layout.layout_snackbar_delete_history, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSnackbarDeleteHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSnackbarDeleteHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the inflated view has no parent and no parent-derived
    // layout parameters.
    return ViewDataBinding.<LayoutSnackbarDeleteHistoryBinding>inflateInternal(inflater, R.layout.layout_snackbar_delete_history, null, false, component);
  }

  @NonNull
  public static LayoutSnackbarDeleteHistoryBinding bind(@NonNull View view) {
    // For a view inflated without data binding. The cast below assumes that view came from the
    // same layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSnackbarDeleteHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding through the layout id, so passing a view from another layout does not
    // produce this type.
    return (LayoutSnackbarDeleteHistoryBinding)bind(component, view, R.layout.layout_snackbar_delete_history);
  }
}
