/*
 * Connects the seven view fields of a popular-program row holder to views found by resource id
 * under a root view, and later sets them back to null. It works the same way as the live-program
 * binding: each lookup must find a view of the stated type, and unbind is allowed once only. This
 * holder also binds a limiter image, and its container field comes from the
 * time_free_program_container id.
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

public class HomePopularProgramAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value means the bindings are already gone.
   */
  private HomePopularProgramAdapter.ViewHolder target;

  @UiThread
  public HomePopularProgramAdapter$ViewHolder_ViewBinding(HomePopularProgramAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The field name and the id name differ here; renaming either one means changing this line.
    target.programContainer = Utils.findRequiredViewAsType(source, R.id.time_free_program_container, "field 'programContainer'", LinearLayout.class);
    target.imvStationLogo = Utils.findRequiredViewAsType(source, R.id.imv_station_logo, "field 'imvStationLogo'", ImageView.class);
    target.imvProgramPoster = Utils.findRequiredViewAsType(source, R.id.imv_program_poster, "field 'imvProgramPoster'", ImageView.class);
    target.tvProgramTitle = Utils.findRequiredViewAsType(source, R.id.tv_program_title, "field 'tvProgramTitle'", TextView.class);
    target.tvProgramTime = Utils.findRequiredViewAsType(source, R.id.tv_program_time, "field 'tvProgramTime'", TextView.class);
    target.imageView_Limiter = Utils.findRequiredViewAsType(source, R.id.imageView_Limiter, "field 'imageView_Limiter'", ImageView.class);
    target.imageView_Speaker = Utils.findRequiredViewAsType(source, R.id.imageView_Speaker, "field 'imageView_Speaker'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePopularProgramAdapter.ViewHolder target = this.target;
    // A repeated unbind throws here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so none keeps a view after unbinding.
    target.programContainer = null;
    target.imvStationLogo = null;
    target.imvProgramPoster = null;
    target.tvProgramTitle = null;
    target.tvProgramTime = null;
    target.imageView_Limiter = null;
    target.imageView_Speaker = null;
  }
}
