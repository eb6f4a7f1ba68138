/*
 * Fills the fragment's recyclerView from the given source view and keeps the fragment until
 * unbind. The lookup fails if recycler_view is missing or is not a RecyclerView.
 */
package jp.solvolor.player;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the recycler view of V6FragmentLookUpResult, and clears it on unbind.
 */
public class V6FragmentLookUpResult_ViewBinding implements Unbinder {
  private V6FragmentLookUpResult target;

  public V6FragmentLookUpResult_ViewBinding(V6FragmentLookUpResult target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    V6FragmentLookUpResult target = this.target;
    // unbind forgets the fragment, so it can only succeed once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
