/*
 * Connects a topic pager view holder to its layout. The constructor looks up each required view by
 * id and stores it in the matching holder field, and unbind clears those fields. The binding keeps
 * its holder until unbind, so unbinding works only once.
 */
package jp.solvolor.player.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;
import jp.solvolor.player.view.BannerImageView;

public class TopicPagerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TopicPagerAdapter.ViewHolder target;

  public TopicPagerAdapter$ViewHolder_ViewBinding(TopicPagerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field when the id is missing from the layout or
    // holds a view of another type.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.imvPoster = Utils.findRequiredViewAsType(source, R.id.imv_poster, "field 'imvPoster'", BannerImageView.class);
    target.viewType = Utils.findRequiredView(source, R.id.view_topic_type, "field 'viewType'");
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_topic_type, "field 'tvType'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_topic_date, "field 'tvDate'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_topic_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicPagerAdapter.ViewHolder target = this.target;
    // A second call finds target already null, because the first call cleared it, and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.imvPoster = null;
    target.viewType = null;
    target.tvType = null;
    target.tvDate = null;
    target.tvTitle = null;
  }
}
