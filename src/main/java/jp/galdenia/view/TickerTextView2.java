package jp.galdenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A one-line ticker: text spans drawn side by side that scroll from right to left. setScollX
 * places the scroll position and the speed (pixels per second); when the last span has left the
 * view the callback's onTextEnd is called, and the ticker moves only while allowAnimation says so.
 * setHorizontalFade fades both edges into a colour.
 */
public class TickerTextView2 extends View{

	public interface Callback{
		void onTextEnd();

		boolean allowAnimation();
	}

	static class Span{
		String text;
		int color;
		float text_size;
		float margin_left;
		float margin_right;
		float width;
	}

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint fade_paint = new Paint();
	final ArrayList<Span> span_list = new ArrayList<>();

	Callback callback;
	float scroll_x;
	float scroll_speed;
	long last_frame;
	boolean end_notified;

	boolean pin;
	int pin_gravity;

	int fade_color;
	int fade_width;
	LinearGradient fade_left;
	LinearGradient fade_right;

	public TickerTextView2(Context context){
		super(context);
	}

	public TickerTextView2(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public TickerTextView2(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	public void setCallback(Callback callback){
		this.callback = callback;
	}

	public void clearSpanAll(){
		span_list.clear();
		scroll_x = 0f;
		end_notified = false;
		invalidate();
	}

	public void addSpan(String text, int color, float text_size, float margin_left, float margin_right){
		Span span = new Span();
		span.text = text == null ? "" : text;
		span.color = color;
		span.text_size = text_size;
		span.margin_left = margin_left;
		span.margin_right = margin_right;
		paint.setTextSize(text_size);
		span.width = margin_left + paint.measureText(span.text) + margin_right;
		span_list.add(span);
		invalidate();
	}

	/**
	 * x is the distance from the view's left edge at which the text starts (it then moves left),
	 * speed the pixels it moves per second.
	 */
	public void setScollX(float x, float speed){
		this.scroll_x = x;
		this.scroll_speed = speed;
		this.last_frame = SystemClock.uptimeMillis();
		this.end_notified = false;
		invalidate();
	}

	/**
	 * With pin set, text that fits in the view does not scroll: it stays at the left edge
	 * (gravity 0) or centred (gravity 1). Longer text scrolls as usual.
	 */
	public void setPin(boolean pin, int gravity){
		this.pin = pin;
		this.pin_gravity = gravity;
		invalidate();
	}

	public void setHorizontalFade(int color, int width){
		this.fade_color = color;
		this.fade_width = width;
		this.fade_left = null;
		this.fade_right = null;
		invalidate();
	}

	float textWidth(){
		float w = 0f;
		for( Span span : span_list ) w += span.width;
		return w;
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		fade_left = null;
		fade_right = null;
	}

	@Override protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		long now = SystemClock.uptimeMillis();
		boolean pinned = pin && textWidth() <= getWidth() - getPaddingLeft() - getPaddingRight();
		if( pinned ) scroll_x = pin_gravity == 1 ? ( getWidth() - getPaddingLeft() - getPaddingRight() - textWidth() ) / 2f : 0f;
		boolean animate = ! pinned && scroll_speed > 0f && ! span_list.isEmpty()
			&& ( callback == null || callback.allowAnimation() );
		if( animate ){
			float delta = now - last_frame;
			if( delta > 0 ) scroll_x -= scroll_speed * delta / 1000f;
		}
		last_frame = now;

		int height = getHeight();
		float x = getPaddingLeft() + scroll_x;
		for( Span span : span_list ){
			paint.setTextSize(span.text_size);
			paint.setColor(span.color);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float baseline = ( height - ( fm.descent - fm.ascent ) ) / 2f - fm.ascent;
			canvas.drawText(span.text, x + span.margin_left, baseline, paint);
			x += span.width;
		}

		drawFade(canvas);

		if( animate ){
			if( ! end_notified && x < getPaddingLeft() ){
				// the whole text has left the view
				end_notified = true;
				if( callback != null ) callback.onTextEnd();
			}
			postInvalidateOnAnimation();
		}
	}

	void drawFade(Canvas canvas){
		if( fade_width <= 0 ) return;
		int w = getWidth();
		int h = getHeight();
		if( w <= 0 || h <= 0 ) return;
		int transparent = fade_color & 0x00ffffff;
		if( fade_left == null ){
			fade_left = new LinearGradient(0, 0, fade_width, 0, fade_color, transparent, Shader.TileMode.CLAMP);
			fade_right = new LinearGradient(w - fade_width, 0, w, 0, transparent, fade_color, Shader.TileMode.CLAMP);
		}
		fade_paint.setShader(fade_left);
		canvas.drawRect(0, 0, fade_width, h, fade_paint);
		fade_paint.setShader(fade_right);
		canvas.drawRect(w - fade_width, 0, w, h, fade_paint);
	}
}
