/*
 * Header row that shows one program's logo, title, performer and air time, with clip and share
 * buttons wired to that program.
 */
package jp.solvolor.Player.views.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.R;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.player.table.ProgramClip;

public class CellProgramSummary extends LinearLayout {
	static final LogCategory log = new LogCategory("CellProgramSummary");
	WebView wvFacebookLike;
	private ImageView logoImageView;
	private TextView titleTextView;
	private TextView airTimeTextView;
	private TextView performerTextView;

	@SuppressLint("SetJavaScriptEnabled")
	public CellProgramSummary(Context context) {
		super(context);
		inflate(context, R.layout.cell_program_summary, this);
		logoImageView = findViewById(R.id.program_timeline_logo);
		titleTextView = findViewById(R.id.program_timeline_title);
		airTimeTextView = findViewById(R.id.program_timeline_airtime);
		performerTextView = findViewById(R.id.program_timeline_performer);
	}
	public void setStationAndLogo(StationAndLogo sal) {
		StationAndLogo.fillImageView(logoImageView, sal);
	}
	/**
	 * A null item leaves the previous text and button listeners in place; otherwise the buttons
	 * are rebound on each call so they act on the latest program.
	 */
	public void setCurrentProgram(final SolvolorProgram.Item programItem){
		if(programItem!=null){
			titleTextView.setText(programItem.title);
			performerTextView.setText(programItem.pfm);
			String airTimeString = createAirtimeString(programItem.ftl, programItem.tol);
			airTimeTextView.setText(airTimeString);
			findViewById(R.id.program_timeline_clip).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ProgramClip.save(getContext(), programItem);
					Toast.makeText(getContext(), "クリップに追加しました", Toast.LENGTH_SHORT).show();
				}
			});
			// Share casts the view's context to ActMain, so this cell must be created within that
			// activity.
			findViewById(R.id.program_timeline_share).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActMain)getContext()).share(programItem);
				}
			});
		}
	}
	// "HHmm" と "HHmm" から "HH:mm-HH:mm" を作る
	private String createAirtimeString(String startHHmm, String endHHmm) {
		// Both inputs must be exactly four characters. For example, "0930" and "1100" give
		// "0930-1100"; a colon at index 7 yields "0930-11:00", and one at index 2 yields
		// "09:30-11:00".
		StringBuilder builder = new StringBuilder(startHHmm + "-" + endHHmm);
		// Inserting at the later index first keeps index 2 valid; in the reverse order the end
		// time's split point would move to index 8.
		builder.insert(7, ":");
		builder.insert(2, ":");
		return builder.toString();
	}
}
