/*
 * Exposes five views of fragment_areafree_require_bottom_sheet: close, detail, icNotify,
 * notifyText and notifyTitle. It also offers factories that inflate that layout or wrap an
 * existing view from it. Each factory resolves R.layout.fragment_areafree_require_bottom_sheet
 * through ViewDataBinding and casts the result to this type.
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

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_areafree_require_bottom_sheet layout that its callers use. Each
 * field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class FragmentAreafreeRequireBottomSheetBinding extends ViewDataBinding {
  @NonNull
  public final TextView close;

  @NonNull
  public final ImageView detail;

  @NonNull
  public final ImageView icNotify;

  @NonNull
  public final TextView notifyText;

  @NonNull
  public final TextView notifyTitle;

  /**
   * Stores the five views after ViewDataBinding is initialised. The parameter order must match the
   * slot order FragmentAreafreeRequireBottomSheetBindingImpl passes, since the two ImageView
   * parameters could otherwise swap without any type error.
   */
  protected FragmentAreafreeRequireBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView close,
      ImageView detail,
      ImageView icNotify,
      TextView notifyText,
      TextView notifyTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.detail = detail;
    this.icNotify = icNotify;
    this.notifyText = notifyText;
    this.notifyTitle = notifyTitle;
  }

  /**
   * Defaults the component; root and attachToRoot behave as in LayoutInflater.
   */
  @NonNull
  public static FragmentAreafreeRequireBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Shared inflate path that the three-argument overload reaches.
   */
  @NonNull
  @Deprecated
  public static FragmentAreafreeRequireBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAreafreeRequireBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_areafree_require_bottom_sheet, root, attachToRoot, component);
  }

  /**
   * Parentless, unattached inflation; the caller places the returned root.
   */
  @NonNull
  public static FragmentAreafreeRequireBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAreafreeRequireBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAreafreeRequireBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_areafree_require_bottom_sheet, null, false, component);
  }

  /**
   * Binds an existing view of this layout using the default component.
   */
  @NonNull
  public static FragmentAreafreeRequireBottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Cast holds because the layout id resolves to a subclass of this binding.
   */
  @NonNull
  @Deprecated
  public static FragmentAreafreeRequireBottomSheetBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentAreafreeRequireBottomSheetBinding)bind(component, view, R.layout.fragment_areafree_require_bottom_sheet);
  }
}
