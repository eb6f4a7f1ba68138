/*
 * Horizontal row showing a CM banner for a timeline entry. The image is loaded from the entry's
 * image URL. Once it arrives, a beacon of kind 1 is sent at most once per Timeline item. Each tap
 * sends a kind 2 beacon and opens the entry's link in the browser. The hosting context must be an
 * ActMain.
 */
package jp.solvolor.Player.views.program.timeline;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorUIConfig;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.model.Timeline;
import jp.solvolor.Player.util.StringUtil;
import jp.solvolor.Player.util.UrlImageProvider;

public class CellCm extends LinearLayout {
	private ImageView bannerView;
	
	public CellCm(Context context) {
		super(context);
		inflate(context, R.layout.cell_timeline_cm, this);
		bannerView = findViewById(R.id.cell_cm_image);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public void bindData(final String stationId, final Timeline item){
		// Clears the old banner so a recycled cell does not show the previous image while the new
		// one loads.
		bannerView.setImageDrawable(null);
		UrlImageProvider.request(bannerView, item.img, new UrlImageProvider.Callback() {
			@Override public void onImageProvided() {
				// The sent flag lives on the item, not the cell, so rebinding the same item or
				// scrolling back to it does not send the view beacon again.
				if(StringUtil.isValidStrings( stationId,item.evId ) && ! item.isSentViewBeacon){
					item.isSentViewBeacon=true;
					((ActMain)getContext()).sendBeacon(1,stationId,item.evId);
				}
			}
		});
		bannerView.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					HelperEnvUISolvolor env = ((ActMain)getContext()).env;
					// The click beacon needs both ids, but the browser opens on every tap
					// regardless of them.
					if(StringUtil.isValidStrings( stationId,item.evId ) ){
						((ActMain)getContext()).sendBeacon(2,stationId,item.evId);
					}
					SolvolorUIConfig.open_browser(env,item.href);
				}
		});
	}
}
