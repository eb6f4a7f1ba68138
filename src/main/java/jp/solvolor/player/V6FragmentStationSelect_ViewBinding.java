/*
 * Connects V6FragmentStationSelect's title and tv_right fields to the layout, and forwards
 * debounced clicks on tv_right and btn_header_back to its onClick. unbind nulls both fields and
 * detaches both listeners. Each lookup throws an exception naming the quoted field when a view is
 * missing or has the wrong type.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class V6FragmentStationSelect_ViewBinding implements Unbinder {
  private V6FragmentStationSelect target;

  private View view7f0a04e7;

  private View view7f0a00c6;

  @UiThread
  public V6FragmentStationSelect_ViewBinding(final V6FragmentStationSelect target, View source) {
    this.target = target;

    View view;
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    view7f0a04e7 = view;
    // Both buttons share one onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_header_back, "method 'onClick'");
    view7f0a00c6 = view;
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
    V6FragmentStationSelect target = this.target;
    // target is cleared first, so a second unbind throws instead of detaching the listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeaderTitle = null;
    target.tvRight = null;

    view7f0a04e7.setOnClickListener(null);
    view7f0a04e7 = null;
    view7f0a00c6.setOnClickListener(null);
    view7f0a00c6 = null;
  }
}
