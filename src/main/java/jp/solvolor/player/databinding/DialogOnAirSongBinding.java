/*
 * Binding base class for the dialog_on_air_song layout, giving typed access to its cancel and
 * close controls, four purchase buttons, the my-list button, the button container and three text
 * views. The concrete DialogOnAirSongBindingImpl fills these fields through the protected
 * constructor. The static inflate and bind factories pass the layout id to
 * ViewDataBinding.inflateInternal or bind, using DataBindingUtil.getDefaultComponent() when no
 * component is given.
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

public abstract class DialogOnAirSongBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout btnCancel;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ConstraintLayout btnPurchaseAmazon;

  @NonNull
  public final ConstraintLayout btnPurchaseGoods;

  @NonNull
  public final ConstraintLayout btnPurchaseRecochoku;

  @NonNull
  public final ConstraintLayout btnPurchaseTicket;

  @NonNull
  public final ConstraintLayout btnUpdateMyList;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final TextView tvGoodsInfo;

  @NonNull
  public final TextView tvTicketInfo;

  @NonNull
  public final TextView tvUpdateMyList;

  /**
   * The arguments must follow this parameter order, since the subclass passes bindings array
   * entries by position.
   */
  protected DialogOnAirSongBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout btnCancel, ImageView btnClose, ConstraintLayout btnPurchaseAmazon,
      ConstraintLayout btnPurchaseGoods, ConstraintLayout btnPurchaseRecochoku,
      ConstraintLayout btnPurchaseTicket, ConstraintLayout btnUpdateMyList,
      LinearLayout buttonContainer, TextView tvGoodsInfo, TextView tvTicketInfo,
      TextView tvUpdateMyList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnClose = btnClose;
    this.btnPurchaseAmazon = btnPurchaseAmazon;
    this.btnPurchaseGoods = btnPurchaseGoods;
    this.btnPurchaseRecochoku = btnPurchaseRecochoku;
    this.btnPurchaseTicket = btnPurchaseTicket;
    this.btnUpdateMyList = btnUpdateMyList;
    this.buttonContainer = buttonContainer;
    this.tvGoodsInfo = tvGoodsInfo;
    this.tvTicketInfo = tvTicketInfo;
    this.tvUpdateMyList = tvUpdateMyList;
  }

  /**
   * With attachToRoot true, the dialog content is added to root, as in LayoutInflater.inflate.
   */
  @NonNull
  public static DialogOnAirSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogOnAirSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogOnAirSongBinding>inflateInternal(inflater, R.layout.dialog_on_air_song, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root is unattached and gets no layout params from a container.
   */
  @NonNull
  public static DialogOnAirSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that takes an explicit binding component and uses a null parent with
   * attachToRoot false.
   */
  @NonNull
  @Deprecated
  public static DialogOnAirSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogOnAirSongBinding>inflateInternal(inflater, R.layout.dialog_on_air_song, null, false, component);
  }

  /**
   * view must be the root of an inflated dialog_on_air_song layout; it is bound using the default
   * component.
   */
  @NonNull
  public static DialogOnAirSongBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogOnAirSongBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on ViewDataBinding.bind creating the binding that matches the
    // dialog_on_air_song layout id.
    return (DialogOnAirSongBinding)bind(component, view, R.layout.dialog_on_air_song);
  }
}
