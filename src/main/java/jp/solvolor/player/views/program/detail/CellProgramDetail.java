package jp.solvolor.Player.views.program.detail;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solvolor.LibBase.SolvolorProgram;

/**
 * Header cell under the program summary: the program's description and information (HTML).
 */
public class CellProgramDetail extends LinearLayout {

	private final TextView descTextView;
	private final TextView infoTextView;

	public CellProgramDetail(Context context) {
		super(context);
		setOrientation(VERTICAL);
		descTextView = new TextView(context);
		infoTextView = new TextView(context);
		addView(descTextView);
		addView(infoTextView);
	}

	/** A null item leaves the previous text in place, as the summary cell does. */
	public void setCurrentProgram(SolvolorProgram.Item programItem) {
		if (programItem == null) return;
		descTextView.setText(programItem.desc == null ? "" : Html.fromHtml(programItem.desc));
		infoTextView.setText(programItem.info == null ? "" : Html.fromHtml(programItem.info));
	}
}
