/*
 * Pairs a station with its logo bitmap and fills an ImageView from such a pair.
 */
package jp.solvolor.Player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import jp.solvolor.LibBase.SolvolorStation;

public class StationAndLogo{
	public StationAndLogo(SolvolorStation station, Bitmap logo){
		this.station=station;
		this.logo=logo;
	}
	/**
	 * One shared transparent drawable, used for every view that has no logo.
	 */
	private final static Drawable logo_fallback=new ColorDrawable(Color.TRANSPARENT);
	final private SolvolorStation station;
	final private Bitmap logo;

	/**
	 * A null view does nothing. A null pair or a missing logo shows the transparent placeholder,
	 * and without a station the content description falls back to a fixed label.
	 */
	public static void fillImageView(ImageView iv,StationAndLogo sal){
		if(iv==null)return;
		if(sal!=null && sal.logo!=null){
			iv.setImageBitmap(sal.logo);
		}else{
			iv.setImageDrawable(logo_fallback);
		}
		iv.setContentDescription(sal!=null&&sal.station!=null ? sal.station.name : "放送局");
	}
}
