/*
 * Gives typed access to the pager, three indicator images and three text views of
 * fragment_app_feature. It also provides factories that inflate that layout or wrap a view already
 * inflated from it. Every factory funnels through ViewDataBinding with
 * R.layout.fragment_app_feature and casts the result, so the concrete class registered for that id
 * must extend this one. The fields are final and fixed once the constructor has run.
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
import androidx.viewpager2.widget.ViewPager2;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_app_feature layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentAppFeatureBinding extends ViewDataBinding {
  @NonNull
  public final TextView close;

  @NonNull
  public final ImageView indicator1;

  @NonNull
  public final ImageView indicator2;

  @NonNull
  public final ImageView indicator3;

  @NonNull
  public final TextView login;

  @NonNull
  public final TextView next;

  @NonNull
  public final ViewPager2 pager;

  /**
   * After ViewDataBinding is set up, stores each view in the order FragmentAppFeatureBindingImpl
   * supplies them; reordering parameters here without reordering there would swap views such as
   * indicator1 and indicator2.
   */
  protected FragmentAppFeatureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView close,
      ImageView indicator1,
      ImageView indicator2,
      ImageView indicator3,
      TextView login,
      TextView next,
      ViewPager2 pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.indicator1 = indicator1;
    this.indicator2 = indicator2;
    this.indicator3 = indicator3;
    this.login = login;
    this.next = next;
    this.pager = pager;
  }

  /**
   * Defaults the component via DataBindingUtil; root and attachToRoot keep their usual
   * LayoutInflater meaning.
   */
  @NonNull
  public static FragmentAppFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Single inflate path taking a parent; the overload above delegates here.
   */
  @NonNull
  @Deprecated
  public static FragmentAppFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAppFeatureBinding>inflateInternal(inflater, R.layout.fragment_app_feature, root, attachToRoot, component);
  }

  /**
   * Inflates detached with no parent, so the caller must add the returned root to a container
   * itself.
   */
  @NonNull
  public static FragmentAppFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAppFeatureBinding>inflateInternal(inflater, R.layout.fragment_app_feature, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_app_feature, using the default component.
   */
  @NonNull
  public static FragmentAppFeatureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast succeeds only because the layout id resolves to a FragmentAppFeatureBinding subclass.
   */
  @NonNull
  @Deprecated
  public static FragmentAppFeatureBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentAppFeatureBinding)bind(component, view, R.layout.fragment_app_feature);
  }
}
