/*
 * Gives typed access to the layout_my_list_program_cell layout: six id'd views plus a nested
 * LayoutMyListProgramCellDetailBinding for the layout it includes. The inflate methods create the
 * tree from the resource, and the bind methods wrap an existing one. Either returns an instance
 * whose final fields reach those views and the nested binding. Overloads without a component pass
 * DataBindingUtil's default component to the deprecated ones, which call ViewDataBinding.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the layout_my_list_program_cell layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class LayoutMyListProgramCellBinding extends ViewDataBinding {
  /**
   * Slot 1, view id bottom_margin. Slots follow field-name order up to topMargin at 7.
   */
  @NonNull
  public final Space bottomMargin;

  @NonNull
  public final FrameLayout buttonEdit;

  @NonNull
  public final FrameLayout buttonNotification;

  @NonNull
  public final LinearLayout cellBackground;

  @NonNull
  public final ImageView imgNotification;

  /**
   * A binding rather than a view. Slot 6 holds the binding of the included
   * layout_my_list_program_cell_detail, and its own fields reach the views inside that include.
   */
  @NonNull
  public final LayoutMyListProgramCellDetailBinding programCellDetail;

  @NonNull
  public final Space topMargin;

  /**
   * The local field count goes to ViewDataBinding, and the seven values that follow are stored in
   * slot order. Passing 1 here reserves one observed field for programCellDetail.
   */
  protected LayoutMyListProgramCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Space bottomMargin,
      FrameLayout buttonEdit,
      FrameLayout buttonNotification,
      LinearLayout cellBackground,
      ImageView imgNotification,
      LayoutMyListProgramCellDetailBinding programCellDetail,
      Space topMargin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomMargin = bottomMargin;
    this.buttonEdit = buttonEdit;
    this.buttonNotification = buttonNotification;
    this.cellBackground = cellBackground;
    this.imgNotification = imgNotification;
    this.programCellDetail = programCellDetail;
    this.topMargin = topMargin;
  }

  @NonNull
  public static LayoutMyListProgramCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With root non-null and attachToRoot false, root only lends layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMyListProgramCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates layout_my_list_program_cell together with its nested detail layout and binds the
    // whole tree.
    return ViewDataBinding.<LayoutMyListProgramCellBinding>inflateInternal(inflater, R.layout.layout_my_list_program_cell, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutMyListProgramCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the tree is returned unattached and the caller adds the root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMyListProgramCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutMyListProgramCellBinding>inflateInternal(inflater, R.layout.layout_my_list_program_cell, null, false, component);
  }

  @NonNull
  public static LayoutMyListProgramCellBinding bind(@NonNull View view) {
    // Wraps an existing tree with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMyListProgramCellBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires the view to be the root of a layout_my_list_program_cell tree.
    return (LayoutMyListProgramCellBinding)bind(component, view, R.layout.layout_my_list_program_cell);
  }
}
