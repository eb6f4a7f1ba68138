/*
 * Looks up the three child views of a MenuSettingView by id and stores them in its public fields,
 * then nulls them again on unbind. The one-argument constructor searches inside the target view
 * itself.
 */
package jp.solvolor.player.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class MenuSettingView_ViewBinding implements Unbinder {
  private MenuSettingView target;

  public MenuSettingView_ViewBinding(MenuSettingView target) {
    this(target, target);
  }

  public MenuSettingView_ViewBinding(MenuSettingView target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tvTitle'", TextView.class);
    target.tvSelection = Utils.findRequiredViewAsType(source, R.id.tv_item_selection, "field 'tvSelection'", TextView.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imv_icon, "field 'imgIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MenuSettingView target = this.target;
    // A second unbind finds target already null and throws, so unbinding may happen only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSelection = null;
    target.imgIcon = null;
  }
}
