/*
 * Exposes the named views of the my-page layout as public final fields: twenty text views and one
 * nested binding, toolbar, for an included layout. Instances come from the inflate methods, which
 * inflate R.layout.fragment_my_page, or from bind on an existing root. The data binding library
 * creates the implementation for that layout id and passes the located views and the nested
 * binding to the protected constructor. The class declares no binding variables, so callers set
 * text and listeners through these fields.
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
 * Holds the views of the fragment_my_page layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentMyPageBinding extends ViewDataBinding {
  @NonNull
  public final TextView currentBufferTimeValue;

  @NonNull
  public final TextView currentOffTimerValue;

  @NonNull
  public final TextView currentOnTimerValue;

  @NonNull
  public final TextView listeningHistory;

  @NonNull
  public final TextView menuAppDetail;

  @NonNull
  public final TextView menuBufferTime;

  @NonNull
  public final TextView menuCityInfo;

  @NonNull
  public final TextView menuEnjoy;

  @NonNull
  public final TextView menuHelp;

  @NonNull
  public final TextView menuNotificationSettings;

  @NonNull
  public final TextView menuOffTimer;

  @NonNull
  public final TextView menuOnTimer;

  @NonNull
  public final TextView menuPrivacy;

  @NonNull
  public final TextView menuSelectStation;

  @NonNull
  public final TextView menuSpCommercial;

  @NonNull
  public final TextView menuTerm;

  @NonNull
  public final TextView purchasedRestore;

  @NonNull
  public final TextView selectedGenre;

  /**
   * A nested binding for an included layout rather than a view; its own fields give access to the
   * included layout's views.
   */
  @NonNull
  public final CustomToolbarBinding toolbar;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView userInfo;

  /**
   * Parameters follow alphabetical field order. The implementation supplies _localFieldCount,
   * which tells the base class how many observed objects it tracks.
   */
  protected FragmentMyPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView currentBufferTimeValue,
      TextView currentOffTimerValue,
      TextView currentOnTimerValue,
      TextView listeningHistory,
      TextView menuAppDetail,
      TextView menuBufferTime,
      TextView menuCityInfo,
      TextView menuEnjoy,
      TextView menuHelp,
      TextView menuNotificationSettings,
      TextView menuOffTimer,
      TextView menuOnTimer,
      TextView menuPrivacy,
      TextView menuSelectStation,
      TextView menuSpCommercial,
      TextView menuTerm,
      TextView purchasedRestore,
      TextView selectedGenre,
      CustomToolbarBinding toolbar,
      TextView tvLogin,
      TextView userInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentBufferTimeValue = currentBufferTimeValue;
    this.currentOffTimerValue = currentOffTimerValue;
    this.currentOnTimerValue = currentOnTimerValue;
    this.listeningHistory = listeningHistory;
    this.menuAppDetail = menuAppDetail;
    this.menuBufferTime = menuBufferTime;
    this.menuCityInfo = menuCityInfo;
    this.menuEnjoy = menuEnjoy;
    this.menuHelp = menuHelp;
    this.menuNotificationSettings = menuNotificationSettings;
    this.menuOffTimer = menuOffTimer;
    this.menuOnTimer = menuOnTimer;
    this.menuPrivacy = menuPrivacy;
    this.menuSelectStation = menuSelectStation;
    this.menuSpCommercial = menuSpCommercial;
    this.menuTerm = menuTerm;
    this.purchasedRestore = purchasedRestore;
    this.selectedGenre = selectedGenre;
    this.toolbar = toolbar;
    this.tvLogin = tvLogin;
    this.userInfo = userInfo;
  }

  /**
   * Uses the default component from DataBindingUtil. With attachToRoot true the result is added to
   * root; otherwise root only lends layout parameters.
   */
  @NonNull
  public static FragmentMyPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This variant takes an explicit component; the inflate and bind overloads without one pass
   * DataBindingUtil's default.
   */
  @NonNull
  @Deprecated
  public static FragmentMyPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMyPageBinding>inflateInternal(inflater, R.layout.fragment_my_page, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMyPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The parent is fixed to null with attachToRoot false, so the returned root is unattached.
   */
  @NonNull
  @Deprecated
  public static FragmentMyPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMyPageBinding>inflateInternal(inflater, R.layout.fragment_my_page, null, false, component);
  }

  /**
   * view must be the root of an inflated fragment_my_page layout, because the lookup is keyed by
   * that layout id.
   */
  @NonNull
  public static FragmentMyPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMyPageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library returning the binding type registered for
    // R.layout.fragment_my_page.
    return (FragmentMyPageBinding)bind(component, view, R.layout.fragment_my_page);
  }
}
