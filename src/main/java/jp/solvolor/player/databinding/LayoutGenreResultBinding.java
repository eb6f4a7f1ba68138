/*
 * Gives typed access to the seven id'd views of the layout_genre_result layout, including a
 * RecyclerView. Static inflate methods build the tree from the resource, and bind methods wrap a
 * tree already built. Both return an instance whose final fields reach those views. The overloads
 * without a component pass DataBindingUtil's default component to the deprecated variants, which
 * call ViewDataBinding.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.solvolor.player.R;

/**
 * Holds the views of the layout_genre_result layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class LayoutGenreResultBinding extends ViewDataBinding {
  /**
   * Slot 1, view id bottom_margin. The slots follow field-name order up to
   * genreResultListContainer at 7.
   */
  @NonNull
  public final Space bottomMargin;

  @NonNull
  public final TextView btnGenreExpand;

  @NonNull
  public final TextView btnGenreMore;

  @NonNull
  public final TextView genreName;

  @NonNull
  public final TextView genreResultEmpty;

  /**
   * The only RecyclerView field, so the view with id genre_result_list must be a RecyclerView for
   * the cast in slot 6 to succeed.
   */
  @NonNull
  public final RecyclerView genreResultList;

  @NonNull
  public final LinearLayout genreResultListContainer;

  /**
   * The local field count goes to ViewDataBinding. The seven views are then each stored once, in
   * slot order.
   */
  protected LayoutGenreResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Space bottomMargin,
      TextView btnGenreExpand,
      TextView btnGenreMore,
      TextView genreName,
      TextView genreResultEmpty,
      RecyclerView genreResultList,
      LinearLayout genreResultListContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomMargin = bottomMargin;
    this.btnGenreExpand = btnGenreExpand;
    this.btnGenreMore = btnGenreMore;
    this.genreName = genreName;
    this.genreResultEmpty = genreResultEmpty;
    this.genreResultList = genreResultList;
    this.genreResultListContainer = genreResultListContainer;
  }

  @NonNull
  public static LayoutGenreResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When root is non-null but attachToRoot is false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutGenreResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates layout_genre_result and binds the new tree, passing the component through
    // unchanged.
    return ViewDataBinding.<LayoutGenreResultBinding>inflateInternal(inflater, R.layout.layout_genre_result, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutGenreResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With the default component and no parent, the tree is returned unattached and the caller
    // adds the root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutGenreResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutGenreResultBinding>inflateInternal(inflater, R.layout.layout_genre_result, null, false, component);
  }

  @NonNull
  public static LayoutGenreResultBinding bind(@NonNull View view) {
    // Wraps an existing tree with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutGenreResultBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires the view to be the root of a layout_genre_result tree.
    return (LayoutGenreResultBinding)bind(component, view, R.layout.layout_genre_result);
  }
}
