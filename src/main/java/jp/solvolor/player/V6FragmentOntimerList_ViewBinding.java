/*
 * Connects the list fragment's header fields to its layout views and wires the back and add
 * buttons to onClickBack and onClickAdd through DebouncingOnClickListener, which drops repeat
 * clicks arriving too soon. unbind clears those fields and detaches both click listeners.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class V6FragmentOntimerList_ViewBinding implements Unbinder {
  private V6FragmentOntimerList target;

  /**
   * Kept so unbind can detach the listeners it set.
   */
  private View backClickView;
  private View addClickView;

  public V6FragmentOntimerList_ViewBinding(final V6FragmentOntimerList target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing; the text names the field and method for the error.
    view = Utils.findRequiredView(source, R.id.btnHeaderBack, "field 'btnBack' and method 'onClickBack'");
    target.btnBack = Utils.castView(view, R.id.btnHeaderBack, "field 'btnBack'", ImageButton.class);
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvHeaderTitle, "field 'tvHeaderTitle'", TextView.class);
    target.imageView_Menu = Utils.findRequiredViewAsType(source, R.id.imageView_Menu, "field 'imageView_Menu'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.imageView_on_timer_add, "field 'imageViewAdd' and method 'onClickAdd'");
    target.imageViewAdd = Utils.castView(view, R.id.imageView_on_timer_add, "field 'imageViewAdd'", ImageView.class);
    addClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAdd();
      }
    });
  }

  @Override
  public void unbind() {
    V6FragmentOntimerList target = this.target;
    // A second unbind throws, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvHeaderTitle = null;
    target.imageView_Menu = null;
    target.imageViewAdd = null;

    backClickView.setOnClickListener(null);
    backClickView = null;
    addClickView.setOnClickListener(null);
    addClickView = null;
  }
}
