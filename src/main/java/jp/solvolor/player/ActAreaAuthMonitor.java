/*
 * Activity that runs initUI after the base setup and can turn int ids into string resource names.
 * Exceptions from onCreate and onNewIntent are caught and printed so they do not leave the
 * activity callbacks.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jp.solvolor.LibBase.SolvolorTime;

public class ActAreaAuthMonitor extends SolvolorActivityBase{

    TextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            initUI();


        }catch(Throwable ex){
            ex.printStackTrace();

        }
    }
    @Override
     protected void onNewIntent(Intent intent) {
        try{
            super.onNewIntent(intent);
        }catch(Throwable ex){
            ex.printStackTrace();

        }
     }

	void initUI(){

	}

    void updateText() {

	}
	/**
	 * Puts a newline only between entries: starting empty, adding "a" then "b" gives "a\nb".
	 */
	static void addLog(StringBuilder sb,String fmt,Object...args ){
		if(sb.length()>0){
			sb.append("\n");
		}
		sb.append(String.format(fmt, args));
	}

	String format_time(long t){
		return SolvolorTime.formatLongSecond(t);
	}

	/**
	 * Shared by all instances and filled once, on the first getStringName call.
	 */
	static SparseArray<String> string_map;
	/**
	 * _id値から、文字列リソースの名前を返す
	 */
	String getStringName(int id){
		if(string_map==null){
			string_map=new SparseArray<String>();
			//  文字列リソース名を返す
			Class<R.string> cls =R.string.class;
			// Only public static final int fields of R.string are kept, each value mapped to its
			// field name; a field that throws while being read is skipped.
			for(Field f:cls.getFields()){
				//  public final static int のフィールドについてチェック
				try{
					int mod=f.getModifiers();
					if(Modifier.isFinal(mod)==false){
						continue;
					}
					if(Modifier.isStatic(mod)==false){
						continue;
					}
					if(Modifier.isPublic(mod)==false){
						continue;
					}
					Class<?> ft=f.getType();
					if(ft.equals(int.class)==false){
						continue;
					}
					String name=f.getName();
					int v=f.getInt(null);
					string_map.put(v, name);
				}catch(Throwable ex){
				}
			}
		}
		String name=string_map.get(id);
		// Ids with no resource name come back in hex, e.g. 255 gives "0xff".
		if(name==null){
			name=String.format("0x%x", id);
		}
		return name;
	}
}
