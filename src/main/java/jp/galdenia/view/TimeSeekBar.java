/*
 * A custom Android view that draws a time range as a bar with a filled part and a thumb at the
 * current position, with elapsed and remaining-time labels, and lets the user drag to seek. A
 * touch goes through the states none, start and move; when the drag begins, a popup guide opens
 * above the bar and shows the absolute clock time. Horizontal finger position maps straight onto
 * the range, while dragging vertically steps into finer levels that scale horizontal motion down
 * from the time where the level changed. Each new position is rounded to whole seconds, clipped to
 * the range and reported to the listener with fromUser true.
 */
package jp.galdenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibService.CMTrackingController;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.R;

@SuppressLint("SetTextI18n")
@SuppressWarnings("WeakerAccess")
public class TimeSeekBar extends View{
	static final LogCategory log = new LogCategory("TimeSeekBar");
	
	static final int color_not_selected = 0xffcccccc;
	
	/**
	 * In position_updater, a sample older than this many milliseconds is dropped, but only once at
	 * least this much weight has already been summed.
	 */
	static final long window_time = 1000L;
	
	public interface OnSeekBarChangeListener{
		void onProgressChanged(TimeSeekBar seekBar, long progress, boolean fromUser);
		void onStartTrackingTouch(TimeSeekBar seekBar);
		void onStopTrackingTouch(TimeSeekBar seekBar);
	}
	
	private final Paint paint = new Paint();
	private final Paint text_paint = new Paint();
	private final Rect text_bounds = new Rect();
	
	/**
	 * time_current is kept within time_start..time_end; time_start_abs is added to time_current
	 * only to build the guide's clock text.
	 */
	public long time_start;
	public long time_start_abs;
	public long time_end;
	public long time_current;
	public String textStart;
	public String textEnd;
	OnSeekBarChangeListener mOnSeekBarChangeListener;
	
	/**
	 * Set to -1 on touch down, so the first clipped level on a move always differs from it; that
	 * forces the base point and factor to be set up.
	 */
	int slow_level;
	long slow_round;
	/**
	 * At level n this is 4 to the power -n; for example, at level 2 (0.0625) a drag across the
	 * whole bar covers one sixteenth of the range.
	 */
	float slow_factor;
	TextView tvGuide;
	
	static final float time_text_size = 2f;

	int margin_left;
	int margin_right;
	int thumb_width;
	int thumb_height;
	int bar_height;
	int bar_stroke_width;
	float blur_range;
	int text_padding;
	int text_size;
	
	int popup_offset_y;
	int popup_width;
	int slow_mode_height;
	
	float density;
	
	String disable_text;
	int color;
	
	public TimeSeekBar(Context context){
		super(context);
		init();
	}
	
	public TimeSeekBar(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public TimeSeekBar(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public TimeSeekBar(
		Context context,
		AttributeSet attrs,
		int defStyleAttr,
		int defStyleRes
	){
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener){
		this.mOnSeekBarChangeListener = listener;
	}
	
	public boolean isDragging(){
		return popup_window != null;
	}
	
	/**
	 * Ends any drag in progress first, keeps the end from falling before the start and clips the
	 * current time into the new range; the listener is not told about the change.
	 */
	public void setTimeRange(long time_start_abs, long time_start, long time_end){
		closeGuide();
		this.time_start_abs = time_start_abs;
		this.time_start = time_start;
		this.time_end = clip_long(time_start, Long.MAX_VALUE, time_end);
		this.time_current = clip_long(time_start, this.time_end, time_current);
		unlockPosition();
		invalidate();
	}
	
	public long getProgress(){
		return time_current;
	}
	
	/**
	 * Programmatic update: it clips the value, closes the guide (ending a drag) and does not call
	 * onProgressChanged.
	 */
	public void setProgress(long time_current){
		closeGuide();
		this.time_current = clip_long(time_start, time_end, time_current);
		unlockPosition();
		invalidate();
	}
	
	public long getTimeEnd(){
		return time_end;
	}
	
	public void setColor(int color){
		this.color = color;
		paint.setColor(color);
		invalidate();
	}
	
	private void init(){
		density = getResources().getDisplayMetrics().density;
		
		margin_left = dp2px_int(density, 35);
		margin_right = dp2px_int(density, 35);
		thumb_width = dp2px_int(density, 10);
		thumb_height = dp2px_int(density, 10);
		bar_height = dp2px_int(density, 5.5f);
		bar_stroke_width = dp2px_int(density, 0.5f);
		text_padding = dp2px_int(density, 6);
		text_size = dp2px_int(density, 10);
		popup_offset_y = -dp2px_int(density, 64);
		popup_width = dp2px_int(density, 320);
		slow_mode_height = dp2px_int(density, 40);
		
		big_move_limit_x = 24 * density;
		big_move_limit_vx = 0.5f * density;
		
		paint.setAntiAlias(true);
		text_paint.setAntiAlias(true);
		text_paint.setTextSize(text_size);
		text_paint.setColor(0xff000000);
	}
	
	public void setDisableText(String text){
		this.disable_text = text;
		invalidate();
	}
	
	@Override protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		final int w = getWidth();
		final int h = getHeight();
		
		// The subtraction and division are done in int before widening, so h=25 with bar_height=6
		// gives 9, not 9.5.
		final float bar_top = (h - bar_height) / 2;
		final float thumb_top = (h - thumb_height) / 2;
		
		// An empty or inverted range draws the bar full. Example: range 0..60000, current 15000
		// gives 0.25; with w=400 and 35 px margins, x = 35 + 330*0.25 = 117.5.
		float progress_ratio =
			(time_end <= time_start
			 ? 1f
			 : ( time_current - time_start ) / (float) ( time_end - time_start )
			);
		float progress_x = margin_left + (w - margin_left - margin_right) * progress_ratio;
		
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(bar_stroke_width);
		canvas.drawRect(margin_left, bar_top, w - margin_right, bar_top + bar_height, paint);
		paint.setStyle(Style.FILL);
		canvas.drawRect(margin_left, bar_top, progress_x, bar_top + bar_height, paint);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(thumb_width);
		// A radius-1 circle stroked with thumb_width draws a dot about thumb_width wide; the 14 px
		// offsets here and below are raw pixels, not dp.
		canvas.drawCircle(progress_x, thumb_top + 14, 1, paint);
		
		String sv;
		// The left label shows elapsed time. The right label is current minus end, so it is
		// negative or zero, such as "-00:00:45". disable_text replaces both, and the drawn strings
		// are cached for the getters.
		sv = disable_text == null ? formatTime(time_current - time_start) : disable_text;
		int length_text = sv.length();
		this.textStart = sv;
		text_paint.getTextBounds(sv, 0, length_text, text_bounds);
		canvas.drawText(sv, 0, length_text, margin_left - text_padding + 14, h, text_paint);
		sv = disable_text == null ? formatTime(time_current - time_end) : disable_text;
		textEnd = sv;
		length_text = sv.length();
		text_paint.getTextBounds(sv, 0, length_text, text_bounds);
		canvas.drawText(sv, 0, length_text, w - (margin_right + text_padding) * 2 + 14, h,
			text_paint);
	}
	
	public String getTextStart(){
		return textStart;
	}
	
	public String getTextEnd(){
		return textEnd;
	}
	
	/**
	 * Hours do not wrap at 24: 3725000 ms gives "01:02:05", and -3725000 gives "-01:02:05".
	 */
	private String formatTime(long msec){
		boolean is_negative = msec < 0;
		if( is_negative ) msec = - msec;
		return String.format(
			"%s%02d:%02d:%02d", is_negative ? "-" : "",
			msec / 3600000, msec / 60000 % 60, msec / 1000 % 60
		);
	}
	
	/**
	 * Uses the Tokyo zone and shows hours before 5 as the previous day's 24+ hours, so 02:30:10
	 * becomes "26:30:10".
	 */
	private String formatTimeAbs(long time){
		Calendar c = Calendar.getInstance(SolvolorTime.tz_tokyo);
		c.setTimeInMillis(time);
		int h = 0;
		if( c.get(Calendar.HOUR_OF_DAY) < 5 ){
			h = 24;
			c.setTimeInMillis(time - 86400000L);
		}
		return String.format(
			"%d:%02d:%02d",
			h + c.get(Calendar.HOUR_OF_DAY),
			c.get(Calendar.MINUTE),
			c.get(Calendar.SECOND)
		);
	}
	
	static class PositionWithTime{
		long time;
		long pos;
	}
	
	int touch_state = TOUCH_NONE;
	
	static final int TOUCH_NONE = 0;
	static final int TOUCH_START = 1;
	static final int TOUCH_MOVE = 2;
	
	// 指が動き始めた位置
	float base_x, base_y;
	
	/**
	 * Non-null exactly while the guide popup is shown; isDragging depends on this.
	 */
	PopupWindow popup_window;
	
	/**
	 * recyclePositionList moves every sample from pos_list into pos_list_unused.
	 */
	final LinkedList<PositionWithTime> pos_list = new LinkedList<PositionWithTime>();
	final LinkedList<PositionWithTime> pos_list_unused = new LinkedList<PositionWithTime>();
	
	boolean pos_locked;
	
	/**
	 * Does nothing unless the view is shown and the position changed since the last unlock; then
	 * it locks the position and turns the guide text green.
	 */
	final Runnable proc_pos_lock = new Runnable(){
		@Override public void run(){
			if( ! isShown() ) return;
			if( last_pos_changed == 0 ) return;
			pos_locked = true;
			if( tvGuide != null ) setGuideText();
		}
	};
	
	long last_pos_changed;
	
	// 記録された位置を経過時間で重み付けして平均する
	final Runnable position_updater = new Runnable(){
		@Override public void run(){
			if( ! isShown() ){
				recyclePositionList();
				return;
			}
			if( pos_locked ){
				recyclePositionList();
				return;
			}
			
			// 150ミリ秒以上前 のサンプルから有効
			long now = SystemClock.elapsedRealtime();
			long min_time = now - 150L;
			long last_handled = now;
			float pos_sum = 0f;
			float time_sum = 0f;
			float pos_min = Float.MAX_VALUE;
			float pos_max = Float.MIN_VALUE;
			Iterator<PositionWithTime> it = pos_list.iterator();
			while( it.hasNext() ){
				PositionWithTime item = it.next();
				if( item.time <= min_time ){
					long delta_time = last_handled - item.time;
					if( now - item.time > window_time && time_sum >= window_time ){
						it.remove();
						pos_list_unused.add(item);
					}else{
						// Equal or reversed timestamps still count as a 1 ms weight.
						if( delta_time <= 0 ) delta_time = 1L;
						time_sum += delta_time;
						pos_sum += delta_time * item.pos;
						if( item.pos < pos_min ) pos_min = item.pos;
						if( item.pos > pos_max ) pos_max = item.pos;
					}
				}
				last_handled = item.time;
			}
			
			// Runs again every 50 ms while any samples remain and stops once the list is empty.
			if( pos_list.size() > 0 ){
				if( time_sum > 0f ) updatePositionFromTouchNow((long) ( pos_sum / time_sum ));
				getHandler().postDelayed(position_updater, 50L);
			}
		}
	};
	
	static final boolean ENABLE_SHAKE_REDUCTION = false;
	static final boolean ENABLE_SHAKE_LOCK = false;
	
	float big_move_limit_x; // 24dp
	float big_move_limit_vx; // 0.5dp
	
	@Override public boolean onTouchEvent(MotionEvent event){
		// While this check is true, touches are ignored and any active drag is closed; returning
		// false declines the gesture.
		if( CMTrackingController.isCm() ){
			if( touch_state != TOUCH_NONE ) closeGuide();
			return false;
		}
		
		switch( MotionEventCompat.getActionMasked(event) ){
		case MotionEvent.ACTION_DOWN:
			// The guide opens on touch down, before any movement; start_limit is 8 dp (16 px at
			// density 2).
			touch_state = TOUCH_START;
			base_x = event.getX();
			base_y = event.getY();
			
			start_limit = 8 * getResources().getDisplayMetrics().density;
			
			slow_level = -1;
			
			recyclePositionList();
			openGuide();
			unlockPosition();
			break;
		
		case MotionEvent.ACTION_CANCEL:
			unlockPosition();
			if( touch_state != TOUCH_NONE ) closeGuide();
			cancelPositionUpdater();
			break;
		
		case MotionEvent.ACTION_UP:
			unlockPosition();
			if( touch_state != TOUCH_NONE ) closeGuide();
			cancelPositionUpdater();
			
			break;
		
		case MotionEvent.ACTION_MOVE:
			{
				if( touch_state == TOUCH_NONE ) break;
				
				// The drag starts only after the finger moves start_limit in either axis; smaller
				// moves are swallowed.
				if( touch_state == TOUCH_START ){
					float dx = event.getX() - base_x;
					float dy = event.getY() - base_y;
					if( dx >= start_limit || dx < -start_limit || dy >= start_limit || dy < -start_limit ){
						touch_state = TOUCH_MOVE;
					}else{
						break;
					}
				}
				
				if( touch_state == TOUCH_MOVE ){
					float dy = event.getY() - base_y;
					int new_slow_level;
					// Within slow_mode_height of base_y the level stays the same. Beyond it, whole
					// multiples are added (truncated toward zero): with 80 px, dy=170 adds 2 and
					// dy=-90 subtracts 1. Moving down makes motion finer.
					if( abs(dy) < slow_mode_height ){
						new_slow_level = clip_int(0, 5, slow_level);
					}else{
						new_slow_level = clip_int(0, 5, slow_level + (int) ( dy / slow_mode_height ));
					}
					// On a level change, base_x, base_y and base_time restart from here, so the
					// new factor applies without a jump.
					if( new_slow_level != slow_level ){
						base_y = event.getY();
						slow_level = new_slow_level;
						switch( new_slow_level ){
						case 0:
							slow_round = 1000L;
							break;
						
						case 1:
							slow_round = 1000L;
							slow_factor = 0.25f;
							break;
						
						case 2:
							slow_round = 1000L;
							slow_factor = 0.0625f;
							break;
						
						case 3:
							slow_round = 1000L;
							slow_factor = 0.015625f;
							break;
						
						case 4:
							slow_round = 1000L;
							slow_factor = 0.00390625f;
							break;
						case 5:
							slow_round = 1000L;
							slow_factor = 0.0009765625f;
							break;
						}
						this.base_x = event.getX();
						base_time = time_current;
					}
					
					int w = getWidth();
					float x_start = margin_left;
					float x_end = w - margin_right;
					long time_range = time_end - time_start;
					float dx = event.getX() - base_x;
					// Milliseconds per pixel across the bar, or 0 when it has no width; for
					// example, 3600000 ms over 330 px is about 10909.
					float msec_per_px = (
						x_end - x_start <= 0f
							? 0f
							: time_range / ( x_end - x_start )
					);
					
					// Slow levels move relative to base_time: at level 1 it is about 2727 ms per
					// px, so 20 px right adds about 54.5 s.
					if( slow_level > 0 ){
						updatePositionFromTouch(
							base_time + dx * msec_per_px * slow_factor,
							msec_per_px * slow_factor
						);
					}else{
						// Level 0 is absolute: the finger's x maps onto the range, clipped to the
						// bar ends.
						float mouse_ratio = (
							x_end - x_start <= 0f
								? 0f
								: clip_float(0f, 1f, ( event.getX() - x_start ) / ( x_end - x_start ))
						);
						updatePositionFromTouch(time_start + time_range * mouse_ratio, msec_per_px);
					}
					setGuideText();
				}
			}
			break;
			
		}
		return true;
	}
	
	float start_limit;
	long base_time;
	
	void cancelPositionUpdater(){
		getHandler().removeCallbacks(position_updater);
	}
	
	void recyclePositionList(){
		pos_list_unused.addAll(pos_list);
		pos_list.clear();
	}
	
	/**
	 * Stores 8 dp worth of time in blur_range, then cancels the pending averaging and clears the
	 * samples, so this direct position replaces any smoothed one.
	 */
	private void updatePositionFromTouch(float pos, float msec_per_px){
		blur_range = 8 * density * msec_per_px;
		
		long clipped = clip_long(time_start, time_end, (long) pos);
		
		cancelPositionUpdater();
		recyclePositionList();
		
		updatePositionFromTouchNow(clipped);
	}
	
	/**
	 * Rounds half up to the nearest second (12499 gives 12000, 12500 gives 13000), then clips
	 * again, because rounding can pass the end: with end 59700, 59600 rounds to 60000 and is
	 * clipped back to 59700. The listener fires only on an actual change.
	 */
	void updatePositionFromTouchNow(long pos){
		// 1000ミリ秒単位に丸める
		long mod = pos % 1000L;
		long round = ( mod >= 500L ? pos + ( 1000L - mod ) : pos - mod );
		
		pos = clip_long(time_start, time_end, round);
		if( time_current != pos ){
			time_current = pos;
			unlockPosition();
			last_pos_changed = SystemClock.elapsedRealtime();
			invalidate();
			setGuideText();
			if( mOnSeekBarChangeListener != null ) mOnSeekBarChangeListener.onProgressChanged(
				this,
				time_current,
				true
			);
		}
	}
	
	/**
	 * getHandler returns null while the view is detached, hence the try. Zeroing last_pos_changed
	 * keeps proc_pos_lock from locking until the position changes again.
	 */
	void unlockPosition(){
		try{
			getHandler().removeCallbacks(proc_pos_lock);
		}catch( Throwable ignored ){
		}
		pos_locked = false;
		last_pos_changed = 0L;
		if( tvGuide != null ) setGuideText();
	}
	
	/**
	 * Calls onStartTrackingTouch before building the popup. tvGuide must be assigned before
	 * setGuideText, which dereferences it. The popup is centred on popup_width and raised
	 * popup_offset_y above the view's top.
	 */
	private void openGuide(){
		if( mOnSeekBarChangeListener != null ) mOnSeekBarChangeListener.onStartTrackingTouch(this);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View layout = inflater.inflate(R.layout.timeseekbar_guide, null);
		tvGuide = layout.findViewById(R.id.text);
		
		setGuideText();
		
		layout.findViewById(R.id.rlGuidePanel).getLayoutParams().width = getWidth();
		
		popup_window = new PopupWindow(this);
		popup_window.setWindowLayoutMode(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		popup_window.setContentView(layout);
		popup_window.setBackgroundDrawable(null);
		popup_window.showAsDropDown(this, this.getWidth() / 2 - popup_width / 2, popup_offset_y - getHeight());
	}
	
	/**
	 * The touch state and tvGuide are reset every time, but onStopTrackingTouch fires only if a
	 * popup was open, so it pairs with the start call.
	 */
	private void closeGuide(){
		this.touch_state = TOUCH_NONE;
		this.tvGuide = null;
		if( popup_window != null ){
			popup_window.dismiss();
			popup_window = null;
			if( mOnSeekBarChangeListener != null ) mOnSeekBarChangeListener.onStopTrackingTouch(this);
		}
	}
	
	/**
	 * Needs tvGuide to be non-null. Green text marks a locked position, and the whole string is
	 * drawn at twice the normal size.
	 */
	void setGuideText(){
		if( pos_locked ){
			tvGuide.setTextColor(0xff008000);
		}else{
			tvGuide.setTextColor(0xff000000);
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(
			formatTimeAbs(time_start_abs + time_current)
		);
		ssb.setSpan(new RelativeSizeSpan(time_text_size), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvGuide.setText(ssb);
	}
	
	private static float abs(float v){
		return v < 0f ? - v : v;
	}
	
	private float clip_float(float min, float max, float v){
		return v < min ? min : v > max ? max : v;
	}
	
	private int clip_int(int min, int max, int v){
		return v < min ? min : v > max ? max : v;
	}
	
	private long clip_long(long min, long max, long v){
		return v < min ? min : v > max ? max : v;
	}
	
	/**
	 * Rounds to the nearest pixel: density 2.625 times 5.5 dp is 14.44, which gives 14.
	 */
	private int dp2px_int(float density, float dp){
		return (int) ( density * dp + 0.5f );
	}
}
