/*
 * Connects the settings menu fragment's fields to the views in an inflated layout and later
 * releases them. The constructor finds each required view by id and stores it in the matching
 * field of the target. unbind sets every one of those fields back to null and can be called only
 * once.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.view.MenuSettingView;

public class V6FragmentSettingMenu_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it stays set until unbind, which uses null here to mark
   * bindings already cleared.
   */
  private V6FragmentSettingMenu target;

  @UiThread
  public V6FragmentSettingMenu_ViewBinding(V6FragmentSettingMenu target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is of another
    // type, and puts the quoted field description into the error, so a layout change shows up as a
    // failure when the views are bound.
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvHeaderTitle'", TextView.class);
    target.logoutContainer = Utils.findRequiredViewAsType(source, R.id.llScrollInner, "field 'logoutContainer'", LinearLayout.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvPremium, "field 'tvEmail'", TextView.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_collapse_tags, "field 'tvLogin'", TextView.class);
    target.tvLogout = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvLogout'", TextView.class);
    target.imvClose = Utils.findRequiredViewAsType(source, R.id.imvChecked, "field 'imvClose'", ImageView.class);
    target.bufferTimeSettingView = Utils.findRequiredViewAsType(source, R.id.lvAreaList, "field 'bufferTimeSettingView'", MenuSettingView.class);
    target.onTimerSettingView = Utils.findRequiredViewAsType(source, R.id.media_actions, "field 'onTimerSettingView'", MenuSettingView.class);
    target.offTimerSettingView = Utils.findRequiredViewAsType(source, R.id.masked, "field 'offTimerSettingView'", MenuSettingView.class);
    target.menuTunning = Utils.findRequiredViewAsType(source, R.id.menu_city_info, "field 'menuTunning'", MenuSettingView.class);
    target.menuCityInfo = Utils.findRequiredViewAsType(source, R.id.lvInformationList, "field 'menuCityInfo'", MenuSettingView.class);
    target.menuTopic = Utils.findRequiredViewAsType(source, R.id.menu_bufferTime, "field 'menuTopic'", MenuSettingView.class);
    target.menuEnjoy = Utils.findRequiredViewAsType(source, R.id.main_menu, "field 'menuEnjoy'", MenuSettingView.class);
    target.menuHelping = Utils.findRequiredViewAsType(source, R.id.manualOnly, "field 'menuHelping'", MenuSettingView.class);
    target.menuAppDetail = Utils.findRequiredViewAsType(source, R.id.lottie_layer_name, "field 'menuAppDetail'", MenuSettingView.class);
    target.menuPrivacy = Utils.findRequiredViewAsType(source, R.id.member_status, "field 'menuPrivacy'", MenuSettingView.class);
    target.menuTerm = Utils.findRequiredViewAsType(source, R.id.menu_appDetail, "field 'menuTerm'", MenuSettingView.class);
    target.menuPrivacyInformation = Utils.findRequiredViewAsType(source, R.id.member_status_title, "field 'menuPrivacyInformation'", MenuSettingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V6FragmentSettingMenu target = this.target;
    // A second call to unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each view field to null drops the fragment's references to the old view tree; any
    // later use of these fields then fails with a null dereference until the views are bound
    // again.
    target.tvHeaderTitle = null;
    target.logoutContainer = null;
    target.tvEmail = null;
    target.tvLogin = null;
    target.tvLogout = null;
    target.imvClose = null;
    target.bufferTimeSettingView = null;
    target.onTimerSettingView = null;
    target.offTimerSettingView = null;
    target.menuTunning = null;
    target.menuCityInfo = null;
    target.menuTopic = null;
    target.menuEnjoy = null;
    target.menuHelping = null;
    target.menuAppDetail = null;
    target.menuPrivacy = null;
    target.menuTerm = null;
    target.menuPrivacyInformation = null;
  }
}
