/*
 * Gives typed access to the check box and four text views of the fragment_unpaid layout. The
 * inflate overloads build a new view tree from that layout, and bind wraps a tree that was already
 * inflated. Both go through the Data Binding base class, which creates the concrete subclass; that
 * subclass passes the views it finds into the protected constructor. Overloads without a component
 * argument use DataBindingUtil's default component.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_unpaid layout that its callers use. Each field is assigned once,
 * by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentUnpaidBinding extends ViewDataBinding {
  /**
   * The subclass casts the mapped view to CheckBox, so if the layout gives this id to another
   * widget type, binding fails with a ClassCastException.
   */
  @NonNull
  public final CheckBox check;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final TextView link;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  /**
   * The subclass reads array slots in this parameter order. Swapping two of the same-typed
   * TextView arguments would still compile, but it would attach the wrong views to the fields.
   */
  protected FragmentUnpaidBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox check,
      TextView doneButton,
      TextView link,
      TextView text,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.check = check;
    this.doneButton = doneButton;
    this.link = link;
    this.text = text;
    this.title = title;
  }

  @NonNull
  public static FragmentUnpaidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUnpaidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_unpaid and returns the binding that the library builds for that
    // layout id. The type argument only fixes the return type.
    return ViewDataBinding.<FragmentUnpaidBinding>inflateInternal(inflater, R.layout.fragment_unpaid, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUnpaidBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUnpaidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument form with no parent and no attaching, so the returned root
    // gets no layout parameters from a parent.
    return ViewDataBinding.<FragmentUnpaidBinding>inflateInternal(inflater, R.layout.fragment_unpaid, null, false, component);
  }

  @NonNull
  public static FragmentUnpaidBinding bind(@NonNull View view) {
    // Intended for a view tree that was inflated elsewhere from this same layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUnpaidBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding to build. The cast holds only if the view
    // really came from fragment_unpaid.
    return (FragmentUnpaidBinding)bind(component, view, R.layout.fragment_unpaid);
  }
}
