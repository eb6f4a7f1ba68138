/*
 * Gives typed access to four text views of the fragment_update layout: close, message, storeButton
 * and title. Callers either inflate a fresh tree with an inflate overload or wrap an existing one
 * with bind. The Data Binding base class then builds the concrete subclass, which passes the found
 * views into the protected constructor. Overloads without a component use DataBindingUtil's
 * default component.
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
 * Holds the views of the fragment_update layout that its callers use. Each field is assigned once,
 * by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentUpdateBinding extends ViewDataBinding {
  /**
   * This field is declared as TextView, so the layout view with the close id must be a TextView or
   * one of its subclasses. Otherwise, binding fails on the cast.
   */
  @NonNull
  public final TextView close;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView storeButton;

  @NonNull
  public final TextView title;

  /**
   * Fields are assigned in the order the subclass reads slots 1 to 4. Reordering these same-typed
   * parameters would compile, but it would swap the views.
   */
  protected FragmentUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView close,
      TextView message,
      TextView storeButton,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.message = message;
    this.storeButton = storeButton;
    this.title = title;
  }

  @NonNull
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the tree is added to root. With false, root only supplies layout
    // parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentUpdateBinding>inflateInternal(inflater, R.layout.fragment_update, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // There is no parent, so the returned root has no parent layout parameters until the caller
    // adds it to one.
    return ViewDataBinding.<FragmentUpdateBinding>inflateInternal(inflater, R.layout.fragment_update, null, false, component);
  }

  @NonNull
  public static FragmentUpdateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id decides which binding is built, so the cast fails for a view that came from a
    // different layout.
    return (FragmentUpdateBinding)bind(component, view, R.layout.fragment_update);
  }
}
