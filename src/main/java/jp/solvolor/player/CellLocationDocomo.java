/*
 * Obtains the device's cell-based latitude and longitude from a web API. getLocation loads an XML
 * request template from a raw resource, fills in its key placeholders and POSTs it up to five
 * times. It stops when coordinates come back, the caller cancels, or a response code of 0 ends it.
 * Replies are read with regular expressions into lat and lng, and failures are shown as toasts.
 */
package jp.solvolor.Player;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibService.SolvolorMeta;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;

public class CellLocationDocomo {
	static LogCategory log = new LogCategory("RkCellDocomo");

	Pattern reResultCode = Pattern.compile("<ResultCode>([^<]+)</ResultCode>");
	Pattern reMessage = Pattern.compile("<Message>([^<]+)</Message>");
	/**
	 * The hemisphere letter sets the sign: S negates the latitude and W the longitude, so
	 * <Lat>S33.5</Lat> gives -33.5.
	 */
	Pattern reLat = Pattern.compile("<Lat>([NS])([\\d.]+)</Lat>");
	Pattern reLon = Pattern.compile("<Lon>([WE])([\\d.]+)</Lon>");
	
	double lat;
	double lng;
	private HTTPClient client;
	AtomicReference<String> spmode_url = new AtomicReference<String>("https://spmode.ne.jp/setting/apiUsePermitAuthAction.do?apikey=YOUR_API_KEY_1");

	/**
	 * Reads the resource in one read sized by available(). On IOException it shows a toast and
	 * returns null, which makes getLocation give up.
	 */
	byte[] loadRawResource(HelperEnv env,int resid){
		byte[] bs = null;
		try{
			final InputStream reader = env.resources.openRawResource( resid );
			final int size = reader.available();
			bs = new byte[size];
			reader.read(bs);
			reader.close();
		}catch(IOException ex){
			env.show_toast(true, "cannot read from resource:" +ex.getMessage());
			bs = null;
		}
		return bs;
	}
	/**
	 * Affects only the client created by the latest getLocation call; before any call it does
	 * nothing.
	 */
	public void cancel(){
		if(client!=null) client.cancel();
	}
	boolean getLocation(SolvolorMeta.AreaAuthEnv auth_env,HelperEnv env){
		auth_env.setProgress("ドコモ 基地局位置情報を取得します…");

		byte[] input_data =loadRawResource( env , R.raw.docomo_location_request);
		if(input_data==null) return false;
		try{
			input_data = new String(input_data,"UTF-8")
			.replace("%APIKEY1%","YOUR_API_KEY_1")
			.replace("%APIKEY2%","YOUR_API_KEY_2")
			.getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			// UTF-8 は常に利用できる
		}
		client = new HTTPClient(4000,1,"docomo_cell",auth_env.getCancelChecker());
		
		// The client's settings are overridden for each request and restored right after it, so
		// every attempt starts from the same values.
		int max_try_old = client.max_try;
		int timeout_old = client.timeout_http;
		boolean old_network_error = client.quit_network_error;
		for(int nTry=0;nTry<5 && !auth_env.getCancelChecker().isCancelled();++nTry){
			client.max_try = 1;
			client.timeout_http = 4000;
			client.quit_network_error = true;
			client.post_content = input_data;
			client.extra_header = new String[]{
				"Connection","close",
				"Content-Type","application/xml; charset=UTF-8"
			};
			long blocking_time = SystemClock.elapsedRealtime();
			byte[] data = client.getHTTP("https://api.spmode.ne.jp/nwLocation/GetLocation");
			blocking_time = SystemClock.elapsedRealtime() - blocking_time;
			log.d( "cell-location blocking time %s",(blocking_time/1000f) );
			client.extra_header = null;
			client.post_content = null;
			client.max_try = max_try_old;
			client.timeout_http = timeout_old;
			client.quit_network_error = old_network_error;

			if( data == null ){
				// タイムアウト以外のエラーを表示する
				if( client.last_error !=null && -1 == client.last_error.indexOf("SocketTimeoutException") ){
					env.show_toast(true, client.last_error );
				}
				// ネットワークエラーならリトライしない
				if( 0 == client.rcode ){
					return false;
				}
				continue;
			}
			final String result = TextUtil.decodeUTF8(data);
			try{
				Matcher m;
				m = reLat.matcher(result);
				// Success needs both tags. If Lon is missing or a number fails to parse, the reply
				// falls through to the error toast and the loop tries again.
				if( m.find() ){
					final String ns = m.group(1);
					this.lat = Double.parseDouble( m.group(2) );
					if( "S".equals(ns) ) this.lat = -this.lat;
					
					m = reLon.matcher(result);
					if( m.find() ){
						final String we = m.group(1);
						this.lng = Double.parseDouble( m.group(2) );
						if( "W".equals(we) ) this.lng = -this.lng;
						
						log.d("OK. lat=%s,lng=%s", this.lat, this.lng );
						return true;
					}
				}
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
			// エラーデータの表示
			String code = "?";
			String msg = "?";
			{
				Matcher m;
				m = reResultCode.matcher(result);
				if( m.find() ) code = m.group(1);
				
				m = reMessage.matcher(result);
				if( m.find() ) msg = m.group(1);
				
				// A message naming the settings page is kept in spmode_url, and the toast shows a
				// fixed permission message in its place.
				if( -1!=msg.indexOf("/spmode.ne.jp/") ){
					spmode_url.set(msg);
					msg = "SPモード設定で位置情報の提供が許可されていません";
				}
			}
			log.d("Error. %s %s",code,msg);
			env.show_toast(true, String.format("基地局位置情報を正しく取得できませんでした\nError(%s)\n%s",code,msg));
		}
		return false; // キャンセルまたはリトライ回数超過
	}
}
