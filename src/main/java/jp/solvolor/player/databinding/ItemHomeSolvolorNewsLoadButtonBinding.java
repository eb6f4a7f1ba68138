/*
 * Gives typed access to the single text view, buttonLoadNews, of the
 * item_home_solvolor_news_load_button layout. The inflate overloads build a new tree from the
 * layout, and bind wraps an existing one. In both cases the Data Binding base class creates the
 * concrete subclass, which supplies the view to the protected constructor. Overloads without a
 * component use DataBindingUtil's default component.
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
 * Holds the views of the item_home_solvolor_news_load_button layout that its callers use. Each
 * field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class ItemHomeSolvolorNewsLoadButtonBinding extends ViewDataBinding {
  /**
   * Declared as TextView. The binding sets no listener on it, so any click handling must be
   * attached by callers.
   */
  @NonNull
  public final TextView buttonLoadNews;

  /**
   * Receives the view found at slot 1 of the subclass's mapped array.
   */
  protected ItemHomeSolvolorNewsLoadButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView buttonLoadNews) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonLoadNews = buttonLoadNews;
  }

  @NonNull
  public static ItemHomeSolvolorNewsLoadButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the tree is added to root. With false, root only provides layout
    // parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHomeSolvolorNewsLoadButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_home_solvolor_news_load_button; that id selects the binding the
    // library returns.
    return ViewDataBinding.<ItemHomeSolvolorNewsLoadButtonBinding>inflateInternal(inflater, R.layout.item_home_solvolor_news_load_button, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHomeSolvolorNewsLoadButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHomeSolvolorNewsLoadButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the returned root has no parent layout
    // parameters yet.
    return ViewDataBinding.<ItemHomeSolvolorNewsLoadButtonBinding>inflateInternal(inflater, R.layout.item_home_solvolor_news_load_button, null, false, component);
  }

  @NonNull
  public static ItemHomeSolvolorNewsLoadButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHomeSolvolorNewsLoadButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from item_home_solvolor_news_load_button.
    return (ItemHomeSolvolorNewsLoadButtonBinding)bind(component, view, R.layout.item_home_solvolor_news_load_button);
  }
}
