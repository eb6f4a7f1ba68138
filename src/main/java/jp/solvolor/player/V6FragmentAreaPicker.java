/*
 * A two-level picker, in which a list of regions built from region_area_list leads to a list of
 * that region's areas, with a check mark on the currently selected area. The choice is handed back
 * through static fields. create records a caller's token and clears the result, a tap stores the
 * area, and getResult returns it once for the matching token. Users who are not area-free can only
 * re-pick the area they already have; any other area opens the premium guide. The back action
 * returns from the area list to the region list, or closes the picker.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorRegion;

public class V6FragmentAreaPicker extends SolvolorFragmentBase{

	static final String ARG_AREA_ID = "selected_area_id";
	static final String ARG_IS_BLUE = "is_blue";
	
	/**
	 * Static, so one token and one result are shared by all picker instances; a second create
	 * replaces the first caller's token.
	 */
	static long time_picker_open;
	static SolvolorArea result_area;
	
	public static V6FragmentAreaPicker create(boolean is_blue,String selected_area_id,long _time_picker_open){
		time_picker_open = _time_picker_open;
		result_area = null;
		
		// フラグメントの引数セット
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_BLUE,is_blue);
		args.putString(ARG_AREA_ID,selected_area_id);

		// コンストラクタを呼び出す
		V6FragmentAreaPicker f = new V6FragmentAreaPicker();
		f.setArguments( args );
		return f;
	}
	
	/**
	 * Returns the result once for the token given to create, then resets the token. For example,
	 * after create(..., 5000), getResult(5000) returns the area and a second getResult(5000)
	 * returns null. The result is also null when the picker was closed without a choice.
	 */
	public static SolvolorArea getResult(long _time_picker_open){
		if( time_picker_open > 0 
		&& time_picker_open == _time_picker_open
		){
			time_picker_open = 0;
			return result_area;
		}else{
			return null;
		}
	}
	
	@Override public boolean handleBackPressed(){
		// A visible back button means the area list is shown; the back press is always consumed.
		if( btnHeaderBack.getVisibility() == View.VISIBLE ){
		 	showRegionList();
		}else {
			closePicker();
		}
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	){
		return inflater.inflate(R.layout.v6_frag_area_picker, container, false );
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		Bundle args = getArguments();
		// These values must be set before the header, background and rows are built, because all
		// of them depend on is_blue.
		is_blue = args.getBoolean(ARG_IS_BLUE);
		selected_area_id = args.getString(ARG_AREA_ID);
		
		// 背景・ヘッダ
		V6Styler.updateHeaderClose(env,view,is_blue,"地域変更" ,4);
		
		View svOuter = view.findViewById(R.id.svOuter);
		svOuter.setBackgroundColor(is_blue?0xffe9f8fc:0xfffdf2f2);

		llContents = view.findViewById(R.id.llContents);
		btnHeaderBack = view.findViewById(R.id.btnHeaderBack);
		btnHeaderBack.setOnClickListener( new View.OnClickListener(){
			@Override public void onClick(View v){
				handleBackPressed();
			}
		});
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The list is rebuilt on every restore, so a recreated view always starts at the region
		// list.
		showRegionList();
	}

	@Override
	public void onDestroyView(){
		View view = getView();
		if( view != null ){
			V6Styler.disposeHeaderClose(view);
		}
		super.onDestroyView();
	}

	////////////////////////////////////////////////////////////////////////////////
	
	boolean is_blue;

	LinearLayout llContents;
	View btnHeaderBack;

	/**
	 * Builds a 0.5 dp divider, coloured to match the blue or pink style.
	 */
	View makeBorder(){
		View view = new View( env.act );
		view.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT
			, env.dp2px_int(0.5f)
		));
		view.setBackgroundColor( is_blue ? 0xff7fb8cf : 0xffdf9dad );
		return view;
	}

	/**
	 * In each row, the first element is a region id looked up in the region list and the rest are
	 * area ids in display order.
	 */
	final static String[][] region_area_list = new String[][]{
		new String[]{
			"hokkaido-tohoku"
			, "JP1"
			, "JP2"
			, "JP3"
			, "JP4"
			, "JP5"
			, "JP6"
			, "JP7"
		}
		,new String[]{
			"kanto"
			, "JP8"
			, "JP9"
			, "JP10"
			, "JP11"
			, "JP12"
			, "JP13"
			, "JP14"
		}
		,new String[]{
			"hokuriku-koushinetsu"
			, "JP15"
			, "JP19"
			, "JP20"
			, "JP17"
			, "JP16"
			, "JP18"
		}
		,new String[]{
			"chubu"
			, "JP23"
			, "JP21"
			, "JP22"
			, "JP24"
		}
		,new String[]{
			"kinki"
			, "JP27"
			, "JP28"
			, "JP26"
			, "JP25"
			, "JP29"
			, "JP30"
		}
		,new String[]{
			"chugoku-shikoku"
			, "JP33"
			, "JP34"
			, "JP31"
			, "JP32"
			, "JP35"
			, "JP37"
			, "JP36"
			, "JP38"
			, "JP39"
		}
		,new String[]{
			"kyushu"
			, "JP40"
			, "JP41"
			, "JP42"
			, "JP43"
			, "JP44"
			, "JP45"
			, "JP46"
			, "JP47"
		}
	};

	void showRegionList(){
		// Every region id in the table must be found in this list, since its name is read without
		// a null check.
		final SolvolorRegion.List region_list = env.getSolvolor().getAreaAuthResult().getRegionList();
		btnHeaderBack.setVisibility(View.GONE);
		llContents.removeAllViews();
		llContents.addView( makeBorder() );
		for( String[] region_area : region_area_list ){
			View btn = env.getLayoutInflater().inflate(
				is_blue
				? R.layout.v6_lv_dialog_row_arrow_blue
				:  R.layout.v6_lv_dialog_row_arrow_pink
				, llContents
				, false
			);
			llContents.addView(btn);
			llContents.addView( makeBorder() );
			final String[] _region_area = region_area;
			btn.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){
					showAreaList( _region_area );
				}
			});
			((TextView)btn.findViewById(R.id.tvText)).setText(
				region_list.findRegion(region_area[0]).name
			);
		}
	}

	String selected_area_id;

	private void showAreaList(final String[] region_area){
		btnHeaderBack.setVisibility(View.VISIBLE);
		llContents.removeAllViews();
		llContents.addView( makeBorder() );
		// Index 0 is the region id, so areas start at 1; ids unknown to findArea are skipped.
		for(int i=1,ie=region_area.length;i<ie;++i){
			final SolvolorArea area = SolvolorArea.findArea(region_area[i]);
			if(area == null) continue;
			View btn = env.getLayoutInflater().inflate(
				is_blue
				? R.layout.v6_lv_dialog_row_checked_blue
				:  R.layout.v6_lv_dialog_row_checked_pink
				, llContents
				, false
			);
			llContents.addView(btn);
			llContents.addView( makeBorder() );
			btn.findViewById(R.id.ivChecked).setVisibility(
				area.id.equals(selected_area_id)
				? View.VISIBLE
				: View.INVISIBLE
			);
			((TextView)btn.findViewById(R.id.tvText)).setText(
				area.name
			);
			btn.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){

					// Only area-free users may pick another area; others see the premium guide,
					// and the picker stays open.
					if( ! env.getSolvolor().getLoginState().isAreaFree() 
					&& !area.id.equals(selected_area_id)){
						env.show_dialog(
							DlgPremiumGuide.create(
								env.act
							)
						);
					}else{
						// The result is stored before the pop, so it is in place when the caller
						// calls getResult.
						result_area = area;
						closePicker();
					}
					
				}
			});
		}
	}

	void closePicker(){
		// スタックを１枚剥がす
		env.act.page_pop(4);
	}
	
	
}
