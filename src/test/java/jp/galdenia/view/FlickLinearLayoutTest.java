package jp.galdenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program detail switches station on a sideways flick over its content (and the maximised
 * player closes on a downward one): the layout must take a drag over its clickable children away
 * from them once the callback says the flick has started, and report the speed of the lift; a
 * drag the callback rejects stays with the child.
 */
@RunWith(RobolectricTestRunner.class)
public class FlickLinearLayoutTest {

    final List<float[]> flings = new ArrayList<>();
    // the last touch action the child saw
    int childAction = -1;

    FlickLinearLayout layout() {
        Context context = RuntimeEnvironment.getApplication();
        FlickLinearLayout layout = new FlickLinearLayout(context);
        View child = new View(context) {
            @Override public boolean onTouchEvent(MotionEvent event) {
                childAction = event.getActionMasked();
                return true;
            }
        };
        layout.addView(child, 400, 400);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 400);
        // the program detail's rules: more than 8 px down fails, 8 px sideways starts
        layout.setCallback(new FlickLinearLayout.Callback() {
            @Override public boolean checkFlingFailed(float dx, float dy) {
                return Math.abs(dy) > 8;
            }

            @Override public boolean checkFlingStart(float dx, float dy) {
                return Math.abs(dx) >= 8;
            }

            @Override public void onFlingEnd(float vx, float vy) {
                flings.add(new float[]{vx, vy});
            }
        });
        return layout;
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            float f = i / 5f;
            view.dispatchTouchEvent(MotionEvent.obtain(1000, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(1000, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void aSidewaysDragIsAFlickAndADownwardOneStaysWithTheChild() {
        FlickLinearLayout layout = layout();

        // leftward: 200 px in 100 ms
        drag(layout, 300, 200, 100, 200);
        assertEquals(1, flings.size());
        assertTrue("leftward speed, got " + flings.get(0)[0], flings.get(0)[0] < -1000);
        assertEquals("the child lost the touch", MotionEvent.ACTION_CANCEL, childAction);

        // downward: the callback fails it, no flick; the child keeps its touch
        drag(layout, 200, 100, 202, 300);
        assertEquals(1, flings.size());
        assertEquals("the child keeps a drag that is no flick", MotionEvent.ACTION_UP, childAction);
    }
}
