/*
 * Activity-level helper that adds Solvolor playback access to HelperEnvUI. The constructor
 * prepares config, takes the AppState from the App1 application object and creates a
 * SolvolorManager bound to Solvolor2Service. On top of that manager it provides station logo
 * loading, screen switching by explicit intents and previous/next station stepping over a lazily
 * cached ID list. It also handles feed icon loading through two static caches shared by every
 * instance, and the exit path with its confirm dialog.
 */
package jp.solvolor.Player.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.player.App1;
import jp.solvolor.Player.AppState;
import jp.solvolor.Player.R;
import jp.solvolor.Player.Solvolor2Service;
import jp.solvolor.Player.SolvolorMeta1;

@SuppressWarnings("deprecation")
public final class HelperEnvUISolvolor extends HelperEnvUI{
    private static final boolean debug = true;
    
    public final SolvolorManager solvolor;
    public final AppState app_state;

    /**
     * act.getApplication() must be an App1 or the cast throws; config is prepared before the
     * manager is created.
     */
    public HelperEnvUISolvolor(Activity act) {
        super(act);
        SolvolorMeta1.prepare_config(act,false);
        app_state = ((App1)act.getApplication()).getAppState();
        solvolor = new SolvolorManager(act,handler,Solvolor2Service.class);
        solvolor.setBindMode(true);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    public HashMap<String, Bitmap> loadStationLogoMap(int dp_size) {
        // Each station ID and its logo file name go to DataUtil.getCachedImage together with
        // logo_map. A null station list gives null rather than an empty map, and any Throwable is
        // printed and the map built so far is returned.
        HashMap<String, Bitmap> logo_map = new HashMap<String, Bitmap>();
        try {
            ArrayList<String> station_id_list = solvolor.getStationIDList();
            if (station_id_list == null) return null;
            for (String id : station_id_list) {
                String fname = SolvolorMeta1.getStationLogoFileName(id,dp_size);
                DataUtil.getCachedImage(null, logo_map, context, id, fname, null);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return logo_map;
    }
    
    public Intent makeNextIntent(Class<?> next_activity_class) {
        try {
            Intent moveintent = new Intent();
            moveintent.setComponent(new ComponentName(context, next_activity_class));
            // REORDER_TO_FRONT brings an existing instance of the target activity to the front
            // instead of stacking a new one.
            moveintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return moveintent;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void moveScreen(Intent moveintent){
        try {
            act.startActivity(moveintent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    
    public void moveScreen(Class<?> next_activity_class){
        moveScreen(makeNextIntent(next_activity_class));
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // チャンネルをめくる

    ArrayList<String> station_id_list;
    /**
     * Steps backward with wraparound: for [A, B, C], A gives C and B gives A. A null id gives the
     * first entry, and an id not in the list, or an empty list, gives id back. The list is fetched
     * only while it is empty and is kept once it has entries.
     */
    public String getPrevStationID(String id){
        if(station_id_list==null || station_id_list.size()==0){
            station_id_list = solvolor.getStationIDList();
            if(station_id_list==null || station_id_list.size()==0){
                return id;
            }
        }
        if( id==null ) return station_id_list.get(0);
        for(int i=0,e=station_id_list.size();i<e;++i){
            if(id.equals(station_id_list.get(i))){
                int new_idx = i - 1;
                if( new_idx < 0 ) new_idx = station_id_list.size()-1;
                return station_id_list.get(new_idx);
            }
        }
        return id;
    }
    /**
     * Mirror of getPrevStationID stepping forward: for [A, B, C], A gives B and C wraps to A.
     */
    public String getNextStationID(String id){
        if(station_id_list==null || station_id_list.size()==0){
            station_id_list = solvolor.getStationIDList();
            if(station_id_list==null || station_id_list.size()==0){
                return id;
            }
        }
        if( id==null ) return station_id_list.get(0);
        for(int i=0,e=station_id_list.size();i<e;++i){
            if(id.equals(station_id_list.get(i))){
                int new_idx = i + 1;
                if( new_idx >= station_id_list.size() ) new_idx = 0;
                return station_id_list.get(new_idx);
            }
        }
        return id;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    // アイコン
    static HashMap<String,Bitmap> feed_icon_cache = new HashMap<String,Bitmap>();
    /**
     * Types whose icon path came back empty; because the set is static, those types are not
     * retried while the class stays loaded.
     */
    static HashSet<String> feed_icon_error = new HashSet<String>();
    /**
     * Returns null for "other" and when the path is still loading, the file is not there yet or
     * decoding fails; those cases retry on the next call. An empty path is recorded in
     * feed_icon_error for good, and only decoded bitmaps enter the cache.
     */
    public Bitmap getFeedIcon(String type){
        if(type.equals("other")) return null; // 切ない
        
        Bitmap icon = feed_icon_cache.get(type);
        if(icon!=null) return icon;
        if(feed_icon_error.contains(type)) return null;

        // When 37 dp is 46 px or more, size 56 is requested, otherwise 37; the same value is
        // passed as both width and height.
        int size = dp2px( 37 ) >= 46 ? 56 : 37;
        String path = solvolor.getFeedIconPath(size,size,type);
        if(path == null) {
            // まだアイコンをロード中である
            return null;
        }
        if( path.length() == 0 ){
            // これ以上読み込みできない
            log.e("cannot load icon type=%s",type);
            feed_icon_error.add(type);
            return null;
        }
        // getFileStreamPath and openFileInput both resolve path inside the app's private files
        // directory.
        File f = context.getFileStreamPath(path);
        if(!f.isFile()){
            log.d("type=%s path=%s : not a file",type,path);
            return null;
        }
        if(debug) log.d("%s %s",type,path);
        try{
            InputStream is = context.openFileInput(path);
            try{
                icon = BitmapFactory.decodeStream(is);
                if(icon!=null){
                    // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn without density
                    // scaling.
                    icon.setDensity( 0 );
                    feed_icon_cache.put(type, icon);
                }
            } finally{
                is.close();
            }
        }catch(Throwable ex){
            log.d("cannot load type=%s path=%s err=%s",type,path,ex.getMessage());
            return null;
        }
        return icon;
    }

    public void exit_app(String reason){
        log.d("finish_app reason=%s",reason);
        app_state.on_exit();
        solvolor.setExitMode();
        solvolor.setBindMode(false);
        act.finish();
    }
    
    
    public void exit_dialog(){
	    handler.post(new Runnable() {
			@Override public void run() {
				 show_dialog(new AlertDialog.Builder(context)
				.setTitle(getString(R.string.exit_confirm))
				.setCancelable(true)
				.setNegativeButton(R.string.cancel, null)
				.setItems(
				new String[]{
					getString(R.string.background)
					,getString(R.string.exit)
				}
				,new DialogInterface.OnClickListener(){
					@Override public void onClick(DialogInterface dialog, int idx) {
						// Item 0 sends the task to the background and item 1 runs exit_app. The
						// cancel button has no listener and only closes the dialog.
						switch(idx){
						case 0: act.moveTaskToBack(true); break;
						case 1: exit_app("exit dialog"); break;
						}
					}
				}));
			}
		});
    }
}
