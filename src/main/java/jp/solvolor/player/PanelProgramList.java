/*
 * Program-guide panel: ProgramListManager fills the ListView and reports back through a callback,
 * and here only its reload request and program click do anything. Loading runs through
 * TimelineUpdater. update loads with a fresh HTTP client, schedules the next refresh and then
 * posts a date check to the UI handler. Errors only schedule a retry.
 */
package jp.solvolor.Player;

import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.galdenia.widget.PanelBase;
import jp.galdenia.widget.PanelHolder;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.Player.helper.ProgramListManager;

// 番組表パネル
public class PanelProgramList extends SolvolorPanelBase {
	ListView listview;
	ProgramListManager program_list_manager;
	
	public PanelProgramList(PanelHolder holder){
		super(holder,R.layout.panel_program_list,
			R.id.listview, R.id.header_reload, R.id.ivPanelHeaderLeft, R.id.list_altanate, 0);
		
		if(reload_icon!=null) reload_icon.setVisibility(View.GONE);
		
		TextView header_text =(TextView)root.findViewById(R.id.header_text1);
		listview =(ListView)inpanel_view.getView();
		String caption = "番組表";
		header_text.setText(caption);

		root.findViewById(R.id.btnProgramList).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				env.moveScreen(ActProgramList.class);
			}
		});
		// program_list_callback is a field initializer, so it is already set when the constructor
		// body reaches this line.
		program_list_manager = new ProgramListManager(env,listview,program_list_callback,false);
		data_updater = new TimelineUpdater();
	}
	
	public void setLoading(boolean bClearData, boolean bLoadingText ){
		// bLoadingText is ignored and true is always passed as the second argument.
		program_list_manager.checkDate(bClearData,true);
	}
	ProgramListManager.ProgramListCallback program_list_callback = new ProgramListManager.ProgramListCallback() {
		@Override public void setStationLogo(String station_id,Bitmap b) {}
		@Override public void setDisplayDate(String date_spec) {}
		@Override public void setListenButton(boolean bPlaying) {}
		@Override public void requestReload() {
			PanelProgramList.this.requestDataUpdate(null);
		}
		@Override public void onProgramClick(SolvolorStation station, SolvolorProgram.Item item) {
			ActProgramDetail.open(env, station, item);
		}
	};
	
	class TimelineUpdater extends PanelBase.DataUpdater {
		HTTPClient client;
		@Override public void cancel(){
			if(client != null ) client.cancel();
		}
		
		@Override public void update(final PanelBase.DataUpdateRequest request) {
			// Stored in the field before loading so that cancel() can abort a request that is
			// still running.
			client = new HTTPClient(30000,10,"program_list",request.bCancelled);
			// データをロード
			boolean success = program_list_manager.load_info(client, env.solvolor.getLocalArea());
			// 成功時は1時間後、失敗時は10秒後に次回スケジューリング
			requestDataUpdateLater(null,success ? DateUtils.HOUR_IN_MILLIS : 10000L);
			
			// checkDate runs on the UI thread and is skipped if the activity is finishing or the
			// request was cancelled while loading.
			env.handler.post(new Runnable(){
				@Override public void run() {
					if( ! env.isFinishing() && ! request.bCancelled.get() )
						program_list_manager.checkDate(false,false);
				}});
		}
		
		/**
		 * The failure path only schedules a retry; it does not post the date check.
		 */
		@Override public void handle_exception(PanelBase.DataUpdateRequest request,Throwable ex) {
			// 10秒後リトライ
			requestDataUpdateLater(null,10000L);
		}
	}
	
	
}
