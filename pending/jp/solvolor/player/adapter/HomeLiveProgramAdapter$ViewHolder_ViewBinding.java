/*
 * Connects the seven view fields of a live-program row holder to the views with matching resource
 * ids under a given root view, and later disconnects them. The constructor stores the holder and
 * fills each field through Utils.findRequiredViewAsType, which fails at once if a view is absent
 * or has another type. unbind drops the stored holder and then sets every field back to null. The
 * constructor must run first, and unbind may run only once.
 */
package jp.solvolor.player.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class HomeLiveProgramAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; that null is how a repeated unbind is detected.
   */
  private HomeLiveProgramAdapter.ViewHolder target;

  @UiThread
  public HomeLiveProgramAdapter$ViewHolder_ViewBinding(HomeLiveProgramAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field text is used only to build the error message when the lookup fails.
    target.liveProgramContainer = Utils.findRequiredViewAsType(source, R.id.live_program_container, "field 'liveProgramContainer'", LinearLayout.class);
    target.posterContainer = Utils.findRequiredViewAsType(source, R.id.poster_container, "field 'posterContainer'", ConstraintLayout.class);
    target.stationLogo = Utils.findRequiredViewAsType(source, R.id.imv_station_logo, "field 'stationLogo'", ImageView.class);
    target.programPoster = Utils.findRequiredViewAsType(source, R.id.imv_program_poster, "field 'programPoster'", ImageView.class);
    target.imageView_Speaker = Utils.findRequiredViewAsType(source, R.id.imageView_Speaker, "field 'imageView_Speaker'", ImageView.class);
    target.programTitle = Utils.findRequiredViewAsType(source, R.id.tv_program_title, "field 'programTitle'", TextView.class);
    target.programTime = Utils.findRequiredViewAsType(source, R.id.tv_program_time, "field 'programTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeLiveProgramAdapter.ViewHolder target = this.target;
    // A second call ends here with an exception instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The holder is cleared before its fields, so the guard above holds even if a later step
    // fails.
    this.target = null;

    // Dropping these references stops the holder from keeping the row's views alive after
    // unbinding.
    target.liveProgramContainer = null;
    target.posterContainer = null;
    target.stationLogo = null;
    target.programPoster = null;
    target.imageView_Speaker = null;
    target.programTitle = null;
    target.programTime = null;
  }
}
