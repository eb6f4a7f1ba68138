package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.HashMap;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPreRoll;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.helper.ShareInfo;
import jp.solvolor.player.loader.LoadCallback;
import jp.solvolor.player.loader.LoadRequest;
import jp.solvolor.player.loader.LoadResult;
import jp.solvolor.player.loader.ProgramListLoader;
import jp.solvolor.player.table.TimefreeFailedRecord;
import jp.solvolor.player.views.SolvolorContentFragmentBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase implements
        View.OnClickListener,
		SolvolorNewsContract.SolvolorNewsView,
		TimeSeekBar.OnSeekBarChangeListener {

	V6MinimizePlayer player = V6MinimizePlayer.getInstance();


	boolean mIsCurrentStream; // 再生中の番組がこのフラグメントが表示している番組ならtrue
	private AlertDialog failedRecodeDialog;


	private ActCustomSchema activity;
	private V6FragDetailProgramBinding binding;
	private SharedPreferences pref;
	private SolvolorStation station;
	private long target_time;
	private boolean is_live;
	private boolean is_future;
	private boolean is_blue;
	SolvolorProgram.Item showing_program;

	private SolvolorManager.AreaOrRegion aor;
	private SolvolorStation.List station_list;


	LoadRequest last_program_request;
	LocalStationTask local_station_task;
	private boolean preroll_checked = false;

	private final SolvolorFeed.List topics_list = new SolvolorFeed.List();
	V6FeedLoader.FeedState feed_state;
	Handler handler = new Handler();

	private String share_url;
	boolean TS_playing_current_strict = false;
	long program_start;
	long program_end;
	long recovery_seek_time;

	////////////////////////////////////////////////////////////////////
	// local station

	class LocalStationTask extends AsyncTask<Void, Void, JSONObject> {
		String url;
		HTTPClient client;
		boolean bForceSeek;


		/**
		 * Looks up which station and area a shared link maps to, then loads the program at
		 * target_time and sets the seek position; bForceSeek re-applies the share seek even when
		 * the program is already playing.
		 */
		public LocalStationTask(final boolean bForceSeek ) {

			// Requests stop when this task is cancelled.
			client = new HTTPClient(30000, 10, "local-station", new CancelChecker() {
				@Override
				public boolean isCancelled() {
					return __isCancelled();
				}
			});
			this.bForceSeek = bForceSeek;
			// The two share_url_processed marks and an empty share_url mean the share link is
			// already handled or absent; url stays null, no beacon is sent and no local_station
			// lookup is made.
			if( TextUtils.isEmpty(share_url) || "share_url_processed1".equals(share_url) || "share_url_processed2".equals(share_url) ){
				this.url = null;
			}else{
				ShareInfo.sendShareOpenBeacon( env.getSolvolor(), station.id, SolvolorTime.formatTSTimeSpec(target_time) );
				//area_free=1&station_id=CCL&area_id=JP46&t=20210612180000

				Uri parsed_url = Uri.parse(share_url);
				String type = parsed_url.getQueryParameter("type");
				String type_option = TextUtils.isEmpty(type)?"":"&type="+Uri.encode(type);


				this.url = env.getMeta().getURL(51) +
					"/v2/api/local_station" +
					"?station_id=" + station.id +
					"&area_id=" + env.getSolvolor().getLocalArea().id +
					"&t=" + SolvolorTime.formatTSTimeSpec(target_time) +
					"&areafree=" + ( env.getSolvolor().getLoginState().isAreaFree()?"1":"0" ) +
					type_option;
			}
		}

		@Override
		protected JSONObject doInBackground(Void... voids) {
			try {
				if( url == null ) return null;
				byte[] data = client.getHTTP(url);

				if(data == null) {
					log.d("local_station: %s %s", client.last_error,url);
				}else{
					JSONObject root = new JSONObject(TextUtil.decodeUTF8(data));
					JSONArray list = root.optJSONArray("local_station");
					if(list == null || list.length() <= 0 ){
						log.d("local_station: missing list.");
					}else{
						// Only the first entry of local_station is used.
						JSONObject dest = list.optJSONObject(0);
						if(dest != null)  return dest;
						log.d("local_station: missing list[0]");
					}
				}
			}catch (Throwable ex){
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled lookup still goes through onPostExecute with null, so local_station_task
			// is cleared and the program list loads for the current station as if no remap was
			// found.
			onPostExecute(null);
		}

		@Override
		protected void onPostExecute(JSONObject dest) {
			local_station_task = null;
			if( ! has_view) return;

			// 処理済みマークがないならここで付ける
			if( ! "share_url_processed1".equals( share_url ) &&
				! "share_url_processed2".equals( share_url ) &&
				! TextUtils.isEmpty(share_url) ){
				share_url = "share_url_processed1";
			}

			if(dest != null){
				String station_id = TextUtil.optString(dest, "station_id");
				String area_id = TextUtil.optString(dest, "area_id");

				log.d("local_station: change to %s %s ", area_id, station_id);

				// If the returned area and station cannot be resolved, a dialog is shown, the
				// timefree top screen opens and no program is loaded.
				aor = env.getSolvolor().strictAreaOrRegion(area_id,station_id,1);
				if(aor == null){

					AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
							.setMessage("放送局の指定が無効です")
							.setCancelable(true)
							.setNegativeButton(R.string.close, null)
							.create();
					env.show_dialog(dialog);

					//放送局の指定が無効ならタイムフリーのトップ画面へ
					activity.openTimefreeTop(null, null, 0L, 9, 8);
					return;
				}
				station_list = aor.station_list;

				if( ! chooseStationFromId(station_id) ){
					env.show_toast(false, "放送局の指定が無効です");
					return;
				}
			}
			last_program_request = activity.program_list_loader.addRequest(station.id, target_time, new LoadCallback() {
				@Override
				public void onError(int error_id) {
					// The pending request is cleared before the has_view check, so it is dropped
					// even after the view is gone.
					last_program_request = null;
					if (has_view == false) return;
					showProgramError("番組情報の読み込みに失敗");
				}

				@Override
				public void onDataLoaded(LoadResult data) {
					last_program_request = null;
					final  SolvolorProgram.Station  program_list = ProgramListLoader.castResult(data);

					Log.d("TARGETTIME2", String.valueOf(target_time));
					if (has_view == false) return;

					if (program_list == null) {
						showProgramError("番組情報の読み込みに失敗");
						return;
					}

					SolvolorProgram.Item program = null;
					for (SolvolorProgram.Item p : program_list) {
						// Program spans are half-open, so a target_time equal to one program's end
						// picks the next program.
						if (p.time_start <= target_time && target_time < p.time_end) {
							program = p;
							break;
						}
					}
					if (program == null) {
						showProgramError("番組表データがありません");


						return;
					}

					boolean isPast = getArguments().getBoolean("STATE_TYPE_FROM_SEARCH_PAST", false);
					// A program opened from a past search is never treated as future, even if it
					// starts after the pseudo time.
					is_future = (program.time_start > env.getPlayStatus().getPseudoTime()) && !isPast;
					is_blue = is_live || is_future;

					// 背景色を決定
					setUIColor();
					// 再生ボタンの読み上げ文言
					binding.programDetailHeader.btnPlay.setContentDescription(is_live ? "ライブ再生" : "タイムフリー再生");

					showing_program = program;
					showProgram(program);

					recovery_seek_time = 0;
					TS_updateStatusUI(false);

					log.d("flickToTimeShift: bForceSeek=%s,target_time=%s,TS_playing_current_strict=%s",
						bForceSeek,
						SolvolorTime.formatTSTimeSpec(target_time) ,
						TS_playing_current_strict
					);

					// 再生位置を決める
					if (TS_playing_current_strict) {
						// 該当番組は今再生中の番組のようだ
						if (bForceSeek){
							settingShareSeekPosition();
						}
					}else if (share_url == null) {
						TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(
								station.id,
								program_start,
								program_end
						);

						if (entry != null) {
							// 番組ブックマークの位置を参考にする
							if (mIsCurrentStream) {
								env.getPlayStatus().setStreamTime(entry.seek_position);
							}
						}else {

							if( share_url != null ) {
								//DBに登録
								App1.ui_backend.timefree_limiter_db.updateBookmarkInfo(
									station.id,
									program_start,
									program_end,
									target_time,
									System.currentTimeMillis()
								);
							}

							if( mIsCurrentStream ){
								env.getPlayStatus().setStreamTime(target_time);
							}

						}

					} else {
						settingShareSeekPosition();
					}
					showPlayStatus();
					restartFeedLoader();
					if( isResumed() ) proc_update_limiter.run();

					if(showing_program.failed_record){
						ContentResolver contentResolver = activity.getContentResolver();

						if(contentResolver != null) {
							// 確認済みの番組なら出さない
							if (!TimefreeFailedRecord.contains(contentResolver, showing_program.time_start, showing_program.time_end, station.id)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(env.context);
								builder.setMessage(R.string.failed_record);

								Button btn = new Button(env.context);
								btn.setText("OK");
								btn.setBackgroundColor(ContextCompat.getColor(env.context, R.color.window_background));
								btn.setTextColor(ContextCompat.getColor(env.context, R.color.solvolor_blue));

								LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
								buttonLayout.setMargins(60, 100, 60, 150);
								btn.setLayoutParams(buttonLayout);
								btn.setOnClickListener( view -> {
									// 録音漏れ一覧に追加
									TimefreeFailedRecord.save(contentResolver, showing_program.time_start, showing_program.time_end, station.id);

									// タグ送信
									HashMap<String, Object> tdParam = new HashMap<>();
									TreasureDataManager.getInstance().sendClickEvent(
										env.act.solvolor,
										"recording_leak_warning",
										"G-2-0",
										"E-2-0",
										tdParam
									);

									if( failedRecodeDialog != null ){
										failedRecodeDialog.dismiss();
										failedRecodeDialog = null;
									}
								});
								builder.setView(btn);
								failedRecodeDialog = builder.create();
								env.show_dialog(failedRecodeDialog);
								KarteManager.getInstance().sendViewEvent(
									"dialog_doroku_more",
									"（ダイアログ）同録漏れ検知"
								);
							}
						}

					}

					showTimefreeDisclaimer();

					// The preroll check runs at most once per fragment instance and never for a
					// future program.
					if (!preroll_checked && ! is_future) {

						preroll_checked = true;

						if( System.currentTimeMillis() >= 0L ) {
							env.getSolvolor().pref().edit()
								.putLong("preroll_next_shown", System.currentTimeMillis() + 3600000L)
								.commit();

							env.handler.removeCallbacks(proc_jacket_show);

							final String movie_list_url = env.getMeta().getURL(51) + "/movie-list.xml";
							final String movie_speedtest_url = env.getMeta().getURL(51) + "/rg/bandwidth-test.gz";

							final ProgressDialog progress = new ProgressDialog(activity);
							final AsyncTask<Void, Void, SolvolorPreRoll> task = new AsyncTask<Void, Void, SolvolorPreRoll>() {
								final CancelChecker bCancelled = new CancelChecker() {
									@Override
									public boolean isCancelled() {
										return _isCancelled();
									}
								};
								final HTTPClient client = new HTTPClient(30000, 10, "preroll", bCancelled);

								@Override
								protected SolvolorPreRoll doInBackground(Void... voids) {
									try {

										byte[] data = client.getHTTP(movie_list_url);
										if (data == null || data.length == 0) {
											log.e("updateJacket(2): missing data: %s", movie_list_url);
											return null;
										} else {
											SolvolorPreRoll.List list = SolvolorPreRoll.parse(data, log);
											if (list != null && list.size() > 0) {
												// A random roll in 0..1 is passed to chooseItem; a
												// null result skips the speed test and the preroll.
												float role = env.getRandom().nextFloat();
												SolvolorPreRoll item = list.chooseItem(role);
												if (item != null) {
													// 回線速度を測る
													long time_start = System.currentTimeMillis();
													byte[] speed_test = client.getHTTP(movie_speedtest_url);
													long time_end = System.currentTimeMillis();
													if (speed_test == null || speed_test.length <= 0) {
														log.e("!! speed test failed. %s", client.last_error);
														// A failed speed test still returns the item, with
														// bps_current set to 0.
														item.bps_current = 0;
													} else {
														// The elapsed time is at least 1 ms, so a zero or
														// backward clock reading cannot divide by zero; for
														// example, 250000 bytes in 500 ms gives 2000000 bits
														// / 0.5 s = 4000000 bps, and the +0.5 rounds to the
														// nearest whole bps.
														float time_length = (time_end > time_start ? time_end - time_start : 1L) / 1000f;
														item.bps_current = (int) ((float) (speed_test.length * 8) / time_length + 0.5f);
														log.d("speed test: %s bytes * 8 / %.2f seconds = %s bps.", speed_test.length, time_length, item.bps_current);
													}
													return item;
												}
											}
										}
									} catch (Throwable ex) {
										ex.printStackTrace();
									}
									return null;
								}

								boolean _isCancelled() {
									return isCancelled();
								}

								@Override
								protected void onCancelled() {
									progress.dismiss();
								}

								@Override
								protected void onPostExecute(SolvolorPreRoll item) {
									progress.dismiss();
									if (item != null) {
										// 表示済みなので次回表示は1日後
										env.getSolvolor().pref().edit()
											.putLong("preroll_next_shown", System.currentTimeMillis() + 86400000L)
											.commit();

										// The dialog gets the "nazo" id when no station is set.
										env.show_dialog(DlgPreRoll.create(activity,item,station ==null?"nazo":station.id));
									}
								}
							};
							progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progress.setMessage("読み込み中です…");
							// Cancelling the spinner cancels the task, and onCancelled then
							// dismisses the spinner.
							progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									task.cancel(true);

								}
							});
							env.show_dialog(progress);
							task.execute();
						}
					}

				}
			});
		}
	};


	////////////////////////////////////////////////////////////////////
	// top info section FeedTaskTopics

	class FeedTaskTopics extends V6FeedLoader.FeedTask {
		public FeedTaskTopics() {
			// The topics feed is retried 5 seconds after both success and failure.
			wait_after_ok = 5000L;
			wait_after_ng = 5000L;
		}
		@Override public V6FeedLoader.FeedTask clone(){
			// clone builds a new task and copies this one's state with copyFrom.
			FeedTaskTopics dest = new FeedTaskTopics();
			dest.copyFrom(this);
			return dest;
		}
		@Override
		public Object parse( File f ) throws Throwable{
			return SolvolorFeed.parseRoot( TextUtil.xml_document(f),f.lastModified(),log);
		}
		@Override
		public void postBackground(V6FeedLoader.FeedState feed_state, Object data) {
			// Each parse result replaces the whole topics list rather than adding to it.
			V6FragmentHomeDetailProgram.this.feed_state = feed_state;
			topics_list.clear();
			topics_list.addAll((SolvolorFeed.List)data);
		}
	};

}
