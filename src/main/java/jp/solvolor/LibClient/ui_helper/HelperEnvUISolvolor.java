/*
 * Extends the generic UI helper with a SolvolorManager built from the activity, and routes the
 * screen's needs through that manager. Text lookups go to the parsed metadata rather than Android
 * resources, and preferences and station lists also come from the manager. Station stepping walks
 * an area's station list cyclically, wrapping at either end. Feed icons are decoded from
 * app-private files and kept in static maps that every instance shares: one map holds decoded
 * bitmaps and the other holds types whose path came back empty. The exit dialog is posted to the
 * handler and offers background play only when the manager allows it.
 */
package jp.solvolor.LibClient.ui_helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.R;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibUtil.HelperEnvUI;

/**
 * Radikoのアプリに特化した処理を追加したもの
 */
public final class HelperEnvUISolvolor extends HelperEnvUI {
	private static final boolean debug = true;
	public final SolvolorManager solvolor;
	
	
	public HelperEnvUISolvolor(
		Activity act
		,SolvolorUIBackground background_worker
		,HelperEnvUI.Callback callback
		){
		super(act,callback);
		// Every other member reaches the manager through this field, so it must be set before any
		// of them run; the third argument is passed as null.
		solvolor = new SolvolorManager(act,background_worker,null); 
	}
	
	// 文字列リソースを解析した結果を返します
	public SolvolorMeta getMeta(){ return solvolor.getMeta(); }

	public SharedPreferences pref(){ return solvolor.pref(); }

	/**
	 * A message dialog with one button that closes it; a null title shows none.
	 */
	public void show_dialog(String title, String message, int button_id){
		// A null listener on the negative button means the button only dismisses the dialog.
		show_dialog(new AlertDialog.Builder(act).setTitle(title).setMessage(message)
			.setCancelable(true).setNegativeButton(button_id, null));
	}

	/**
	 * Shows the message; the activity finishes when it is closed.
	 */
	public void finish_with_message(String message){
		// Both cancelling and the OK button finish the activity, so closing the message always
		// leaves the screen.
		show_dialog(new AlertDialog.Builder(act).setMessage(message)
			.setOnCancelListener(d -> act.finish())
			.setPositiveButton(android.R.string.ok, (d, w) -> act.finish()));
	}

	/**
	 * The cached logos of all stations, by station id (dp_size is the logo id of the file name).
	 */
	public HashMap<String,Bitmap> loadStationLogoMap(int dp_size){
		// An exception part way through stops the loop but the map is still returned, holding only
		// the stations handled before the failure.
		HashMap<String,Bitmap> logo_map = new HashMap<String,Bitmap>();
		try{
			for(SolvolorStation station : solvolor.getAllStationList()){
				String fname = getMeta().getStationLogoFileName(station.id, dp_size);
				// The map, the station id and the logo file name are handed to getCachedImage,
				// which fills the map.
				DataUtil.getCachedImage(null, logo_map, context, station.id, fname, null);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		return logo_map;
	}
	/**
	 * Both overloads resolve text through SolvolorMeta instead of Android resources, so the two must
	 * stay consistent or formatted and plain lookups will diverge.
	 */
	@Override public final String getString(int resId){
		return getMeta().getText(resId);
	}
	@Override public final String getString(int resId,Object... args){
		return getMeta().getText(resId,args);
	}

	// 画面移行用のIntentを生成します
	public Intent makeNextIntent(Class<?> next_activity_class){
		try{
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context,next_activity_class));
			// REORDER_TO_FRONT brings an existing instance of the target activity forward instead
			// of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			return intent;
		}catch(Throwable ex){
			ex.printStackTrace();
			// On failure moveScreen(Class) passes this null on to startActivity, inside
			// moveScreen's own catch.
			return null;
		}
	}
	// 画面移行用のIntentを渡して実行を試行します
	public void moveScreen(Intent intent){
		try{
			act.startActivity(intent);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	// 画面移行を実行します
	public void moveScreen(Class<?> next_activity_class){
		moveScreen(makeNextIntent(next_activity_class));
	}
	
	public SolvolorStation getPrevStation(SolvolorStation station){
		// A null station becomes a null id, which matches no entry, so the first station of a
		// non-empty list is returned.
		return getPrevStationFromID(station == null ? null : station.id);
	}
	public SolvolorStation getNextStation(SolvolorStation station){
		return getNextStationFromID(station == null ? null : station.id);
	}
	// @param station_id 基準となる局ID
	// @return 第一引数のIDから見た直前にある局を返します
	@Deprecated
	public SolvolorStation getPrevStationFromID(String station_id){
		// Uses the id of the manager's local area as the area.
		return getPrevStationFromID(solvolor.getLocalArea().id,station_id);
	}
	//	 @param area_id エリアID
	//	 @param station_id 基準となる局ID
	//	 @return 第一引数のIDから見た直前にある局を返します
	public SolvolorStation getPrevStationFromID(String area_id,String station_id){
		// Example with the list [A,B,C]: id B gives A; id A gives index -1, which wraps to 2 and
		// returns C; an unknown id returns A; an empty list returns null.
		ArrayList<SolvolorStation> list = solvolor.getStationList(area_id);
		int size = list.size();
		if( size > 0 ){
			for(int i=0;i<size;++i){
				SolvolorStation station = list.get(i);
				if( station.id.equals(station_id)){
					i -= 1;
					if(i<0) i = size-1;
					return list.get(i);
				}
			}
			return list.get(0);
		}
		return null;
	}
	// @param station_id 基準となる局ID
	// @return 第一引数のIDから見た直後にある局を返します
	@Deprecated
	public SolvolorStation getNextStationFromID(String station_id){
		return getNextStationFromID(solvolor.getLocalArea().id,station_id);
	}
	
	// @param area_id エリアID
	// @param station_id 基準となる局ID
	// @return 第一引数のIDから見た直後にある局を返します
	public SolvolorStation getNextStationFromID(String area_id,String station_id){
		// Mirror of the previous-station search: with [A,B,C], id A gives B, id C passes the end
		// and wraps to A, and an unknown id gives A.
		ArrayList<SolvolorStation> list = solvolor.getStationList(area_id);
		int size = list.size();
		if( size > 0 ){
			for(int i=0;i<size;++i){
				SolvolorStation station = list.get(i);
				if( station.id.equals(station_id)){
					i += 1;
					if(i>=size) i = 0;
					return list.get(i);
				}
			}
			return list.get(0);
		}
		return null;
	}
	

	/**
	 * Both static collections live for the process and are shared by all instances, so a loaded
	 * icon is decoded only once.
	 */
	static HashMap<String,Bitmap> feed_icon_cache = new HashMap<String,Bitmap>();
	static HashSet<String> feed_icon_error = new HashSet<String>();
	public Bitmap getFeedIcon(String type){
		// The type "other" never has an icon and is not looked up.
		if(type.equals("other")) return null;
		
		Bitmap bitmap = feed_icon_cache.get(type);
		if(bitmap != null) return bitmap;
		if(feed_icon_error.contains(type)) return null;
		
		// Only two icon sizes exist: a pixel size of 46 or more picks 56, anything less picks 37.
		// For example, if dp2px(37) yields 55 the size is 56; if it yields 37 the size stays 37.
		int size = dp2px(37);
		if( size >= 46 ) size = 56;
		else             size = 37;
		
		String pathname = solvolor.getFeedIconPath(size,size,type);
		// A null path is not recorded as an error, so a later call tries again; only an empty path
		// marks the type as failed for good.
		if( pathname == null ) return null;
		if( pathname.length() == 0 ){
			log.e("cannot load icon type=%s",type);
			feed_icon_error.add(type);
			return null;
		}
		// A missing file is also not recorded, so the icon is looked up again once the file
		// exists.
		if(! context.getFileStreamPath(pathname).isFile() ){
			log.d("type=%s path=%s : not a file",type,pathname);
			return null;
		}
		
		log.d("%s %s",type,pathname);
		
		try{
			InputStream is = context.openFileInput(pathname);
			try{
				bitmap = BitmapFactory.decodeStream(is);
				if( bitmap != null ){
					// Density 0 is Bitmap.DENSITY_NONE, so the icon is drawn without density
					// scaling.
					bitmap.setDensity(0);
					feed_icon_cache.put(type,bitmap);
				}
			}finally{
				// Closing in finally releases the stream even if decoding throws; a null decode
				// result is neither cached nor recorded as an error.
				is.close();
			}
			return bitmap;
		}catch(Throwable ex){
			log.d("cannot load type=%s path=%s err=%s",type,pathname,ex.getMessage());
		}
		return null;
	}
	
	/**
	 * アプリの終了処理を実行する。
	 */
	public void exit_app(String reason){
		log.d("finish_app reason=%s",reason);
		// Playback is stopped before exit mode is set and the activity finishes, and only when it
		// is actually playing.
		if( solvolor.getPlayStatus().isPlaying() ) solvolor.play_stop(PlayStopReason.AppExit);
		solvolor.setExitMode();
		act.finish();
	}
	
	// バックグラウンド再生や終了を選ぶダイアログを表示
	public void exit_dialog(){
		// Posting to the handler lets callers on any thread request the dialog; it is built on the
		// handler's thread.
		handler.post(new Runnable(){
			@Override
			public void run(){
				// With background play disabled the list has one item, so index 0 means exit.
				if( solvolor.isBackgroundPlayDisabled()){
					show_dialog(new AlertDialog.Builder(context)
						.setTitle( getString(jp.solvolor.LibBase.R.string.ExitDialog_Confirm) )
						.setCancelable(true)
						.setNegativeButton( R.string.ExitDialog_Cancel ,null)
						.setItems(
							new String[]{getString(R.string.ExitDialog_Exit) }
							,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int idx){
								switch(idx){
								case 0:
									exit_app("exit dialog");
									break;
								}
							}
						})
					);
				}else{
					// Item indexes follow the array order: 0 moves the task to the back and keeps
					// playback running, 1 exits. Reordering the array requires changing the switch
					// too.
					show_dialog(new AlertDialog.Builder(context)
						.setTitle( getString(jp.solvolor.LibBase.R.string.ExitDialog_Confirm) ) 
						.setCancelable(true)
						.setNegativeButton( R.string.ExitDialog_Cancel ,null)
						.setItems(
							new String[]{getString(R.string.ExitDialog_Backgropund),getString(R.string.ExitDialog_Exit) }
							,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int idx){
								switch(idx){
								case 0:
									act.moveTaskToBack(true);
									break;
								case 1:
									exit_app("exit dialog");
									break;
								}
							}
						})
					);
				}
			}
		});
	}

	public boolean isResume(){
		// ProgramNowParser checks this before each update and skips the update while the activity
		// is not resumed.
		return lifecycle_manager.isResume();
	}

}
