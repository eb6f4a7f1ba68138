/*
 * Gives typed access to the seven id'd views of the layout_my_list_program_cell_detail layout: two
 * ImageViews and five TextViews. The inflate methods create the tree from the resource, and the
 * bind methods wrap an existing one. Either returns an instance whose final fields point at those
 * views. The layout is also included by layout_my_list_program_cell, whose binding exposes an
 * instance of this type as programCellDetail. Overloads without a component pass DataBindingUtil's
 * default component to the deprecated ones, which call ViewDataBinding.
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
 * Holds the views of the layout_my_list_program_cell_detail layout that its callers use. Each
 * field is assigned once, by the generated subclass, from the mapped view array; views arrive
 * sorted by field name.
 */
public abstract class LayoutMyListProgramCellDetailBinding extends ViewDataBinding {
  /**
   * Like every view field here, final and declared non-null, and set once in the constructor.
   */
  @NonNull
  public final ImageView imvProgramPoster;

  @NonNull
  public final ImageView imvStationLogo;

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
   * The local field count goes to ViewDataBinding. The seven views are then stored in the order
   * given.
   */
  protected LayoutMyListProgramCellDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imvProgramPoster,
      ImageView imvStationLogo,
      TextView programPersonality,
      TextView tvGenrePersonality,
      TextView tvGenreProgram,
      TextView tvProgramTime,
      TextView tvProgramTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imvProgramPoster = imvProgramPoster;
    this.imvStationLogo = imvStationLogo;
    this.programPersonality = programPersonality;
    this.tvGenrePersonality = tvGenrePersonality;
    this.tvGenreProgram = tvGenreProgram;
    this.tvProgramTime = tvProgramTime;
    this.tvProgramTitle = tvProgramTitle;
  }

  @NonNull
  public static LayoutMyListProgramCellDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When root is non-null but attachToRoot is false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMyListProgramCellDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates layout_my_list_program_cell_detail and binds the new tree, passing the component
    // through unchanged.
    return ViewDataBinding.<LayoutMyListProgramCellDetailBinding>inflateInternal(inflater, R.layout.layout_my_list_program_cell_detail, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutMyListProgramCellDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the tree comes back unattached and the caller must add its root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMyListProgramCellDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutMyListProgramCellDetailBinding>inflateInternal(inflater, R.layout.layout_my_list_program_cell_detail, null, false, component);
  }

  @NonNull
  public static LayoutMyListProgramCellDetailBinding bind(@NonNull View view) {
    // Wraps an existing tree using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutMyListProgramCellDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires the view to be the root of a layout_my_list_program_cell_detail tree.
    return (LayoutMyListProgramCellDetailBinding)bind(component, view, R.layout.layout_my_list_program_cell_detail);
  }
}
