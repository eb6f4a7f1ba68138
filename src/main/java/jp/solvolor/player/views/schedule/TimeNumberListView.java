/*
 * A ListView that, after its normal drawing, paints hour-number images down its left edge beside
 * the rows whose adapter items are Integers. init loads drawables named program_hour_5 to
 * program_hour_28 once into a static cache shared by every instance and records the widest one.
 * drawHourNumbers, called from draw, finds the topmost visible row for each hour, then paints
 * labels from the latest hour upward so that each label stays above the one below it.
 */
package jp.solvolor.Player.views.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class TimeNumberListView extends ListView {

	final SparseIntArray hour_top = new SparseIntArray();
	/**
	 * Shared by all instances and filled only while empty, so max_width reflects the first load.
	 */
	final static SparseArray<Bitmap> hour_bitmap = new SparseArray<>();
	final Rect rect_src = new Rect();
	final Rect rect_dst = new Rect();
	final Paint paint = new Paint();
	static int max_width = 0;
	int padding_x;
	int padding_y;
	int padding_between;

	public TimeNumberListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TimeNumberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimeNumberListView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		super.draw(canvas);
		drawHourNumbers(canvas);
	}

	private void init(Context context) {

		Resources res = context.getResources();
		String package_name = context.getPackageName();

		if (hour_bitmap.size() == 0) {
			max_width = 0;
			for (int hour = 5; hour <= 28; ++hour) {
				int id = res.getIdentifier("program_hour_" + hour, "drawable", package_name);

				Bitmap b = BitmapFactory.decodeResource(res, id);
				if (b != null) {
					hour_bitmap.put(hour, b);
					int w = b.getWidth();
					if (max_width < w) {
						max_width = w;
					}
				}
			}
		}

		float density = res.getDisplayMetrics().density;
		// Converts dp to pixels with rounding, e.g. density 2.0 gives 8, 6 and 14.
		padding_x = (int) (4 * density + 0.5);
		padding_y = (int) (3 * density + 0.5);
		padding_between = (int) (7 * density + 0.5);
	}

	void drawHourNumbers(Canvas canvas) {

		hour_top.clear();

		final int nChild = getChildCount();
		for (int itChild = 0; itChild < nChild; ++itChild) {
			View v = getChildAt(itChild);
			if (v == null) continue;
			int position = getPositionForView(v);
			if (position == AdapterView.INVALID_POSITION) {
				continue;
			}

			Object o = getItemAtPosition(position);
			if (o instanceof Integer) {
				// 時の切り替わる場所ですか？
				int hour = (Integer) o;
				int y = v.getTop();
				// Several visible rows can carry the same hour; keep the smallest top.
				if (hour_top.indexOfKey(hour) < 0) {
					hour_top.put(hour, y);
				} else {
					int old_y = hour_top.get(hour);
					if (y < old_y) {
						hour_top.put(hour, y);
					}
				}
			}
		}

		int last_y = Integer.MAX_VALUE;
		// Going from 28 down means last_y holds the top of the label drawn just below, so the
		// current label can be pushed above it.
		for (int hour = 28; hour >= 5; --hour) {

			if (hour_top.indexOfKey(hour) < 0) {
				continue;
			}
			int y = hour_top.get(hour);

			Bitmap b = hour_bitmap.get(hour);
			if (b == null) continue;
			int w = b.getWidth();
			int h = b.getHeight();
			// A partly scrolled-off hour keeps its label pinned at the top.
			if (y < 0) {
				y = 0;
			}

			// 高さ調整
			y += padding_y;
			// With last_y 500, padding_between 14 and h 30, y is capped at 456.
			int limit_bottom = last_y - padding_between - h;
			if (y > limit_bottom) {
				y = limit_bottom;
			}

			// Centres narrower images in a column of max_width.
			int x = padding_x + (max_width - w) / 2;

			// left and top stay 0 from construction, so the whole bitmap is the source.
			rect_src.right = w;
			rect_src.bottom = h;
			rect_dst.left = x;
			rect_dst.top = y;
			rect_dst.right = x + w;
			rect_dst.bottom = y + h;
			canvas.drawBitmap(b, rect_src, rect_dst, paint);
			last_y = y;
		}
	}
}
