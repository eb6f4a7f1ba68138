/*
 * Declares the fields for the topic view layout, which are two side images and a TopicViewPager.
 * It also provides static inflate and bind methods that return a binding for
 * R.layout.layout_topic_view. The overloads without a component argument supply DataBindingUtil's
 * default component and forward to the ones that take it. Those call ViewDataBinding helpers and
 * cast the result to this type.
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
import jp.solvolor.player.view.TopicViewPager;

/**
 * Holds the views of the layout_topic_view layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class LayoutTopicViewBinding extends ViewDataBinding {
  /**
   * These three fields receive slots 1, 2 and 3 from the subclass, in this declaration order.
   */
  @NonNull
  public final ImageView imgLeft;

  @NonNull
  public final ImageView imgRight;

  @NonNull
  public final TopicViewPager vpTopic;

  /**
   * _localFieldCount is the number of observed fields the base class listens to. The subclass
   * passes 0.
   */
  protected LayoutTopicViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgLeft,
      ImageView imgRight,
      TopicViewPager vpTopic) {
    // The base constructor runs before the final fields are assigned once each.
    super(_bindingComponent, _root, _localFieldCount);
    this.imgLeft = imgLeft;
    this.imgRight = imgRight;
    this.vpTopic = vpTopic;
  }

  @NonNull
  public static LayoutTopicViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component stands in for the missing argument.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutTopicViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the view to root. When false, a non-null root only shapes the layout
    // parameters.
    return ViewDataBinding.<LayoutTopicViewBinding>inflateInternal(inflater, R.layout.layout_topic_view, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutTopicViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards to the parentless overload with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutTopicViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // null parent and false: the result is a detached view.
    return ViewDataBinding.<LayoutTopicViewBinding>inflateInternal(inflater, R.layout.layout_topic_view, null, false, component);
  }

  @NonNull
  public static LayoutTopicViewBinding bind(@NonNull View view) {
    // Binds an existing view inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutTopicViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks the binding up by this layout's id; the cast depends on that id mapping to this class.
    return (LayoutTopicViewBinding)bind(component, view, R.layout.layout_topic_view);
  }
}
