/*
 * Shows the stream settings menu: current buffer time, off timer and on-timer state, plus an
 * unread-notice badge, and opens a sub-screen from each menu row. Labels are first filled in
 * onViewCreated. The sub-screens receive this fragment as a SettingMenuContract, whose update
 * methods refresh the matching label. Click listeners and the badge's event subscription are set
 * up in onResume, and the subscription lives only until onPause clears it.
 */
package jp.solvolor.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import jp.solvolor.LibClient.ReproEventManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.SettingMenuContract;
import jp.solvolor.player.alarm.OnTimer;
import jp.solvolor.player.databinding.FragmentStreamSettingBinding;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.singleton.RxBus;

/**
 * 画面 J-5-0 配信設定
 */
@SuppressLint("ParcelCreator")
public class FragmentStreamSetting extends SolvolorContentFragmentBase implements SettingMenuContract {

    private FragmentStreamSettingBinding binding;
    /**
     * Created afresh in onViewCreated, so it exists before onResume adds to it; it holds the event
     * subscription made while resumed.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Sets an empty arguments bundle, so getArguments returns a bundle rather than null.
     */
    public static FragmentStreamSetting newInstance() {
        FragmentStreamSetting fragment = new FragmentStreamSetting();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept so later steps can reach the toolbar and value views without
        // lookups.
        binding = FragmentStreamSettingBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        binding.toolbar.tvHeaderTitle.setText("配信設定");
        updateBufferTime();
        updateOffTimer();
        updateOnTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are reattached on every resume; setOnClickListener replaces the previous one,
        // so they do not stack.
        setupOnClick();
        // The badge is refreshed here too, since read-state events published while paused were not
        // received.
        updateUnreadInfoNum();

        Disposable disposable = RxBus
                .listen(UpdateReadInformationListEvent.class)
                .subscribe(updateReadInformationListEvent ->
                        updateUnreadInfoNum());

        compositeDisposable.add(disposable);
    }

    @Override
    public void onPause() {
        // clear disposes the subscription but keeps the container usable, so the next onResume can
        // add a new one.
        compositeDisposable.clear();
        super.onPause();
    }

    private void setupOnClick() {
        binding.menuBufferTime.setOnClickListener(view -> {
            // Each row opens its sub-screen, then sends a click event with this screen's id and
            // the target screen's id.
            env.act.addFragment(V6FragmentBufferTime.create((SettingMenuContract) this));
            TreasureDataManager
                    .getInstance()
                    .sendClickEvent(env.act.solvolor, "mypage_buffer_time", getCurrentTDScreenId(), "G-3-0", new HashMap<>());
        });
        binding.menuOnTimer.setOnClickListener(view -> {
            env.act.addFragment(V6FragmentOntimerList.create((SettingMenuContract) this));
            TreasureDataManager
                    .getInstance()
                    .sendClickEvent(env.act.solvolor, "mypage_on_timer", getCurrentTDScreenId(), "G-4-0", new HashMap<>());
        });
        binding.menuOffTimer.setOnClickListener(view -> {
            env.act.addFragment(V6FragmentOffTimer.create((SettingMenuContract) this));
            TreasureDataManager
                    .getInstance()
                    .sendClickEvent(env.act.solvolor, "mypage_off_timer", getCurrentTDScreenId(), "G-5-0", new HashMap<>());
        });
        binding.toolbar.badgeView.setOnClickListener(view -> {
            ReproEventManager.getInstance().trackEvent(env.getSolvolor(), "", new HashMap<>());
            TreasureDataManager
                    .getInstance()
                    .sendClickEvent(env.act.solvolor, "bell_notice", getCurrentTDScreenId(), "G-7-0", new HashMap<>());
            env.act.addFragment(V6FragmentInformationList.create());
        });
        binding.toolbar.btnHeaderBack.setOnClickListener(v -> env.act.onBackPressed());
    }

    private void updateUnreadInfoNum() {
        // The count is re-read on every call and set on the badge as is.
        int unreadInformationNum = RealmOperation.getUnreadInformationNum();
        binding.toolbar.badgeView.setCount(unreadInformationNum);
    }

    @Override
    public void updateBufferTime() {
        // Only 15, 30, 60 and 180 seconds have labels; any other value leaves the label empty.
        int bufferSecond = env.getPlayStatus().getBufferDuration();
        String strLabel = "";
        switch (bufferSecond) {
            case 15:
                strLabel = getResources().getString(R.string.buffer_15);
                break;
            case 30:
                strLabel = getResources().getString(R.string.buffer_30);
                break;
            case 60:
                strLabel = getResources().getString(R.string.buffer_60);
                break;
            case 180:
                strLabel = getResources().getString(R.string.buffer_180);
                break;
        }
        binding.currentBufferTimeValue.setText(strLabel);
    }

    @Override
    public void updateOnTimer() {
        // oh no, we need to find if there are any on timers enabled
        boolean has_enabled_ontimer = false;
        // Stops at the first enabled timer; with no timers at all the label shows the off text.
        for (OnTimer timer : OnTimer.loadAll(env.context.getContentResolver())) {
            if (timer.enabled) {
                has_enabled_ontimer = true;
                break;
            }
        }
        String state = has_enabled_ontimer ? "オン" : "オフ";
        binding.currentOnTimerValue.setText(state);
    }

    @Override
    public void updateOffTimer() {
        // The duration is in seconds and matched exactly. For example, 5400 seconds is 90 minutes
        // and picks offtimer_90, and 0 picks the off label, while an unlisted value such as 600
        // leaves the label empty.
        int offTimerSecond = env.getPlayStatus().getOffTimerDuration();
        String strLabel = "";
        switch (offTimerSecond) {
            case 0:
                strLabel = getResources().getString(R.string.offtimer_off);
                break;
            case 900:
                strLabel = getResources().getString(R.string.offtimer_15);
                break;
            case 1800:
                strLabel = getResources().getString(R.string.offtimer_30);
                break;
            case 3600:
                strLabel = getResources().getString(R.string.offtimer_60);
                break;
            case 5400:
                strLabel = getResources().getString(R.string.offtimer_90);
                break;
            case 7200:
                strLabel = getResources().getString(R.string.offtimer_120);
                break;
        }
        binding.currentOffTimerValue.setText(strLabel);
    }

    @Override
    public String getCurrentTDScreenId() {
        return "J-5-0";
    }
}
