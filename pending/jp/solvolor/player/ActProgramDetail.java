package jp.solvolor.Player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashSet;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.SolvolorEventListener;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.Player.helper.ProgramNowManager;
import jp.solvolor.Player.helper.WebViewWrapper;

public class ActProgramDetail extends SolvolorActivityBase {

	ActProgramDetail self = this;

	WebViewWrapper wvw;
	Button btnProgramListen;

	void initUI() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_program_detail);

		wvw = new WebViewWrapper( env , true , findViewById(R.id.Timetableweb) , "program detail" );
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
				env.solvolor.play_start(station_id,null);
				env.moveScreen(ActNowOnAir.class);
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			initUI();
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

	String station_id;
	String site_url;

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
		ProgramNowManager.ProgramInfo pi = new ProgramNowManager.ProgramInfo(intent);
		pi.setup(env , findViewById(R.id.btnSiteOpen) , findViewById(R.id.btnShare) , findViewById(R.id.btnReserve));
	}


	static Pattern re_bottom_whitespace = Pattern.compile("([\\x00-\\x20]+|<br\\s*/?>)+\\z");

	/** 番組の説明部分を html fragment にして返す。 */
	String render_program(Intent intent) {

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
		public void onEvent(int id, int detail) {

			switch (id) {
			case 1:
			case 300:  // 再生状態に合わせてボタンの表示を切り替える
				env.handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;
						btnProgramListen.setText(env.solvolor.isPlayingStation(station_id)
								? "\u3000\u73fe\u5728\u653e\u9001\u4e2d\u3000"
								: "\u3000\u3053\u306e\u653e\u9001\u5c40\u306b\u5207\u308a\u66ff\u3048\u308b\u3000");
					}
				});
				break;
			}
		}
	};
}
