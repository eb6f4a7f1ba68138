/*
 * Banner variant of the topic view: it inflates the banner topic layout into itself and places its
 * pager and its left and right images in the fields inherited from TopicViewBase.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import jp.solvolor.player.databinding.LayoutTopicBannerViewBinding;

public class TopicBannerView extends TopicViewBase {

    public TopicBannerView(Context context) {
        super(context);
    }

    public TopicBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated layout a child of this view, so the bound views
        // live inside it.
        LayoutTopicBannerViewBinding bannerViewBinding = LayoutTopicBannerViewBinding.inflate(inflater, this, true);
        // Assigns the base class fields so the base logic works on this layout's pager and arrows.
        vpTopic = bannerViewBinding.vpTopic;
        imvLeft = bannerViewBinding.imgLeft;
        imvRight = bannerViewBinding.imgRight;
    }
}
