/*
 * Gives typed access to eleven views of the frag_genre_program layout and offers static factories
 * that either inflate that layout or wrap a view already inflated from it. Both inflate paths and
 * both bind paths end in ViewDataBinding, which selects the concrete binding class registered for
 * R.layout.frag_genre_program. The result is then cast to this type. The view fields are final, so
 * callers read them straight after a factory returns and never reassign them.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the frag_genre_program layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragGenreProgramBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnGenreRegisterUnregisterd;

  @NonNull
  public final TextView btnGenreSearch;

  @NonNull
  public final ScrollView scrollViewProgram;

  @NonNull
  public final TextView tvCurrentArea;

  @NonNull
  public final TextView tvEmptyProgram;

  @NonNull
  public final TextView tvGenreRegisterChange;

  @NonNull
  public final TextView tvRegisteredGenre;

  @NonNull
  public final LinearLayout viewEmptyProgram;

  @NonNull
  public final LinearLayout viewGenre;

  @NonNull
  public final LinearLayout viewGenreRegisterChange;

  @NonNull
  public final LinearLayout viewGenreRegisterUnregisterd;

  /**
   * Hands the binding component, root view and count of observed local fields to ViewDataBinding
   * before storing the views. The parameter order must match the order in which
   * FragGenreProgramBindingImpl passes its array slots, or views end up in the wrong fields.
   */
  protected FragGenreProgramBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnGenreRegisterUnregisterd,
      TextView btnGenreSearch,
      ScrollView scrollViewProgram,
      TextView tvCurrentArea,
      TextView tvEmptyProgram,
      TextView tvGenreRegisterChange,
      TextView tvRegisteredGenre,
      LinearLayout viewEmptyProgram,
      LinearLayout viewGenre,
      LinearLayout viewGenreRegisterChange,
      LinearLayout viewGenreRegisterUnregisterd) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGenreRegisterUnregisterd = btnGenreRegisterUnregisterd;
    this.btnGenreSearch = btnGenreSearch;
    this.scrollViewProgram = scrollViewProgram;
    this.tvCurrentArea = tvCurrentArea;
    this.tvEmptyProgram = tvEmptyProgram;
    this.tvGenreRegisterChange = tvGenreRegisterChange;
    this.tvRegisteredGenre = tvRegisteredGenre;
    this.viewEmptyProgram = viewEmptyProgram;
    this.viewGenre = viewGenre;
    this.viewGenreRegisterChange = viewGenreRegisterChange;
    this.viewGenreRegisterUnregisterd = viewGenreRegisterUnregisterd;
  }

  /**
   * Uses DataBindingUtil's default component. When attachToRoot is true the inflated layout is
   * added to root; otherwise root only supplies layout parameters, and a null root supplies none.
   */
  @NonNull
  public static FragGenreProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.frag_genre_program with an explicit component; the three-argument overload
   * above funnels into this one.
   */
  @NonNull
  @Deprecated
  public static FragGenreProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragGenreProgramBinding>inflateInternal(inflater, R.layout.frag_genre_program, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so layout parameters declared on the layout's
   * root are not applied until the caller adds the view somewhere.
   */
  @NonNull
  public static FragGenreProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragGenreProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragGenreProgramBinding>inflateInternal(inflater, R.layout.frag_genre_program, null, false, component);
  }

  /**
   * Wraps an existing view from frag_genre_program instead of inflating a new one, using the
   * default component.
   */
  @NonNull
  public static FragGenreProgramBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes the layout id to ViewDataBinding.bind; the cast holds only because that id maps to a
   * FragGenreProgramBinding subclass.
   */
  @NonNull
  @Deprecated
  public static FragGenreProgramBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragGenreProgramBinding)bind(component, view, R.layout.frag_genre_program);
  }
}
