/*
 * Gives typed access to the single close text view of fragment_billing_complete_bottom_sheet and
 * provides factories that inflate that layout or wrap a view already inflated from it. Every
 * factory passes R.layout.fragment_billing_complete_bottom_sheet to ViewDataBinding and casts the
 * returned binding to this type, so the class registered for that id must extend this one.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_billing_complete_bottom_sheet layout that its callers use. Each
 * field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class FragmentBillingCompleteBottomSheetBinding extends ViewDataBinding {
  @NonNull
  public final TextView close;

  /**
   * Initialises ViewDataBinding with the component, root and observed field count, then keeps the
   * close view for callers.
   */
  protected FragmentBillingCompleteBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView close) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
  }

  /**
   * Uses DataBindingUtil's default component; attachToRoot decides whether root becomes the parent
   * or only supplies layout parameters.
   */
  @NonNull
  public static FragmentBillingCompleteBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Common inflate path with an explicit component; the overload above delegates here.
   */
  @NonNull
  @Deprecated
  public static FragmentBillingCompleteBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBillingCompleteBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_billing_complete_bottom_sheet, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent or attaching, so the caller must place the returned root.
   */
  @NonNull
  public static FragmentBillingCompleteBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBillingCompleteBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentBillingCompleteBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_billing_complete_bottom_sheet, null, false, component);
  }

  /**
   * Wraps an existing view from this layout using the default component.
   */
  @NonNull
  public static FragmentBillingCompleteBottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast is valid only because the layout id resolves to a subclass of this binding.
   */
  @NonNull
  @Deprecated
  public static FragmentBillingCompleteBottomSheetBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentBillingCompleteBottomSheetBinding)bind(component, view, R.layout.fragment_billing_complete_bottom_sheet);
  }
}
