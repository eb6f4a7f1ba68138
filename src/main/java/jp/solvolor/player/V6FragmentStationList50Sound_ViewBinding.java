/*
 * Connects V6FragmentStationList50Sound to its layout. The constructor looks up the list, progress
 * bar, title and tv_right views and assigns them to the target's fields. It also attaches
 * debouncing click listeners to tv_right and btn_header_back, and both forward to the target's one
 * onClick. unbind reverses this by nulling the fields and detaching the listeners.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.solvolor.player.view.alphabet_recycler_view.FastScrollRecyclerView;

public class V6FragmentStationList50Sound_ViewBinding implements Unbinder {
  private V6FragmentStationList50Sound target;

  private View view7f0a04e7;

  private View view7f0a00c6;

  @UiThread
  public V6FragmentStationList50Sound_ViewBinding(final V6FragmentStationList50Sound target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the quoted field if the view is missing or
    // has the wrong type.
    target.rvStations = Utils.findRequiredViewAsType(source, R.id.rv_stations, "field 'rvStations'", FastScrollRecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
    view7f0a04e7 = view;
    // The debouncing listener ignores a click that comes too soon after another, so a fast double
    // tap reaches onClick only once.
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
    V6FragmentStationList50Sound target = this.target;
    // target is cleared first, so a second unbind throws instead of nulling fields and listeners
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvStations = null;
    target.progressBar = null;
    target.tvHeaderTitle = null;
    target.tvRight = null;

    view7f0a04e7.setOnClickListener(null);
    view7f0a04e7 = null;
    view7f0a00c6.setOnClickListener(null);
    view7f0a00c6 = null;
  }
}
