/*
 * Gives callers typed access to three views of the fragment_genre_search layout: a TextView, a
 * CustomToolbar and a RecyclerView. Static inflate overloads create a new tree through
 * inflateInternal with this layout's resource id, and bind overloads wrap an existing one through
 * the protected bind. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() and delegate to the forms that take one.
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
import androidx.recyclerview.widget.RecyclerView;

import jp.solvolor.player.R;
import jp.solvolor.player.toolbar.CustomToolbar;

/**
 * Holds the views of the fragment_genre_search layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentGenreSearchBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnSearch;

  /**
   * Exposed as a view of the toolbar class itself, not as a nested binding, so this binding never
   * invalidates or rebinds it.
   */
  @NonNull
  public final CustomToolbar customToolbar;

  @NonNull
  public final RecyclerView genreSearchList;

  /**
   * Only a subclass calls this, passing the views in field-name order; _localFieldCount sizes the
   * base class table of observed fields.
   */
  protected FragmentGenreSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnSearch,
      CustomToolbar customToolbar,
      RecyclerView genreSearchList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSearch = btnSearch;
    this.customToolbar = customToolbar;
    this.genreSearchList = genreSearchList;
  }

  @NonNull
  public static FragmentGenreSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters and may be null; with true, the
    // inflated tree is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGenreSearchBinding>inflateInternal(inflater, R.layout.fragment_genre_search, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGenreSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tree comes back detached and without container layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGenreSearchBinding>inflateInternal(inflater, R.layout.fragment_genre_search, null, false, component);
  }

  @NonNull
  public static FragmentGenreSearchBinding bind(@NonNull View view) {
    // Wraps an already inflated view of this layout instead of inflating again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreSearchBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentGenreSearchBinding)bind(component, view, R.layout.fragment_genre_search);
  }
}
