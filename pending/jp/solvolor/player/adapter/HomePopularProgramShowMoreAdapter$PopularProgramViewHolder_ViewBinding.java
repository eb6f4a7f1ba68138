/*
 * Connects a program card's views to the fields of PopularProgramViewHolder, and later disconnects
 * them. The constructor finds each view in source by its id, casts it to the field's type and
 * stores it on target. unbind then sets every field and the stored target to null. So the
 * constructor must run before unbind, and unbind may run only once.
 */
package jp.solvolor.player.adapter;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class HomePopularProgramShowMoreAdapter$PopularProgramViewHolder_ViewBinding implements Unbinder {
  private HomePopularProgramShowMoreAdapter.PopularProgramViewHolder target;

  @UiThread
  public HomePopularProgramShowMoreAdapter$PopularProgramViewHolder_ViewBinding(HomePopularProgramShowMoreAdapter.PopularProgramViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type, so the card layout must contain all seven ids with matching view classes.
    target.programContainer = Utils.findRequiredViewAsType(source, R.id.time_free_program_container, "field 'programContainer'", LinearLayout.class);
    target.imvStationLogo = Utils.findRequiredViewAsType(source, R.id.imv_station_logo, "field 'imvStationLogo'", ImageView.class);
    target.imvProgramPoster = Utils.findRequiredViewAsType(source, R.id.imv_program_poster, "field 'imvProgramPoster'", ImageView.class);
    target.tvProgramTitle = Utils.findRequiredViewAsType(source, R.id.tv_program_title, "field 'tvProgramTitle'", TextView.class);
    target.tvProgramTime = Utils.findRequiredViewAsType(source, R.id.tv_program_time, "field 'tvProgramTime'", TextView.class);
    target.imageView_Limiter = Utils.findRequiredViewAsType(source, R.id.imageView_Limiter, "field 'imageView_Limiter'", ImageView.class);
    target.imageView_Speaker = Utils.findRequiredViewAsType(source, R.id.imageView_Speaker, "field 'imageView_Speaker'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HomePopularProgramShowMoreAdapter.PopularProgramViewHolder target = this.target;
    // A second call finds target already null and throws, rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programContainer = null;
    target.imvStationLogo = null;
    target.imvProgramPoster = null;
    target.tvProgramTitle = null;
    target.tvProgramTime = null;
    target.imageView_Limiter = null;
    target.imageView_Speaker = null;
  }
}
