/*
 * Gives typed access to the ten named parts of the program cell layout, with the same inflate and
 * bind entry points as the other bindings here; each defaults the component via
 * DataBindingUtil.getDefaultComponent() before forwarding. One part, programCellDetail, is not a
 * view but a LayoutProgramCellDetailBinding for an included layout, so its views are reached
 * through it. LayoutProgramCellBindingImpl fills the fields and keeps the nested binding in step
 * with this one.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public abstract class LayoutProgramCellBinding extends ViewDataBinding {
  @NonNull
  public final Space bottomMargin;

  @NonNull
  public final ImageView buttonMyList;

  @NonNull
  public final FrameLayout buttonMyListContainer;

  @NonNull
  public final LinearLayout cellBackground;

  @NonNull
  public final ImageView imvSpeaker;

  @NonNull
  public final View myListActionView;

  /**
   * This is a nested binding rather than a View: use programCellDetail.getRoot() for its root
   * view, and its own fields for the detail views.
   */
  @NonNull
  public final LayoutProgramCellDetailBinding programCellDetail;

  @NonNull
  public final ConstraintLayout programContainer;

  @NonNull
  public final RelativeLayout speakerContainer;

  @NonNull
  public final Space topMargin;

  /**
   * Parameters follow field-name order, and the Impl casts its bindings array slots in that same
   * order. The Impl passes 1 for _localFieldCount, for the nested binding.
   */
  protected LayoutProgramCellBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Space bottomMargin, ImageView buttonMyList, FrameLayout buttonMyListContainer,
      LinearLayout cellBackground, ImageView imvSpeaker, View myListActionView,
      LayoutProgramCellDetailBinding programCellDetail, ConstraintLayout programContainer,
      RelativeLayout speakerContainer, Space topMargin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomMargin = bottomMargin;
    this.buttonMyList = buttonMyList;
    this.buttonMyListContainer = buttonMyListContainer;
    this.cellBackground = cellBackground;
    this.imvSpeaker = imvSpeaker;
    this.myListActionView = myListActionView;
    this.programCellDetail = programCellDetail;
    this.programContainer = programContainer;
    this.speakerContainer = speakerContainer;
    this.topMargin = topMargin;
  }

  @NonNull
  public static LayoutProgramCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutProgramCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutProgramCellBinding>inflateInternal(inflater, R.layout.layout_program_cell, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutProgramCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutProgramCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // into a container.
    return ViewDataBinding.<LayoutProgramCellBinding>inflateInternal(inflater, R.layout.layout_program_cell, null, false, component);
  }

  public static LayoutProgramCellBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutProgramCellBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an existing view tree inflated from layout_program_cell instead of creating a new one.
    return (LayoutProgramCellBinding)bind(component, view, R.layout.layout_program_cell);
  }
}
