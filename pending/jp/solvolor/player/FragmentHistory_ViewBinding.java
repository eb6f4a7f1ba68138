/*
 * Binds a FragmentHistory's view fields and its click handler from an inflated view, and clears
 * them again. The constructor fills six fields of the target and wires one clickable view to
 * target.onClick. unbind undoes both and drops the target, so it can run only once.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentHistory_ViewBinding implements Unbinder {
  private FragmentHistory target;

  /**
   * Kept so unbind can detach the click listener from the same view it was attached to.
   */
  private View imvExpandView;

  @UiThread
  public FragmentHistory_ViewBinding(FragmentHistory target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent or the view is not of the given type, and the
    // quoted text names the field in that error.
    target.locationPicker = Utils.findRequiredViewAsType(source, R.id.llTexts, "field 'locationPicker'", LinearLayout.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tvTextLimit, "field 'tvArea'", TextView.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvHeaderTitle'", TextView.class);
    target.imv_expand = Utils.findRequiredViewAsType(source, R.id.img_notification, "field 'imv_expand'", ImageView.class);
    target.tvNoHisoty = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvNoHisoty'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.progress_circular, "field 'recyclerView'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.imv_expand, "method 'onClick'");
    imvExpandView = view;
    // The debouncing listener filters rapid repeat clicks before it forwards one to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentHistory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationPicker = null;
    target.tvArea = null;
    target.tvHeaderTitle = null;
    target.imv_expand = null;
    target.tvNoHisoty = null;
    target.recyclerView = null;

    imvExpandView.setOnClickListener(null);
    imvExpandView = null;
  }
}
