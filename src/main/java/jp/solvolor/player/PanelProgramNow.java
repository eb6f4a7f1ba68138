/*
 * Shows the now-playing program for the current station in a web view panel, with an overlay page
 * that can temporarily replace it. update_program reads the downloaded program-now XML and picks
 * the current item. It then schedules the next refresh for that item's end time and posts the
 * rendered ProgramInfo to the UI handler. setOverlay opens the feed's first "program" extra item
 * as an overlay; while overlay_url is set, program HTML is stored but not drawn, and close_overlay
 * redraws the stored program.
 */
package jp.solvolor.Player;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galdenia.widget.PanelHolder;
import jp.galdenia.widget.WebViewInPanel;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorStationFeed;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.helper.ProgramInfo;
import jp.solvolor.Player.helper.ProgramNowManager;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;

public class PanelProgramNow extends SolvolorPanelBase{
	static final LogCategory log = new LogCategory("RkProgramNow");

	private WebViewWrapper wvw;
	final String empty_page = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head><body></body>";

	/**
	 * URL of the open overlay page, or null when program HTML is shown; open_overlay compares
	 * against it to avoid reloading the same page.
	 */
	String overlay_url = null;
	
	public PanelProgramNow(PanelHolder ph){
		super( ph, R.layout.panel_program_now, R.id.webview, R.id.header_reload, R.id.ivPanelHeaderLeft, R.id.list_altanate ,0);
		if(reload_icon != null) reload_icon.setVisibility(View.GONE);

		String text =
			"番組情報"
		;
		TextView header_text = (TextView)root.findViewById(R.id.header_text1);
		header_text.setText(text);
		
		wvw = new WebViewWrapper(env, env.solvolor, env.getMeta(), true, (WebViewInPanel)inpanel_view ,"current program", new WebViewWrapper.Callback(){
                @Override public void updateTitle(String new_title){}
                @Override public void openBrowser(String uri){ SolvolorUIConfig.open_browser(env, uri); }
                @Override public void onRequestClosing(){ ((ActNowOnAir)env.act).notifyParseWorker(); }
            });
		
		// The %s slot receives a localized message; both pages are built once here and reused for
		// every error or loading state.
		String mock_html =
			"<head>"+
			"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"+
			"</head><body><font size=3><b>%s<b></font></body>";

		EPG_HTML_ERROR = new ProgramInfo(String.format(mock_html, env.getString(R.string.CouldNotDownloadEpgs) ));
		EPG_HTML_PROGRESS = new ProgramInfo(String.format(mock_html,env.getString(R.string.DataProgress)));
	}
	
	ProgramInfo EPG_HTML_ERROR;
	ProgramInfo EPG_HTML_PROGRESS;
	
	void close_overlay(){
		// Nothing happens when no overlay is open. Clearing overlay_url before the call lets
		// setProgramHTML(null) redraw the last stored program.
		if(overlay_url != null){
			overlay_url = null;
			setProgramHTML(null);
			log.d("close_overlay");
		}
	}

	void open_overlay(SolvolorStationFeed feed, SolvolorStationFeed.ExtraItem item){
		// Ignored unless the activity is resumed. A new URL sends a view beacon once and loads the
		// page after blanking the view with empty_page; the same URL again only notifies the parse
		// worker.
		if(env.lifecycle_manager.isResume() ){
			String url = item.content_url;
			log.d("open_overlay url=%s",url);
			if( ! url.equals( overlay_url) ){
				env.solvolor.sendBeaconView(feed.station_id, item.evid);
				overlay_url = url;
				wvw.setContent(empty_page,"text/html" );
				wvw.setOverlayClosing(false);
				wvw.showPage(overlay_url);
				root.requestLayout();
			}
			if(((ActNowOnAir)env.act).parse_worker != null ){
				((ActNowOnAir)env.act).parse_worker.notifyEx();
			}
		}
	}

	ProgramInfo program_info = null;
	void setProgramHTML(ProgramInfo _info){
		// A null argument keeps the previous program_info, so callers can redraw without replacing
		// it. The three action buttons stay hidden only while program_info is still null.
		if(_info != null) program_info = _info;
		if(program_info == null ){
			root.findViewById(R.id.btnSiteOpen).setVisibility(View.INVISIBLE);
			root.findViewById(R.id.btnShare).setVisibility(View.INVISIBLE);
			root.findViewById(R.id.btnReserve).setVisibility(View.INVISIBLE);
		}else{
			program_info.setup(
				env
				, root.findViewById(R.id.btnSiteOpen)
				, root.findViewById(R.id.btnShare)
				, root.findViewById(R.id.btnReserve)
			);
		}
		// Program HTML is written only when no overlay is open, so a program arriving during an
		// overlay waits until close_overlay.
		if(overlay_url == null && program_info != null){
			wvw.setContent( program_info.html,"text/html" );
			root.requestLayout();
		}
	}
	
	

	void set_program_loading(){
		// Shows the loading page and sets bit 2 of the activity's parse flags, the same bit
		// update_request_runnable sets.
		setProgramHTML(EPG_HTML_PROGRESS);
		((ActNowOnAir)env.act).parse_flags.setBitMask(2,"set_program_loading");
	}
	
	void set_program(ProgramInfo info,SolvolorProgram.Item prog,String station_id){
		try{
			// The panel view is updated only while resumed, but the Twitter panel always receives
			// the program; on the error path prog is null.
			if( env.lifecycle_manager.isResume() ){
				setProgramHTML(info);
			}
			((ActNowOnAir)env.act).panel_twitter.setProgram(station_id,prog);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	
	Runnable update_request_runnable = new Runnable(){
		@Override public void run(){
			((ActNowOnAir)env.act).parse_flags.setBitMask(2,"update_request_runnable");
		}
	};

	///////////////////////////////////////////////////////////////////
	boolean update_program(HTTPClient client){
		// Any pending end-of-program refresh is cancelled first, so at most one is queued after
		// this call.
		env.handler.removeCallbacks(update_request_runnable); // 番組更新要求を停止
		
		String station_id = env.solvolor.getPlayStatus().getStation() == null ? null : env.solvolor.getPlayStatus().getStation().id;
		// "?" (no station) is shown by set_program; the lookup below finds no station of that id.
		if(station_id == null) station_id = "?";
		final String _station_id = station_id;

		InfoDataStatus status = env.solvolor.getInfoXML(SolvolorEventListener.DL_PROGRAM_NOW);
		// Returns false while no download exists or one is still running; every other path posts a
		// page and returns true.
		if(status == InfoDataStatus.MISSING || status == InfoDataStatus.LOADING ) return false;
	
		// A download error falls through to the error page.
		if(status.getData() != null){
			String xml = status.getData();
			try{
				SolvolorProgram.Station program_list = SolvolorProgram.parseXML(xml).get(station_id);
				if(program_list == null){
					SolvolorActivityBase.log.d("missing station %s in program-now",station_id );
				}else if(program_list.size() == 0){
					SolvolorActivityBase.log.d("missing program in station %s in program-now",station_id );
				}else{
					SolvolorProgram.Item prog = program_list.get(0);
					SolvolorProgram.prepareDisplay(prog);
					// Subtracting the playback delay matches the clock to what a delayed stream is
					// actually playing.
					long delayed_now = System.currentTimeMillis() - env.solvolor.getPlayStatus().getDelay();
					// If the first item has ended and a second exists, the second is shown and no
					// timer is set. Otherwise a refresh is queued at the first item's end: ending
					// 30000 ms after delayed_now gives delta 30000. A lone item that is already
					// over gives delta <= 0, which becomes 10 s.
					if(program_list.size() > 1 && delayed_now >= prog.time_end){
						prog = program_list.get(1);
					}else{
						// 番組終了時刻に更新を要求する
						long delta = prog.time_end - delayed_now;
						if(delta <= 0) delta = 10*1000;
						env.handler.postDelayed(update_request_runnable,delta);
					}
					final String station_name = ProgramNowManager.getStationName(env.solvolor,station_id);
					final ProgramInfo info = new ProgramInfo(prog,station_name,true);
					final SolvolorProgram.Item _prog = prog;
					SolvolorActivityBase.log.d("program_now render length=%d",info.html.length());
					env.handler.post( new Runnable() {
						@Override public void run(){
							set_program(info,_prog,_station_id);
						}
					});
					return true;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
		// Reached when the data is null, the station or its programs are missing, or parsing
		// throws.
		env.handler.post( new Runnable() {
			@Override public void run(){
				set_program(EPG_HTML_ERROR,null,_station_id);
			}
		});
		return true;
	}

	///////////////////////////////////////////////////////////////////

	// 番組オーバーレイを閉じるフラグを確認する
	boolean check_overlay_closing(){
		// Returns true only when a check was posted. The posted task repeats both tests because
		// the activity may pause or the overlay close before it runs.
		if(!env.lifecycle_manager.isResume() ) return false;
		if(overlay_url == null ) return false;
		env.handler.post(new Runnable(){
			@Override public void run(){
				if(!env.lifecycle_manager.isResume() ) return;
				if(overlay_url == null ) return;
				// The script calls setClosing on the page's radikoappinfo object when isClosing()
				// is true. The overlay is closed only if the wrapper's closing flag, reset in
				// open_overlay, is then set.
				wvw.run_script("javascript: isClosing() && radikoappinfo.setClosing()");
				if( wvw.getOverlayClosing() ){
					close_overlay();
				}
			}
		});
		return true;
	}

	void setOverlay(SolvolorStationFeed feed){
		SolvolorStationFeed.ExtraItem target = null;
		if(feed != null){
			// Only the first extra item with event "program" is used; a null feed or no such item
			// closes any open overlay.
			for(SolvolorStationFeed.ExtraItem item : feed.list_extra){
				if(item.event.equals("program")){
					target = item;
					break;
				}
			}
		}else{
			log.d("setOverlay null");
		}
		if(target == null ){
			// 閉じる
			close_overlay();
		}else{
			open_overlay(feed,target);
		}
	}
	
	
}
