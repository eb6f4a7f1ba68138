/*
 * Shows a picker of three modes as checkable rows separated by thin borders, coloured blue or pink
 * by an argument. The caller opens it with create(), passing a timestamp that serves as a token.
 * Tapping a row stores its mode in the static result_mode and closes the page. The caller then
 * passes the same token to getResult() to read the choice once. Because the result and token are
 * static, only one picker's result is held at a time.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 *	モード選択画面
 */
public class V6FragmentModePicker extends SolvolorFragmentBase {

	public static final int INVALID_RESULT = -1;
	/**
	 * Static, so the choice outlives this fragment instance; create() resets it, so closing
	 * without tapping leaves INVALID_RESULT.
	 */
	static int result_mode = INVALID_RESULT;		//選択されたモードが設定される

	static final String ARG_IS_BLUE = "is_blue";
	static final String ARG_SELECTED_MODE = "selected_mode";

	/**
	 * Token of the picker currently open; getResult() sets it to zero once the result is read.
	 */
	static long time_picker_open;

	public static V6FragmentModePicker create(boolean is_blue, int selected_mode, long _time_picker_open) {
		time_picker_open = _time_picker_open;
		result_mode = INVALID_RESULT;
		Bundle args = new Bundle();

		args.putBoolean(ARG_IS_BLUE, is_blue);
		args.putInt(ARG_SELECTED_MODE, selected_mode);

		V6FragmentModePicker f = new V6FragmentModePicker();
		f.setArguments(args);
		return f;
	}

	public static int getResult(long _time_picker_open) {
		// For example, after create(..., 1000), getResult(1000) returns the chosen mode and clears
		// the token, so a second getResult(1000) returns INVALID_RESULT. A token from another
		// opening, or a token of zero, also gets INVALID_RESULT.
		if (time_picker_open > 0 && time_picker_open == _time_picker_open) {
			time_picker_open = 0;
			return result_mode;
		}
		return INVALID_RESULT;
	}

	boolean is_blue;
	int selected_mode;
	LinearLayout llContents;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_area_picker, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		is_blue = args.getBoolean(ARG_IS_BLUE);
		selected_mode = args.getInt(ARG_SELECTED_MODE);

		V6Styler.updateHeaderClose(env, view, is_blue, getString(R.string.search_filter_state), 4);

		view.findViewById(R.id.svOuter).setBackgroundColor(is_blue ? V6Styler.color_other_bg_blue : V6Styler.color_other_bg_pink);
		llContents = view.findViewById(R.id.llContents);
		view.findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The rows are built here, after the views exist, so llContents is already bound by
		// onViewCreated.
		showModeList();
	}

	@Override
	public void onDestroyView() {
		View view = getView();
		if (view != null) {
			V6Styler.disposeHeaderClose(view);
		}
		super.onDestroyView();
	}

	void closePicker() {
		env.act.page_pop(5);
	}

	View makeBorder() {
		View view = new View(env.act);
		// The border fills the parent's width.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, env.dp2px_int(0.5f)));
		view.setBackgroundColor(is_blue ? V6Styler.color_other_border_blue : V6Styler.color_other_border_pink);
		return view;
	}

	private void showModeList() {
		// Clearing first keeps repeated restores from stacking duplicate rows.
		llContents.removeAllViews();

		llContents.addView(makeBorder());
		llContents.addView(makeModeButton(llContents, 0, "すべて"));
		llContents.addView(makeBorder());
		// Screen order is modes 0, 2, 1, so row position does not match the mode number.
		llContents.addView(makeModeButton(llContents, 2, "ライブ"));
		llContents.addView(makeBorder());
		llContents.addView(makeModeButton(llContents, 1, "タイムフリー"));
		llContents.addView(makeBorder());
	}

	private View makeModeButton(LinearLayout parent, final int mode, String caption) {
		View btn = env.getLayoutInflater().inflate(is_blue ? R.layout.v6_lv_dialog_row_checked_blue : R.layout.v6_lv_dialog_row_checked_pink, parent, false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before closing so the value is in place when the caller reads it.
				result_mode = mode;
				closePicker();
			}
		});
		TextView tv = btn.findViewById(R.id.tvText);
		tv.setText(caption);
		tv.setTextColor(0xff333333);
		// Only the row whose mode equals the selected_mode argument shows the check mark.
		btn.findViewById(R.id.ivChecked).setVisibility(mode == selected_mode ? View.VISIBLE : View.GONE);
		btn.findViewById(R.id.ivSpeaker).setVisibility(View.GONE);
		return btn;
	}
}
