/*
 * Connects the dialog's close icon and login container to onViewClick through debouncing click
 * listeners. It keeps both views so unbind can detach their listeners. unbind works only once:
 * target is cleared on the first call, so a second call throws.
 */
package jp.solvolor.player;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class V6FragmentDialogRequestRegister_ViewBinding implements Unbinder {
  private V6FragmentDialogRequestRegister target;

  private View imvCloseView;

  private View loginContainerView;

  @UiThread
  public V6FragmentDialogRequestRegister_ViewBinding(final V6FragmentDialogRequestRegister target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout. The description string names
    // the method that needed the view.
    view = Utils.findRequiredView(source, R.id.imv_close, "method 'onViewClick'");
    imvCloseView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls
    // onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_container, "method 'onViewClick'");
    loginContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    imvCloseView.setOnClickListener(null);
    imvCloseView = null;
    loginContainerView.setOnClickListener(null);
    loginContainerView = null;
  }
}
