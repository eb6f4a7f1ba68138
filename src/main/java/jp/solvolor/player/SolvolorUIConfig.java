/*
 * Opens URLs in an external viewer after expanding the placeholders that reParameter matches. The
 * values come from the manager: app ID, device name, install ID, app type, local area, playing
 * station and delay. open_browser returns quietly on null or empty input, and prints, rather than
 * throws, a failure to start the viewer.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;

public class SolvolorUIConfig {

	public static final boolean no_browser=false;
	public static final boolean banner_clickable=true;

	/**
	 * Matches placeholders such as _(solvolor-area). _(solvolor-_) expands to a single underscore.
	 */
	public final static Pattern reParameter
		=Pattern.compile("_\\(radiko-(_|uid|delay|area|station|device|device_name|app)\\)");

	public static final void open_browser(HelperEnvUISolvolor env, String url){
		if(url==null || url.length()==0)return;
		url=extract_param(url,env.solvolor);
		try{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			// NEW_TASK lets the viewer start in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            env.act.startActivity(intent);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
    }

	/** URLのパラメータ展開*/
	private static String extract_param(String src,SolvolorManager solvolor) {
		Matcher m=reParameter.matcher(src);
		// A URL without any placeholder is returned unchanged, and the manager's metadata is never
		// read.
		if(!m.find())return src;

		SolvolorMeta app_meta=solvolor.getMeta();
		StringBuilder sb=new StringBuilder();
		// pre_end is where the text after the previous match starts; literal text between matches
		// is copied unchanged.
		int pre_end=0;
		do{
			String kw=m.group(1);
			sb.append(src.substring(pre_end,m.start()));
			if(kw.equals("_"))sb.append("_");
			else if(kw.equals("app"))sb.append(app_meta.getAppID());
			else if(kw.equals("device_name"))sb.append(app_meta.getDeviceName());
			else if(kw.equals("uid"))sb.append(app_meta.getInstallID());
			else if(kw.equals("device")){
				String app_type=solvolor.getAppType();
				// A null app type expands to the fixed word nazo.
				if(app_type==null)app_type="nazo";
				sb.append(app_type);
			}
			else if(kw.equals("area")){
				SolvolorArea area=solvolor.getLocalArea();
				// With no local area, and likewise no current station below, the placeholder
				// expands to OUT.
				sb.append(area!=null ? area.id:"OUT");
			}
			else if(kw.equals("station")){
				SolvolorStation station=solvolor.getPlayStatus().getStation();
				sb.append(station!=null ? station.id : "OUT");
			}

			else if(kw.equals("delay"))sb.append(Integer.toString((solvolor.getPlayStatus().getDelay()+500)/1000));
			else sb.append(kw);
			pre_end=m.end();
		}while(m.find());
		// Copies the text after the last match.
		sb.append(src.substring(pre_end,src.length()));
		return sb.toString();
	}

}
