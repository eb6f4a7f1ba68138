/*
 * Binds V6FragmentLive's recyclerView and imvBanner to the views with ids recycler_view and
 * imv_banner; Utils.findRequiredViewAsType throws if either is missing or has the wrong type.
 * unbind sets both fields and the target to null, and a second unbind throws
 * IllegalStateException.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class V6FragmentLive_ViewBinding implements Unbinder {
  private V6FragmentLive target;

  public V6FragmentLive_ViewBinding(V6FragmentLive target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.imvBanner = Utils.findRequiredViewAsType(source, R.id.imv_banner, "field 'imvBanner'", ImageView.class);
  }

  @Override
  public void unbind() {
    V6FragmentLive target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.imvBanner = null;
  }
}
