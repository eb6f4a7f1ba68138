/*
 * A tappable row for a topic or timeline item: both public bindData overloads pass description,
 * image URL and link to one private binder. That binder sets the text, loads the icon and makes a
 * tap open the link in a browser through the host ActMain's environment.
 */
package jp.solvolor.Player.views.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorUIConfig;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.model.Timeline;
import jp.solvolor.Player.model.Topic;
import jp.solvolor.Player.util.UrlImageProvider;

public class CellTopic extends LinearLayout {

	private ImageView iconView;

	private TextView textView;

	public CellTopic(Context context) {

		super(context);
		inflate(context, R.layout.cell_topic, this);

		iconView = findViewById(R.id.cell_topic_image);
		textView = findViewById(R.id.cell_topic_text);
	}

	public void bindData(Timeline timeline_) {

		bindData(timeline_.description, timeline_.img, timeline_.href);
	}

	public void bindData(Topic entry_) {

		bindData(entry_.description, entry_.img, entry_.href);
	}

	private void bindData(String description_, String img_, final String href_) {

		textView.setText(description_);

		// Clearing first keeps a reused row from showing the previous icon while the new one
		// loads.
		iconView.setImageDrawable(null);
		UrlImageProvider.request(iconView, img_);

		// Each bind replaces the previous listener with one that captures this item's href_.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ActMain b_act = (ActMain)getContext();
				SolvolorUIConfig.open_browser(b_act.env, href_);
			}
		});
	}

}
