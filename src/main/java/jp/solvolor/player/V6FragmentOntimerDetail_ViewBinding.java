/*
 * Binds the on-timer detail fragment's header views, and its close icon, to the fragment's fields.
 * The constructor looks up each required view by id and wires taps on the close icon to
 * onClickBack through a debouncing listener. unbind nulls every bound field, detaches that
 * listener and, once cleared, throws if called again.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class V6FragmentOntimerDetail_ViewBinding implements Unbinder {
  private V6FragmentOntimerDetail target;

  /**
   * Holds the close icon separately so unbind can remove its click listener after the fragment's
   * field has been nulled.
   */
  private View closeView;

  public V6FragmentOntimerDetail_ViewBinding(final V6FragmentOntimerDetail target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnHeaderBack, "field 'btnBack'", ImageButton.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvHeaderTitle, "field 'tvHeaderTitle'", TextView.class);
    target.imageView_Menu = Utils.findRequiredViewAsType(source, R.id.imageView_Menu, "field 'imageView_Menu'", ImageButton.class);
    // The description string names both the field and the method, because this one view serves as
    // a field and as a click source.
    view = Utils.findRequiredView(source, R.id.imageView_onTimerClose, "field 'imageView_onTimerClose' and method 'onClickBack'");
    target.imageView_onTimerClose = Utils.castView(view, R.id.imageView_onTimerClose, "field 'imageView_onTimerClose'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    V6FragmentOntimerDetail target = this.target;
    // target is set to null below, so a repeat call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvHeaderTitle = null;
    target.imageView_Menu = null;
    target.imageView_onTimerClose = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
