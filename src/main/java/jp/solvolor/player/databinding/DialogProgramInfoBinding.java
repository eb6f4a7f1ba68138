/*
 * Binding base class for the dialog_program_info layout, giving typed access to its close button,
 * its containers, the NestedScrollView, the WebView that shows the info text, and the performer
 * and URL text views. A concrete subclass passes these views to the protected constructor. The
 * static inflate and bind factories send the layout id to ViewDataBinding.inflateInternal or bind,
 * using DataBindingUtil.getDefaultComponent() when no component is supplied.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public abstract class DialogProgramInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final FrameLayout dialogContainer;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final LinearLayout performerContainer;

  @NonNull
  public final LinearLayout programInfoContainer;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * The info text is held in a WebView rather than a TextView, so its content is loaded as web
   * content, not set as plain text.
   */
  @NonNull
  public final WebView textInfo;

  @NonNull
  public final TextView textPerformer;

  @NonNull
  public final TextView textUrl;

  @NonNull
  public final LinearLayout urlContainer;

  /**
   * The parameters are positional, so a subclass must pass the views in exactly this order.
   */
  protected DialogProgramInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClose, FrameLayout dialogContainer, LinearLayout infoContainer,
      LinearLayout performerContainer, LinearLayout programInfoContainer,
      NestedScrollView scrollView, WebView textInfo, TextView textPerformer, TextView textUrl,
      LinearLayout urlContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.dialogContainer = dialogContainer;
    this.infoContainer = infoContainer;
    this.performerContainer = performerContainer;
    this.programInfoContainer = programInfoContainer;
    this.scrollView = scrollView;
    this.textInfo = textInfo;
    this.textPerformer = textPerformer;
    this.textUrl = textUrl;
    this.urlContainer = urlContainer;
  }

  /**
   * root and attachToRoot work as in LayoutInflater.inflate: with attachToRoot true, the dialog is
   * added to root.
   */
  @NonNull
  public static DialogProgramInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogProgramInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogProgramInfoBinding>inflateInternal(inflater, R.layout.dialog_program_info, root, attachToRoot, component);
  }

  /**
   * Uses a null parent, so the root view is left unattached and takes no layout params from a
   * container.
   */
  @NonNull
  public static DialogProgramInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that accepts an explicit component while still inflating with no parent.
   */
  @NonNull
  @Deprecated
  public static DialogProgramInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogProgramInfoBinding>inflateInternal(inflater, R.layout.dialog_program_info, null, false, component);
  }

  /**
   * view must be the root of an inflated dialog_program_info layout; it is bound using the default
   * component.
   */
  @NonNull
  public static DialogProgramInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogProgramInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on bind creating the binding class that matches the dialog_program_info
    // layout id.
    return (DialogProgramInfoBinding)bind(component, view, R.layout.dialog_program_info);
  }
}
