/*
 * Hosts the program tabs and swaps a timeline, detail or on-air child fragment into the container
 * as the radio tabs change. While resumed, it observes the on-air feed through the activity's feed
 * manager. The on-air tab is shown only when a non-empty list arrives; when nothing is found it is
 * hidden, and the page leaves it if it is open. Program selections, logo changes and
 * comment-target changes are forwarded to whichever child currently occupies the container, and
 * repeated selections of the same program are filtered out.
 */
package jp.solvolor.Player.views.program;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;


import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.R;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.feed.StationFeedsManager;
import jp.solvolor.Player.helper.Share;
import jp.solvolor.Player.model.OnAir;
import jp.solvolor.Player.views.common.AbsFragmentBase;
import jp.solvolor.Player.views.common.OnProgramSelectListener;
import jp.solvolor.Player.views.program.detail.FragmentProgramDetail;
import jp.solvolor.Player.views.program.onair.FragmentOnAir;
import jp.solvolor.Player.views.program.timeline.FragmentTimeline;

public class FragmentProgram extends AbsFragmentBase implements
	OnProgramSelectListener,
	StationFeedsManager.FeedRoutineCallback<OnAir>
	{
	static final LogCategory log = new LogCategory("FragmentProgram");
	/**
	 * Key of the last program forwarded to the child, used to drop repeated selections.
	 */
	String last_show_program_key=null;
	long last_program_changed=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.fragment_program, container, false);
		((RadioGroup)view.findViewById(R.id.program_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.program_tab_timeline:
					replaceContent(FragmentTimeline.class);
					break;
				case R.id.program_tab_detail:
					replaceContent(FragmentProgramDetail.class);
					break;
				case R.id.program_tab_onair:
					replaceContent(FragmentOnAir.class);
					break;
				}
			}
		});
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clicking the timeline tab fires the checked-change listener, which places the initial
		// child fragment.
		getView().findViewById(R.id.program_tab_timeline).performClick();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Hidden on each resume until the on-air observer reports data in onUpdated.
		getView().findViewById(R.id.program_tab_onair).setVisibility(View.INVISIBLE);
		((ActMain)getActivity()).station_feed_manager.startObserveOnAir(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		((ActMain)getActivity()).station_feed_manager.stopObserveOnAir(this);
	}
	public void setStationAndLogo(StationAndLogo sal){
		Fragment f=getChildFragment();
		if(f instanceof AbsFragmentProgramPage<?>){
			((AbsFragmentProgramPage<?>)f).setStationAndLogo(sal);
		}
	}
	@Override
	public void onProgramSelected(SolvolorProgram.Item program) {
		if(program!=null){
			// Selections with the same station_id, ft and title build an equal key and are
			// ignored, so the child is notified only when one of these changes.
			String key= new StringBuilder()
			.append(program.station_id)
			.append("::")
			.append(program.ft)
			.append("::")
			.append(program.title)
			.toString();
			if(!key.equals(last_show_program_key)){
				last_show_program_key=key;
				Fragment f=getChildFragment();
				if(f instanceof OnProgramSelectListener){
					((OnProgramSelectListener)f).onProgramSelected(program);
				}
			}
		}
	}
	private Fragment getChildFragment() {
		return getChildFragmentManager().findFragmentById(R.id.program_container);
	}
	private void replaceContent(Class<? extends Fragment> klass) {
		try {
			// Reflection needs a public no-argument constructor; on failure the stack trace is
			// printed and the current child stays.
			Fragment f=klass.newInstance();
			getChildFragmentManager()
			.beginTransaction()
			.replace(R.id.program_container, f)
			.commit();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onReset() {
	}
	@Override
	public void onUpdated(String station_id, ArrayList<OnAir> response) {
		// Null or empty responses leave the tab's visibility unchanged.
		if(response!=null && response.size()>0){
			getView().findViewById(R.id.program_tab_onair).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onNotFound() {
		getView().findViewById(R.id.program_tab_onair).setVisibility(View.INVISIBLE);
		Fragment f= getChildFragment();
		// Falling back to the timeline keeps the user off a page whose tab has just been hidden.
		if(f instanceof FragmentOnAir){
			replaceContent(FragmentTimeline.class);
		}
	}
	public void facebook_ui_update(boolean has_access_token){
	}
	public void showCommentTarget(Share.Type comment_target) {
		Fragment f= getChildFragment();
		if(f instanceof FragmentTimeline){
			((FragmentTimeline)f).showCommentTarget(comment_target);
		}
	}
}
