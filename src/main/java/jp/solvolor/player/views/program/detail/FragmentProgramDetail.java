/*
 * Detail page whose list shows topics from the topic feed, topped by a summary header and a detail
 * header for the selected program. Selecting a program shows it at once, then starts a detail
 * loader whose callback redraws both headers with the loaded item; a newer selection cancels the
 * running loader first. The headers are created in getHeaders, which the base class calls on
 * resume, so the selection and logo methods rely on it having run.
 */
package jp.solvolor.Player.views.program.detail;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.StationAndLogo;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.loader.ProgramListDetailLoader;
import jp.solvolor.Player.model.Topic;
import jp.solvolor.Player.views.common.AbsFeedAdapter;
import jp.solvolor.Player.views.program.AbsFragmentProgramPage;
import jp.solvolor.Player.views.program.CellProgramSummary;

public class FragmentProgramDetail extends AbsFragmentProgramPage<Topic>{
	static final LogCategory log = new LogCategory("program_detail");
	private CellProgramSummary headerSummary=null;
	private CellProgramDetail headerDetail=null;
	ProgramListDetailLoader detail_loader;
	String last_program_digest;
	/**
	 * Time in milliseconds when the last load started, compared together with the digest to
	 * throttle reloads.
	 */
	long last_program_selected;
	@Override
	protected List<View> getHeaders() {
		if(headerSummary==null){
			headerSummary = new CellProgramSummary(getActivity());
		}
		if(headerDetail==null){
			headerDetail = new CellProgramDetail(getActivity());
		}
		headerSummary.setStationAndLogo( ((ActMain)getActivity()).getStationAndLogo(1) );
		// Re-applies the activity's current selection each time the headers are fetched, which
		// happens on every resume.
		onProgramSelected(((ActMain)getActivity()).getSelectedProgram());
		return Arrays.asList( (View)headerSummary, (View)headerDetail );
	}

	@Override
	public void onResume() {
		super.onResume();
		((ActMain)getActivity()).station_feed_manager.startObserveTopic(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		((ActMain)getActivity()).station_feed_manager.stopObserveTopic(this);
	}

	@Override
	public void onNotFound() {
	}

	@Override
	public void onProgramSelected(SolvolorProgram.Item program) {
		if(program!=null && program.station_id!=null){
			long now=System.currentTimeMillis();
			String program_digest = ProgramListDetailLoader.getProgramDigest(program);
			log.d("onProgramSelected %s",program_digest);
			// A new digest always reloads, while the same digest reloads only after 2000 ms. For
			// example, a selection at 1000 followed by the same one at 2500 is skipped, but at
			// 3000 it reloads.
			if( !program_digest.equals(last_program_digest) || now-last_program_selected >= 2000 ){
				last_program_selected = now;
				last_program_digest = program_digest;
				log.d("onProgramSelected load %s",program_digest);

				showProgramDetail(program,true);
				try{
					if(detail_loader!=null){
						// Cancelling the earlier loader keeps its late result from overwriting the
						// newer program.
						detail_loader.cancel();
					}
					detail_loader = new ProgramListDetailLoader(((ActMain)getActivity()).env, program.station_id, program, new ProgramListDetailLoader.Callback() {
						@Override
						public void onProgramDetailLoaded(SolvolorProgram.Item program) {
							showProgramDetail(program,false);
						}
					});
					detail_loader.start();
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}
		}
	}
	void showProgramDetail(SolvolorProgram.Item program, boolean bLoading) {
		headerSummary.setCurrentProgram(program);
		headerDetail.setCurrentProgram(program);
		if(program==null){
			log.e("showProgramDetail: SolvolorProgram.Item is null ");
		}else{
			String station_id = program.station_id;
			ActMain act = (ActMain) getActivity();
			if(act!=null){
				// The logo is looked up for the program's own station; if the program or the
				// activity is missing, the logo is cleared below.
				StationAndLogo sal = act.getStationAndLogo(1, station_id);
				headerSummary.setStationAndLogo(sal);
				return;
			}else{
				log.e("showProgramDetail: getActivity() returns null");
			}
		}
		headerSummary.setStationAndLogo(null);
	}
	@Override
	public void setStationAndLogo(StationAndLogo sal) {
		headerSummary.setStationAndLogo(sal);
	}
	@Override
	protected AbsFeedAdapter<Topic> createAdapter() {
		return new TopicAdapter();
	}
}
