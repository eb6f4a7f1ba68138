/*
 * Holds the two frame views of the fragment_tutorial_transition layout, plus static factories that
 * inflate or bind that resource through the data-binding library. Overloads without a component
 * pass the default component. The concrete subclass created by the library fills the final fields
 * via the protected constructor.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public abstract class FragmentTutorialTransitionBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout forcusView;

  @NonNull
  public final FrameLayout layoutView;

  /**
   * forcusView and layoutView arrive already located by the subclass, where layoutView is the
   * layout's root frame.
   */
  protected FragmentTutorialTransitionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout forcusView, FrameLayout layoutView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.forcusView = forcusView;
    this.layoutView = layoutView;
  }

  @NonNull
  public static FragmentTutorialTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTutorialTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTutorialTransitionBinding>inflateInternal(inflater, R.layout.fragment_tutorial_transition, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTutorialTransitionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTutorialTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent or attaching, so the caller places the returned root view itself.
    return ViewDataBinding.<FragmentTutorialTransitionBinding>inflateInternal(inflater, R.layout.fragment_tutorial_transition, null, false, component);
  }

  public static FragmentTutorialTransitionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTutorialTransitionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an existing view tree of this layout and casts the library's generic result to this
    // type.
    return (FragmentTutorialTransitionBinding)bind(component, view, R.layout.fragment_tutorial_transition);
  }
}
