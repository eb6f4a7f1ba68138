/*
 * Gives a typed handle on the RecyclerView of the v6_frag_solvolor_news layout. inflate creates
 * the view tree from the layout resource, and bind wraps a root view that already came from that
 * layout. The overloads without a component argument pass DataBindingUtil's default component to
 * the overloads that take one. Those reach inflateInternal or the base bind with this layout id,
 * and the concrete subclass hands the mapped view to the protected constructor.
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
 * Holds the views of the v6_frag_solvolor_news layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class V6FragSolvolorNewsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * _localFieldCount sizes the base class's table of observed slots; V6FragSolvolorNewsBindingImpl
   * passes 0 because nothing here is observed.
   */
  protected V6FragSolvolorNewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static V6FragSolvolorNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragSolvolorNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false and a non-null root, root only supplies layout parameters; the view
    // is returned unattached.
    return ViewDataBinding.<V6FragSolvolorNewsBinding>inflateInternal(inflater, R.layout.v6_frag_solvolor_news, root, attachToRoot, component);
  }

  @NonNull
  public static V6FragSolvolorNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragSolvolorNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root view gets no parent layout parameters.
    return ViewDataBinding.<V6FragSolvolorNewsBinding>inflateInternal(inflater, R.layout.v6_frag_solvolor_news, null, false, component);
  }

  @NonNull
  public static V6FragSolvolorNewsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragSolvolorNewsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed here picks which binding class wraps the view; the result is cast to
    // this type.
    return (V6FragSolvolorNewsBinding)bind(component, view, R.layout.v6_frag_solvolor_news);
  }
}
