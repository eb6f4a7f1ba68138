/*
 * Abstract data-binding class that keeps references to seventeen views of one inflated layout:
 * spaces, image views, text views and the button and container layouts. A concrete subclass maps
 * the views from the tree and passes them to the constructor, which assigns them to public final
 * fields. The static inflate overloads build the tree from R.layout.item_custom_spinner_item
 * through DataBindingUtil, and the bind overloads attach to an existing tree. The overloads
 * without a DataBindingComponent use the default component.
 */
package jp.solvolor.player.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import jp.solvolor.player.R;

public abstract class ItemMyFavoriteProgramBinding extends ViewDataBinding {
  /**
   * Like every field here, this is non-null once the binding is built, because the constructor
   * receives each view from the subclass's mapping.
   */
  @NonNull
  public final Space bottomMargin;

  @NonNull
  public final LinearLayout buttonEdit;

  @NonNull
  public final LinearLayout buttonNotification;

  @NonNull
  public final ConstraintLayout cellBackground;

  @NonNull
  public final TextView date;

  @NonNull
  public final LinearLayout favoriteButtonsContainer;

  @NonNull
  public final ImageView imgEdit;

  @NonNull
  public final ImageView imgNotification;

  @NonNull
  public final ImageView imvProgramPoster;

  @NonNull
  public final ImageView imvStationLogo;

  @NonNull
  public final LinearLayout linearTitile;

  @NonNull
  public final ConstraintLayout notificationContainer;

  @NonNull
  public final TextView performer;

  @NonNull
  public final ConstraintLayout posterContainer;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView title;

  @NonNull
  public final Space topMargin;

  /**
   * The parameters come in alphabetical order of field name and are assigned one to one. The local
   * field count is passed straight to the base class.
   */
  protected ItemMyFavoriteProgramBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Space bottomMargin, LinearLayout buttonEdit, LinearLayout buttonNotification,
      ConstraintLayout cellBackground, TextView date, LinearLayout favoriteButtonsContainer,
      ImageView imgEdit, ImageView imgNotification, ImageView imvProgramPoster,
      ImageView imvStationLogo, LinearLayout linearTitile, ConstraintLayout notificationContainer,
      TextView performer, ConstraintLayout posterContainer, TextView textView3, TextView title,
      Space topMargin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomMargin = bottomMargin;
    this.buttonEdit = buttonEdit;
    this.buttonNotification = buttonNotification;
    this.cellBackground = cellBackground;
    this.date = date;
    this.favoriteButtonsContainer = favoriteButtonsContainer;
    this.imgEdit = imgEdit;
    this.imgNotification = imgNotification;
    this.imvProgramPoster = imvProgramPoster;
    this.imvStationLogo = imvStationLogo;
    this.linearTitile = linearTitile;
    this.notificationContainer = notificationContainer;
    this.performer = performer;
    this.posterContainer = posterContainer;
    this.textView3 = textView3;
    this.title = title;
    this.topMargin = topMargin;
  }

  /**
   * Same as the four-argument inflate with the default component. When attachToRoot is true, the
   * new tree is added to root.
   */
  @NonNull
  public static ItemMyFavoriteProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemMyFavoriteProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // Inflates item_custom_spinner_item and casts the binding DataBindingUtil returns for that
    // layout id to this type.
    return DataBindingUtil.<ItemMyFavoriteProgramBinding>inflate(inflater, R.layout.item_custom_spinner_item, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemMyFavoriteProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with a null parent and no attachment, so the root view's layout attributes that need
   * a parent are not applied.
   */
  @NonNull
  public static ItemMyFavoriteProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ItemMyFavoriteProgramBinding>inflate(inflater, R.layout.item_custom_spinner_item, null, false, bindingComponent);
  }

  /**
   * Creates no views: view is expected to be the root of a tree already inflated from
   * item_custom_spinner_item.
   */
  public static ItemMyFavoriteProgramBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemMyFavoriteProgramBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The binding DataBindingUtil builds or finds for this layout id is cast to this type.
    return (ItemMyFavoriteProgramBinding)bind(bindingComponent, view, R.layout.item_custom_spinner_item);
  }
}
