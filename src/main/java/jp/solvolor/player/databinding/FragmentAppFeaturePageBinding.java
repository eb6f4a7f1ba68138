/*
 * Exposes the two images of fragment_app_feature_page, image and imageText, and offers factories
 * that inflate that layout or wrap an existing view from it. Each factory resolves
 * R.layout.fragment_app_feature_page through ViewDataBinding and casts the result to this type.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_app_feature_page layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class FragmentAppFeaturePageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageText;

  /**
   * Order of image and imageText here must match the slot order FragmentAppFeaturePageBindingImpl
   * passes, or the two images swap fields.
   */
  protected FragmentAppFeaturePageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image,
      ImageView imageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.imageText = imageText;
  }

  /**
   * Default component from DataBindingUtil; root is used for layout parameters and, when
   * attachToRoot is true, as the parent.
   */
  @NonNull
  public static FragmentAppFeaturePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Common inflate path; the three-argument overload delegates here.
   */
  @NonNull
  @Deprecated
  public static FragmentAppFeaturePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAppFeaturePageBinding>inflateInternal(inflater, R.layout.fragment_app_feature_page, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the page root is returned unattached.
   */
  @NonNull
  public static FragmentAppFeaturePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppFeaturePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAppFeaturePageBinding>inflateInternal(inflater, R.layout.fragment_app_feature_page, null, false, component);
  }

  /**
   * Wraps an already inflated page view with the default component.
   */
  @NonNull
  public static FragmentAppFeaturePageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Relies on the page layout id mapping to a subclass of this type for the cast.
   */
  @NonNull
  @Deprecated
  public static FragmentAppFeaturePageBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentAppFeaturePageBinding)bind(component, view, R.layout.fragment_app_feature_page);
  }
}
