/*
 * Gives a typed handle on the v6_frag_oa_song layout: its RecyclerView and the included toolbar's
 * own binding. A caller gets an instance in one of two ways. inflate builds the view tree from the
 * layout resource. bind wraps a root view that was already inflated from that layout. Each
 * overload without a component argument passes DataBindingUtil's default component to the matching
 * overload that takes one, so every path ends in inflateInternal or the base bind with this layout
 * id.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.solvolor.player.R;

/**
 * Holds the views of the v6_frag_oa_song layout that its callers use. Each field is assigned once,
 * by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class V6FragOaSongBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A nested binding rather than a View; the toolbar's views are reached through it, and its root
   * view through toolBar.getRoot().
   */
  @NonNull
  public final V6CustomToolbarOasongBinding toolBar;

  /**
   * _localFieldCount sizes the base class's table of observed slots; V6FragOaSongBindingImpl
   * passes 1, the slot it uses for toolBar.
   */
  protected V6FragOaSongBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView,
      V6CustomToolbarOasongBinding toolBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.toolBar = toolBar;
  }

  @NonNull
  public static V6FragOaSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragOaSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, root only supplies layout parameters for the
    // inflated view and the view is left unattached.
    return ViewDataBinding.<V6FragOaSongBinding>inflateInternal(inflater, R.layout.v6_frag_oa_song, root, attachToRoot, component);
  }

  @NonNull
  public static V6FragOaSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragOaSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root means the layout's root view gets no parent layout parameters at inflation time.
    return ViewDataBinding.<V6FragOaSongBinding>inflateInternal(inflater, R.layout.v6_frag_oa_song, null, false, component);
  }

  @NonNull
  public static V6FragOaSongBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragOaSongBinding bind(@NonNull View view, @Nullable Object component) {
    return (V6FragOaSongBinding)bind(component, view, R.layout.v6_frag_oa_song);
  }
}
