/*
 * Exposes four views of the init-term layout as public final fields: a text view, two
 * linear-layout containers and a WebView. Instances come from the inflate methods, which inflate
 * R.layout.fragment_init_term, or from bind, which wraps an existing root. In both cases the data
 * binding library builds the implementation registered for that layout and hands it the views.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_init_term layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentInitTermBinding extends ViewDataBinding {
  @NonNull
  public final TextView acceptanceButton;

  @NonNull
  public final LinearLayout termContainer;

  @NonNull
  public final LinearLayout termErrorContainer;

  @NonNull
  public final WebView webview;

  /**
   * Arguments follow alphabetical field order, matching slots 1 to 4 of the implementation's
   * bindings array.
   */
  protected FragmentInitTermBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView acceptanceButton,
      LinearLayout termContainer,
      LinearLayout termErrorContainer,
      WebView webview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.acceptanceButton = acceptanceButton;
    this.termContainer = termContainer;
    this.termErrorContainer = termErrorContainer;
    this.webview = webview;
  }

  /**
   * Delegates with the default component. With attachToRoot true the new root is added to root;
   * otherwise root, if given, only supplies layout parameters.
   */
  @NonNull
  public static FragmentInitTermBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInitTermBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentInitTermBinding>inflateInternal(inflater, R.layout.fragment_init_term, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentInitTermBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Both overloads without a parent pass null and false, so the result is not attached to any view
   * group.
   */
  @NonNull
  @Deprecated
  public static FragmentInitTermBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentInitTermBinding>inflateInternal(inflater, R.layout.fragment_init_term, null, false, component);
  }

  /**
   * view must be the root of an inflated fragment_init_term layout, because the lookup is keyed by
   * that layout id.
   */
  @NonNull
  public static FragmentInitTermBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentInitTermBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentInitTermBinding)bind(component, view, R.layout.fragment_init_term);
  }
}
