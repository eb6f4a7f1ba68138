/*
 * Standard topic view: it inflates the topic layout into itself and places its pager and its left
 * and right images in the fields inherited from TopicViewBase.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import jp.solvolor.player.databinding.LayoutTopicViewBinding;

public class TopicView extends TopicViewBase {

    public TopicView(Context context) {
        super(context);
    }

    public TopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated layout as a child of this view.
        LayoutTopicViewBinding topicViewBinding = LayoutTopicViewBinding.inflate(inflater, this, true);
        // Assigns the base class fields so the base logic drives this layout's pager and arrows.
        vpTopic = topicViewBinding.vpTopic;
        imvLeft = topicViewBinding.imgLeft;
        imvRight = topicViewBinding.imgRight;
    }
}
