/*
 * Gives callers typed access to the fragment_genre_register_result layout: two TextViews, a
 * LinearLayout and the binding of the included layout_genre_register_bottom. The static inflate
 * and bind overloads all end in inflateInternal or the protected bind with this layout's resource
 * id. The overloads without a component argument fill it with
 * DataBindingUtil.getDefaultComponent() and delegate to the forms that take one.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_genre_register_result layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class FragmentGenreRegisterResultBinding extends ViewDataBinding {
  /**
   * Holds a nested binding object rather than a view; the included layout's own views are reached
   * through it.
   */
  @NonNull
  public final LayoutGenreRegisterBottomBinding genreRegisterBottom;

  @NonNull
  public final TextView genreRegisterInfoMain;

  @NonNull
  public final TextView genreRegisterInfoSub;

  /**
   * A plain container of the layout; it is exposed as a view, so any children callers place in it
   * are outside this binding's dirty-flag tracking.
   */
  @NonNull
  public final LinearLayout genreResults;

  /**
   * Called only from a subclass, which passes the four objects in field-name order;
   * _localFieldCount sizes the base class table of observed fields.
   */
  protected FragmentGenreRegisterResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutGenreRegisterBottomBinding genreRegisterBottom,
      TextView genreRegisterInfoMain,
      TextView genreRegisterInfoSub,
      LinearLayout genreResults) {
    super(_bindingComponent, _root, _localFieldCount);
    this.genreRegisterBottom = genreRegisterBottom;
    this.genreRegisterInfoMain = genreRegisterInfoMain;
    this.genreRegisterInfoSub = genreRegisterInfoSub;
    this.genreResults = genreResults;
  }

  @NonNull
  public static FragmentGenreRegisterResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new tree is added to root; with false, root only supplies layout
    // parameters and may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreRegisterResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentGenreRegisterResultBinding>inflateInternal(inflater, R.layout.fragment_genre_register_result, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentGenreRegisterResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the returned tree is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreRegisterResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGenreRegisterResultBinding>inflateInternal(inflater, R.layout.fragment_genre_register_result, null, false, component);
  }

  @NonNull
  public static FragmentGenreRegisterResultBinding bind(@NonNull View view) {
    // Wraps a view that already carries this layout instead of inflating a fresh one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentGenreRegisterResultBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentGenreRegisterResultBinding)bind(component, view, R.layout.fragment_genre_register_result);
  }
}
