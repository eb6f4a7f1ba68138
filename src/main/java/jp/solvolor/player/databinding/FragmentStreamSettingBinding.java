/*
 * Abstract data-binding class for the fragment_stream_setting layout: a concrete subclass maps the
 * inflated views and passes them to the constructor, which keeps them in public final fields. The
 * static inflate overloads create a new view tree through DataBindingUtil, and the bind overloads
 * attach to a tree that is already inflated. The variants without a DataBindingComponent use the
 * default component.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Binding for R.layout.fragment_stream_setting. It exposes the three menu labels, their current-value
 * text views and the included toolbar binding. Every field is non-null once the binding is built.
 */
public abstract class FragmentStreamSettingBinding extends ViewDataBinding {
  @NonNull
  public final TextView currentBufferTimeValue;

  @NonNull
  public final TextView currentOffTimerValue;

  @NonNull
  public final TextView currentOnTimerValue;

  @NonNull
  public final TextView menuBufferTime;

  @NonNull
  public final TextView menuOffTimer;

  @NonNull
  public final TextView menuOnTimer;

  @NonNull
  public final V6CustomToolbarBackBinding toolbar;

  /**
   * Assigns the views mapped by the subclass. setContainedBinding registers the included toolbar
   * binding as a child, so the toolbar's rebind requests are routed through this parent binding.
   */
  protected FragmentStreamSettingBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView currentBufferTimeValue, TextView currentOffTimerValue, TextView currentOnTimerValue,
      TextView menuBufferTime, TextView menuOffTimer, TextView menuOnTimer,
      V6CustomToolbarBackBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentBufferTimeValue = currentBufferTimeValue;
    this.currentOffTimerValue = currentOffTimerValue;
    this.currentOnTimerValue = currentOnTimerValue;
    this.menuBufferTime = menuBufferTime;
    this.menuOffTimer = menuOffTimer;
    this.menuOnTimer = menuOnTimer;
    this.toolbar = toolbar;
    setContainedBinding(this.toolbar);
  }

  /**
   * Same as the four-argument inflate with the default component. Following LayoutInflater rules,
   * passing true adds the new tree to root.
   */
  @NonNull
  public static FragmentStreamSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentStreamSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentStreamSettingBinding>inflate(inflater, R.layout.fragment_stream_setting, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and no attachment, so layout attributes that need a parent are not
   * applied to the root view.
   */
  @NonNull
  public static FragmentStreamSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentStreamSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentStreamSettingBinding>inflate(inflater, R.layout.fragment_stream_setting, null, false, bindingComponent);
  }

  /**
   * view must be the root of an inflated fragment_stream_setting layout.
   */
  public static FragmentStreamSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Creates no views: DataBindingUtil builds or finds the binding for the given view using this
   * layout id, and the result is cast to this type.
   */
  public static FragmentStreamSettingBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (FragmentStreamSettingBinding)bind(bindingComponent, view, R.layout.fragment_stream_setting);
  }
}
