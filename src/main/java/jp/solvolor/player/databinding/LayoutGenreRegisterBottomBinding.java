/*
 * Gives typed access to the layout_genre_register_bottom layout and its five id'd views: three
 * TextViews and two ImageViews. The inflate methods create the tree from the resource, and the
 * bind methods wrap an existing one. Each returns an instance whose final fields reach those
 * views. The overloads without a component pass DataBindingUtil's default component to the
 * deprecated ones, which alone call into ViewDataBinding.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the layout_genre_register_bottom layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class LayoutGenreRegisterBottomBinding extends ViewDataBinding {
  /**
   * Slot 1, view id genre_register_back. Slots run in field-name order, so indicator1 is 2,
   * indicator2 is 3, next is 4 and skip is 5.
   */
  @NonNull
  public final TextView genreRegisterBack;

  @NonNull
  public final ImageView genreRegisterIndicator1;

  @NonNull
  public final ImageView genreRegisterIndicator2;

  @NonNull
  public final TextView genreRegisterNext;

  @NonNull
  public final TextView genreRegisterSkip;

  /**
   * ViewDataBinding receives the local field count. The five views then arrive in slot order and
   * are each stored once.
   */
  protected LayoutGenreRegisterBottomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView genreRegisterBack,
      ImageView genreRegisterIndicator1,
      ImageView genreRegisterIndicator2,
      TextView genreRegisterNext,
      TextView genreRegisterSkip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.genreRegisterBack = genreRegisterBack;
    this.genreRegisterIndicator1 = genreRegisterIndicator1;
    this.genreRegisterIndicator2 = genreRegisterIndicator2;
    this.genreRegisterNext = genreRegisterNext;
    this.genreRegisterSkip = genreRegisterSkip;
  }

  @NonNull
  public static LayoutGenreRegisterBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With root non-null and attachToRoot false, root only lends layout parameters to the new
    // tree.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutGenreRegisterBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates layout_genre_register_bottom and binds it in a single step, handing on the
    // component untouched.
    return ViewDataBinding.<LayoutGenreRegisterBottomBinding>inflateInternal(inflater, R.layout.layout_genre_register_bottom, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutGenreRegisterBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tree is created unattached and the caller must add its root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutGenreRegisterBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutGenreRegisterBottomBinding>inflateInternal(inflater, R.layout.layout_genre_register_bottom, null, false, component);
  }

  @NonNull
  public static LayoutGenreRegisterBottomBinding bind(@NonNull View view) {
    // Wraps an existing tree with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutGenreRegisterBottomBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires the view to be the root of a layout_genre_register_bottom tree. The
    // result's fields then point at views inside that tree.
    return (LayoutGenreRegisterBottomBinding)bind(component, view, R.layout.layout_genre_register_bottom);
  }
}
