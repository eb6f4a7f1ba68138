/*
 * Shows one notice passed as encoded bytes in the "information" intent extra: its date, title,
 * HTML body in a WebViewWrapper, and an icon image. initUI must run before initPageArg, because it
 * creates the wrapper and the image downloader that initPageArg uses. The downloader runs between
 * onResume and onPause, and its callback sets the icon once the image for the current icon_url is
 * cached.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;

public class ActInformationDetail extends SolvolorActivityBase {

	WebViewWrapper wvw;
	ActInformationDetail self = this;

	@Override
	public void onCreate( Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			initUI();
			initPageArg( getIntent());
		}catch( Throwable ex ){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		initPageArg(intent);
	}

	void initUI(){
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.act_information_detail);

		setHeader2( R.drawable.back_info_state , "お知らせ" );

		wvw = new WebViewWrapper( env,env.solvolor,env.getMeta(),true,findViewById(R.id.wvContent) , "information detail",
			new WebViewWrapper.Callback(){
				@Override public void updateTitle(String new_title){}
				@Override public void openBrowser(String url){
					SolvolorUIConfig.open_browser(env,url);
				}
				@Override public void onRequestClosing(){}
			});

		ivIcon   = (ImageView)findViewById(R.id.ivIcon);
		image_downloader = new ImageDownloader();
		image_downloader.setHandler(env.handler);
		image_downloader.addCallback(new ImageDownloader.Callback(){
			@Override
			public void onUpdate(){
				// icon_url is read when the callback runs, so after a new intent only the latest
				// notice's image is shown.
				Bitmap image = icon_url == null ? null : image_downloader.peek(icon_url);
				if(isFinishing() || image == null)  return;
				ivIcon.setImageBitmap(image);
			}
		});
	}
	ImageView ivIcon;
	String icon_url;
	ImageDownloader image_downloader;

	/**
	 * Wraps the body, after DataUtil.font_taisaku, in a minimal HTML document that declares UTF-8,
	 * so the web view decodes non-ASCII text as UTF-8.
	 */
	public String renderInformationDetail( SolvolorInformation info ){

		String body =  DataUtil.font_taisaku(info.body,true);

		StringBuffer sb = new StringBuffer();
		sb.append("<head>");
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("</head>");
		sb.append("<body><p>");
			sb.append(body);
		sb.append("</p></body>");
		return sb.toString();
	}

	void initPageArg( Intent intent ){
		byte[] data = intent.getByteArrayExtra("information");
		// If the extra is missing, or its bytes decode to null, the screen is left as it was.
		if( data != null ){
			SolvolorInformation info = SolvolorInformation.decode(data);
			if( info != null ){
				((TextView)findViewById(R.id.tvDate)).setText( info.date.replace('.','/'));
				((TextView)findViewById(R.id.tvTitle)).setText( info.title );
				wvw.setContent(renderInformationDetail(info), "text/html");

				// icon_url is stored before peeking so a later download callback targets this
				// notice; an image that is already cached is set at once.
				icon_url = info.img;
				Bitmap b = image_downloader.peek( info.img );
				if( b != null)  ivIcon.setImageBitmap(b);
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		image_downloader.start();
	}

	@Override
	protected void onPause(){
		super.onPause();
		image_downloader.stop( log );
	}
}
