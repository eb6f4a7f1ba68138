/*
 * Gives callers typed access to the fragment_genre_register layout: a RecyclerView, a TextView and
 * the binding object of an included layout_genre_register_bottom layout. The static inflate and
 * bind overloads all resolve to inflateInternal or the protected bind with this layout's resource
 * id; the forms without a component argument pass DataBindingUtil.getDefaultComponent().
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

/**
 * Holds the views of the fragment_genre_register layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class FragmentGenreRegisterBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView genreList;

  /**
   * Unlike the other two fields this is a nested binding, not a view; the included layout's views
   * are reached through it, and the subclass registers it as contained so its pending work runs
   * with this binding's.
   */
  @NonNull
  public final LayoutGenreRegisterBottomBinding genreRegisterBottom;

  @NonNull
  public final TextView genreRegisterInfoSub;

  /**
   * Only a subclass calls this; _localFieldCount sizes the base class table of observed fields,
   * and one slot there can hold the included binding.
   */
  protected FragmentGenreRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView genreList,
      LayoutGenreRegisterBottomBinding genreRegisterBottom,
      TextView genreRegisterInfoSub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.genreList = genreList;
    this.genreRegisterBottom = genreRegisterBottom;
    this.genreRegisterInfoSub = genreRegisterInfoSub;
  }

  @NonNull
  public static FragmentGenreRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters and may be null; with true, the
    // new tree is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGenreRegisterBinding>inflateInternal(inflater, R.layout.fragment_genre_register, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGenreRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated tree is returned detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGenreRegisterBinding>inflateInternal(inflater, R.layout.fragment_genre_register, null, false, component);
  }

  @NonNull
  public static FragmentGenreRegisterBinding bind(@NonNull View view) {
    // Binds an existing view that already holds this layout rather than inflating one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreRegisterBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentGenreRegisterBinding)bind(component, view, R.layout.fragment_genre_register);
  }
}
