/*
 * Sets the holder's recommendView field to the layout_recommend_header view found under the item
 * view, and clears it again on unbind. The constructor stores the holder as target, and unbind
 * reads and nulls target before it clears the field, so that one reference is the only state.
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
 * Binding for RecommendViewHolder. recommend_view must contain layout_recommend_header as a
 * ConstraintLayout, or construction throws.
 */
public class HomePopularProgramShowMoreAdapter$RecommendViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, and null after it.
   */
  private HomePopularProgramShowMoreAdapter.RecommendViewHolder target;

  @UiThread
  public HomePopularProgramShowMoreAdapter$RecommendViewHolder_ViewBinding(HomePopularProgramShowMoreAdapter.RecommendViewHolder target,
      View source) {
    this.target = target;

    // The field name in quotes appears only in the exception message when the lookup fails.
    target.recommendView = Utils.findRequiredViewAsType(source, R.id.layout_recommend_header, "field 'recommendView'", ConstraintLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HomePopularProgramShowMoreAdapter.RecommendViewHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recommendView = null;
  }
}
