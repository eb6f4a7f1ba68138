/*
 * Binds the date-picker row holder's date text and check icon from an inflated row view, and
 * clears both on unbind; construction fills the holder's fields, and unbind may run once per
 * binder.
 */
package jp.solvolor.player.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class ProgramDatePickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramDatePickerAdapter.ViewHolder target;

  public ProgramDatePickerAdapter$ViewHolder_ViewBinding(ProgramDatePickerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.imvChecked = Utils.findRequiredViewAsType(source, R.id.imvChecked, "field 'imvChecked'", ImageView.class);
  }

  @Override
  public void unbind() {
    ProgramDatePickerAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.imvChecked = null;
  }
}
