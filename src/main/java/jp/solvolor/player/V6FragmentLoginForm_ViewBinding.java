/*
 * Binds V6FragmentLoginForm's header title and close-icon click from its inflated view, and clears
 * both in unbind, which throws if called a second time.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class V6FragmentLoginForm_ViewBinding implements Unbinder {
  private V6FragmentLoginForm target;

  /**
   * Held so unbind can remove the listener set on the close icon.
   */
  private View imvIconCloseView;

  @UiThread
  public V6FragmentLoginForm_ViewBinding(V6FragmentLoginForm target, View source) {
    this.target = target;

    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.imv_icon_close, "method 'onCloseScreenClick'");
    imvIconCloseView = view;
    // Clicks pass through the debouncing listener to onCloseScreenClick, so quick repeated taps
    // are filtered.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseScreenClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    V6FragmentLoginForm target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its field is cleared, so a repeat call fails at the check
    // above.
    this.target = null;

    target.tvHeaderTitle = null;

    imvIconCloseView.setOnClickListener(null);
    imvIconCloseView = null;
  }
}
