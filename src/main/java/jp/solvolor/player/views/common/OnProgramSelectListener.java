package jp.solvolor.Player.views.common;

import jp.solvolor.LibBase.SolvolorProgram;

/** A content page that follows the program chosen in the schedule or the one playing. */
public interface OnProgramSelectListener {
	void onProgramSelected(SolvolorProgram.Item program);
}
