/*
 * Fills the three view fields of FavoriteProgramSwitch by id lookup inside a source view and nulls
 * them on unbind, after which setCheck and isChecked would find switchView null.
 */
package jp.solvolor.player.view;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class FavoriteProgramSwitch_ViewBinding implements Unbinder {
  private FavoriteProgramSwitch target;

  public FavoriteProgramSwitch_ViewBinding(FavoriteProgramSwitch target) {
    // Uses the target as the source, so its layout must already be inflated into it.
    this(target, target);
  }

  public FavoriteProgramSwitch_ViewBinding(FavoriteProgramSwitch target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    // The view must be a SwitchCompat; any other type with that id makes the lookup throw.
    target.switchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'switchView'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    FavoriteProgramSwitch target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind throw instead of nulling the fields twice.
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.switchView = null;
  }
}
