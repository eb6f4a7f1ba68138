/*
 * Runs paged program searches by keyword and optional region. Hits appear under a header that
 * holds the input field and region spinner and above a footer that holds a progress bar and status
 * text. startSearch resets the page counter and restarts the single loader; onCreateLoader builds
 * a SearchLoader for the current page and advances the counter; onLoadFinished replaces the list
 * for the first page and appends for later ones. When a page comes back full, a scroll listener
 * waits for the list end and restarts the loader once for the next page. pageCount is the state
 * linking these callbacks.
 */
package jp.solvolor.Player.views.search;

import android.content.Context;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.R;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.Player.loader.SearchLoader;
import jp.solvolor.Player.model.FeedResult;
import jp.solvolor.Player.model.Program;
import jp.solvolor.Player.views.common.AbsListFragmentBase;

public class FragmentSearch extends AbsListFragmentBase implements LoaderManager.LoaderCallbacks<FeedResult> {

	static LogCategory log = new LogCategory("RkSearch");

	/**
	 * A fixed id, so each restartLoader replaces the previous search rather than running beside
	 * it.
	 */
	private static final int LOADER_ID = 92379;

	protected SearchAdapter adapter = null;

	EditText etSearchWord;
	SolvolorRegion.List region_list;
	SolvolorRegion search_region;
	Spinner spRegion;

	/**
	 * Null until startSearch has stored a non-empty trimmed term; onCreateLoader then shows the
	 * empty state and returns no loader.
	 */
	private String searchWord = null;
	/**
	 * The index of the next page to request. After a load it is one past the page just received.
	 */
	private int pageCount = 0;

	ProgressBar footer_progress;
	TextView tvSearchNone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_search);

		// search term and region spinner
		{
			View header = inflater.inflate(R.layout.cell_search_header, null);
			etSearchWord = header.findViewById(R.id.etSearchWord);
			spRegion = header.findViewById(R.id.spRegion);
			getListView().addHeaderView(header);

			View footer = inflater.inflate(R.layout.cell_search_footer, null);
			footer_progress = footer.findViewById(R.id.footer_progress);
			tvSearchNone = footer.findViewById(R.id.tvSearchNone);
			getListView().addFooterView(footer);
		}

		adapter= new SearchAdapter();
		getListView().setAdapter(adapter);

		// init region spinner
		region_list = ((ActMain)this.getActivity()).getEnv().solvolor.getRegionList();
		ArrayAdapter<String> adapter_region = new ArrayAdapter<String>(container.getContext(), android.R.layout.simple_spinner_item);
		adapter_region.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entry 0 means no region filter, which shifts every real region down by one position.
		adapter_region.add("全地域");
		for (SolvolorRegion region : region_list) {
			adapter_region.add(region.name);
		}
		spRegion.setAdapter(adapter_region);

		footer_progress.setVisibility(View.GONE);
		setProgressVisibility(false);
		tvSearchNone.setVisibility(View.GONE);

		{ // on done button listen
			etSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returns true only when a search actually started, so the key event is
					// consumed only then.
					return startSearch();
				}
			});
			spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Changing the region reruns the search with the current text, and does
					// nothing while the field is empty.
					startSearch();
				}
			});
		}

		return layout;
	}

	void showEmptyResult() {
		setProgressVisibility(false);
		tvSearchNone.setVisibility(View.VISIBLE);
		tvSearchNone.setText(getString(R.string.search_noresult));

		adapter.update(null);
		footer_progress.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	boolean startSearch() {
		// Converts the spinner position to a list index. Position 3 gives region_list.get(2),
		// while position 0 gives -1 and so a null region.
		final int region_idx = spRegion.getSelectedItemPosition() - 1;
		search_region = 0 <= region_idx && region_idx < region_list.size() ? region_list.get(region_idx) : null;

		searchWord = etSearchWord.getText().toString().trim();
		boolean started = false;
		if (searchWord.length() > 0) {
			// Writes the trimmed term back so the field shows exactly what was searched.
			etSearchWord.setText(searchWord);
			pageCount = 0;
			footer_progress.setVisibility(View.GONE);
			getLoaderManager().restartLoader(LOADER_ID, null, this);

			// hide keyboard
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearchWord.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			started = true;
		}
		return started;
	}

	@Override
	public Loader<FeedResult> onCreateLoader(int id, Bundle args) {
		SearchLoader loader = null;
		if (searchWord == null) {
			showEmptyResult();
		} else {
			// The full-screen progress is shown only for the first page; later pages use the
			// footer spinner instead.
			setProgressVisibility(pageCount == 0);
			tvSearchNone.setVisibility(View.GONE);

			if (pageCount == 0) {
				// A new search clears old hits at once rather than waiting for its first result.
				adapter.update(null);
			}
			footer_progress.setVisibility(pageCount == 0 ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();

			// Post-increment passes the current page to the loader and then advances the counter,
			// so the first page is requested as 0 and pageCount becomes 1.
			loader = new SearchLoader(getActivity(), getEnv(), search_region, searchWord, pageCount++);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<FeedResult> loader, FeedResult result) {
		if (result != null && result.items.size() > 0) {
			log.d("onLoadFinished page_count=%s, result.size=%s", pageCount, result.items.size());

			ArrayList<Program> programs = Program.fromSearchResult(result, this.getEnv().solvolor);
			adapter.setSearchWord(this.searchWord);

			// A full page of five items is taken to mean more may follow.
			boolean can_next = result.items.size() == 5;
			setProgressVisibility(false);
			footer_progress.setVisibility(can_next ? View.VISIBLE : View.GONE);
			if (can_next) {
				tvSearchNone.setVisibility(View.GONE);
			} else {
				tvSearchNone.setVisibility(View.VISIBLE);
				tvSearchNone.setText("検索結果の末尾に達しました");
			}


			// pageCount is already one past the received page, so 1 marks the first page, which
			// replaces the list; later pages append.
			if (pageCount <= 1) {
				adapter.update(programs);
			} else {
				adapter.append(programs);
			}
			log.d("adapter count=%s", adapter.getCount());
			// The scroll listener is armed only while another page may exist.
			getListView().setOnScrollListener(can_next ? onScrollListener : null);
		} else {
			// An empty first page shows the no-result state, while an empty later page only ends
			// paging.
			if (pageCount <= 1) {
				showEmptyResult();
			} else {
				// disable since we have no further result
				footer_progress.setVisibility(View.GONE);
				tvSearchNone.setVisibility(View.VISIBLE);
				tvSearchNone.setText("検索結果の末尾に達しました");
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<FeedResult> loader) {
		// The next search starts from page 0 after the loader is discarded.
		pageCount = 0;
		showEmptyResult();
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the header and footer, so this fires once the footer comes
			// into view.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				// disable this listener so we only retry once
				getListView().setOnScrollListener(null);
				getLoaderManager().restartLoader(LOADER_ID, null, FragmentSearch.this);
			}
		}
	};
}
