/*
 * Fills tvTitle and spContent of FavoriteProgramSpinner from views found by id, and nulls them on
 * unbind.
 */
package jp.solvolor.player.view;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class FavoriteProgramSpinner_ViewBinding implements Unbinder {
  private FavoriteProgramSpinner target;

  public FavoriteProgramSpinner_ViewBinding(FavoriteProgramSpinner target) {
    this(target, target);
  }

  public FavoriteProgramSpinner_ViewBinding(FavoriteProgramSpinner target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tvTitle'", TextView.class);
    // The lookup throws if sp_content is absent or is not a Spinner.
    target.spContent = Utils.findRequiredViewAsType(source, R.id.sp_content, "field 'spContent'", Spinner.class);
  }

  @Override
  public void unbind() {
    FavoriteProgramSpinner target = this.target;
    // A second unbind throws, since the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.spContent = null;
  }
}
