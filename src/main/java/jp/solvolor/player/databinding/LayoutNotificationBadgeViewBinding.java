/*
 * Gives typed access to the four views of the notification badge layout, and two ways to get them:
 * inflate builds a new view tree from R.layout.layout_notification_badge_view, and bind wraps a
 * tree that already exists. Each overload without a component argument fills in
 * DataBindingUtil.getDefaultComponent() and forwards to the overload that takes one, which hands
 * the work to ViewDataBinding. LayoutNotificationBadgeViewBindingImpl looks up the views
 * themselves and passes them into the protected constructor.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public abstract class LayoutNotificationBadgeViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView badgeCount;

  @NonNull
  public final ConstraintLayout badgeCountContainer;

  @NonNull
  public final ImageView imvNotification;

  @NonNull
  public final ConstraintLayout notificationContainer;

  /**
   * Only stores the view references it is given. _localFieldCount tells ViewDataBinding how many
   * observed fields the subclass tracks, and the Impl passes 0.
   */
  protected LayoutNotificationBadgeViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView badgeCount, ConstraintLayout badgeCountContainer, ImageView imvNotification,
      ConstraintLayout notificationContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeCount = badgeCount;
    this.badgeCountContainer = badgeCountContainer;
    this.imvNotification = imvNotification;
    this.notificationContainer = notificationContainer;
  }

  @NonNull
  public static LayoutNotificationBadgeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutNotificationBadgeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the new tree is added to root. With false, root (if given) only
    // supplies layout parameters, as with LayoutInflater.
    return ViewDataBinding.<LayoutNotificationBadgeViewBinding>inflateInternal(inflater, R.layout.layout_notification_badge_view, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutNotificationBadgeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutNotificationBadgeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the returned tree has no parent and gets no layout
    // parameters from one; the caller must add it to a container itself.
    return ViewDataBinding.<LayoutNotificationBadgeViewBinding>inflateInternal(inflater, R.layout.layout_notification_badge_view, null, false, component);
  }

  public static LayoutNotificationBadgeViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutNotificationBadgeViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutNotificationBadgeViewBinding)bind(component, view, R.layout.layout_notification_badge_view);
  }
}
