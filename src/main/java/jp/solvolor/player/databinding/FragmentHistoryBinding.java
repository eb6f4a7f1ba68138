/*
 * Gives callers typed access to the fragment_history layout: a CoordinatorLayout, a RecyclerView,
 * a TextView and the binding of an included v6_custom_toolbar_back layout. Each static inflate
 * overload resolves to inflateInternal with this layout's resource id, and each bind overload to
 * the protected bind with the same id. Where no component is given,
 * DataBindingUtil.getDefaultComponent() is passed on.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_history layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentHistoryBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout deleteCoordinator;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Holds the nested binding of the included toolbar layout, not a view; the toolbar's own views
   * are reached through it.
   */
  @NonNull
  public final V6CustomToolbarBackBinding toolbar;

  @NonNull
  public final TextView tvNoHistory;

  /**
   * Called only from a subclass, which passes the four objects in field-name order;
   * _localFieldCount sizes the base class table of observed fields.
   */
  protected FragmentHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout deleteCoordinator,
      RecyclerView recyclerView,
      V6CustomToolbarBackBinding toolbar,
      TextView tvNoHistory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteCoordinator = deleteCoordinator;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.tvNoHistory = tvNoHistory;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new tree is added to root; with false, root only supplies layout
    // parameters and may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentHistoryBinding>inflateInternal(inflater, R.layout.fragment_history, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentHistoryBinding>inflateInternal(inflater, R.layout.fragment_history, null, false, component);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View view) {
    // Wraps a view that already holds this layout rather than inflating a new tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHistoryBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentHistoryBinding)bind(component, view, R.layout.fragment_history);
  }
}
