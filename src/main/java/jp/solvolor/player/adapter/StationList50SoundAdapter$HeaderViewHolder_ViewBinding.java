/*
 * Binds the station list header holder's text view from a row view and clears it on unbind; only
 * one unbind is allowed per binder, a second one throws.
 */
package jp.solvolor.player.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class StationList50SoundAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private StationList50SoundAdapter.HeaderViewHolder target;

  public StationList50SoundAdapter$HeaderViewHolder_ViewBinding(
      StationList50SoundAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // Fails at bind time if the row has no view with this id or it is not a TextView.
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'tvHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    StationList50SoundAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeader = null;
  }
}
