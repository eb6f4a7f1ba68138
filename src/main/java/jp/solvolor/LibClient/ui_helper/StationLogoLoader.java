/*
 * Builds a map from station id to cached logo bitmap for every station the manager lists, using
 * the given logo type in the file name. It returns null when there is no station list, and on an
 * exception returns whatever was loaded so far.
 */
package jp.solvolor.LibClient.ui_helper;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibBase.SolvolorStation;

/**
 * 局リストからロゴの絵柄マップを読み込む
 */
public class StationLogoLoader{
	
	public static HashMap<String,Bitmap> loadStationLogoMap(HelperEnvUISolvolor env,int logo_type){
		HashMap<String,Bitmap> icon_map = new HashMap<String,Bitmap>();
		try{
			ArrayList<SolvolorStation> allist = env.solvolor.getAllStationList();
			if( allist == null ){
				return null;
			}
			for(SolvolorStation station : allist){
				String file_name = env.getMeta().getStationLogoFileName(station.id,logo_type);
				DataUtil.getCachedImage(null,icon_map,env.context,station.id,file_name,null);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		return icon_map;
	}
}
