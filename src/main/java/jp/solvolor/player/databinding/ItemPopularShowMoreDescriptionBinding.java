/*
 * Wraps the item_popular_show_more_description layout, which exposes no views by id; callers work
 * with the binding's root view. inflate creates a new tree and bind wraps an existing one, both
 * through the Data Binding base class, which builds the concrete subclass. Overloads without a
 * component use DataBindingUtil's default component.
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
 * Holds the views of the item_popular_show_more_description layout that its callers use. Each
 * field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class ItemPopularShowMoreDescriptionBinding extends ViewDataBinding {
  /**
   * Takes no view arguments, because the layout has no id-mapped views to expose.
   */
  protected ItemPopularShowMoreDescriptionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemPopularShowMoreDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPopularShowMoreDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_popular_show_more_description; the layout id selects the binding the
    // library returns.
    return ViewDataBinding.<ItemPopularShowMoreDescriptionBinding>inflateInternal(inflater, R.layout.item_popular_show_more_description, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPopularShowMoreDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPopularShowMoreDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller adds the returned root itself.
    return ViewDataBinding.<ItemPopularShowMoreDescriptionBinding>inflateInternal(inflater, R.layout.item_popular_show_more_description, null, false, component);
  }

  @NonNull
  public static ItemPopularShowMoreDescriptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPopularShowMoreDescriptionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from item_popular_show_more_description.
    return (ItemPopularShowMoreDescriptionBinding)bind(component, view, R.layout.item_popular_show_more_description);
  }
}
