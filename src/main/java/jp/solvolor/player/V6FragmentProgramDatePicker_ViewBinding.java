/*
 * Binds the three views of V6FragmentProgramDatePicker by id, throwing if a required view is
 * missing or of the wrong type. unbind clears those fields and throws if called a second time.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class V6FragmentProgramDatePicker_ViewBinding implements Unbinder {
  private V6FragmentProgramDatePicker target;

  @UiThread
  public V6FragmentProgramDatePicker_ViewBinding(V6FragmentProgramDatePicker target,
      View source) {
    this.target = target;

    // On failure the message names the field.
    target.rvDatePicker = Utils.findRequiredViewAsType(source, R.id.rv_date_picker, "field 'rvDatePicker'", RecyclerView.class);
    target.tvHeaderDateTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_date_picker_title, "field 'tvHeaderDateTitle'", TextView.class);
    target.tvHeaderDatePickerTitleContainer = Utils.findRequiredViewAsType(source, R.id.tv_header_date_picker_title_container, "field 'tvHeaderDatePickerTitleContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V6FragmentProgramDatePicker target = this.target;
    // The first unbind clears target, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDatePicker = null;
    target.tvHeaderDateTitle = null;
    target.tvHeaderDatePickerTitleContainer = null;
  }
}
