/*
 * Connects a recommended-program card's views to the fields of HomeToYouProgramAdapter.ViewHolder,
 * and later disconnects them. The constructor finds each view in source by its id and stores it on
 * target, casting it where the field has a specific type. unbind sets all eight fields and the
 * stored target to null. It may run only after the constructor and only once.
 */
package jp.solvolor.player.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class HomeToYouProgramAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeToYouProgramAdapter.ViewHolder target;

  @UiThread
  public HomeToYouProgramAdapter$ViewHolder_ViewBinding(HomeToYouProgramAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView returns a plain View, so this field takes whatever view class the layout
    // uses; a missing id still throws an exception naming the field.
    target.live_program_container = Utils.findRequiredView(source, R.id.live_program_container, "field 'live_program_container'");
    target.poster_container = Utils.findRequiredViewAsType(source, R.id.poster_container, "field 'poster_container'", ConstraintLayout.class);
    target.stationLogo = Utils.findRequiredViewAsType(source, R.id.imv_station_logo, "field 'stationLogo'", ImageView.class);
    target.programPoster = Utils.findRequiredViewAsType(source, R.id.imv_program_poster, "field 'programPoster'", ImageView.class);
    target.programTitle = Utils.findRequiredViewAsType(source, R.id.tv_program_title, "field 'programTitle'", TextView.class);
    target.programTime = Utils.findRequiredViewAsType(source, R.id.tv_program_time, "field 'programTime'", TextView.class);
    target.imageView_Limiter = Utils.findRequiredViewAsType(source, R.id.imageView_Limiter, "field 'imageView_Limiter'", ImageView.class);
    target.imageView_Speaker = Utils.findRequiredViewAsType(source, R.id.imageView_Speaker, "field 'imageView_Speaker'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HomeToYouProgramAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.live_program_container = null;
    target.poster_container = null;
    target.stationLogo = null;
    target.programPoster = null;
    target.programTitle = null;
    target.programTime = null;
    target.imageView_Limiter = null;
    target.imageView_Speaker = null;
  }
}
