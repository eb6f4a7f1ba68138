/*
 * Binds the station row holder's logo, name and container views from a row view, and nulls all
 * three on unbind so the holder drops its view references. The binder keeps its target until
 * unbind, which may run once.
 */
package jp.solvolor.player.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class StationList50SoundAdapter$StationViewHolder_ViewBinding implements Unbinder {
  private StationList50SoundAdapter.StationViewHolder target;

  public StationList50SoundAdapter$StationViewHolder_ViewBinding(
      StationList50SoundAdapter.StationViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type, naming the
    // field in the message.
    target.imvLogo = Utils.findRequiredViewAsType(source, R.id.imv_logo, "field 'imvLogo'", ImageView.class);
    target.tvStationName = Utils.findRequiredViewAsType(source, R.id.tv_station_name, "field 'tvStationName'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    StationList50SoundAdapter.StationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvLogo = null;
    target.tvStationName = null;
    target.container = null;
  }
}
