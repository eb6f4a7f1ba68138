/*
 * Binds the fragment's four view fields to views found by id under the given root view, and clears
 * them again. The constructor looks up each id and fails if a view is missing or has the wrong
 * type; unbind nulls the fields and drops the target, so a second call throws.
 */
package jp.solvolor.player;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.view.TopicViewBase;

public class V6FragmentTopic_ViewBinding implements Unbinder {
  private V6FragmentTopic target;

  public V6FragmentTopic_ViewBinding(V6FragmentTopic target, View source) {
    this.target = target;

    // The string names the field in the error raised when the id is missing or has the wrong type.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", NestedScrollView.class);
    target.topicNotification = Utils.findRequiredViewAsType(source, R.id.topic_notification, "field 'topicNotification'", TopicViewBase.class);
    target.topicMaintenance = Utils.findRequiredViewAsType(source, R.id.topic_maintenance, "field 'topicMaintenance'", TopicViewBase.class);
    target.topicBanner = Utils.findRequiredViewAsType(source, R.id.topic_banner, "field 'topicBanner'", TopicViewBase.class);
  }

  @Override
  public void unbind() {
    V6FragmentTopic target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.topicNotification = null;
    target.topicMaintenance = null;
    target.topicBanner = null;
  }
}
