/*
 * Draws a tutorial overlay that dims the whole screen and cuts a rounded hole over one target
 * area. For four of the five modes it also places a finger image at that area's top-right corner.
 * newInstance stores the mode name, the target RectF and a parcelable callback in the arguments,
 * and onCreate restores the rect from them when the instance was rebuilt without it. onViewCreated
 * stacks the drawing view and a transparent spacer sized to the rect, and a tap on the outer
 * layout pops this fragment and then calls the callback's nextStep.
 */
package jp.solvolor.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.solvolor.contract.IParcelable;
import jp.solvolor.player.databinding.FragmentTutorialTransitionBinding;

public class FragmentTutorialTransition extends SolvolorFragmentBase {

	public static final String KEY_TUTORIAL_MODE = "KEY_TUTORIAL_MODE";
	public static final String KEY_CALLBACK = "KEY_CALLBACK";
	private static final String KEY_RECT = "KEY_RECT";

	private FragmentTutorialTransitionBinding binding;

	RectF rect;        // 強調するビュー表示させるためのrect

	/**
	 * Each constant's stored string equals its own name, so valueOf(getModeString()) returns the
	 * same constant; draw relies on this when it reads the mode back from the arguments.
	 */
	public enum Mode {
		SEARCH("SEARCH"),
		LIVE_PROGRAM("LIVE_PROGRAM"),
		POPULAR_PROGRAM("POPULAR_PROGRAM"),
		PROGRAM_TIMELINE("PROGRAM_TIMELINE"),
		APP_GUIDE("APP_GUIDE");

		private final String mode;

		Mode(String m) {
			mode = m;
		}

		public Mode getMode(String m) {
			return Mode.valueOf(m);
		}

		public String getModeString() {
			return mode;
		}
	}

	/**
	 * Extends IParcelable so that newInstance can put the listener into the arguments Bundle with
	 * putParcelable.
	 */
	public interface TutorialCallBack extends IParcelable {
		void nextStep();
	}

	public FragmentTutorialTransition() {

	}

	public static FragmentTutorialTransition newInstance(Mode mode, RectF viewRect, TutorialCallBack listener) {
		Bundle args = new Bundle();
		args.putString(FragmentTutorialTransition.KEY_TUTORIAL_MODE, mode.getModeString());
		args.putParcelable(FragmentTutorialTransition.KEY_CALLBACK, listener);
		FragmentTutorialTransition fragment = new FragmentTutorialTransition();
		// rect is set on the instance and also stored in the arguments Bundle so it survives
		// recreation. onViewCreated and draw read it without a null check.
		args.putParcelable(KEY_RECT, viewRect);
		fragment.rect = viewRect;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// A fragment rebuilt by the system comes through the empty constructor with rect unset, so
		// the copy saved in the arguments is used.
		if (rect == null && getArguments() != null) {
			rect = getArguments().getParcelable(KEY_RECT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentTutorialTransitionBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		binding.forcusView.addView(new CanvasView(getActivity()));

		{
			// Each value is truncated to int separately; for example, a rect of (40.7, 100.2,
			// 300.9, 180.5) gives margins 40 and 100 and a 260 by 80 spacer.
			int x = (int) rect.left;
			int y = (int) rect.top;
			int width = (int) (rect.right - rect.left);
			int height = (int) (rect.bottom - rect.top);
			// 対象ビューの位置、大きさに合わせたビューを作成
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(width, height);
			lparams.leftMargin = x;
			lparams.topMargin = y;
			View forcusSpacer = new View(getContext());
			// 背景色を透過させる。
			forcusSpacer.setBackgroundColor(Color.TRANSPARENT);

			// The listener sits on the outer layout rather than on the spacer; the fragment is
			// popped first, and the callback read from the arguments is only called when it is a
			// TutorialCallBack.
			binding.layoutView.setOnClickListener(v -> {
				close();
				if (getArguments().getParcelable(KEY_CALLBACK) != null && getArguments().getParcelable(FragmentTutorialTransition.KEY_CALLBACK) instanceof TutorialCallBack) {
					TutorialCallBack listener = getArguments().getParcelable(KEY_CALLBACK);
					listener.nextStep();
				}
			});
			binding.forcusView.addView(forcusSpacer, lparams);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (getView() != null) {
			V6Styler.disposeHeaderClose(getView());
		}
		super.onDestroyView();
	}

	private void close() {
		ActCustomSchema act = (ActCustomSchema) getActivity();
		if (act == null)
			return;
		act.getFragmentController().popFragment();
	}

	private class CanvasView extends View {

		private Paint backgroundPaint = new Paint();        // 画面全体を覆う背景色へ設定するペイント

		private Paint paint = new Paint();                    // 表示させるビューの領域を切り抜くペイント

		private Bitmap bitmap = null;                            // 指の画像

		public CanvasView(Context context) {
			super(context);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yubi);
		}

		public CanvasView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public CanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		@Override
		public void draw(Canvas canvas) {

			// 全体を覆うように背景色をセット
			backgroundPaint.setColor(Color.argb(0x88, 0x00, 0x00, 0x00));
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

			super.draw(canvas);

			Mode mode = Mode.valueOf(getArguments().getString(KEY_TUTORIAL_MODE));
			Rect bitmapRect = null;
			Rect rect = null;
			switch (mode) {
				case SEARCH:
				case LIVE_PROGRAM:
				case POPULAR_PROGRAM:
				case PROGRAM_TIMELINE: {
					float rectCenterX = FragmentTutorialTransition.this.rect.right;
					float rectCenterY = FragmentTutorialTransition.this.rect.top;
					// The finger is scaled into a square whose side is two thirds of the bitmap
					// height, centred horizontally on the target's right edge and hanging down
					// from its top edge; for example, a 90 px high bitmap gives bitmapWidth 30, so
					// with right 500 and top 200 the destination is (470, 200, 530, 260).
					int bitmapWidth = bitmap.getHeight() / 3;

					bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					rect = new Rect((int) (rectCenterX - bitmapWidth), (int) rectCenterY, (int) (rectCenterX + bitmapWidth), (int) (rectCenterY + bitmapWidth * 2));
				}
				break;
				case APP_GUIDE:
					bitmapRect = null;
					rect = null;
					break;
			}


			setLayerType(View.LAYER_TYPE_HARDWARE, null);
			// CLEAR erases the already drawn overlay inside the rounded rect with radius 20,
			// leaving the target visible through the hole; for APP_GUIDE the local rect stays
			// null, so only the hole is drawn.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawRoundRect(FragmentTutorialTransition.this.rect, 20, 20, paint);
			if (rect != null) {
				canvas.drawBitmap(bitmap, bitmapRect, rect, null);
			}

		}
	}
}
