/*
 * Exposes ten views of the history bottom-sheet layout as public final fields: five text views,
 * three linear-layout rows and two image views. A caller gets an instance in one of two ways: an
 * inflate method inflates R.layout.fragment_history_bottom_sheet, or bind wraps an
 * already-inflated root. Either way the data binding library builds the implementation registered
 * for that layout id and passes it the located views. The class declares no binding variables, so
 * callers set all text, images and listeners through these fields.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_history_bottom_sheet layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class FragmentHistoryBottomSheetBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancel;

  @NonNull
  public final LinearLayout delete;

  @NonNull
  public final ImageView ivProgram;

  @NonNull
  public final LinearLayout mylist;

  @NonNull
  public final ImageView mylistIcon;

  @NonNull
  public final TextView mylistText;

  @NonNull
  public final TextView performer;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final LinearLayout share;

  @NonNull
  public final TextView shareText;

  /**
   * Views arrive in alphabetical field order, which is the same order as slots 1 to 10 of the
   * implementation's bindings array. _localFieldCount tells the base class how many observed
   * objects to track.
   */
  protected FragmentHistoryBottomSheetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancel,
      LinearLayout delete,
      ImageView ivProgram,
      LinearLayout mylist,
      ImageView mylistIcon,
      TextView mylistText,
      TextView performer,
      TextView programTitle,
      LinearLayout share,
      TextView shareText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.delete = delete;
    this.ivProgram = ivProgram;
    this.mylist = mylist;
    this.mylistIcon = mylistIcon;
    this.mylistText = mylistText;
    this.performer = performer;
    this.programTitle = programTitle;
    this.share = share;
    this.shareText = shareText;
  }

  /**
   * Uses the default component from DataBindingUtil. With attachToRoot true the inflated view is
   * added to root; otherwise root only supplies layout parameters.
   */
  @NonNull
  public static FragmentHistoryBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHistoryBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentHistoryBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_history_bottom_sheet, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHistoryBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A null parent with attachToRoot false returns a root that is detached and has no parent layout
   * parameters.
   */
  @NonNull
  @Deprecated
  public static FragmentHistoryBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentHistoryBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_history_bottom_sheet, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_history_bottom_sheet layout, because the
   * lookup is keyed by that layout id.
   */
  @NonNull
  public static FragmentHistoryBottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHistoryBottomSheetBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentHistoryBottomSheetBinding)bind(component, view, R.layout.fragment_history_bottom_sheet);
  }
}
