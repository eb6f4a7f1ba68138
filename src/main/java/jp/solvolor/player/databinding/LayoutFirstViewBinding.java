/*
 * Gives typed access to the layout_first_view layout, whose only id'd view is the LinearLayout
 * with id layout_first. The inflate methods build a new tree from that resource, and the bind
 * methods wrap a tree already inflated. The overloads without a component pass DataBindingUtil's
 * default component to the deprecated ones, which call ViewDataBinding.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the layout_first_view layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class LayoutFirstViewBinding extends ViewDataBinding {
  /**
   * Slot 1 of the mapped array, final and declared non-null.
   */
  @NonNull
  public final LinearLayout layoutFirst;

  /**
   * Only one view follows the local field count, because layout_first is the single id'd view.
   */
  protected LayoutFirstViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutFirst) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutFirst = layoutFirst;
  }

  @NonNull
  public static LayoutFirstViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If root is given but attachToRoot is false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFirstViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates layout_first_view and returns its binding, passing the component
    // through unchanged.
    return ViewDataBinding.<LayoutFirstViewBinding>inflateInternal(inflater, R.layout.layout_first_view, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutFirstViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFirstViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false skips attachment, so the caller must add the returned
    // root view.
    return ViewDataBinding.<LayoutFirstViewBinding>inflateInternal(inflater, R.layout.layout_first_view, null, false, component);
  }

  @NonNull
  public static LayoutFirstViewBinding bind(@NonNull View view) {
    // Wraps an existing tree with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutFirstViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a layout_first_view tree.
    return (LayoutFirstViewBinding)bind(component, view, R.layout.layout_first_view);
  }
}
