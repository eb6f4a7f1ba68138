/*
 * Shows one information item that arrives as an encoded byte array. open() encodes the item into
 * an Intent, and onCreate or onNewIntent decodes it in initPageArg to fill the date, the title and
 * an HTML body shown through WebViewWrapper. initUI must run first, because initPageArg uses the
 * wrapper, icon view and image downloader that initUI creates. The icon is read from the
 * downloader's cache right away, and the downloader's update callback retries the same icon_url
 * later. The downloader runs only between onResume and onPause.
 */
package jp.solvolor.Player.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibClient.ui_helper.InformationParser;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorActivityBase;
import jp.solvolor.Player.SolvolorUIConfig;

public class ActInformationDetail extends SolvolorActivityBase
{
	ActInformationDetail self = this;
	ImageView ivIcon;
	WebViewWrapper wvw;
	ImageDownloader image_downloader;
	/**
	 * URL of the icon for the item currently shown; it stays null until an item is decoded, which
	 * makes the update callback skip the lookup.
	 */
	String icon_url;
	private static final String EXTRA_INFORMATION = "information";
	private static final String EXTRA_FROM_LIST = "from_list";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			initUI();
			initPageArg(getIntent());
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the extras so that a reused activity instance shows the newly passed item
		// instead of the first one.
		initPageArg(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		image_downloader.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		image_downloader.stop(log);
	}

	void initUI()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // タイトルバーなし
		setContentView(R.layout.act_information_detail);

		//ヘッダーの見出し
		TextView tv = (TextView) findViewById(R.id.tvHeaderTitle);
		if(tv!=null){
			tv.setText("お知らせ");
		}
		View view = findViewById(R.id.btnBack);
		if(view!=null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		wvw = new WebViewWrapper(env,env.solvolor,env.getMeta(),true,
				findViewById(R.id.wvContent),
				"information detail",
				new WebViewWrapper.Callback()
		{
			@Override public void updateTitle(String new_title){}
			@Override
			public void openBrowser(String url) {
				SolvolorUIConfig.open_browser(env,url);
			}
			@Override
			public void onRequestClosing() {
			}
		});

		ivIcon = (ImageView) findViewById(R.id.ivIcon);

		// 画像の張替え
		image_downloader = new ImageDownloader();
		image_downloader.setHandler(env.handler);
		image_downloader.addCallback(new ImageDownloader.Callback()
		{
			@Override
			public void onUpdate()
			{
				// Runs whenever the downloader's contents change and peeks again with the current
				// icon_url, so an icon that was not cached when the page was set up appears once
				// its download finishes.
				Bitmap image = icon_url == null ? null : image_downloader.peek(icon_url);
				if(isFinishing()){
					return;
				}
				if(image != null){
					ivIcon.setImageBitmap(image);
				}
			}
		});
	}

	/**
	 * Wraps the body, after DataUtil.font_taisaku with true, in a minimal page that declares UTF-8
	 * and 1em padding; the body is inserted as HTML, not escaped, so any markup in it is rendered.
	 */
	public String renderInformationDetail(SolvolorInformation info)
	{
		String body = DataUtil.font_taisaku(info.body,true);

		StringBuffer sb = new StringBuffer();
		sb.append("<head><style>body{padding:1em}</style>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("</head>");
		sb.append("<body><p>");
		sb.append(body);
		sb.append("</p></body>");
		return sb.toString();
	}

	void initPageArg(Intent intent )
	{
		byte[] data = intent.getByteArrayExtra(EXTRA_INFORMATION);
		if(data!=null) {
			// お知らせが渡された場合
			SolvolorInformation information = SolvolorInformation.decode(data);
			if(information!=null) {
				TextView tvDate = (TextView) findViewById(R.id.tvDate);
				// Every '.' becomes '/', so a value like 12.34 is shown as 12/34.
				tvDate.setText(information.date.replace('.','/'));

				TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
				tvTitle.setText(information.title);
				wvw.setContent( renderInformationDetail(information),"text/html");

				// Runs each time an item is shown, including on a new intent.
				InformationParser.setReadMark(env,information);

				icon_url = information.img;
				// A null result means the icon is not cached yet; it then comes later through the
				// onUpdate callback.
				Bitmap b = image_downloader.peek(information.img);
				if(b!=null){
					ivIcon.setImageBitmap(b);
				}
			}
		}
	}

	/**
	 * Serializes the item with encode() so that initPageArg can rebuild it with
	 * SolvolorInformation.decode; from_list is also stored under EXTRA_FROM_LIST.
	 */
	public static void open(HelperEnvUISolvolor env, SolvolorInformation item, boolean from_list )
	{
		Intent intent = env.makeNextIntent(ActInformationDetail.class);
		intent.putExtra( EXTRA_INFORMATION,item.encode());
		intent.putExtra( EXTRA_FROM_LIST,from_list );
		env.moveScreen(intent);
	}
}
