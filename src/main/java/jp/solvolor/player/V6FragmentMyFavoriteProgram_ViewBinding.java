/*
 * Looks up four views of a V6FragmentMyFavoriteProgram inside the given root view, writes them
 * into the fragment's fields, and clears those fields again in unbind. The constructor runs on the
 * UI thread and must finish before the fragment reads these fields. unbind works once: it nulls
 * target first, so a second call throws.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class V6FragmentMyFavoriteProgram_ViewBinding implements Unbinder {
  private V6FragmentMyFavoriteProgram target;

  @UiThread
  public V6FragmentMyFavoriteProgram_ViewBinding(V6FragmentMyFavoriteProgram target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another
    // class, and names the field in the message.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.sortBtn = Utils.findRequiredViewAsType(source, R.id.sortBtn, "field 'sortBtn'", Button.class);
  }

  @Override
  public void unbind() {
    V6FragmentMyFavoriteProgram target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.tvDescription = null;
    target.sortBtn = null;
  }
}
