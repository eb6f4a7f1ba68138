/*
 * Runs the program search screen: a keyword field with live suggestions, hot-word and history
 * shortcuts, and date and area filters that lead to a search-result screen. Each edit goes to
 * SuggestFilter, which debounces requests onto a background ApiHandler thread. That thread calls
 * loadSuggest, which reads a small recently-used cache or posts to the suggest API, then passes
 * the result to ResultHandler on the main thread for showSuggestResult to display. The fields
 * date, area_id and suggest_list are shared by suggestion loading and startSearch, which turns
 * them into the query for V6FragmentSearchResult and sends analytics events. Keyword, date, area
 * and suggestions survive recreation through onSaveInstanceState and onCreate, and suggestions
 * stay off until onViewStateRestored has put the saved text back.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import dagger.android.support.AndroidSupportInjection;

import io.karte.android.visualtracking.internal.VTHook;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.SolvolorSearchSuggest;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.contract.LookUpContract;
import jp.solvolor.contract.SearchHotWordContract;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.SearchHistoryRealmDTO;
import jp.solvolor.player.toolbar.CustomToolbar;
import jp.solvolor.player.views.SearchFragmentBase;
import jp.solvolor.presenter.SearchHotWordPresenter;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

import org.json.JSONObject;

public class V6FragmentSearchForm extends SearchFragmentBase implements
        View.OnClickListener,
        TextView.OnEditorActionListener,
        LookUpContract.OnSelectedItemCallBack,
        SearchHotWordContract.SearchHotWordView,
        OnDeleteButtonListener {

	/**
	 * Shows the chosen date's caption, or the "all" caption while date is 0 or less.
	 */
	@BindView(R.id.btnDate) public Button btnDate;
	@BindView(R.id.btn_closesearch) View btnCloseSearch;
	@BindView(R.id.btnSearch)Button btnSearch;
	/**
	 * Set to null in onDestroyView, so code that can run after the view is gone
	 * (showSuggestResult) checks it before use.
	 */
	@BindView(R.id.etKeyword)AutoCompleteTextView etKeyword;
	@BindView(R.id.custom_toolbar) public CustomToolbar customToolbar;
	@BindView(R.id.btn_genre_search) public TextView btnGenreSearch;
	@BindView(R.id.search_hot_word_container)LinearLayout searchHotWordContainer;
	@BindView(R.id.search_hot_word1)Button searchHotWord1;
	@BindView(R.id.search_hot_word2)Button searchHotWord2;
	@BindView(R.id.search_hot_word3)Button searchHotWord3;
	@BindView(R.id.search_hot_word4)Button searchHotWord4;
	@BindView(R.id.search_hot_word5)Button searchHotWord5;
	@BindView(R.id.search_filter_open)Button btnFilterOpen;
	@BindView(R.id.search_filter_close)ImageButton btnFilterClose;
	@BindView(R.id.filter_container)LinearLayout filterContainer;
	@BindView(R.id.search_history_container)LinearLayout searchHistoryContainer;
	@BindView(R.id.search_history1)TextView searchHistory1;
	@BindView(R.id.search_history2)TextView searchHistory2;
	@BindView(R.id.search_history3)TextView searchHistory3;
	@BindView(R.id.search_history_delete)TextView searchHistoryDelete;
	@BindView(R.id.search_area_current)public CheckBox cbCurrent;
	@BindView(R.id.search_area_all)public CheckBox cbAll;
	/**
	 * Takes focus in onResume so the keyword field is not the focused view when the screen comes
	 * back.
	 */
	@BindView(R.id.dummy_edit_text)public EditText dummy_edittext;

	/**
	 * Injected in onViewCreated before getSearchHotWord is called on it, so it is only usable from
	 * that point on.
	 */
	@Inject
	public SearchHotWordPresenter presenter;


	/**
	 * Presenter callback: a null or empty list hides the whole hot-word row; otherwise all five
	 * buttons are hidden first, then one button is shown per word in order, so stale words from an
	 * earlier call do not stay visible.
	 */
	@Override
	public void onGetSearchHotWordSuccess(final List<String> words) {
		if(words == null || words.size() == 0){
			searchHotWordContainer.setVisibility(View.GONE);
			return;
		}
		searchHotWordContainer.setVisibility(View.VISIBLE);
		final ArrayList<TextView> vPut = new ArrayList<>();
		vPut.add(searchHotWord1);
		vPut.add(searchHotWord2);
		vPut.add(searchHotWord3);
		vPut.add(searchHotWord4);
		vPut.add(searchHotWord5);
		for(TextView tv :vPut){
			tv.setVisibility(View.GONE);
		}
		for(int i =0;i<words.size();i++){
			final String word = words.get(i);
			vPut.get(i).setText(word);
			vPut.get(i).setVisibility(View.VISIBLE);
			// The word is captured per button, so a tap fills the field and searches with the
			// hot-word event name, which startSearch maps to SearchType.HOT_WORD.
			vPut.get(i).setOnClickListener(v ->{
				etKeyword.setText(word);
				startSearch(word, "program_search_hotword");
			});
		}
	}

	/**
	 * Date picker callback; the picker's result is looked up by the time_picker_open value set
	 * when it was opened, and Long.MIN_VALUE means there is no result to apply.
	 */
	@Override public void onSelectDate() {
        long new_date = V6FragmentDatePicker.getResult(time_picker_open);
        if(new_date != Long.MIN_VALUE){
            date = new_date;
            btnDate.setText((date > 0)?SolvolorTime.formatDateCaption(date, true):"すべて");
            log.d("V6FragmentDatePicker result handled time_picker_open=%s",time_picker_open);
        }
	}

	@Override public void onSelectArea() {

	}


	static final String ARG_IS_BLUE = "is_blue";
	static final int[] btn_id_list = new int[]{
			R.id.btn_genre_search,
			R.id.btnDate,
			R.id.btnSearch,
			R.id.btn_closesearch,
			R.id.search_filter_open,
			R.id.search_filter_close,
			R.id.search_history_delete
	};

	/**
	 * Read from the fragment arguments in onViewCreated and only passed on to the date picker.
	 */
	boolean is_blue;

	/**
	 * Stores the flag in the arguments bundle rather than a field so it survives the fragment
	 * being recreated by the system.
	 */
	public static V6FragmentSearchForm newInstance(boolean is_blue)
	{
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_BLUE, is_blue);
		V6FragmentSearchForm dst = new V6FragmentSearchForm();
		dst.setArguments(args);
		return dst;
	}


	@Override
	public String getCurrentTDScreenId() {
		return "C-1-0";
	}

	/**
	 * The parent fragment, or null when there is none or it is not a BaseFragment; startSearch
	 * opens the result screen through it.
	 */
	public BaseFragment baseFragment;

	/**
	 * Applies a date picked while this fragment was paused, then rebuilds the history rows so
	 * searches made since the last visit appear.
	 */
	@Override public void onResume(){
		super.onResume();
        long picked_date = V6FragmentDatePicker.getResult(time_picker_open);
		if(picked_date != Long.MIN_VALUE){
			date = picked_date;
			btnDate.setText((date > 0)?SolvolorTime.formatDateCaption(date, true):"すべて");
			log.d("V6FragmentDatePicker result handled time_picker_open=%s",time_picker_open);
		}
		dummy_edittext.requestFocus();
		setupSearchHistory();
	}

	/**
	 * Does nothing once the fragment is no longer resumed, so a late run cannot pop the keyboard
	 * over another screen.
	 */
	final Runnable proc_show_keyboard = () -> {
        if( ! isResumed()) return;
        showKeyboard( etKeyword );
    };

	/**
	 * Cancels any pending post of proc_show_keyboard on env.handler before hiding, so a queued
	 * show cannot reopen the keyboard afterwards.
	 */
	@Override public void hideKeyboard(EditText et){
		env.handler.removeCallbacks(proc_show_keyboard);
		super.hideKeyboard(et);
	}

	@Override public void onPause() {
		super.onPause();
		hideKeyboard(etKeyword);
	}

	/**
	 * Always returns true, after hiding the keyboard.
	 */
	@Override public boolean handleBackPressed() {
		hideKeyboard(etKeyword);
		return true;
	}

	/**
	 * Single click handler for the filter buttons, toolbar entries and area picker; each case
	 * tears down or opens UI for its view.
	 */
	@Override public void onClick(View v) {
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});

		switch(v.getId()){
		case R.id.btnDate:
			hideKeyboard( etKeyword);
            // The current time becomes the key under which the picker's result is fetched later by
            // onSelectDate or onResume.
            time_picker_open = System.currentTimeMillis();
			env.act.addFragment(V6FragmentDatePicker.create(getString(R.string.search_filter_date), is_blue, date,true,time_picker_open,this));
			KarteManager.getInstance().sendViewEvent("select_date", "日付選択（番組表・検索）");
			break;
		case R.id.search_filter_open:
			animationFilter(true);
			break;
		case R.id.search_filter_close:
			animationFilter(false);
			break;
		case R.id.search_history_delete:
			showHistoryDeleteComfirmDialog();
			break;
		// Clearing the text makes the filter run with an empty query, which ends in
		// showSuggestResult disabling the search button.
		case R.id.btn_closesearch:
			etKeyword.getEditableText().clear();
			btnCloseSearch.setVisibility(View.INVISIBLE);
			break;
		case R.id.btnSearch:
			hideKeyboard(etKeyword);
			startSearch();
			break;
		case R.id.badge_view:
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "bell_notice", getCurrentTDScreenId(), "G-7-0", new HashMap<String, Object>());
			env.act.addFragment(
					V6FragmentInformationList.create()
			);
			break;
		// Logged-in users first refresh their account so the area screen reflects current
		// area-free state; the progress dialog stays up until fetchUserInfoCallback or
		// authCallback dismisses it.
		case R.id.location_picker_container: {
			String currentLocationId = StationsByArea.getInstance().getCurrentLocationId();
			HashMap<String, Object> mapAreaSelect = new HashMap<>();
			mapAreaSelect.put("current_area_id", currentLocationId);
			TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "area_select",
					getCurrentTDScreenId(), "F-1-0", mapAreaSelect);
			if (env.getSolvolor().getLoginState().isLogin()) {
				progress.show();
				AuthManager.getInstance().requestFetchUserInfo(fetchUserInfoCallback);
			} else {
				env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
			}

		}
			break;
		case R.id.btn_genre_search:
			BaseFragment baseFragment = (BaseFragment) env.act.getFragmentController().rootFragment();
			baseFragment.addFragment(FragmentGenreSearch.newInstance());
			break;
		}
	}

	/**
	 * Only the Done action is consumed: it hides the keyboard and drop-down without starting a
	 * search; any other action returns false so the widget's default handling runs.
	 */
	@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch( actionId){ // special action id handling
        default: return false;
        case EditorInfo.IME_ACTION_DONE:
            hideKeyboard( etKeyword);
            etKeyword.dismissDropDown();
            return true;
        }
	}


	/**
	 * Holds the typed text while the view does not exist; refreshed in onDestroyView and written
	 * back in onViewStateRestored.
	 */
	String keyword = "";
	/**
	 * Selected day in milliseconds; 0 means no date filter.
	 */
	long date = 0;
	/**
	 * Empty means nationwide; otherwise the local area's id from the current-area check box.
	 */
	String area_id = "";
	String area_name = "全国";
    long time_picker_open = 0;

	/**
	 * Prefers the live field text, falling back to the keyword kept by onDestroyView when the view
	 * is already gone.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_KEYWORD,(etKeyword != null)?etKeyword.getText().toString():keyword);
		outState.putLong(STATE_DATE,date);
		outState.putString(STATE_AREA_ID,area_id);
		outState.putString(STATE_AREA_NAME,area_name);
        outState.putLong(STATE_TIME_PICKER_OPEN, time_picker_open);
		outState.putBundle(STATE_SUGGEST_LIST, suggest_list.encodeBundle() );
	}

	private ProgressDialog progress;

	/**
	 * Second step after fetchUserInfoCallback when re-authentication is needed; opens the area
	 * screen on success, and on error only dismisses the dialog and logs.
	 */
	final AuthManager.AuthCallback authCallback = new AuthManager.AuthCallback() {
		@Override
		public void onComplete(String token) {
			progress.dismiss();
			env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
		}

		@Override
		public void onError() {
			progress.dismiss();
			Log.e("V6FragmentHome", "auth error.");
		}
	};

	/**
	 * If the account's area-free flag changed, the whole login account is replaced and a dialog is
	 * shown instead of the area screen; otherwise the login data is updated and the area screen
	 * opens, after re-authentication when needAuth is true.
	 */
	final AuthManager.FetchUserInfoCallback fetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
		@Override
		public void onComplete(LoginAPIResponse response, Boolean needAuth) {
			if(env.getSolvolor().getLoginState().account_data.areafree != response.areafree){
				// エリアフリー状態が変わった
				progress.dismiss();
				env.getSolvolor().setLoginAccount(response);
				showAreafreeStateChangedDialog();
			}else{
				env.getSolvolor().getLoginState().setLoginData(response);
				if(needAuth){
					AuthManager.getInstance().requestAuth(authCallback);
				}else{
					progress.dismiss();
					env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
				}
			}
		}

		@Override
		public void onError(LoginAPIResponse response, AuthorizationException ex) {
			progress.dismiss();
			if(response != null){
				Log.e("V6FragmentSearchForm", "fetchUserInfoCallback onError. HttpStatusCode:" + response.status);
			}
			if(ex != null){
				RxBus.publish(new RefreshTokenInvalidEvent());
				return;
			}
			if(response != null && response.status == 403){
				RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
				return;
			}
			if(response != null && response.status != 200){
				RxBus.publish(new FetchUserInfoFailedErrorEvent());
				return;
			}
			env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), getCurrentTDScreenId()));
		}
	};

	/**
	 * Restores the values written by onSaveInstanceState; the suggestion list is only replaced
	 * when its bundle is present, otherwise the empty default list stays.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			keyword = savedInstanceState.getString(STATE_KEYWORD);
			date = savedInstanceState.getLong(STATE_DATE, date);
			area_id = savedInstanceState.getString(STATE_AREA_ID);
			area_name = savedInstanceState.getString(STATE_AREA_NAME);
            time_picker_open = savedInstanceState.getLong(STATE_TIME_PICKER_OPEN, time_picker_open);
			Bundle suggest_list_data = savedInstanceState.getBundle(STATE_SUGGEST_LIST);
			if(suggest_list_data != null){
				suggest_list = SolvolorSearchSuggest.List.decodeBundle(suggest_list_data);
			}
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_search, container, false);
	}

	/**
	 * Injection runs before any use of presenter, and ButterKnife binding before any bound view is
	 * touched; both must stay ahead of the setup below.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AndroidSupportInjection.inject(this);
		ButterKnife.bind(this,view);
		progress = new ProgressDialog(env.context);
		progress.setMessage("ログイン状態の確認中");
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.setIndeterminate(false);
		progress.setOnCancelListener(null);
		mCustomToolbar = customToolbar;
		customToolbar.setUp("さがす",this);
		final View refine_container = view.findViewById(R.id.refine_container);
		refine_container.setVisibility(View.VISIBLE);
		// Must be read before a click can open the date picker, which passes this flag on.
		is_blue = getArguments().getBoolean(ARG_IS_BLUE);
		for(int btn_id : btn_id_list){
			View v = view.findViewById(btn_id);
			if(v != null) v.setOnClickListener(this);
		}
		// Without a BaseFragment parent baseFragment is left null, and startSearch relies on it to
		// open the result screen.
		try{
			baseFragment = (BaseFragment) this.getParentFragment();
		}catch(NullPointerException | ClassCastException ignored){
			baseFragment = null;
		}
		// Created here on the main thread, so its messages, and thus showSuggestResult, run on the
		// main thread.
		result_handler = new ResultHandler(this);

		suggest_adapter = new SuggestAdapter();
        etKeyword.setAdapter(suggest_adapter);

        etKeyword.setCompletionHint(null); // ドロップダウンにヒントを表示しない
        // A threshold this large stops filtering while saved text is put back into the field;
        // onViewStateRestored lowers it to 1.
        etKeyword.setThreshold(Integer.MAX_VALUE); // 状態の復元が終わるまで候補を出さない


		etKeyword.setOnEditorActionListener(this);

		btnSearch.setTextColor(0xffd2d2d2);
		btnFilterOpen.setVisibility(View.GONE);
		filterContainer.setVisibility(View.VISIBLE);
		btnFilterClose.setVisibility(View.VISIBLE);

		// The two check boxes act like radio buttons: the checked one is made unclickable so it
		// cannot be unchecked, and checking the other clears it.
		cbCurrent.setText(env.getSolvolor().getLocalArea().name);
		// Checked before its listener is attached, so the default nationwide choice sends no
		// region event.
		cbAll.setChecked(true);
        cbAll.setClickable(false);
		area_id = "";
        area_name = "全国";

		// Unchecking the other box re-enters that box's listener with isChecked false, which does
		// nothing, so the two listeners do not loop.
		cbAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked){
				area_id = "";
				area_name = "全国";
				cbAll.setClickable(false);
				cbCurrent.setClickable(true);
				cbCurrent.setChecked(false);
				sendTreasureDataRegionEvent("all");
			}
		});
		cbCurrent.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if(isChecked){
				SolvolorArea localArea = env.getSolvolor().getLocalArea();
				area_id = localArea.id;
				area_name = localArea.name;
				cbCurrent.setClickable(false);
				cbAll.setClickable(true);
				cbAll.setChecked(false);
				sendTreasureDataRegionEvent(area_id);
			}
		});

		presenter.getSearchHotWord();

		mCustomToolbar.updateUnreadInfoNum();
	}

	/**
	 * Builds the region value as "id,name" by looking the id up in SolvolorArea.area_list, or the
	 * fixed nationwide value for "all"; an id not in the list sends an empty string.
	 */
	private void sendTreasureDataRegionEvent(String area){
		String areaStr = "";
		if(!area.equals("all")){
			for(SolvolorArea area1: SolvolorArea.area_list){
				if(area1.id.equals(area)){
					areaStr = area1.id + "," + area1.name;
					break;
				}
			}
		}else{
			areaStr = "all,全国";
		}

		HashMap<String, Object> maps = new HashMap<>();
		maps.put("search_region", areaStr);
		TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_search_region", "C-1-0", "C-1-0", maps);
	}

	/**
	 * The saved keyword is only written into an empty field so text the widget restored itself is
	 * kept; lowering the threshold last re-enables suggestions only after that restore.
	 */
	@Override public void onViewStateRestored( Bundle state) {
		super.onViewStateRestored( state );
		if(etKeyword.getText().length() == 0 && ! TextUtils.isEmpty(keyword)){
			etKeyword.setText(keyword);
			btnCloseSearch.setVisibility(View.VISIBLE);
		}
		log.d("onViewStateRestored date=%s %s",date,SolvolorTime.formatDateSpec(date));
		btnDate.setText((date > 0)?SolvolorTime.formatDateCaption(date, true):"すべて");
		cbCurrent.setText(env.getSolvolor().getLocalArea().name);
		etKeyword.setThreshold(1);
	}

	/**
	 * Unhooks the click listeners registered in onViewCreated and saves the field text before
	 * dropping the view reference.
	 */
	@Override public void onDestroyView() {
		View view = getView();
		if(view != null){
			V6Styler.disposeHeaderClose(view);
			for(int btn_id : btn_id_list){
				View v = view.findViewById(btn_id);
				if(v != null) v.setOnClickListener(null);
			}
		}
		if(etKeyword != null){
            keyword = etKeyword.getText().toString();
        	etKeyword.setOnEditorActionListener( null);
        	etKeyword = null;
		}
		super.onDestroyView();
	}


	public static final int PAGE_ANIMATION_PUSH = 3;
	public static final int PAGE_ANIMATION_POP = 3;
	
	/**
	 * Uses the trimmed field text with the plain search event name.
	 */
	private void startSearch(){
		startSearch(etKeyword.getText().toString().trim(), "program_search");
	}

	/**
	 * An empty word only focuses the field and shows the keyboard. Otherwise the event name picks
	 * both the analytics key and the search type: "program_search_hotword" gives key
	 * search_hotword and HOT_WORD, while an unknown name falls into the default key search_keyword
	 * but keeps SearchType.OTHER.
	 */
	private void startSearch(String word,String eventName){
		if(TextUtils.isEmpty(word)){
			etKeyword.requestFocus();
			btnCloseSearch.setVisibility(View.VISIBLE);
			proc_show_keyboard.run();
			return;
		}
		RealmOperation.insertSearchHistory(word);
		HashMap<String, Object> param = new HashMap<>();
		String karteEventName = "";
		String searchKey = "";
		switch(eventName){
			case "program_search_history":
				karteEventName = eventName;
				searchKey = "search_history";
				param.put(searchKey, word);
				break;
			case "program_search_hotword":
				karteEventName = eventName;
				searchKey = "search_hotword";
				param.put(searchKey, word);
				break;
			case "program_search":
			default:
				karteEventName = "program_search";
				searchKey = "search_keyword";
				param.put(searchKey, word);
				break;
		}
		V6FragmentLookUpResult.SearchType searchType = V6FragmentLookUpResult.SearchType.OTHER;
		switch(eventName){
			case "program_search":
				searchType = V6FragmentLookUpResult.SearchType.SEARCH;
				break;
			case "program_search_history":
				searchType = V6FragmentLookUpResult.SearchType.HISTORY;
				break;
			case "program_search_hotword":
				searchType = V6FragmentLookUpResult.SearchType.HOT_WORD;
				break;
		}
		HashMap<String, String> query = new HashMap<>();
		query.put("key", word);
		// action_id is "1" with the suggestion's action_rank when the word equals a trimmed key
		// from the last non-empty suggestion list, else "0"; e.g. picking the third suggestion
		// sends action_id=1 and its rank.
		boolean isExistAtSuggestion = false;
		for(SolvolorSearchSuggest.Item item : suggest_list){
			if(word.equals(item.key.trim())){
				log.d("startSearch: suggest found.");
				isExistAtSuggestion = true;
				query.put("action_id", "1");
				query.put("action_rank", Uri.encode( Integer.toString( item.action_rank ) ));
				break;
			}
		}
		if( ! isExistAtSuggestion){
			query.put("action_id", "0");
			log.d("startSearch: suggest not found.");
		}
		String search_date;
		String search_region = "";
		// The same day is used as start and end, so a date filter limits results to that one day.
		if(date > 0){
			String date_spec = SolvolorTime.formatSearchDateSpec(date);
			query.put("start_day", date_spec);
			query.put("end_day", date_spec );
			param.put("search_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(date))));
			search_date = TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(date)));
		}else{
			search_date = "すべて";
			param.put("search_date", search_date);
		}

		// With no area chosen the local area id is still sent, together with region_id=all, for
		// nationwide results.
		if(!TextUtils.isEmpty(area_id)){
			query.put("area_id", Uri.encode(area_id));
			for(SolvolorArea area : SolvolorArea.area_list){
				if(area.id.equals(area_id)){
					search_region = area.id + "," + area.name;
					break;
				}
			}
			param.put("search_region", search_region);
		}
		else{
			// 全国
			String area_tmp = env.getSolvolor().getAreaAuthResult().getLocalArea().id;
			query.put("area_id",Uri.encode(area_tmp)  );
			query.put("region_id","all");
			search_region = "all," + "全国";
			param.put("search_region", search_region);
		}

		// Reset so suggestions from this search cannot tag the next typed word with an action
		// rank.
		suggest_list = new SolvolorSearchSuggest.List();
		TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, eventName, "C-1-0", "C-2-0", param);
		String searchWord = word;
		KarteManager.getInstance().sendCustomEvent(karteEventName, searchWord, searchKey, search_date, search_region);
		baseFragment.addFragment(
				V6FragmentSearchResult.newInstance(
						query,
						searchType
				)
		);
		// 検索回数を数える
		try {
			ConfigurationFileSP config = SolvolorPref.getConfig(env.context);
			int searchCount = config.getInt("KEY_SEARCH_COUNT", 0);
			config.edit().putInt("KEY_SEARCH_COUNT", searchCount + 1).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The open button changes before beginDelayedTransition captures the start state, so it
	 * switches at once; the container and close button changes after the call are animated over
	 * 200 ms with fades and bounds together.
	 */
	private void animationFilter(boolean need){
		final FragmentActivity activity = getActivity();
		if(activity == null) return;
		if(need){
			btnFilterOpen.setVisibility(View.GONE);
		}else{
			btnFilterOpen.setVisibility(View.VISIBLE);
		}
		TransitionSet transitionSet = new TransitionSet();
		transitionSet.setDuration(200);
		transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
		transitionSet.addTransition(new Fade(Fade.OUT)).addTransition(new ChangeBounds()).addTransition(new Fade(Fade.IN));
		ViewGroup rootLayout = activity.findViewById(R.id.layout_root);
		TransitionManager.beginDelayedTransition(rootLayout, transitionSet);
		if(need){
			filterContainer.setVisibility(View.VISIBLE);
			btnFilterClose.setVisibility(View.VISIBLE);
		}else{
			filterContainer.setVisibility(View.GONE);
			btnFilterClose.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from onResume; rows beyond the stored history stay hidden because all three are
	 * hidden before the list is applied.
	 */
	private void setupSearchHistory(){
		SearchHistoryRealmDTO dto = RealmOperation.getSearchHistory();
		if(dto.getList().size() == 0){
			searchHistoryContainer.setVisibility(View.GONE);
			searchHistoryDelete.setVisibility(View.GONE);
		}else{
			searchHistoryContainer.setVisibility(View.VISIBLE);
			searchHistoryDelete.setVisibility(View.VISIBLE);
			final ArrayList<TextView> vPut = new ArrayList<>();
			vPut.add(searchHistory1);
			vPut.add(searchHistory2);
			vPut.add(searchHistory3);
			for(TextView tv :vPut){
				tv.setVisibility(View.GONE);
			}
			for(int i =0;i<dto.getList().size();i++){
				final String word = dto.getList().get(i);
				vPut.get(i).setText(word);
				vPut.get(i).setVisibility(View.VISIBLE);
				// Tapping a history row searches it with the history event name, which maps to
				// SearchType.HISTORY.
				vPut.get(i).setOnClickListener(v ->{
					etKeyword.setText(word);
					startSearch(word, "program_search_history");
				});

			}
		}
	}

	/**
	 * The target fragment lets the dialog call back onClickDelete even after this fragment is
	 * recreated.
	 */
	private void showHistoryDeleteComfirmDialog(){
		final HistoryDeleteConfirmDialog dialog = HistoryDeleteConfirmDialog.newInstance();
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "");
	}

	/**
	 * Clears the stored history and hides each row and the delete link so the screen matches
	 * without waiting for the next onResume.
	 */
	private void deleteSearchHistory(){
		RealmOperation.deleteSearchHistory();
		searchHistoryDelete.setVisibility(View.GONE);
		searchHistory1.setVisibility(View.GONE);
		searchHistory1.setText("");
		searchHistory2.setVisibility(View.GONE);
		searchHistory2.setText("");
		searchHistory3.setVisibility(View.GONE);
		searchHistory3.setText("");
	}

	/**
	 * Upper bound on api_suggest_cache entries kept by loadSuggest.
	 */
	static final int SUGGEST_CACHE_MAX = 20;

	static class SuggestCacheEntry implements Comparable<SuggestCacheEntry>{
		String key;
		SolvolorSearchSuggest data;
		long last_used;

		/**
		 * Sorts the most recently used entry first, so after sorting the last element is the least
		 * recently used one.
		 */
		@Override
		public int compareTo( SuggestCacheEntry o ){
			return last_used > o.last_used ? - 1 : last_used < o.last_used ? 1 : 0;
		}
	}

	/**
	 * Last successful suggestion result, returned when a later request fails.
	 */
	SolvolorSearchSuggest api_last_result;
	/**
	 * Runs on the ApiHandler thread. The request parameter string doubles as the cache key, so it
	 * differs whenever the query, token, area or date differ.
	 */
	SolvolorSearchSuggest loadSuggest(CharSequence query){
		if(TextUtils.isEmpty( query)){
			log.d("loadSuggest: empty input.");
		}else{
			try{
				// キー作成
				AreaAuthResult auth = env.getSolvolor().getAreaAuthResult();
				SolvolorMeta meta = env.getSolvolor().getMeta();

				String param =  new StringBuilder(256)
					.append("key="         ).append(Uri.encode( query.toString()        ))
					.append("&app_id="     ).append(Uri.encode( meta.getAppID()         ))
					.append("&uid="        ).append(Uri.encode( meta.getInstallID()     ))
					.append("&token="      ).append(Uri.encode( auth.getAuthToken()     ))
					.append("&cur_area_id=").append(Uri.encode( auth.getLocalArea().id  ))
				.toString();

                // 日付指定
                if(date > 0){
                    String date_spec = SolvolorTime.formatSearchDateSpec(date);
                    param = new StringBuilder(param.length() + 5 + date_spec.length() + 5 )
                            .append(param)
                            .append("&start_day=").append(date_spec)
                            .append("&end_day=").append(date_spec)
                            .toString();
                }

				// An empty area_id means nationwide: the local area id goes out with
				// region_id=all, matching what startSearch sends.
				if(TextUtils.isEmpty(area_id)){
					param = new StringBuilder(param.length() + 80)
							.append(param)
							.append("&area_id=").append(Uri.encode(auth.getLocalArea().id))
							.append("&region_id=").append("all")
							.toString();
				}else{
					param = new StringBuilder(param.length() + 80)
							.append(param)
							.append("&area_id=").append(Uri.encode(area_id))
							.toString();
				}


                // キャッシュの参照
				SolvolorSearchSuggest result = null;
				// A cache hit refreshes last_used so the entry moves away from eviction.
				for(SuggestCacheEntry en : api_suggest_cache){
					if(param.equals(en.key)){
						log.d("loadSuggest: cached data found.");
						result = en.data;
						en.last_used = System.currentTimeMillis();
						break;
					}
				}

				// 取得
				if(result == null){
					HTTPClient client = new HTTPClient(30000,3,"search-suggest", new CancelChecker(){
						@Override public boolean isCancelled(){ return false; }
					});

					client.post_content = TextUtil.encodeUTF8( param );
					byte[] data = client.getHTTP(env.getMeta().getURL(50) + "/v3/api/program/search/suggest");

					if(data == null){
						log.d("loadSuggest: network error %s",client.last_error);
					}else{
						result = SolvolorSearchSuggest.parseRoot(new JSONObject(TextUtil.decodeUTF8( data )),log);
						if(result == null){
							log.d("loadSuggest: parse error");
						}else{
							SuggestCacheEntry en = new SuggestCacheEntry();
							en.key         = param;
							en.data        = result;
							en.last_used   = System.currentTimeMillis();
							api_suggest_cache.add( en );
							final int max = api_suggest_cache.size();
							log.d("suggest API :got data. cache size=%s",max);
							// Evicts one entry per insert: with 21 entries the list is sorted
							// newest first and index 20, the least recently used, is removed,
							// bringing it back to 20.
							if(max > SUGGEST_CACHE_MAX){
								Collections.sort( api_suggest_cache );
								api_suggest_cache.remove( max - 1 );
							}
						}
					}
				}


				// 最後の成功データを保持
				if(result != null){
					api_last_result = result;
					return result;
				}

				// ネットワークエラーの場合
			}catch(Throwable ex){
				ex.printStackTrace();
			}
			if(api_last_result != null){
				// キャッシュを使って返す
				return api_last_result;
			}
		}

		// エラーの場合
		return new SolvolorSearchSuggest();
	}

	/**
	 * Tells ApiHandler to stop its thread after an idle period.
	 */
	static final int HANDLER_EXIT = 1;
	/**
	 * Used both for requests to ApiHandler and for replies to ResultHandler.
	 */
	static final int SUGGEST_UPDATE = 0x02;

	/**
	 * Runs on the background suggest_api thread; the weak reference lets the fragment be collected
	 * while the thread is alive, and the thread quits itself once it is.
	 */
	static class ApiHandler extends Handler{
		static final LogCategory log = new LogCategory("suggest:ApiHandler");

        final WeakReference<V6FragmentSearchForm> fragment_ref;

		ApiHandler( Looper looper,V6FragmentSearchForm fragment ) {
			super( looper );
            fragment_ref = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage( Message msg ){
            final V6FragmentSearchForm fragment = fragment_ref.get();
            if(fragment == null){
                log.d("exit (lost weak reference to fragment)");
                Looper.myLooper().quit();
                return;
            }
            switch( msg.what ){
            // Clearing api_handler under mLock makes the next performFiltering start a new thread
            // instead of posting to a stopped looper.
            case HANDLER_EXIT:
                log.d("exit (idle timeout)");
                synchronized(fragment.mLock){
                    Looper.myLooper().quit();
                    fragment.api_handler = null;
                }
                break;

            case SUGGEST_UPDATE:
            	// Only the newest reply is kept: older pending replies are removed before this
            	// result is sent.
            	if(msg.obj == null || msg.obj instanceof CharSequence ){
                    SolvolorSearchSuggest data = fragment.loadSuggest( (CharSequence) msg.obj );

                    Handler h = fragment.result_handler;
                    h.removeMessages( SUGGEST_UPDATE );
                    Message reply = h.obtainMessage( SUGGEST_UPDATE );
                    reply.obj = data;
                    h.sendMessage( reply );

                    synchronized(fragment.mLock){
                        Handler apiHandler = fragment.api_handler;
                        if(apiHandler != null){
                            // 3秒以内の連続入力の間はhandlerを終了させない
                            apiHandler.sendMessageDelayed( apiHandler.obtainMessage( HANDLER_EXIT ), 3000 );
                        }
                    }
            	}
            	break;
            }
		}
	}

	/**
	 * Created without a looper on the main thread, so it delivers suggestion results there;
	 * anything other than a SolvolorSearchSuggest is logged and ignored.
	 */
	static class ResultHandler extends Handler{
		static final LogCategory log = new LogCategory("suggest:ResultHandler");

		final WeakReference<V6FragmentSearchForm> fragment_ref;
		ResultHandler( V6FragmentSearchForm fragment ){
			fragment_ref = new WeakReference<>( fragment );
		}

		@Override
		public void handleMessage( Message msg ){
			final V6FragmentSearchForm fragment = fragment_ref.get();
			if(fragment == null){
				log.d("missing fragment");
			}else if( msg != null && msg.obj instanceof SolvolorSearchSuggest ){
				fragment.showSuggestResult( (SolvolorSearchSuggest) msg.obj );
			}else{
				log.d("missing result");
			}
		}

	}

	/**
	 * Enables the search button and clear icon only while the field has text. A result with no
	 * items leaves suggest_list unchanged, so startSearch still matches against the last non-empty
	 * list.
	 */
	void showSuggestResult( SolvolorSearchSuggest data ){
		final int max;
        if(etKeyword != null && etKeyword.getEditableText() != null &&
                etKeyword.getEditableText().toString().length() > 0){
            btnCloseSearch.setVisibility(View.VISIBLE);
			btnSearch.setTextColor(0xffffffff);
			btnSearch.setEnabled(true);
        }else{
            btnCloseSearch.setVisibility(View.GONE);
			btnSearch.setTextColor(0xffd2d2d2);
			btnSearch.setEnabled(false);
        }

        if(data.data == null){
			log.d( "showSuggestResult: data is null" );
			return;
		}
		// 履歴を残す
		max = data.data.size();
		log.d( "showSuggestResult: count=%s", max );
		if(max > 0) suggest_list = data.data;

		// 表示
		suggest_adapter.showing_list = data;
		suggest_adapter.notifyDataSetChanged(); // invalidate adapter

		// Passing the count to the widget shows or hides the drop-down for the list just set on
		// the adapter.
		if(etKeyword != null) etKeyword.onFilterComplete( max ); // invalidate dropdown
    }

	SuggestAdapter suggest_adapter;
	SuggestFilter suggest_filter;
	ApiHandler api_handler;
	ResultHandler result_handler;
	/**
	 * Last non-empty suggestion items, used by startSearch for action_rank and saved in the
	 * instance state.
	 */
	SolvolorSearchSuggest.List suggest_list = new SolvolorSearchSuggest.List();
	/**
	 * Touched only inside loadSuggest on the ApiHandler thread.
	 */
	final ArrayList<SuggestCacheEntry> api_suggest_cache = new ArrayList<>();
	/**
	 * Guards api_handler, which the filter's worker thread and the ApiHandler thread both read and
	 * write.
	 */
	final Object mLock = new Object();

	static final String STATE_KEYWORD = "keyword";
	static final String STATE_DATE = "date";
	static final String STATE_AREA_ID = "area_id";
	static final String STATE_AREA_NAME = "area_name";
    static final String STATE_TIME_PICKER_OPEN = "time_picker_open";
	static final String STATE_SUGGEST_LIST = "suggest_list";
	
	
	/**
	 * Does no filtering itself: it schedules a request on ApiHandler and returns an empty result,
	 * and the real items arrive through ResultHandler.
	 */
	class SuggestFilter extends Filter{
		int pre_length = 0;

		@Override
		protected FilterResults performFiltering(final CharSequence query){
			log.d( "performFiltering:%s", query );

			synchronized(mLock){
				if(api_handler == null){
					HandlerThread th = new HandlerThread( "suggest_api",Process.THREAD_PRIORITY_BACKGROUND );
					th.start();
					api_handler = new ApiHandler( th.getLooper(),V6FragmentSearchForm.this );
				}
				api_handler.removeMessages( SUGGEST_UPDATE );
				api_handler.removeMessages( HANDLER_EXIT );

				// Debounce: deleting text waits 500 ms, typing waits 50 ms; e.g. "abc" to "ab"
				// gives 2 < 3, so 500 ms. Each call drops the pending request, so only the last
				// edit in a burst is fetched.
				int new_length = (query == null )? 0: query.length();
				long delay =  (new_length < pre_length)? 500: + 50;
				pre_length = new_length;

				Message msg = api_handler.obtainMessage( SUGGEST_UPDATE );
				msg.obj = query;
				api_handler.sendMessageDelayed( msg ,delay );
			}

			// 結果はResultHandler経由で反映するので、ここでは空の結果を返す
			return new FilterResults();
		}

		/**
		 * Sets the count to what the adapter already shows, so the drop-down update the widget
		 * runs after filtering reflects that list and not the empty placeholder.
		 */
		@Override protected void publishResults( CharSequence query,FilterResults results ){
			if(results != null) results.count = suggest_adapter.getCount();
		}
	}

	/**
	 * Shows the items of the last result handed over by showSuggestResult; getItem returns the key
	 * text, which is what a chosen suggestion puts into the field.
	 */
	class SuggestAdapter extends BaseAdapter implements Filterable{
		SolvolorSearchSuggest showing_list = new SolvolorSearchSuggest();

		@Override public int getCount(){ return showing_list.data.size(); }
		@Override public Object getItem( int n ){
			if(n >= 0 && n < showing_list.data.size()) return showing_list.data.get( n ).key;
			return null;
		}
		@Override public long getItemId( int n ){ return 0; }

		@Override public View getView( int n,View v,ViewGroup p ){
			TextView tv = (TextView) v;
			// Reuses the recycled row when given one and only inflates a new row otherwise.
			if(v == null) tv = (TextView)env.getLayoutInflater().inflate(R.layout.v6_lv_search_suggest, p, false);
			tv.setText((n >= 0 && n < showing_list.data.size())? showing_list.data.get( n ).key: "");
			return tv;
		}

		@Override public Filter getFilter(){
			// Created lazily once and reused, so pre_length keeps the previous query length across
			// edits.
			if(suggest_filter == null) suggest_filter = new SuggestFilter();
			return suggest_filter;
		}
	}

	/////////////////////////////////////////////////////////
	// HistoryDelete dialog
	public static class HistoryDeleteConfirmDialog extends DialogFragment {

		/**
		 * The public no-argument constructor lets the fragment manager recreate the dialog.
		 */
		public HistoryDeleteConfirmDialog(){
		}

		public static HistoryDeleteConfirmDialog newInstance() {
			return new HistoryDeleteConfirmDialog();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle));
			builder.setMessage("検索履歴を削除してもよろしいですか");
			// Delete is forwarded only when the target fragment implements OnDeleteButtonListener;
			// Cancel just closes the dialog.
			builder.setPositiveButton("削除する", (dialog, which) -> {
				if(getTargetFragment() != null && getTargetFragment() instanceof OnDeleteButtonListener){
					((OnDeleteButtonListener)getTargetFragment()).onClickDelete();
				}
			});
			builder.setNegativeButton("キャンセル", null);
			return builder.create();
		}
	}

	/**
	 * Called by HistoryDeleteConfirmDialog through the target fragment after the user confirms.
	 */
	@Override
	public void onClickDelete() {
		deleteSearchHistory();
	}
}
