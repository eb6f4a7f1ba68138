/*
 * Shows a three-page full-screen feature tutorial that ends in login/registration or a skip. A
 * ViewPager2 holds the pages from AppFeaturePagerAdapter. Its page callback hides the next button
 * on the last page and updates the dot indicators, which also sends a KARTE view event for that
 * page. The login and skip buttons send a TreasureData click event whose action and evid depend on
 * the current page. Login first copies the station and time from a program-detail fragment on top;
 * skip saves the first-start time, clears the firstStart flag and closes the full-screen fragment.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.HashMap;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.adapter.AppFeaturePagerAdapter;
import jp.solvolor.player.databinding.FragmentAppFeatureBinding;

public class FragmentAppFeature extends SolvolorFragmentBase {

    private FragmentAppFeatureBinding binding;
    private AppFeaturePagerAdapter adapter;

    public static FragmentAppFeature newInstance() {
        Bundle bundle = new Bundle();
        FragmentAppFeature fragment = new FragmentAppFeature();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAppFeatureBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty listener makes the root clickable, so taps on it are consumed and do not reach
        // views underneath.
        binding.getRoot().setOnClickListener(v -> {
        });
        binding.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Index 2 is the last of the three pages, so there is no next page to go to.
                if (position == 2) {
                    binding.next.setVisibility(View.INVISIBLE);
                } else {
                    binding.next.setVisibility(View.VISIBLE);
                }
                updatePageIndicator(position);
            }
        });
        // The page callback is registered before the adapter is set.
        adapter = new AppFeaturePagerAdapter(getChildFragmentManager(), getLifecycle());
        binding.pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        binding.pager.setAdapter(adapter);

        binding.next.setOnClickListener(v -> {
            final int index = binding.pager.getCurrentItem();
            // Stops at index 2, so next never moves past the last page.
            if (index < 2) {
                binding.pager.setCurrentItem(index + 1, true);
            }
        });
        // 新規登録またはログイン時
        binding.login.setOnClickListener(v -> {
            // These defaults cover page 0 and any index other than 1 and 2.
            String action = "login_or_register_a1";
            String evid = "Z-0-6";
            switch (binding.pager.getCurrentItem()) {
                case 1:
                    action = "login_or_register_a2";
                    evid = "Z-0-7";
                    break;
                case 2:
                    action = "login_or_register_a3";
                    evid = "Z-0-8";
                    break;
            }

            Fragment topFragment = env.act.getFragmentController().currentFragment();
            // 番組詳細からログイン時にonelinkハンドリング用の変数設定
            if (topFragment instanceof V6FragmentHomeDetailProgram) {
                final String stationId = topFragment.getArguments().getString("station_id");
                final long targetTime = topFragment.getArguments().getLong("target_time");
                env.act.oneLinkStationID = stationId;
                env.act.oneLinkTargetTime = targetTime;
            }

            // EVENT送信
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), action, evid, "", new HashMap<>());
            env.act.startLogin(evid);
        });
        // 新規登録またはログインをスキップ
        binding.close.setOnClickListener(v -> {
            String action = "register_skip_a1";
            String evid = "Z-0-6";
            switch (binding.pager.getCurrentItem()) {
                case 1:
                    action = "register_skip_a2";
                    evid = "Z-0-7";
                    break;
                case 2:
                    action = "register_skip_a3";
                    evid = "Z-0-8";
                    break;
            }
            // EVENT送信
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), action, evid, "", new HashMap<>());
            // The first-start time is saved and firstStart is set to false before the tutorial is
            // removed.
            PreferencesUtils.putLong(env.context, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis());
            PreferencesUtils.putBoolean(getContext(), "firstStart", false);
            env.act.getFragmentController().clearFullScreenFragment();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated always sets adapter, so this rebuild happens only if adapter is still null
        // when the fragment resumes.
        if (adapter == null) {
            adapter = new AppFeaturePagerAdapter(getChildFragmentManager(), getLifecycle());
            binding.pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            binding.pager.setAdapter(adapter);
        }
    }

    // ページインジケータ切り替え
    private void updatePageIndicator(int index) {
        // All three indicators are reset to off first, so exactly one ends up on.
        binding.indicator1.setImageResource(R.drawable.ic_genre_indicator_off);
        binding.indicator2.setImageResource(R.drawable.ic_genre_indicator_off);
        binding.indicator3.setImageResource(R.drawable.ic_genre_indicator_off);
        switch (index) {
            case 1:
                binding.indicator2.setImageResource(R.drawable.ic_genre_indicator_on);
                // EVENT送信 アプリ説明画面viewイベント（KARTE）
                KarteManager.getInstance().sendViewEvent("tutorial_application_description_2", "アプリ説明画面2枚目");
                break;
            case 2:
                binding.indicator3.setImageResource(R.drawable.ic_genre_indicator_on);
                // EVENT送信 アプリ説明画面viewイベント（KARTE）
                KarteManager.getInstance().sendViewEvent("tutorial_application_description_3", "アプリ説明画面3枚目");
                break;
            // Any index other than 1 or 2 lights the first dot and reports the first page's view
            // event.
            case 0:
            default:
                binding.indicator1.setImageResource(R.drawable.ic_genre_indicator_on);
                // EVENT送信 アプリ説明画面viewイベント（KARTE）
                KarteManager.getInstance().sendViewEvent("tutorial_application_description_1", "アプリ説明画面1枚目");
                break;
        }
    }
}
