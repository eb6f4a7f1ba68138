/*
 * Fills the three public view fields of V6FragmentMyFavoriteOnAir by view id from a given root
 * view, and sets them back to null on unbind.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class V6FragmentMyFavoriteOnAir_ViewBinding implements Unbinder {
  private V6FragmentMyFavoriteOnAir target;

  @UiThread
  public V6FragmentMyFavoriteOnAir_ViewBinding(V6FragmentMyFavoriteOnAir target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or has the wrong type, and the quoted field name is
    // used in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V6FragmentMyFavoriteOnAir target = this.target;
    // Unbinding works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment's recyclerView checks make setupUI and updateUI return
    // early.
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.tvDescription = null;
  }
}
