/*
 * Declares the fields for the link-menu layout: six image buttons and an inner container. It also
 * provides static inflate and bind entry points. The shorter inflate and bind forms fill in
 * DataBindingUtil's default component and call the longer forms. Those call ViewDataBinding
 * helpers that take the layout resource id and return the binding, cast to this type. Fields are
 * fixed once the constructor runs.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the layout_sns_link_menu layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class LayoutSnsLinkMenuBinding extends ViewDataBinding {
  /**
   * The six ImageView fields are set in the same order as the constructor parameters, which the
   * subclass fills from slots 1 to 6.
   */
  @NonNull
  public final ImageView linkButtonApple;

  @NonNull
  public final ImageView linkButtonFacebook;

  @NonNull
  public final ImageView linkButtonGoogle;

  @NonNull
  public final ImageView linkButtonLine;

  @NonNull
  public final ImageView linkButtonTwitter;

  @NonNull
  public final ImageView linkButtonYahoo;

  /**
   * An inner container, distinct from the layout's root view. The root is not exposed by this
   * class.
   */
  @NonNull
  public final LinearLayout linkSnsContainer;

  /**
   * _localFieldCount sizes the base class's listener storage for observed fields. The subclass
   * passes 0.
   */
  protected LayoutSnsLinkMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView linkButtonApple,
      ImageView linkButtonFacebook,
      ImageView linkButtonGoogle,
      ImageView linkButtonLine,
      ImageView linkButtonTwitter,
      ImageView linkButtonYahoo,
      LinearLayout linkSnsContainer) {
    // The base constructor must run first; only then are the final fields assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.linkButtonApple = linkButtonApple;
    this.linkButtonFacebook = linkButtonFacebook;
    this.linkButtonGoogle = linkButtonGoogle;
    this.linkButtonLine = linkButtonLine;
    this.linkButtonTwitter = linkButtonTwitter;
    this.linkButtonYahoo = linkButtonYahoo;
    this.linkSnsContainer = linkSnsContainer;
  }

  @NonNull
  public static LayoutSnsLinkMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSnsLinkMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated menu to root. When false, a non-null root only provides
    // layout parameters.
    return ViewDataBinding.<LayoutSnsLinkMenuBinding>inflateInternal(inflater, R.layout.layout_sns_link_menu, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutSnsLinkMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the parentless overload below with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSnsLinkMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // null parent and false: the menu is returned detached, with no layout parameters from a
    // parent.
    return ViewDataBinding.<LayoutSnsLinkMenuBinding>inflateInternal(inflater, R.layout.layout_sns_link_menu, null, false, component);
  }

  @NonNull
  public static LayoutSnsLinkMenuBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutSnsLinkMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the helper which binding to build; the cast relies on that id matching
    // this class.
    return (LayoutSnsLinkMenuBinding)bind(component, view, R.layout.layout_sns_link_menu);
  }
}
