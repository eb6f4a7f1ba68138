/*
 * Lets the user pick an off-timer duration from six buttons and toggle timer repeat. btn_id_list
 * pairs each duration in seconds with a button id. A click looks up its pair, stores that duration
 * on the player, redraws the check marks and notifies the optional SettingMenuContract taken from
 * the arguments. While resumed, the fragment listens to player events and redraws the buttons 500
 * ms after status 202.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.contract.SettingMenuContract;

public class V6FragmentOffTimer extends SolvolorFragmentBase implements View.OnClickListener {
    /**
     * Flat array of (seconds, button id) pairs read two at a time: the even index holds the
     * duration and the odd index the id. Example: index 2 gives 15*60 = 900 seconds for
     * btnOfftimer15, and 0 stands for off.
     */
    private final static int btn_id_list[] = {
            0, R.id.btnOfftimerOff,
            15 * 60, R.id.btnOfftimer15,
            30 * 60, R.id.btnOfftimer30,
            60 * 60, R.id.btnOfftimer60,
            90 * 60, R.id.btnOfftimer90,
            120 * 60, R.id.btnOfftimer120,
    };
    @BindView(R.id.tvHeaderTitle)
    TextView tvHeaderTitle;
    @BindView(R.id.btnHeaderBack)
    ImageButton btnBack;
    @BindView(R.id.imageView_Menu)
    ImageButton imageView_Menu;
    private static String ARG_SETTING_MENU_CALLBACK = "setting_menu_callback";
    private SettingMenuContract settingMenuContract;

    public static V6FragmentOffTimer create() {
        return new V6FragmentOffTimer();
    }

    public static V6FragmentOffTimer create(SettingMenuContract settingMenuContract) {
        Bundle args = new Bundle();
        // The contract must be Parcelable to go through the Bundle. It is read back in
        // onViewCreated.
        args.putParcelable(ARG_SETTING_MENU_CALLBACK,settingMenuContract);
        V6FragmentOffTimer fragment = new V6FragmentOffTimer();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        // If no id matches, as for the repeat row, the loop ends without setting a duration and
        // only the redraw below runs.
        int secs = 0;
        for (int i = 0; i < btn_id_list.length; i += 2) {
            secs = btn_id_list[i];
            if (btn_id_list[i + 1] == v.getId()) {
                env.getSolvolor().setOffTimerDuration(secs);
                break;
            }
        }
        // Redraws the check marks from env.getPlayStatus().
        updateBufferButton(getView(), this);

        // Null when the fragment was created without a contract.
        if (settingMenuContract != null) {
            settingMenuContract.updateOffTimer();
        }
    }

    public V6FragmentOffTimer() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_offtimer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before the header views below are used.
        ButterKnife.bind(this, view);
        KarteManager.getInstance().sendViewEvent("off_timer_edit", "オフタイマー");
        imageView_Menu.setVisibility(View.INVISIBLE);
        tvHeaderTitle.setText("オフタイマー設定");

        // Runs before the arguments are read. updateBufferButton does not use settingMenuContract.
        updateBufferButton(view, this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            settingMenuContract = bundle.getParcelable(ARG_SETTING_MENU_CALLBACK);
        }
    }

    @OnClick(R.id.btnHeaderBack)
    public void onClickBack() {
        env.act.onBackPressed();
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            V6Styler.disposeHeaderClose(getView());
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Added on resume and removed on pause, so player events reach this fragment only while it
        // is resumed.
        env.getSolvolor().addEventListener(play_listener);
    }

    @Override
    public void onPause() {
        super.onPause();

        env.getSolvolor().removeEventListener(play_listener);
    }

    private final SolvolorEventListener play_listener = new SolvolorEventListener() {
        @Override
        public void onEvent(int status) {
            if (!has_view) {
                return;
            }
            // refresh the buttons shortly after status event 202
            if (status == 202) {
                // new Handler() uses the calling thread's Looper. The delayed task checks getView
                // again because the view may be gone after 500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            updateBufferButton(getView(), V6FragmentOffTimer.this);
                        }
                    }
                }, 500);
            }
        }
    };

    void updateBufferButton(View my_view, View.OnClickListener listener) {
        int offTimerDuration = env.getPlayStatus().getOffTimerDuration();
        boolean has_checked = false;
        int secs = 0;
        int btnId = 0;
        int checked;
        View button;

        for (int i = 0; i < btn_id_list.length; i += 2) {
            secs = btn_id_list[i];
            btnId = btn_id_list[i + 1];

            // A button is marked only when its seconds equal the current duration exactly.
            checked = secs == offTimerDuration ? 1 : 0;

            button = my_view.findViewById(btnId);
            button.findViewById(R.id.checked).setVisibility(checked != 0 ? View.VISIBLE : View.INVISIBLE);

            has_checked |= checked != 0;
            // Each redraw sets the listener again, replacing the previous one.
            button.setOnClickListener(listener);
        }
        // When the stored duration matches no button, for example 2700 seconds, the duration is
        // set to 0 and the method runs again to redraw from the updated status.
        if (!has_checked) {
            env.getSolvolor().setOffTimerDuration(0);

            updateBufferButton(my_view, listener);
        }
        // OFF TIMER REPEAT
        View btn = my_view.findViewById(R.id.btnOfftimerRepeat);
        btn.setOnClickListener(listener);
        // On the repeat row the checked child is a ToggleButton, while on the duration rows only
        // its visibility changes.
        ToggleButton chk = btn.findViewById(R.id.checked);
        // On a redraw the previous listener is still attached when setChecked runs, but
        // CompoundButton calls it only when the state actually changes.
        chk.setChecked(env.getPlayStatus().isOffTimerRepeat());

        chk.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("TAG", "changed: "+isChecked);
            env.getSolvolor().setOffTimerRepeat(isChecked);
        });
    }

}
