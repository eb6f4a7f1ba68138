/*
 * A TextView that shows program text for scrolling: setTickerText stores the text and shows a
 * single space. The next draw, once a layout exists, replaces that space with three copies of the
 * text separated by space padding. Drawing is skipped until that has happened.
 */
package jp.solvolor.Player.views.common;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class TickerTextView extends TextView {

	/** ticker文字列表示が有効かどうか. */
	private boolean mTickerEnabled = false;

	/** 実際に表示する文字列. */
	private String mOriginalText = null;

	public TickerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TickerTextView(Context context) {
		super(context);
		init(context);
	}

	public TickerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
	}

	public void setTickerText(String text) {

		mOriginalText = text;
		mTickerEnabled = false;

		// The placeholder space gives the view a first line with a measurable width, which
		// initTicker uses as its unit.
		setText(" ");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skipping super.onDraw means nothing is painted until the text can be measured and the
		// repeated text is set.
		if (mTickerEnabled || initTicker()) {
			super.onDraw(canvas);
		}
	}

	// 中央に１本置き，左右に２本，
	// 最初に中央が画面から消えるようにする．

	/**
	 * 初期化する.
	 */
	private boolean initTicker() {

		boolean started = false;

		// Layoutを取得
		Layout layout = getLayout();

		// 取得できない場合は処理を行わない．
		if ((layout == null) || (layout.getLineWidth(0) <= 0)) {

			// Layoutが取得できなかった
		}
		else {

			// 描画領域の幅を取得
			int areaWidth = getRight() - getLeft() - getCompoundPaddingLeft() - getCompoundPaddingRight();

			// 行の幅を取得
			float textWidth = layout.getLineWidth(0);

			// テロップのパーツとパーツの間の大きさ分を取得
			int size = (int)((areaWidth / 3) / textWidth);

			// After setTickerText the measured line is the placeholder space, so size is how many
			// spaces fill a third of the area; e.g. a 600px area and a 10px space give 20 spaces
			// between copies. When size is 0 this returns false and the next draw tries again.
			if (size > 0) {

				String spacer = String.format("%" + size + "s", " ");
				setText(mOriginalText + spacer + mOriginalText + spacer + mOriginalText);

				mTickerEnabled = true;
				started = true;
			}
		}

		return started;
	}

}
