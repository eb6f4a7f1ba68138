/*
 * Binds the off-timer fragment's header views to its fields and routes header back-button taps to
 * the fragment's onClickBack through a debouncing listener. The constructor looks up each required
 * view by id and assigns it. unbind reverses this by clearing the fields and the listener, and may
 * be called only once.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Keeps the target and the back-button view so that unbind can clear both later.
 */
public class V6FragmentOffTimer_ViewBinding implements Unbinder {
  private V6FragmentOffTimer target;

  private View btnBackView;

  public V6FragmentOffTimer_ViewBinding(final V6FragmentOffTimer target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnHeaderBack, "field 'btnBack' and method 'onClickBack'");
    target.btnBack = Utils.castView(view, R.id.btnHeaderBack, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap triggers onClickBack only
    // once.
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
    V6FragmentOffTimer target = this.target;
    // A null target means unbind already ran, so a second call fails fast instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvHeaderTitle = null;
    target.imageView_Menu = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
