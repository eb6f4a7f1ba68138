/*
 * Shows a vertical list that wraps around without end, using only as many child views as it takes
 * to cover the visible height. onLayout creates or removes children through the Callback. Every
 * scrollTo, whether from a drag, the fling runnable or an outside caller, runs updateChildScroll.
 * That method gives each child a list position, has the Callback bind the matching data item, and
 * lays the child out at that position's offset. Touch handling gives up horizontal gestures,
 * follows vertical drags and ends them with a slowing fling.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.MotionEventCompat;

import jp.solvolor.player.R;

/**
 * ループリスト
 *
 * リストに表示可能な数は、(child_interval * getChildCount) の大きさまで。
 * ・リストビューの大きさがこれ以下の場合は大きさ通りになる。
 * ・リストビューの大きさがこれ以上の場合、一部のみ表示されている状態になる。
 */
public class LoopListView extends ViewGroup {
    final static String TAG = "LoopListView";
    final static boolean DEBUG = false;
    final DecelerateInterpolator dec_interpolator = new DecelerateInterpolator();
    final static boolean ENABLE_CHILD_ANIMATION = false;
    /**
     * Gesture state: 0 means not scrolling (idle, or a horizontal drag was seen), 1 means touched
     * with no direction decided yet, and 2 means the list follows the finger vertically.
     */
    int touch_mode = 0;
    float touch_start_x;
    float touch_start_y;
    /**
     * Scroll offset at ACTION_DOWN; each move sets the scroll relative to it instead of adding up
     * per-event deltas.
     */
    int touch_start_scroll_y;
    VelocityTracker velocity_tracker;
    float drag_start_x;
    float drag_start_y;
    /**
     * Fling state set by startSmoothScroll: speed in pixels per second, distance covered so far,
     * the offset the fling began at and the time of the last tick.
     */
    boolean smooth_scrolling = false;
    float smooth_velocity;
    float smooth_length_sum;
    int smooth_start_y;
    long smooth_last_time;
    /**
     * Advances a fling by one tick and posts itself again 10 ms later until the speed falls too
     * low.
     */
    final Runnable smooth_scroller = new Runnable() {
        @Override
        public void run() {
            //表示されていない間はスクロールしない
            if (!isShown()) {
                // Returning here posts no further tick, so the fling stops, while smooth_scrolling
                // stays true until the next clearSmoothScroll.
                return;
            }

            // The time is measured from the previous tick, so a late tick moves proportionally
            // farther and the fling does not depend on how promptly the handler runs.
            long msNow = SystemClock.elapsedRealtime();
            long msInterval = msNow - smooth_last_time;
            smooth_last_time = msNow;

            float length_delta = smooth_velocity * msInterval / 1000;
            smooth_length_sum += length_delta;
            // Scrolling to the start offset plus the float total, rather than adding each
            // truncated step, keeps int rounding from piling up.
            scrollTo(getScrollX(), smooth_start_y + (int) smooth_length_sum);
            // Friction: speed drops by twice the distance just moved plus one pixel toward the
            // motion, e.g. 1000 px/s over 10 ms moves 10 px and leaves 1000 - 21 = 979 px/s.
            smooth_velocity -= length_delta * 2 + (length_delta > 0 ? 1 : -1);
            // The fling continues only while the speed is at least 2 * drag_start_y, i.e. 16 dp
            // per second, which is 32 px/s at density 2.
            if (smooth_velocity >= drag_start_y * 2 || smooth_velocity <= -drag_start_y * 2) {
                getHandler().postDelayed(this, 10);
            } else {
                clearSmoothScroll();
            }
        }
    };

    /**
     * getItemCount receives the number of child views and returns the item count that positions
     * wrap into; bindViewData gets the unbounded position, which may be negative, and its wrapped
     * data index.
     */
    public interface Callback {
        int getItemCount(int view_item_count);

        View createChildView(ViewGroup parent);

        void bindViewData(ViewGroup parent, View child, int view_item_index, int data_item_index);
    }

    /**
     * Null until setCallback; without it onLayout creates no children.
     */
    Callback callback;

    /**
     * Dropping every child makes the next onLayout recreate them from the new callback and bind
     * fresh data.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;

        removeAllViews();
        requestLayout();
    }

    public LoopListView(Context context) {
        super(context);
        init();
    }

    public LoopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoopListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoopListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    int child_height;
    int child_margin_h;
    /**
     * Pitch between the tops of consecutive positions.
     */
    int child_interval;

    /**
     * At density 3 the defaults give 384 + 2 = 386 px per item, since 0.5 dp is 1.5 px and rounds
     * to 2.
     */
    void init() {
        float density = getResources().getDisplayMetrics().density;

        child_height = dp2px_int(density, 128);
        child_margin_h = dp2px_int(density, .5f);
        child_interval = child_height + child_margin_h;

        drag_start_x = dp2px_float(density, 8);
        drag_start_y = dp2px_float(density, 8);
    }

    float dp2px_float(float density, float dp) {
        return density * dp;
    }

    int dp2px_int(float density, float dp) {
        return (int) (density * dp + .5f);
    }

    /**
     * Sizes are in pixels. reload rebinds and repositions every child on the new pitch, and
     * requestLayout lets onLayout adjust the child count to it.
     */
    public void setChildHeight(int child_height, int child_margin_h) {
        this.child_height = child_height;
        this.child_margin_h = child_margin_h;
        child_interval = child_height + child_margin_h;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.measure(getWidth() + MeasureSpec.EXACTLY, child_height + MeasureSpec.EXACTLY);
        }
        reload();
        requestLayout();
    }

    public int getChildInterval() {
        return child_interval;
    }

    int mWidthMeasureSpec;
    int mHeightMeasureSpec;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // This is the height rounded up to whole items plus one, to cover a partly visible top
        // item. E.g. a height of 1000 with interval 129 gives (1000 + 256) / 129 = 9, which is 8 +
        // 1.
        int need_child_count = (b - t + (child_interval - 1) * 2) / child_interval;
        if (need_child_count <= 0) {
            need_child_count = 1;
        }

        int item_width = r - l;
        // Counting from the current total means removal takes the highest indices first and
        // additions append.
        int view_item_index = getChildCount();
        boolean need_bind_view_data = false;

        //・新しいビュー数をすでに表示しているビューの数が多い場合
        while (view_item_index > need_child_count) {
            removeViewAt(--view_item_index);
            need_bind_view_data = true;
        }

        //・ビューを生成し、新しいビュー数までビューを追加する
        if (callback != null) {
            while (view_item_index < need_child_count) {

                ViewGroup.LayoutParams layoutParams = generateDefaultLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                View child = callback.createChildView(this);
                addViewInLayout(child, view_item_index, layoutParams);
                // Adding EXACTLY to a size gives the same spec as makeMeasureSpec. Children are
                // measured here, when created, and again by setChildHeight.
                child.measure(item_width + MeasureSpec.EXACTLY, child_height + MeasureSpec.EXACTLY);

                ++view_item_index;
                need_bind_view_data = true;
            }
        }

        // A change in the child count changes which position each child index stands for, so all
        // children are rebound.
        if (need_bind_view_data) {
            updateChildScroll(0, true);
        }
    }

    public void reload() {
        updateChildScroll(0, true);
    }

    /**
     * The old offset must be read before super.scrollTo replaces it.
     */
    @Override
    public void scrollTo(int x, int y) {
        int oldY = getScrollY();
        super.scrollTo(x, y);
        updateChildScroll(y - oldY,false);
    }

    /**
     * Child i takes the one position congruent to first_view_item_index + i within the next
     * view_item_count positions, so the children cover first..first+count-1 once each. Unless
     * forced, only children whose position changed are rebound.
     */
    void updateChildScroll(int delta_y, boolean force_bind_view_data) {

        int scroll_y = getScrollY();
        int view_item_count = getChildCount();
        if (view_item_count <= 0) {
            return;
        }

        int first_data_item_index;
        int first_view_item_index;
        if (scroll_y >= 0) {
            // First position is floor(scroll_y / interval); first_view_item_index is the largest
            // multiple of the child count not above it, e.g. position 10 with 9 children gives 9.
            first_data_item_index = scroll_y / child_interval;
            first_view_item_index = first_data_item_index - first_data_item_index % view_item_count;
        } else {
            //負のスクロール位置では切り下げになるように計算する
            first_data_item_index = -((child_interval - 1 - scroll_y) / child_interval);
            // Example: scroll_y -1 with interval 129 gives position -1, and with 9 children the
            // multiple below it is -9.
            first_view_item_index = ((-first_data_item_index - 1) / view_item_count + 1) * -view_item_count;
        }

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child == null) {
                continue;
            }

            int pi_idx = first_view_item_index + i;
            // With first position 10 and 9 children, child 0 gets 9, which is below 10, so it
            // becomes 18; children 1 to 8 get 10 to 17.
            if (pi_idx < first_data_item_index) {
                //続くビューアイテムとして扱う
                pi_idx += view_item_count;
            }
            // The tag holds the position last bound, so plain scrolling rebinds only the child
            // that wrapped from one end to the other.
            Integer tag_pi_idx = (Integer) child.getTag(R.string.looplistview_tag);

            if (force_bind_view_data || tag_pi_idx == null || tag_pi_idx != pi_idx) {

                child.setTag(R.string.looplistview_tag, pi_idx);

                //負のインデックスもデータ件数の範囲に丸める
                int data_item_count = callback.getItemCount(view_item_count);
                int data_item_index;
                if (pi_idx >= 0) {
                    data_item_index = pi_idx % data_item_count;
                } else {
                    // Floor modulo: position -1 with 5 items gives -1 + 5 = 4, and -6 gives -6 +
                    // 10 = 4.
                    data_item_index = pi_idx - ((-pi_idx - 1) / data_item_count + 1) * -data_item_count;
                }

                callback.bindViewData(this, child, pi_idx, data_item_index);

                // Placed in scroll coordinates, so this view's own scroll offset moves it on
                // screen; a negative position sits above the origin.
                int y0 = pi_idx * (child_height + child_margin_h);
                child.layout(0, y0, +child.getMeasuredWidth(), y0 + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a vertical drag is reported, returning true takes the rest of the gesture away from
        // the touched child.
        return handleTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always true so the gesture keeps arriving even if no child consumed ACTION_DOWN.
        handleTouchEvent(event);
        return true;
    }

    boolean handleTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        boolean result = false;
        switch (action) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                // A touch on a fling faster than 20 * drag_start_y (160 dp/s) goes straight to
                // scrolling mode, so catching the list does not reach a child as a tap.
                result = smooth_scrolling && (smooth_velocity >= drag_start_y * 20 || smooth_velocity <= -drag_start_y * 20);
                clearSmoothScroll();

                touch_start_x = ev.getX();
                touch_start_y = ev.getY();
                touch_start_scroll_y = getScrollY();
                touch_mode = result ? 2 : 1;

                if (velocity_tracker != null) {
                    velocity_tracker.recycle();
                    velocity_tracker = null;
                }
                velocity_tracker = VelocityTracker.obtain();
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocity_tracker != null && touch_mode != 0) {
                    velocity_tracker.addMovement(ev);
                }

                float delta_x = ev.getX() - touch_start_x;
                float delta_y = ev.getY() - touch_start_y;
                // The horizontal test runs first, so a move past both thresholds in one event
                // counts as horizontal.
                if (touch_mode == 1) {
                    if (delta_x > drag_start_x || delta_x < -drag_start_x) {
                        //drag左右:スクロールなし状態に戻す
                        touch_mode = 0;

                        if (velocity_tracker != null) {
                            velocity_tracker.recycle();
                            velocity_tracker = null;
                        }
                        break;
                    } else if (delta_y >= drag_start_y || delta_y <= -drag_start_y) {
                        //drag上下:スクロールモードにする
                        touch_mode = 2;
                    }
                }
                if (touch_mode == 2) {
                    //スクロール位置の変更
                    int scroll_y = (int) (touch_start_scroll_y - delta_y);
                    result = true;
                    scrollTo(getScrollX(), scroll_y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touch_mode == 2) {
                    result = true;
                    //velocity計算
                    if (velocity_tracker != null) {
                        velocity_tracker.computeCurrentVelocity(1000);// the units of velocity.
                        // Negated because the scroll offset moves opposite to the finger; the unit
                        // is pixels per second, as the fling runnable expects.
                        float velocity = -velocity_tracker.getYVelocity();
                        startSmoothScroll(velocity);
                    }
                }
                touch_mode = 0;
                if (velocity_tracker != null) {
                    velocity_tracker.recycle();
                    velocity_tracker = null;
                }
                break;
        }
        return result;
    }

    /**
     * Uses getHandler, so it must run while the view is attached.
     */
    private void startSmoothScroll(float velocity) {
        smooth_scrolling = true;
        smooth_start_y = getScrollY();
        smooth_last_time = SystemClock.elapsedRealtime();
        smooth_velocity = velocity;//ドラッグ方向の逆(指が上方向にドラッグされたとき、リストを下にスクロールする)
        smooth_length_sum = 0;

        getHandler().postDelayed(smooth_scroller, 10);
    }

    private void clearSmoothScroll() {
        smooth_scrolling = false;

        getHandler().removeCallbacks(smooth_scroller);
    }
}
