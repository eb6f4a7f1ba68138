/*
 * Shows one list of program search results, in past or future mode, inside a RecyclerView.
 * newInstance stores the mode, query parameters, search type and genre name as arguments, and
 * onCreateView and onViewCreated read them back. setupUI takes the first page of results and
 * builds an adapter over programList, and loadMoreComplete appends each later page to that list.
 * When scrolling nears the end, loadMore asks the parent V6FragmentSearchResult for the next page
 * through startSearch. Player status changes are observed from onViewCreated to onDestroyView so
 * the rows can be redrawn.
 */
package jp.solvolor.player;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.player.adapter.LookUpResultAdapter;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.view.EndlessRecyclerViewScrollListener;

public class V6FragmentLookUpResult extends SolvolorFragmentBase {

    /**
     * Each constant carries a string code, and OTHER carries an empty one. The enum itself is what
     * is passed to the adapter.
     */
    public enum SearchType {
        SEARCH("1"), //1 = 通常検索
        HOT_WORD("2"), //2 = ホットワード選択
        HISTORY("3"), //3 = 履歴選択
        MY_LIST("4"), //4 = マイリスト選択
        LISTENING_HISTORY("5"), //5 = 再生履歴選択
        GENRE_SELECT_RESULT("6"),//6 = ジャンル選択結果
        HOME_GENRE("7"), //7 = ホーム画面ジャンル
        PROGRAM_TAG("8"),//8 = 番組タグ選択結果
        SEARCH_GENRE("9"), //9 = ジャンル検索
        OTHER("");

        public String code;

        SearchType(String code) {
            this.code = code;
        }
    }

    /**
     * Sets the background colour and the second argument loadMore passes to startSearch: PAST
     * sends 1 and FUTURE sends 2.
     */
    public enum Mode {
        PAST,
        FUTURE,
    }

    /**
     * Argument keys written by newInstance and read back in onCreateView, onViewCreated and
     * setupUI.
     */
    private static final String SEARCH_TYPE_KEY = "search_type";
    private static final String SEARCH_GENRE_NAME = "search_genre_name";
    private static final String MODE_KEY = "mode_key";
    private static final String PARAMS_KEY = "query_params";

    private Mode mode;

    private LookUpResultAdapter adapter;

    private SearchType searchType;
    private String searchGenreName;
    public V6FragmentSearchResult searchResultFragment;
    private ProgressDialog progress;

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    /**
     * Holds every page received so far and is the list handed to the adapter. Pages are appended
     * here and the adapter is then notified.
     */
    private List<SolvolorProgram.Item> programList;
    /**
     * The last page received. Its page_idx decides which page loadMore asks for next.
     */
    private SolvolorProgram.SearchList searchList;

    public static V6FragmentLookUpResult newInstance(Mode mode, HashMap<String, String> queryParams, SearchType searchType, String searchGenreName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MODE_KEY, mode);
        bundle.putSerializable(PARAMS_KEY, queryParams);
        bundle.putSerializable(SEARCH_TYPE_KEY, searchType);
        bundle.putString(SEARCH_GENRE_NAME, searchGenreName);

        V6FragmentLookUpResult fragment = new V6FragmentLookUpResult();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Reads the mode straight from the arguments because the mode field is only filled later,
        // in onViewCreated.
        Mode mode = (Mode) getArguments().getSerializable(MODE_KEY);
        View view = inflater.inflate(R.layout.v6_frag_recycler, container, false);
        view.setBackgroundColor(getResources().getColor(mode == Mode.PAST ? R.color.program_list_time_free : R.color.screen_background));
        return view;
    }

    /**
     * Cleared for good once a page shorter than 50 items arrives, so no further pages are
     * requested.
     */
    private boolean isEnableLoadMore = true;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // A fragment that is not nested yields null here, and loadMore then does nothing.
        try {
            this.searchResultFragment = (V6FragmentSearchResult) getParentFragment();
        } catch (NullPointerException | ClassCastException e) {
            this.searchResultFragment = null;
        }


        // Created only once per fragment instance, so results survive the view being destroyed and
        // rebuilt.
        if (programList == null)
            programList = new ArrayList<>();

        Bundle bundle = getArguments();

        if (bundle != null) {
            mode = (Mode) bundle.getSerializable(MODE_KEY);
            searchType = (SearchType) bundle.getSerializable(SEARCH_TYPE_KEY);
            searchGenreName = bundle.getString(SEARCH_GENRE_NAME);
        }
        // Paired with the removal in onDestroyView, so the handler lives exactly as long as the
        // view.
        V6MinimizePlayer.getInstance().addStatusChangedHandler(onPlayerStatusChangedHandler);
        // Rebinds a page stored before the view was rebuilt. The identity check in setupUI keeps
        // that page from being appended twice.
        if (searchList != null) {
            setupUI(searchList);
        }
    }

    @Override
    public void onDestroyView() {
        V6MinimizePlayer.getInstance().removeStatusChangedHandler(onPlayerStatusChangedHandler);
        super.onDestroyView();
    }

    // Refresh the list shortly after the player status changes
    ObjectCallHandler<Boolean> onPlayerStatusChangedHandler = playing -> {
        // The Handler uses the calling thread's looper and waits 2500 ms. The adapter may still be
        // null if no results have arrived yet.
        new Handler().postDelayed(() -> {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }, 2500);
    };

    public void setupUI(SolvolorProgram.SearchList searchList) {
        if (searchList == null) {
            return;
        }
        // The same page object passed again only rebuilds the adapter. For example, a 50-item page
        // passed twice leaves 50 items, not 100.
        if (this.searchList != searchList) {
            this.searchList = searchList;
            programList.addAll(searchList);
        }

        // The adapter's last argument is the genre name for a genre search. Otherwise it is the
        // "key" entry of the query parameters, which is null when that entry is absent.
        if (searchType == SearchType.SEARCH_GENRE) {
            adapter = new LookUpResultAdapter(env, programList, mode, searchType, searchGenreName);
        } else {
            String keyWord = new HashMap<String, String>((HashMap) getArguments().getSerializable(PARAMS_KEY)).get("key");
            adapter = new LookUpResultAdapter(env, programList, mode, searchType, keyWord);
        }
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(env.act);
        recyclerView.setLayoutManager(layoutManager);

        // Endless scrolling is attached only when the first page is full, meaning 50 items or
        // more. A shorter first page means there is nothing more to load.
        if (programList.size() >= 50) {
            EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    if (isEnableLoadMore) {
                        loadMore();
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

        // An empty result replaces the mode-specific background with the plain screen background.
        if (searchList.size() == 0) {
            if (getView() != null) {
                getView().setBackgroundColor(getResources().getColor(R.color.screen_background));
            }
        }
    }


    public void notifyData() {
        if (adapter == null)
            return;
        adapter.notifyData();
    }

    /**
     * Pages of 50, 50 and then 12 items leave 112 items in the list and stop any further requests.
     */
    public void loadMoreComplete(SolvolorProgram.SearchList searchList) {
        if (searchList.size() < 50) {
            isEnableLoadMore = false;
        }
        this.searchList = searchList;
        programList.addAll(searchList);


        adapter.notifyDataSetChanged();
    }



    /**
     * Asks for page page_idx + 1 of the last page received. Nothing happens without a parent
     * search fragment.
     */
    private void loadMore() {

        if (searchResultFragment == null) {
            return;
        }

        switch (mode) {
            case PAST:
                searchResultFragment.startSearch(searchList.page_idx + 1, 1);
                break;
            case FUTURE:
                searchResultFragment.startSearch(searchList.page_idx + 1, 2);
                break;
            default:
                break;
        }
    }
}
