/*
 * Gives typed access to the views of the item_solvolor_news layout. The static inflate methods
 * build the view tree from that layout resource, and the bind methods wrap a tree that already
 * exists. Both hand back an instance whose final fields reach the five id'd views. The overloads
 * without a component argument pass DataBindingUtil's default component to the deprecated
 * variants, and those variants alone call into ViewDataBinding.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the item_solvolor_news layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class ItemSolvolorNewsBinding extends ViewDataBinding {
  /**
   * The Space with id bottom_margin sits in slot 1. Like every view field here it is final and
   * declared non-null.
   */
  @NonNull
  public final Space bottomMargin;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView ivPicture;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTitle;

  /**
   * The local field count goes straight to ViewDataBinding, which uses it to size its table of
   * observed fields. The views that follow come in the same order as their slots in the mapped
   * array.
   */
  protected ItemSolvolorNewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Space bottomMargin,
      LinearLayout content,
      ImageView ivPicture,
      TextView tvDate,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomMargin = bottomMargin;
    this.content = content;
    this.ivPicture = ivPicture;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ItemSolvolorNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates with the default component. When root is non-null and attachToRoot is false, root
    // only supplies layout parameters for the new tree.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSolvolorNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the item_solvolor_news resource and binds the resulting tree in one call. The
    // component, typed as Object, is passed through unchanged.
    return ViewDataBinding.<ItemSolvolorNewsBinding>inflateInternal(inflater, R.layout.item_solvolor_news, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSolvolorNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's layout attributes are not resolved
    // against one, so the caller must add the root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSolvolorNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSolvolorNewsBinding>inflateInternal(inflater, R.layout.item_solvolor_news, null, false, component);
  }

  @NonNull
  public static ItemSolvolorNewsBinding bind(@NonNull View view) {
    // Wraps an existing tree using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSolvolorNewsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an inflated item_solvolor_news tree.
    return (ItemSolvolorNewsBinding)bind(component, view, R.layout.item_solvolor_news);
  }
}
