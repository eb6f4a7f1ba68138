/*
 * Draws a horizontal slider track inside the drawable's bounds, in three layers. The first is a
 * full-width rounded bar in color_bg. The second is a bar of the same height in color_progress,
 * reaching from the left edge to a point set by the drawable level. The third is a rounded knob
 * centred on that point. create fixes the sizes once, setColor changes both colours, and each
 * level change redraws the drawable.
 */
package jp.solvolor.player.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The header's volume slider track: a thin rounded bar across the bounds, filled in the progress
 * colour up to the level the SeekBar sets (0..10000), with a round knob at the fill's end.
 */
public class VolumeProgressDrawable extends Drawable {

	/**
	 * One Paint and one RectF are reused for each layer, so a draw pass allocates no objects.
	 */
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF rect = new RectF();
	int bar_height;
	int knob_width;
	float knob_radius;
	int color_bg = 0xFFFFFFFF;
	int color_progress = 0xFF00A7E9;

	public static VolumeProgressDrawable create(int bar_height, int knob_width, float knob_radius) {
		VolumeProgressDrawable d = new VolumeProgressDrawable();
		d.bar_height = bar_height;
		d.knob_width = knob_width;
		d.knob_radius = knob_radius;
		return d;
	}

	public void setColor(int color_bg, int color_progress) {
		this.color_bg = color_bg;
		this.color_progress = color_progress;
		invalidateSelf();
	}

	/**
	 * Returning true tells the framework the drawable changed; the next draw then reads the new
	 * level.
	 */
	@Override protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	@Override public void draw(Canvas canvas) {
		android.graphics.Rect b = getBounds();
		float cy = b.exactCenterY();
		float r = bar_height / 2f;
		rect.set(b.left, cy - r, b.right, cy + r);
		paint.setColor(color_bg);
		canvas.drawRoundRect(rect, r, r, paint);

		// Worked example: with bounds from 0 to 200 and level 5000, x = 0 + 200 * 5000 / 10000 =
		// 100, the middle of the track.
		float x = b.left + b.width() * getLevel() / 10000f;
		rect.set(b.left, cy - r, x, cy + r);
		paint.setColor(color_progress);
		canvas.drawRoundRect(rect, r, r, paint);

		// The knob is knob_width wide and 2 * knob_radius tall, centred on x. It still uses the
		// progress colour set for the fill. At level 0 half of it lies left of the bounds.
		rect.set(x - knob_width / 2f, cy - knob_radius, x + knob_width / 2f, cy + knob_radius);
		canvas.drawRoundRect(rect, knob_radius, knob_radius, paint);
	}

	@Override public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
