package jp.solvolor.player;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.adapter.HomeSolvolorNewsAdapter;
import jp.solvolor.player.adapter.HomeSolvolorNewsLoadButtonAdapter;
import jp.solvolor.player.adapter.MergeRecyclerAdapter;
import jp.solvolor.player.adapter.MergeRecyclerSubAdapterBase;
import jp.solvolor.player.databinding.V6FragSolvolorNewsBinding;
import jp.solvolor.player.model.event.SelectedExceptNewsTabEvent;
import jp.solvolor.player.model.news.SolvolorNews;
import jp.solvolor.player.model.news.SolvolorNewsResponse;
import jp.solvolor.presenter.HomeSolvolorNewsPresenter;

/**
 * Shows the first FIRST_LOAD_COUNT news items plus a load button that reveals MORE_LOAD_COUNT more
 * per tap.
 */
public class V6FragmentSolvolorNews extends SolvolorFragmentBase implements SolvolorNewsContract.SolvolorNewsView {

    private static final String KEY_SCROLL_PARCELABLE = "KEY_SCROLL_PARCELABLE";

    /**
     * For example, with 23 items: 5 are shown, one tap shows 15, and the next tap shows all 23 and
     * removes the button. With exactly 5 items the button still appears, and its first tap only
     * removes it.
     */
    private static final int FIRST_LOAD_COUNT = 5;
    private static final int MORE_LOAD_COUNT = 10;

    @Inject
    public HomeSolvolorNewsPresenter presenter;

    private MergeRecyclerAdapter<MergeRecyclerSubAdapterBase> mergeRecyclerAdapter;
    private HomeSolvolorNewsAdapter newsAdapter;
    private HomeSolvolorNewsLoadButtonAdapter loadButtonAdapter;
    private List<SolvolorNews> solvolorNewsList;
    private List<SolvolorNews> showNewsList;

    private V6FragSolvolorNewsBinding binding;

    private CompositeDisposable compositeDisposable;

    public static V6FragmentSolvolorNews newInstance() {
        final Bundle args = new Bundle();
        final V6FragmentSolvolorNews fragment = new V6FragmentSolvolorNews();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This lives from onCreate to onDestroyView. The tab-event subscription is added in
        // onCreateView, once per view creation.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = V6FragSolvolorNewsBinding.inflate(inflater, container, false);

        setSelectedExceptNewsTabEvent();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter must be set before onResume, which calls it.
        AndroidSupportInjection.inject(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state is copied back into the arguments, because onResume reads the scroll
            // position from there.
            getArguments().putAll(savedInstanceState);
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An attached adapter means this view already shows the list, so nothing needs rebuilding.
        if (binding.recyclerView.getAdapter() != null) {
            return;
        }

        // No data has loaded yet, so fetch it; onGetSolvolorNewsSuccess builds the adapters.
        // Otherwise the existing adapter is reattached to the new view and the scroll position is
        // restored.
        if (mergeRecyclerAdapter == null) {
            presenter.getSolvolorNews();
        } else {
            binding.recyclerView.setAdapter(mergeRecyclerAdapter);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // リストのスクロール位置を復元
            Parcelable parcelable = null;
            if (getArguments() != null) {
                parcelable = getArguments().getParcelable(KEY_SCROLL_PARCELABLE);
            }
            if (parcelable != null && binding.recyclerView.getLayoutManager() != null) {
                binding.recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
            }
        }
    }

    @Override
    public void onPause() {
        // Dropping pending presenter work here means a fetch cut off by a pause is retried on the
        // next onResume, since mergeRecyclerAdapter is still null.
        presenter.clearDisposable();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // リストのスクロール位置を保存
        if (binding.recyclerView.getLayoutManager() != null && getArguments() != null) {
            // The position is stored in the arguments so it can reach the saved state through
            // onSaveInstanceState.
            getArguments().putParcelable(KEY_SCROLL_PARCELABLE, binding.recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The arguments, including the scroll position, are carried into saved state;
        // onViewStateRestored puts them back.
        outState.putAll(getArguments());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        compositeDisposable.clear();
    }

    @Override
    public void onGetSolvolorNewsSuccess(SolvolorNewsResponse response) {
        // solvolorNewsList holds every item, while showNewsList is the prefix currently on screen.
        solvolorNewsList = response.getList();

        if (solvolorNewsList.size() >= FIRST_LOAD_COUNT) {
            showNewsList = new ArrayList<>();
            // This copies the items instead of keeping the subList view, so later addAll calls on
            // showNewsList do not change solvolorNewsList.
            showNewsList.addAll(solvolorNewsList.subList(0, FIRST_LOAD_COUNT));
            loadButtonAdapter = new HomeSolvolorNewsLoadButtonAdapter(getContext(), this);
        } else {
            // Below five items the shown list is the full list itself. No load button exists, so
            // onLoadMoreClick never runs in this case.
            showNewsList = solvolorNewsList;
            loadButtonAdapter = null;
        }

        mergeRecyclerAdapter = new MergeRecyclerAdapter<>(getContext());
        newsAdapter = new HomeSolvolorNewsAdapter(env.act, showNewsList, this);
        mergeRecyclerAdapter.addAdapter(newsAdapter);
        if (loadButtonAdapter != null) {
            mergeRecyclerAdapter.addAdapter(loadButtonAdapter);
        }

        binding.recyclerView.setAdapter(mergeRecyclerAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(env.act));

        mergeRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreClick() {
        final int sizeBefore = showNewsList.size();
        int sizeAfter;
        // Fewer than MORE_LOAD_COUNT items remain, so this tap shows the rest and the button goes
        // away.
        if (solvolorNewsList.size() - showNewsList.size() >= MORE_LOAD_COUNT) {
            sizeAfter = showNewsList.size() + MORE_LOAD_COUNT;
        } else {
            sizeAfter = solvolorNewsList.size();
            // ロードボタンを削除
            mergeRecyclerAdapter.removeAdapter(loadButtonAdapter);
            loadButtonAdapter = null;
        }

        showNewsList.addAll(solvolorNewsList.subList(sizeBefore, sizeAfter));
        // Only the appended range is announced, so rows already on screen are not rebound.
        newsAdapter.notifyItemRangeInserted(sizeBefore, sizeAfter - sizeBefore);
    }

    @Override
    public void onNewsSelected(SolvolorNews news) {
        // Items without an href are ignored, and no click event is sent for them.
        if (news.getHref() != null) {
            // 送信データ
            HashMap<String, Object> params = new HashMap<>();
            params.put("solvolor_news_title", news.getTitle());
            params.put("solvolor_news_date",
                    TreasureDataManager.convertStringWithCustomFormat(
                            "yyyy-MM-dd'T'HH:mm:ssZ",
                            news.getOpenTime()));
            params.put("solvolor_news_provider", news.getPublisherName());
            params.put("solvolor_news_station_id", news.getPublisherId());
            params.put("solvolor_news_URL", news.getHref());

            // TD送信
            TreasureDataManager.getInstance().sendClickEvent(
                    env.act.solvolor,
                    "home_solvolor_news_article",
                    "A-6-0",
                    "",
                    params
            );

            env.act.open_browser(news.getHref());
        }
    }

    /**
     * ニュース情報を再取得
     */
    public void updateNews() {
        presenter.getSolvolorNews();
    }

    /**
     * リストビューを先頭にもどす
     */
    public void smoothScrollToTop() {
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
        if (binding.recyclerView != null) {
            binding.recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * アダプタを破棄する
     */
    private void resetAdapter() {
        // This runs when another tab is selected, via SelectedExceptNewsTabEvent.
        if (mergeRecyclerAdapter != null) {
            binding.recyclerView.scrollToPosition(0);
            for(int i = mergeRecyclerAdapter.getItemCount() - 1 ; i >= 0; i--) {
                mergeRecyclerAdapter.removeAdapter(i);
            }
            mergeRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The subscription is released by compositeDisposable.clear() in onDestroyView.
     */
    private void setSelectedExceptNewsTabEvent() {
        Disposable disposable = RxBus.listen(SelectedExceptNewsTabEvent.class)
                .subscribe(event -> resetAdapter(), Throwable::printStackTrace);

        compositeDisposable.add(disposable);
    }

}
