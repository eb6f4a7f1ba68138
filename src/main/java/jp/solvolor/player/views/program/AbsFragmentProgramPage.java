/*
 * Base for the program-table pages. Each resume builds a fresh adapter via createAdapter, attaches
 * the subclass's header views to the list once, and binds the adapter. The feed manager then
 * pushes lists into that adapter through onUpdated, or clears them through onReset.
 */
package jp.solvolor.Player.views.program;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.feed.StationFeedsManager;
import jp.solvolor.Player.views.common.AbsFeedAdapter;
import jp.solvolor.Player.views.common.AbsListFragmentBase;
import jp.solvolor.Player.views.common.OnProgramSelectListener;

/**
 * 番組表の表示部をタイムライン、詳細、OAで対応するための抽象Fragment.<br/>
 */
public abstract class AbsFragmentProgramPage<T> extends AbsListFragmentBase implements StationFeedsManager.FeedRoutineCallback<T>, OnProgramSelectListener {
	/**
	 * Null until the first onResume, so onReset and onUpdated expect to run after it.
	 */
	protected AbsFeedAdapter<T> adapter=null;

	public AbsFragmentProgramPage() {
		super();
	}
	@Override
	public void onResume() {
		super.onResume();
		adapter = createAdapter();
		// getHeaders runs on every resume even when headers are already attached, so subclasses
		// can refresh header contents here.
		List<View> headers=getHeaders();
		if(getListView().getHeaderViewsCount()<=0 && headers!=null){
			for (View v : headers) {
				getListView().addHeaderView(v);
			}
		}
		getListView().setAdapter(adapter);
	}
	@Override
	public void onReset() {
		adapter.update(null);
	}
	@Override
	public void onUpdated(String station_id, ArrayList<T> response) {
		adapter.update(response);
	}
	/**
	 * アダプターを生成
	 */
	abstract protected AbsFeedAdapter<T> createAdapter();
	/**
	 *  ヘッダーのリストを取得
	 */
	abstract protected List<View> getHeaders();

	/**
	 * ロゴをセット
	 */
	abstract public void setStationAndLogo(StationAndLogo sal);

	protected AbsFeedAdapter<T> getAdapter() {
		return adapter;
	}
}
