/*
 * Connects the buffer-time fragment's header back button, title and menu icon to its fields, and
 * routes back-button taps to onClickBack. unbind clears those fields, removes the click listener
 * from the view kept in view2131361947, and may run only once.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class V6FragmentBufferTime_ViewBinding implements Unbinder {
  private V6FragmentBufferTime target;

  private View view2131361947;

  public V6FragmentBufferTime_ViewBinding(final V6FragmentBufferTime target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnHeaderBack, "field 'btnBack' and method 'onClickBack'");
    target.btnBack = Utils.castView(view, R.id.btnHeaderBack, "field 'btnBack'", ImageButton.class);
    // Kept so unbind can detach the listener from the same view after the fields are nulled.
    view2131361947 = view;
    // The debouncing listener drops rapid repeated taps, so one double tap does not call
    // onClickBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvHeaderTitle, "field 'tvHeaderTitle'", TextView.class);
    target.imageView_Menu = Utils.findRequiredViewAsType(source, R.id.imageView_Menu, "field 'imageView_Menu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    V6FragmentBufferTime target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvHeaderTitle = null;
    target.imageView_Menu = null;

    view2131361947.setOnClickListener(null);
    view2131361947 = null;
  }
}
