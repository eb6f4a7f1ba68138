/*
 * Holds typed references to the views of the v6_lv_oa_song row layout and offers static factories
 * that inflate that layout or attach to an existing view of it. A subclass locates the views and
 * passes them to the protected constructor, which stores each one in a final field. Callers then
 * reach the views directly instead of searching by id. The inflate and bind overloads that take no
 * component fill in DataBindingUtil's default component and delegate to the deprecated overloads,
 * which pass the layout resource to the library.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public abstract class V6LvOaSongBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout artistNameContainer;

  @NonNull
  public final Space bottomMargin;

  @NonNull
  public final ConstraintLayout cellBackground;

  @NonNull
  public final ImageView icProgramSong;

  @NonNull
  public final ImageView icProgramSongGoogds;

  @NonNull
  public final ImageView icProgramSongTicket;

  @NonNull
  public final ImageView imageViewSong;

  @NonNull
  public final LinearLayout linearTitile;

  /**
   * The implementation passes slot 0 here, so this field is the layout's root view rather than a
   * child found by id.
   */
  @NonNull
  public final ConstraintLayout oaSongContainer;

  @NonNull
  public final ConstraintLayout posterContainer;

  @NonNull
  public final LinearLayout purchaseIconContainer;

  @NonNull
  public final TextView textViewArtistName;

  @NonNull
  public final TextView textViewOADateStart;

  @NonNull
  public final TextView textViewOAProgram;

  @NonNull
  public final TextView textViewSongName;

  @NonNull
  public final Space topMargin;

  /**
   * _localFieldCount is the number of observable fields the binding tracks, and the implementation
   * passes 0. The view parameters are in alphabetical order, not layout order, and the
   * implementation must cast its slots in this same order.
   */
  protected V6LvOaSongBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout artistNameContainer, Space bottomMargin, ConstraintLayout cellBackground,
      ImageView icProgramSong, ImageView icProgramSongGoogds, ImageView icProgramSongTicket,
      ImageView imageViewSong, LinearLayout linearTitile, ConstraintLayout oaSongContainer,
      ConstraintLayout posterContainer, LinearLayout purchaseIconContainer,
      TextView textViewArtistName, TextView textViewOADateStart, TextView textViewOAProgram,
      TextView textViewSongName, Space topMargin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.artistNameContainer = artistNameContainer;
    this.bottomMargin = bottomMargin;
    this.cellBackground = cellBackground;
    this.icProgramSong = icProgramSong;
    this.icProgramSongGoogds = icProgramSongGoogds;
    this.icProgramSongTicket = icProgramSongTicket;
    this.imageViewSong = imageViewSong;
    this.linearTitile = linearTitile;
    this.oaSongContainer = oaSongContainer;
    this.posterContainer = posterContainer;
    this.purchaseIconContainer = purchaseIconContainer;
    this.textViewArtistName = textViewArtistName;
    this.textViewOADateStart = textViewOADateStart;
    this.textViewOAProgram = textViewOAProgram;
    this.textViewSongName = textViewSongName;
    this.topMargin = topMargin;
  }

  @NonNull
  public static V6LvOaSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the library's default component; the overload below does the actual inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static V6LvOaSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated row is added to root. When it is false, root still
    // supplies layout parameters but the row stays detached, which is what a list adapter needs.
    return ViewDataBinding.<V6LvOaSongBinding>inflateInternal(inflater, R.layout.v6_lv_oa_song, root, attachToRoot, component);
  }

  @NonNull
  public static V6LvOaSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static V6LvOaSongBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the row gets no parent layout parameters and is never
    // attached.
    return ViewDataBinding.<V6LvOaSongBinding>inflateInternal(inflater, R.layout.v6_lv_oa_song, null, false, component);
  }

  @NonNull
  public static V6LvOaSongBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated from v6_lv_oa_song, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @Nullable
  public static V6LvOaSongBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding to build for the view; the result is annotated
    // @Nullable, so callers of this overload should expect null.
    return (V6LvOaSongBinding)bind(component, view, R.layout.v6_lv_oa_song);
  }
}
