/*
 * Gets the device position from a remote location API. getLocation reads a request XML from a raw
 * resource, fills in its key placeholders and POSTs it up to five times. It then extracts
 * hemisphere-prefixed latitude and longitude with regular expressions. On an error reply it shows
 * ResultCode and Message in a toast, and keeps any settings URL found in the message in
 * spmode_url. cancel aborts the current request through the shared client field.
 */
package jp.solvolor.player.common;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.player.R;

public class CellLocationDocomo {
	static final LogCategory log = new LogCategory("RkCellDocomo" );
	/**
	 * Simple regular expressions stand in for an XML parser; each captures text up to the next
	 * '<', and reLat and reLon split the hemisphere letter from the number.
	 */
	static final Pattern reResultCode = Pattern.compile( "<ResultCode>([^<]+)</ResultCode>" );
	static final Pattern reMessage = Pattern.compile( "<Message>([^<]+)</Message>" );
	static final Pattern reLat = Pattern.compile( "<Lat>([NS])([\\d.]+)</Lat>" );
	static final Pattern reLon = Pattern.compile( "<Lon>([WE])([\\d.]+)</Lon>" );

	/**
	 * Signed degrees, south and west negative; they keep their old values unless both coordinates
	 * parse.
	 */
	public double lat=0;
	public double lng=0;

	private HTTPClient client;
	
	/**
	 * Replaced when an error message contains a settings path; being atomic, other threads see the
	 * update.
	 */
	final AtomicReference<String> spmode_url = new AtomicReference<>("https://spmode.ne.jp/setting/apiUsePermitAuthAction.do?apikey=YOUR_API_KEY_1");

	/**
	 * Sizes the buffer from available() and reads once. On IOException it shows a toast and
	 * returns null.
	 */
	byte[] loadRawResource(HelperEnv env,int resId) {
		try {
			InputStream is = env.resources.openRawResource(resId);
			byte[] data = new byte[ is.available() ];
			is.read(data);
			is.close();
			return data;
		} catch (IOException e) {
			env.show_toast(true ,"cannot read from resource:" + e.getMessage() );
		}
		return null;
	}
	
	/**
	 * Copies the field to a local first, so the null check and the cancel call act on the same
	 * client.
	 */
	public void cancel( ) {
		HTTPClient c = client;
		if( c != null ) {
			c.cancel();
		}
	}

	public boolean getLocation( AreaAuthEnv auth_env, HelperEnv env ){
		auth_env.setProgress( "ドコモ 基地局位置情報を取得します…" );
		byte[] post_body = loadRawResource(env,R.raw.docomo_location_request);
		if(post_body == null){
			log.d("missing R.raw.docomo_location_request");
			return false;
		}
		// UTF-8 is always supported, so the empty catch does not run in practice.
		try{
			// リクエストXML内のAPIキーの置き場所を実際の値に置き換える
			post_body = new String( post_body, "UTF-8" )
				.replace( "%APIKEY1%", "YOUR_API_KEY_1" )
				.replace( "%APIKEY2%", "YOUR_API_KEY_2" )
				.getBytes( "UTF-8" );
		}catch(UnsupportedEncodingException ex){
		}

		// A fresh client per call replaces the field, so cancel reaches the request currently
		// running.
		client = new HTTPClient(4000,1,"docomo_cell",auth_env.getCancelChecker());

		// HTTPClientのデフォルト設定を保存
		int client_max_try = client.max_try;
		int client_timeout_connect = client.timeout_connect;
		boolean client_quit_network_error = client.quit_network_error;

		// The loop ends on success, on cancellation, on a connection failure, or after five
		// attempts.
		for(int try_count = 0; try_count < 5; ++try_count){
			if(auth_env.getCancelChecker().get()){
				log.d("cancelled.");
				break;
			}

			// HTTP通信パラメータを指定
			client.max_try= 1;
			client.timeout_connect = 4000;
			client.quit_network_error = true;

			client.post_content = post_body;
			client.extra_header = new String[]{
				"Connection","close",
				"Content-Type","application/xml; charset=UTF-8",
			};
			long t = SystemClock.elapsedRealtime();
			byte[] response = client.getHTTP("https://api.spmode.ne.jp/nwLocation/GetLocation");
			t=SystemClock.elapsedRealtime()-t;
			log.d("cell-location blocking time %s",(t/1000f));

			// HTTP通信パラメータを復元
			client.extra_header = null;
			client.post_content = null;

			client.max_try= client_max_try;
			client.timeout_connect = client_timeout_connect;
			client.quit_network_error = client_quit_network_error;

			// A null response with rcode 0 means no HTTP response arrived, so the method gives up.
			// Any other failure is retried. Timeout errors are not shown in a toast.
			if(response == null){
				if( client.last_error != null && ! client.last_error.contains("SocketTimeoutException")){
					// エラーメッセージを表示
					env.show_toast(true ,client.last_error);
				}
				if( client.rcode == 0 ){
					// 接続エラーで失敗した場合はリトライしない
					log.d("cannot connect to docomo location.");
					return false;
				}
				continue;
			}

			String content = TextUtil.decodeUTF8(response);
			try{
				Matcher m_lat = reLat.matcher(content);
				// For example, <Lat>S35.5</Lat> gives lat = -35.5. true is returned only when both
				// Lat and Lon match and parse.
				if(m_lat.find()){
					String ns = m_lat.group(1);
					lat = Double.parseDouble(m_lat.group(2));
					if("S".equals(ns))lat=-lat;
					Matcher m_lon = reLon.matcher(content);
					if(m_lon.find()){
						String we = m_lon.group(1);
						lng = Double.parseDouble(m_lon.group(2));
						if("W".equals(we))lng=-lng;
						log.d("OK. lat=%s,lng=%s",lat,lng);
						return true;
					}
				}
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}

			// エラーが起きたので原因を解析する
			String result_code = "?";
			Matcher m_result_code = reResultCode.matcher(content);
			if(m_result_code.find()){
				result_code = m_result_code.group(1);
			}

			String message = "?";
			Matcher m_message = reMessage.matcher(content);
			if(m_message.find()){
				message = m_message.group(1);
			}

			// SPモードのURLがメッセージに含まれていたらSPモード設定画面へのURLを記録する
			if(message.contains("/spmode.ne.jp/")){
				spmode_url.set( message );
				message = "SPモード設定で位置情報の提供が許可されていません";
			}

			log.d("Error. %s %s",result_code,message);
			// After the toast, the loop goes on to the next attempt.
			env.show_toast(true ,String.format(
				"基地局位置情報を正しく取得できませんでした\nError(%s)\n%s"
				,result_code
				,message
			));
		}
		// Reached after cancellation or five failed attempts.
		return false;
	}
}
