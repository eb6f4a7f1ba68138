/*
 * Fills the two view fields of FavoriteProgramEditText by id lookup inside a source view and
 * clears them again on unbind.
 */
package jp.solvolor.player.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class FavoriteProgramEditText_ViewBinding implements Unbinder {
  private FavoriteProgramEditText target;

  public FavoriteProgramEditText_ViewBinding(FavoriteProgramEditText target) {
    // Uses the target itself as the source, so its children must already be inflated.
    this(target, target);
  }

  public FavoriteProgramEditText_ViewBinding(FavoriteProgramEditText target, View source) {
    this.target = target;

    // Throws when the id is absent or the view has another type, naming the field in the message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tvTitle'", TextView.class);
    target.edtContent = Utils.findRequiredViewAsType(source, R.id.edt_content, "field 'edtContent'", EditText.class);
  }

  @Override
  public void unbind() {
    FavoriteProgramEditText target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.edtContent = null;
  }
}
