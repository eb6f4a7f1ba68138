/*
 * Table of ringtone names and raw resource ids. find returns the first LIST entry whose name
 * equals the given id, or null if none matches.
 */
package jp.solvolor.player.alarm;

import jp.solvolor.player.R;

/////////////////////////////////////////////////////////////
// オンタイマーイベントの着信音設定

// 着信音の名前 -> リソースID の対応表
public class SoundName {
	public String name;
	public int resid;
	public SoundName(String name,int resid){
		this.name = name;
		this.resid = resid;
	}
	// 着信音一覧
	public static SoundName[] LIST = {
	new SoundName("チャイム",R.raw.alarm01),
	new SoundName("なし",0),
	};

	/**
	 * A null id throws NullPointerException, because equals is called on it.
	 */
	public static SoundName find(String id){
		for(SoundName s :  LIST){
			if( id.equals( s.name ) )
				return s;
		}
		return null;
	}
};
