/*
 * Binds the layout_recommend_header field of NullViewHolder to the ConstraintLayout with that id
 * inside the item view, and clears it on unbind. The target reference is the only state: the
 * constructor sets it, and unbind tests and nulls it, so unbind must follow construction and may
 * run only once.
 */
package jp.solvolor.player.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

/**
 * Binding for NullViewHolder. recommend_view must contain layout_recommend_header as a
 * ConstraintLayout, or construction throws.
 */
public class HomeToYouProgramAdapter$NullViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind, and null marks the bindings as cleared.
   */
  private HomeToYouProgramAdapter.NullViewHolder target;

  @UiThread
  public HomeToYouProgramAdapter$NullViewHolder_ViewBinding(HomeToYouProgramAdapter.NullViewHolder target,
      View source) {
    this.target = target;

    target.layout_recommend_header = Utils.findRequiredViewAsType(source, R.id.layout_recommend_header, "field 'layout_recommend_header'", ConstraintLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HomeToYouProgramAdapter.NullViewHolder target = this.target;
    // Unbinding is allowed once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_recommend_header = null;
  }
}
