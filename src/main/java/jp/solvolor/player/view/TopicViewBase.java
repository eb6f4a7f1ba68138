/*
 * Base for a banner carousel whose pager has swipe paging turned off, so pages move only through
 * the left and right arrow images. Subclasses assign vpTopic, imvLeft and imvRight in init, and
 * setAdapter uses all three. Each step through scroll publishes a TopicBannerScrollEvent on RxBus
 * and sends a tracking click event. A page change listener hides the arrow that faces an end of
 * the list.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.adapter.TopicPagerAdapter;
import jp.solvolor.player.model.event.TopicBannerScrollEvent;

public abstract class TopicViewBase  extends ConstraintLayout {
    Context context;
    public TopicViewPager vpTopic;
    private TopicPagerAdapter adapter;
    public ImageView imvLeft,imvRight;
    public TopicViewBase(Context context) {
        this(context, null);
    }

    public TopicViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // init runs inside the constructor chain, before any subclass field initializers have run.
        init();

    }
    abstract void init();
    public void setAdapter( TopicPagerAdapter adapter) {
        this.adapter = adapter;
        // Turning off clipping and adding 40 pixels of side padding lets the neighbouring pages
        // show at the edges.
        vpTopic.setClipToPadding(false);
        vpTopic.setPagingEnabled(false);
        vpTopic.setPadding(40, 0, 40, 0);
        vpTopic.setAdapter(adapter);
        // With zero or one page there is nowhere to step, so the arrows are hidden and no
        // listeners are attached.
        if (adapter.getCount() <= 1) {
            imvLeft.setVisibility(View.GONE);
            imvRight.setVisibility(View.GONE);
        } else {
            setUpOnPageChangeListener();
            imvLeft.setOnClickListener(v -> scroll(true, false));
            imvRight.setOnClickListener(v -> scroll(false, false));
        }
    }
    /**
     * The index stays within the adapter's range, but the event and tracking call still happen
     * when no move is made. For example, with 3 pages at index 2, a right step leaves the index at
     * 2 and still publishes item 2.
     */
    public void scroll(boolean isScrollLeft, boolean isAutoScroll) {
        int index = vpTopic.getCurrentItem();
        if (isScrollLeft) {
            if (vpTopic.getCurrentItem() > 0)
                vpTopic.setCurrentItem(index-1);
        } else {
            if (vpTopic.getCurrentItem() < adapter.getCount() - 1)
                vpTopic.setCurrentItem(index+1);
        }
        Object model=adapter.getItem(vpTopic.getCurrentItem());
        RxBus.publish(new TopicBannerScrollEvent(model,isAutoScroll));
        sendClickEvent();
    }


    private void sendClickEvent() {
        // Only the INFORMATION and MAINTENANCE types map to a tracking target; any other type
        // leaves the string empty and nothing is sent.
        TopicPagerAdapter.Type type=adapter.getAdapterType();
        String targetElement="";
        switch (type){
            case INFORMATION:
                targetElement =  "slide_informations";
                break;
            case MAINTENANCE:
                targetElement = "slide_maintenance_informations";
                break;
        }
        if (!targetElement.isEmpty()) {
            HashMap<String, Object> mInstantProperty=new HashMap<>();
            // Because of this cast, the view must be hosted in an ActCustomSchema whenever a
            // tracked type is scrolled.
            TreasureDataManager.getInstance().sendClickEvent(
                    ((ActCustomSchema) context).solvolor, targetElement, "A-4-0", "A-4-0", mInstantProperty);
        }
    }

    public TopicPagerAdapter getAdapter() {
        return this.adapter;
    }
    private void setUpOnPageChangeListener() {
        vpTopic.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The first page hides the left arrow, the last page hides the right one, and
                // pages in between show both; INVISIBLE keeps the arrows' layout space.
                if(position== 0) {
                    imvLeft.setVisibility(View.INVISIBLE);
                    imvRight.setVisibility(View.VISIBLE);
                }else {
                    if(position== adapter.getCount() -1) {
                        imvLeft.setVisibility(View.VISIBLE);
                        imvRight.setVisibility(View.INVISIBLE);
                    }else {
                        imvLeft.setVisibility(View.VISIBLE);
                        imvRight.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
