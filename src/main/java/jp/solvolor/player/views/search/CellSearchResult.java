/*
 * Shows one search hit as a row: air day and time, station logo, and title, performer and
 * description, with every occurrence of the search word coloured. bindData runs for each program
 * the row displays and also rebinds the clip and share buttons so they act on that program.
 */
package jp.solvolor.Player.views.search;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.Player.R;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.model.Program;
import jp.solvolor.player.table.ProgramClip;

public class CellSearchResult extends RelativeLayout {

	private ImageView stationLogoImageView;
	private TextView dateTextView;
	private TextView programTextView;
	private TextView performerTextView;
	private TextView descriptionTextView;

	public CellSearchResult(Context context) {
		super(context);
		inflate(context, R.layout.cell_search_result, this);

		// find views
		this.stationLogoImageView = this.findViewById(R.id.search_result_logo);
		this.dateTextView = this.findViewById(R.id.search_result_airtime);
		this.programTextView = this.findViewById(R.id.search_result_title);
		this.performerTextView = this.findViewById(R.id.search_result_performer);
		this.descriptionTextView = this.findViewById(R.id.search_result_description);
	}

	public void bindData(final Program program, String searchWord) {

		this.dateTextView.setText(program.displayDay + "    " + program.displayTime);

		this.programTextView.setText(highlight(program.title, searchWord));

		this.performerTextView.setText(highlight(program.pfm, searchWord));

		// fromHtml first turns the description's markup into styled text, and highlight then adds
		// colour spans on top of it.
		this.descriptionTextView.setText(highlight(Html.fromHtml(program.desc), searchWord));

		// set station logo
		ActMain acm = (ActMain) getContext();
		StationAndLogo sal = acm.getStationAndLogo(1, program.station.station_id);
		StationAndLogo.fillImageView(this.stationLogoImageView, sal);

		// clip button
		this.findViewById(R.id.search_result_clip).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgramClip.save(getContext(), program);
				Toast.makeText(getContext(), "クリップに追加しました", Toast.LENGTH_SHORT).show();
			}
		});

		// share button
		this.findViewById(R.id.search_result_share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActMain)getContext()).share(program);
			}
		});
	}

	/**
	 * Pattern.quote makes the search word match literally, including any regex characters, and
	 * matching is case-sensitive. Each find adds its own colour span over the matched range.
	 */
	private SpannableString highlight(CharSequence content, String searchWord) {
		SpannableString ss = new SpannableString(content);
		Matcher m = Pattern.compile(Pattern.quote(searchWord)).matcher(content);
		final int color = ContextCompat.getColor(getContext(), R.color.solvolor_blue);
		while (m.find()) {
			ss.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), 0);
		}
		return ss;
	}

}
