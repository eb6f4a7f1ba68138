/*
 * Shows one broadcast program: station name, time range, title and an HTML body built from the
 * program's text fields. It adds buttons to go back and to play the station live, plus three
 * buttons that ProgramInfo sets up. The static open method packs a program row into an intent, and
 * initPageArg reads those extras back both on creation and when a new intent arrives. The listen
 * button's label follows play events for the shown station.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashSet;
import java.util.regex.Pattern;

import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.helper.ProgramInfo;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;

public class ActProgramDetail extends SolvolorActivityBase {

	ActProgramDetail self = this;

	WebViewWrapper wvw;
	Button btnProgramListen;

	void initUI() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_program_detail);

		// The web view opens links through the app's browser helper and ignores title updates and
		// close requests.
		wvw = new WebViewWrapper( env , env.solvolor, env.getMeta(), true , findViewById(R.id.Timetableweb) , "program detail", new WebViewWrapper.Callback(){
			@Override public void updateTitle(String new_title){}
			@Override public void openBrowser(String uri){ SolvolorUIConfig.open_browser(env, uri); }
			@Override public void onRequestClosing(){}
		});
		btnProgramListen = (Button)findViewById(R.id.btnProgramListen);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		btnProgramListen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses station_id from the latest intent, so after onNewIntent this button plays
				// the newly shown station.
				env.solvolor.play_start(env.solvolor.findAreaForStation(station_id,false),env.solvolor.findStationFromID(station_id),null,0,0,0,0);
				env.moveScreen(ActNowOnAir.class);
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			initUI();
			// Must follow initUI, because initPageArg writes into the views and web wrapper that
			// initUI creates.
			initPageArg( getIntent() );
			env.solvolor.addEventListener(solvolor_listener);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//--------------------
		initPageArg( intent );
	}

	/**
	 * Set by initPageArg, and read by the listen button and the play-state label.
	 */
	String station_id;
	String site_url;

	/** Opens the detail of a program row of the program lists. */
	static void open(HelperEnvUISolvolor env, SolvolorStation station, SolvolorProgram.Item item) {
		Intent intent = env.makeNextIntent(ActProgramDetail.class);
		// The extras written here are the keys initPageArg and render_program read back.
		// ProgramInfo stores its own encoding on the same intent.
		new ProgramInfo(item, station.name, false).encode(intent);
		intent.putExtra("stationid", station.id);
		intent.putExtra("stationname", station.name);
		intent.putExtra("broadsttime", item.timestr_start);
		intent.putExtra("broadedtime", item.timestr_end);
		intent.putExtra("title", item.title);
		intent.putExtra("pfm", item.pfm);
		intent.putExtra("desc", item.desc);
		intent.putExtra("info", item.info);
		env.moveScreen(intent);
	}

	void initPageArg( Intent intent ) {

		station_id = intent.getStringExtra("stationid");
		setHeader2(R.drawable.back_back_state, intent.getStringExtra("stationname"));

		//-----------------------
		TextView tvTime = (TextView) findViewById(R.id.tvTime);
		tvTime.setText(String.format("%s-%s"
								, intent.getStringExtra("broadsttime")
								, intent.getStringExtra("broadedtime") )) ;

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(intent.getStringExtra("title"));  // 番組タイトル

		//-----------------------
		wvw.setContent( render_program(intent) , "text/html" );

		//-----------------------
		ProgramInfo pi = new ProgramInfo(intent);
		pi.setup(env , findViewById(R.id.btnSiteOpen) , findViewById(R.id.btnShare) , findViewById(R.id.btnReserve));
	}


	/**
	 * Matches a run of ASCII control characters, spaces and br tags at the very end of the text.
	 * Example: "text<br/> \n" becomes "text".
	 */
	static Pattern re_bottom_whitespace = Pattern.compile("([\\x00-\\x20]+|<br\\s*/?>)+\\z");

	/** 番組の説明部分を html fragment にして返す。 */
	String render_program(Intent intent) {

		// Fields are emitted in pfm, desc, info order. Each is stripped of trailing whitespace and
		// breaks, and is skipped when it is missing or ends up empty.
		StringBuffer sb = new StringBuffer();

		sb.append("<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("</head>");

		sb.append("<body>");

		// 同じ内容の段落は一度だけ出力する
		HashSet<String> map = new HashSet<String>();
		// pfm が desc よりも前に来るようにする。
		for( String key : new String[]{ "pfm","desc","info" }) {
			String v = intent.getStringExtra(key);
			if(v==null) continue;
			v = re_bottom_whitespace.matcher(v).replaceAll("");
			if(v.length()==0) continue;
			v = DataUtil.font_taisaku(v , true);

			// Duplicates are checked after DataUtil.font_taisaku, so two fields that become
			// identical after it produce one paragraph.
			if(map.contains(v)) continue;
				map.add(v);

			sb.append(String.format("<p>%s</p>" , v));
		}

		sb.append("</body>");

		return sb.toString();
	}

	// -----------------------------
	// -- Radikoイベント
	// -----------------------------
	SolvolorEventListener solvolor_listener = new SolvolorEventListener() {

		@Override
		public void onEvent(int id) {

			switch (id) {
			// Resume and play start or stop events refresh the listen button's label on the UI
			// thread.
			case ACTIVITY_RESUME:
			case PLAY_START:
			case PLAY_STOP:  // 再生状態に合わせてボタンの表示を切り替える
				env.handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;
						// The label is one of two fixed strings, chosen by whether this station is
						// currently playing live.
						btnProgramListen.setText(env.solvolor.getPlayStatus().isPlayingLive(station_id)
								? "\u3000\u73fe\u5728\u653e\u9001\u4e2d\u3000"
								: "\u3000\u3053\u306e\u653e\u9001\u5c40\u306b\u5207\u308a\u66ff\u3048\u308b\u3000");
					}
				});
				break;
			}
		}
	};
}
