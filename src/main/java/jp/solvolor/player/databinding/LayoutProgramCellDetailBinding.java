/*
 * Gives typed access to the ten views of the program cell detail layout. Its inflate and bind
 * entry points default the component through DataBindingUtil.getDefaultComponent() and forward to
 * ViewDataBinding. Besides standalone use, LayoutProgramCellBindingImpl receives an instance of
 * this type for its included layout and exposes it as programCellDetail.
 * LayoutProgramCellDetailBindingImpl fills the fields through the protected constructor.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public abstract class LayoutProgramCellDetailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageViewLimiter;

  @NonNull
  public final ImageView imvProgramPoster;

  @NonNull
  public final ImageView imvStationLogo;

  @NonNull
  public final LinearLayout linearTitle;

  @NonNull
  public final ConstraintLayout posterContainer;

  @NonNull
  public final TextView programPersonality;

  @NonNull
  public final TextView tvGenrePersonality;

  @NonNull
  public final TextView tvGenreProgram;

  @NonNull
  public final TextView tvProgramTime;

  @NonNull
  public final TextView tvProgramTitle;

  /**
   * Parameters are in field-name order, which the Impl's casts of its bindings slots must follow.
   * A slot passed to the wrong parameter puts a view in the wrong field or fails at the cast.
   */
  protected LayoutProgramCellDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageViewLimiter, ImageView imvProgramPoster,
      ImageView imvStationLogo, LinearLayout linearTitle, ConstraintLayout posterContainer,
      TextView programPersonality, TextView tvGenrePersonality, TextView tvGenreProgram,
      TextView tvProgramTime, TextView tvProgramTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewLimiter = imageViewLimiter;
    this.imvProgramPoster = imvProgramPoster;
    this.imvStationLogo = imvStationLogo;
    this.linearTitle = linearTitle;
    this.posterContainer = posterContainer;
    this.programPersonality = programPersonality;
    this.tvGenrePersonality = tvGenrePersonality;
    this.tvGenreProgram = tvGenreProgram;
    this.tvProgramTime = tvProgramTime;
    this.tvProgramTitle = tvProgramTitle;
  }

  @NonNull
  public static LayoutProgramCellDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutProgramCellDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.layout_program_cell_detail and returns the binding for it;
    // attachToRoot decides whether the tree is added to root.
    return ViewDataBinding.<LayoutProgramCellDetailBinding>inflateInternal(inflater, R.layout.layout_program_cell_detail, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutProgramCellDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutProgramCellDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach: the caller adds the returned root to a container.
    return ViewDataBinding.<LayoutProgramCellDetailBinding>inflateInternal(inflater, R.layout.layout_program_cell_detail, null, false, component);
  }

  public static LayoutProgramCellDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutProgramCellDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Used for a tree already inflated from this layout, such as one placed by an include, cast to
    // this type.
    return (LayoutProgramCellDetailBinding)bind(component, view, R.layout.layout_program_cell_detail);
  }
}
