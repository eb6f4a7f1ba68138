/*
 * Binds the area picker's header title text and collapse image from the given root view as soon as
 * the binding is built, and unbind releases both fields again.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class V6FragmentAreaPicker2_ViewBinding implements Unbinder {
  private V6FragmentAreaPicker2 target;

  public V6FragmentAreaPicker2_ViewBinding(V6FragmentAreaPicker2 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout, so both views must
    // exist under source.
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_date_picker_title, "field 'tvHeaderTitle'", TextView.class);
    target.imvCollapse = Utils.findRequiredViewAsType(source, R.id.imv_collapse, "field 'imvCollapse'", ImageView.class);
  }

  @Override
  public void unbind() {
    V6FragmentAreaPicker2 target = this.target;
    // Clearing target first makes a second unbind fail at once instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeaderTitle = null;
    target.imvCollapse = null;
  }
}
