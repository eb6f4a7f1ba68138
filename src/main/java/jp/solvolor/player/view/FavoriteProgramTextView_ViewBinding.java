/*
 * Binding used by ButterKnife.bind for FavoriteProgramTextView: it assigns the title, selection
 * and icon fields by id, and unbind clears them again.
 */
package jp.solvolor.player.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class FavoriteProgramTextView_ViewBinding implements Unbinder {
  private FavoriteProgramTextView target;

  public FavoriteProgramTextView_ViewBinding(FavoriteProgramTextView target) {
    this(target, target);
  }

  /**
   * source is the hierarchy searched. A missing id or a view of the wrong type fails inside
   * findRequiredViewAsType, with a message that names the field.
   */
  public FavoriteProgramTextView_ViewBinding(FavoriteProgramTextView target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tvTitle'", TextView.class);
    target.tvSelection = Utils.findRequiredViewAsType(source, R.id.tv_item_selection, "field 'tvSelection'", TextView.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imv_icon, "field 'imgIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    FavoriteProgramTextView target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSelection = null;
    target.imgIcon = null;
  }
}
