/*
 * Gives typed access to the recommend_view layout through static factories. The inflate overloads
 * build a new view tree with its binding, and bind wraps a tree that is already inflated. Each
 * overload without a component argument supplies DataBindingUtil's default component and hands off
 * to its deprecated twin, which calls ViewDataBinding with this layout's resource id.
 */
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
 * Holds the views of the recommend_view layout that its callers use. Each field is assigned once,
 * by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class RecommendViewBinding extends ViewDataBinding {
  /**
   * The local field count goes straight to ViewDataBinding; the subclass passes 0 because it
   * observes nothing.
   */
  protected RecommendViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static RecommendViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecommendViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecommendViewBinding>inflateInternal(inflater, R.layout.recommend_view, root, attachToRoot, component);
  }

  @NonNull
  public static RecommendViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecommendViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the root comes back detached and without layout
    // params from a parent.
    return ViewDataBinding.<RecommendViewBinding>inflateInternal(inflater, R.layout.recommend_view, null, false, component);
  }

  @NonNull
  public static RecommendViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecommendViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The binding is looked up by this layout's id, so the view passed should be the root of a
    // recommend_view layout.
    return (RecommendViewBinding)bind(component, view, R.layout.recommend_view);
  }
}
