/*
 * Shows the stored on-timers in a list and lets the user add a timer, open one for editing, or
 * switch one on or off. Each onResume calls load, which reads every OnTimer through the content
 * resolver, pairs it with its next alarm time as an OnTimerNext, and refills the shared timerList
 * that MyAdapter renders. Switching a row on goes through MyViewHolder.onCheckedChanged, which
 * checks the area and any time conflict before saving. A conflict is sent to forceEnable, which
 * turns off the clashing timers while bSwitchBusy is set. Saves, deletes and toggles reload the
 * list or notify settingMenuContract, and the back button sends the whole list as pipe-joined
 * click-event fields before leaving.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.ArrayList;
import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.SettingMenuContract;
import jp.solvolor.player.alarm.OnTimer;
import jp.solvolor.player.alarm.OnTimerNext;

/**
 * オンタイマーの一覧を表示するクラス
 */
public class V6FragmentOntimerList extends SolvolorFragmentBase implements View.OnClickListener {

    /**
     * Key under which create stores the optional contract in the arguments bundle; onViewCreated
     * reads it back from the same key.
     */
    private static String ARG_SETTING_MENU_CALLBACK = "setting_menu_callback";
    private SettingMenuContract settingMenuContract;
    /**
     * Request code sent with the overlay-permission settings intent started from onClickAdd.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;

    /**
     * Messages for dialogAreaError. The first is used when an out-of-area station is unknown or
     * not area-free. The second is used when the station is area-free but the login state is not.
     */
    public static final String
            STATION_IS_NOT_AREAFREE = "この設定は今いる地域外の放送局が設定されています。この放送局はエリアフリー聴取することができません。",
            YOU_ARE_NOT_AREAFREE = "この設定は今いる地域外の放送局が設定されています。地域外の放送局を聴取するには、ログインが必要です。";

    /**
     * With no contract, onDelete, toggles and forceEnable skip the updateOnTimer callback.
     */
    public static V6FragmentOntimerList create() {
        return create(null);
    }

    /**
     * The contract goes into the arguments as a Parcelable so it is restored with the fragment; a
     * null contract is stored as null.
     */
    public static V6FragmentOntimerList create(SettingMenuContract settingMenuContract) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_SETTING_MENU_CALLBACK, settingMenuContract);
        V6FragmentOntimerList fragment = new V6FragmentOntimerList();
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.btnHeaderBack)
    ImageButton btnBack;
    @BindView(R.id.tvHeaderTitle)
    TextView tvHeaderTitle;
    @BindView(R.id.imageView_Menu)
    ImageButton imageView_Menu;
    @BindView(R.id.imageView_on_timer_add)
    ImageView imageViewAdd;

    ListView listView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_ontimer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before the header views below are touched.
        ButterKnife.bind(this, view);
        KarteManager.getInstance().sendViewEvent("on_timer", "オンタイマー");
        // The anonymous class's enclosing class is this fragment class. onItemClick compares its
        // name with the top fragment so taps are ignored while another screen is on top.
        Class encloseingClass = new Object() {
        }.getClass().getEnclosingClass();
        nowFragmentName = encloseingClass.getName();


        Bundle bundle = getArguments();
        if (bundle != null){
            settingMenuContract = bundle.getParcelable(ARG_SETTING_MENU_CALLBACK);
        }

        imageView_Menu.setVisibility(View.INVISIBLE);
        tvHeaderTitle.setText("オンタイマー設定");

        imageView_Menu.setVisibility(View.GONE);
        imageViewAdd.setVisibility(View.VISIBLE);

        listView = view.findViewById(R.id.listView);
        adapter = new MyAdapter();
        // The footer is added with isSelectable false, so tapping it fires no item click. It is
        // added before setAdapter.
        View footerView = env.act.getLayoutInflater().inflate(R.layout.lv_ontimer_footer, listView, false);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        // The adapter doubles as the click listener, so row taps go to MyAdapter.onItemClick.
        listView.setOnItemClickListener(adapter);
    }

    @OnClick(R.id.btnHeaderBack)
    public void onClickBack() {

        //---------
        // TD
        //---------
        StringBuilder setTimeSb = new StringBuilder(); // 時刻
        StringBuilder stationSb = new StringBuilder(); // 放送局ID
        StringBuilder weekSb = new StringBuilder(); // 曜日
        StringBuilder titleSb = new StringBuilder(); // 番組名
        StringBuilder toggleSb = new StringBuilder(); // ON/OFF

        // Each timer adds one value to each of the five builders in list order, joined by "|", so
        // the n-th entry of every field belongs to the same timer. With an empty list, all five
        // fields stay empty.
        for(OnTimerNext onTimerNext : timerList) {

            OnTimer onTimer = onTimerNext.data;

            // Zero-padded hour and minute with no separator, e.g. hour 7 and minute 5 give "0705".
            String setTimeType; // （ontimer_set_time）
            // フォーマットを仕様に合わせる（2桁固定、時刻の0埋め)
            setTimeType = String.format("%02d%02d", onTimer.hour, onTimer.minute);

            String stationType = onTimer.station_id; // （station_id）
            String week = onTimer.getDateString(); // （week）
            String weekType; // （week）

            // 「毎週 」と「曜日」を除いた残りを1文字ずつカンマ区切りとする
            String numberWeek = week.replace("毎週 ", "");
            // If the date string were "毎週 月水金曜日", removing both parts leaves "月水金", and the loop
            // below turns it into "月,水,金".
            numberWeek = numberWeek.replace("曜日", "");
            StringBuilder sb = new StringBuilder();
            // Each remaining character becomes one comma-separated entry; an empty remainder gives
            // an empty weekType.
            for(int i = 0; i < numberWeek.length(); i++){
                String tmpWeek = numberWeek.substring(i, i + 1);
                if(sb.length() == 0) {
                    sb = new StringBuilder(tmpWeek);
                } else {
                    sb.append(",").append(tmpWeek);
                }
            }
            weekType = sb.toString(); // （week）

            // 番組名（ontimer_title）
            String title;
            // A null or empty title is sent as a full-width space, the same text the row shows for
            // it.
            if(TextUtils.isEmpty(onTimer.title)) {
                // 空白の場合は全角スペース
                title = "　";
            } else {
                title = onTimer.title;
            }

            // ON/OFF (toggle)
            String isOnOff = "";
            if(onTimer.enabled) {
                isOnOff = "1";
            } else {
                isOnOff = "0";
            }

            // The first value starts the builder and later ones are prefixed with "|", e.g. times
            // 0705 then 2230 give "0705|2230".
            if(setTimeSb.length() == 0) {
                setTimeSb = new StringBuilder(setTimeType);
            } else {
                setTimeSb.append("|").append(setTimeType);
            }

            if(stationSb.length() == 0) {
                stationSb = new StringBuilder(stationType);
            } else {
                stationSb.append("|").append(stationType);
            }

            if(weekSb.length() == 0) {
                weekSb = new StringBuilder(weekType);
            } else {
                weekSb.append("|").append(weekType);
            }

            if(titleSb.length() == 0) {
                titleSb = new StringBuilder(title);
            } else {
                titleSb.append("|").append(title);
            }

            if(toggleSb.length() == 0) {
                toggleSb = new StringBuilder(isOnOff);
            } else {
                toggleSb.append("|").append(isOnOff);
            }
        }

        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("ontimer_set_time", setTimeSb); // 時刻
        paramMap.put("station_id", stationSb); // 放送局ID
        paramMap.put("week", weekSb); // 曜日
        paramMap.put("ontimer_title", titleSb); // 番組名
        paramMap.put("toggle", toggleSb); // ON/OFF

        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "ontimer_back_button", "G-4-0", "J-1-0", paramMap);

        // Leaves the screen only after the click event has been handed off.
        env.act.onBackPressed();
    }

    @OnClick(R.id.imageView_on_timer_add)
    public void onClickAdd() {
        // On Android 10 and later, adding a timer needs the draw-over-other-apps permission.
        // Without it, a dialog offers the overlay settings screen and the detail screen is not
        // opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(getContext())) {
                AlertDialog a = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                        .setMessage(R.string.dialog_ontimer_permission_message)
                        .setPositiveButton(R.string.dialog_ontimer_permission_positive, (dialog, which) -> {
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                env.show_dialog(a);
                return;
            }
        }

        // A null timer means a new entry. load is the callback, so the list refreshes after the
        // detail screen reports back.
        V6FragmentOntimerDetail f = V6FragmentOntimerDetail.create(null);
        f.setCallback(this::load);

        env.act.addFragment(f);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Header cleanup runs only while a view still exists.
        if (getView() != null) V6Styler.disposeHeaderClose(getView());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on the detail screen or elsewhere.
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        Class encloseingClass = new Object() {
        }.getClass().getEnclosingClass();
        Log.e("KAWA", encloseingClass.getName() + ":" + new Object() {
        }.getClass().getEnclosingMethod().getName());

    }

    void load() {

        // Without a context nothing is read and the list keeps its old contents.
        if (env.context == null) return;
        // One timestamp is used for every timer, so all next-alarm times are computed against the
        // same instant.
        long now = System.currentTimeMillis();

        ArrayList<OnTimerNext> list = new ArrayList<>();
        ArrayList<OnTimer> ontimers = OnTimer.loadAll(env.context.getContentResolver());

        // A null result is treated as empty, so the list ends up cleared.
        if (ontimers != null) for (OnTimer s : ontimers) {
            list.add(new OnTimerNext(s, s.getAlarmTime(now)));
        }

        // timerList is refilled in place rather than replaced, because the adapter, the conflict
        // loops and onClickBack all read this same object.
        timerList.clear();
        timerList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private final ArrayList<OnTimerNext> timerList = new ArrayList<>();

    MyAdapter adapter;
    String nowFragmentName;

    class MyAdapter extends BaseAdapter implements ListView.OnItemClickListener {

        @Override
        public int getCount() {
            return timerList.size();
        }

        @Override
        public long getItemId(int position) {
            // Out-of-range positions give id 0 instead of throwing.
            if (position < 0 || position >= timerList.size()) return 0;
            return timerList.get(position).data.id;
        }

        @Override
        public Object getItem(int position) {
            if (position < 0 || position >= timerList.size()) return 0L;
            return timerList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyViewHolder vh;
            // Rows are recycled: a new row gets a MyViewHolder stored as its tag, and a reused row
            // takes its holder back from the tag.
            if (convertView == null) {
                convertView = env.act.getLayoutInflater().inflate(R.layout.lv_ontimer, parent, false);
                vh = new MyViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (MyViewHolder) convertView.getTag();
            }
            if (position >= 0 && position < timerList.size()) {
                OnTimerNext otn = timerList.get(position);
                vh.bind(otn);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reports the click to the tracking hook before any handling.
            VTHook.hookAction("android.widget.AdapterView$OnItemClickListener#onItemClick", new Object[] { parent, view, new Integer(position), new Long(id) });
            FragmentManager fm = env.act.mFragmentManager;
            // The last fragment in the manager's list is taken as the top one. If it is not this
            // class, e.g. a detail screen opened by a quick earlier tap, the click is dropped.
            Fragment fragment = fm.getFragments().get(fm.getFragments().size() - 1);
            // 一番上のFragmentがこのFragment以外なら何もしない
            if(!fragment.getClass().getName().equals(nowFragmentName)) {
                return;
            }

            if (position < 0 || position >= timerList.size()) return;
            OnTimerNext otn = timerList.get(position);

            // The existing OnTimer is passed for editing. A save reloads the list, and a delete
            // also tells the contract so it can refresh its on-timer display.
            V6FragmentOntimerDetail f = V6FragmentOntimerDetail.create(otn.data);
            f.setOnTimerListener(new V6FragmentOntimerDetail.OnTimerListener() {
                @Override
                public void onSave() {
                    load();
                }

                @Override
                public void onDelete() {
                    load();

                    if (settingMenuContract != null) {
                        settingMenuContract.updateOnTimer();
                    }
                }
            });

            env.act.addFragment(f);

        }
    }

    @Override
    public void onClick(View v) {
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[] { v });
    }

    /**
     * Set by forceEnable while it saves, so switch events fired during that time are ignored by
     * onCheckedChanged.
     */
    boolean bSwitchBusy = false;

    /**
     * Listens to its row's switch and, as a Runnable posted to env.handler, rebinds the row from
     * its timer so the switch shows the saved state after each change.
     */
    class MyViewHolder implements CompoundButton.OnCheckedChangeListener, Runnable {
        final TextView tvTime, tvTitle, tvDate;
        final ToggleButton swEnabled;
        final ImageView ivStation;
        OnTimerNext otn;

        MyViewHolder(View v) {
            this.tvTime = v.findViewById(R.id.tvTime);
            this.ivStation = v.findViewById(R.id.ivStation);
            this.tvTitle = v.findViewById(R.id.tvTitle);
            this.tvDate = v.findViewById(R.id.tvDate);
            this.swEnabled = v.findViewById(R.id.swEnabled);
            this.swEnabled.setOnCheckedChangeListener(this);
        }

        public void bind(OnTimerNext otn) {
            this.otn = otn;
            OnTimer ot = otn.data;

            // Disabled timers are drawn grey (0xFFAAAAAA), enabled ones black.
            int color = ot.enabled ? 0xFF000000 : 0xFFAAAAAA;

            tvTime.setTextColor(color);
            tvTitle.setTextColor(color);
            tvDate.setTextColor(color);

            tvTime.setText(String.format("%02d:%02d", ot.hour, ot.minute));
            tvTitle.setText(TextUtils.isEmpty(ot.title) ? "\u3000" : ot.title);
            tvDate.setText(ot.getDateString());
            // The logo comes from the station_logo_1 cache by station id. A miss clears the image
            // so a recycled row does not keep another station's logo.
            Bitmap bm = env.act.station_logo_1.get(ot.station_id);
            if (bm == null) ivStation.setImageDrawable(null);
            else ivStation.setImageBitmap(bm);
            // The listener is detached while setting the state so binding does not fire
            // onCheckedChanged and save again.
            swEnabled.setOnCheckedChangeListener(null);
            swEnabled.setChecked(ot.enabled);
            swEnabled.setOnCheckedChangeListener(this);
        }

        public void run() {
            bind(otn);
        }


        /**
         * Turns the stored timer off only if it is on, then posts a rebind so the switch goes back
         * to the saved state.
         */
        private void uncheckSwitch() {
            if (otn.data.enabled) {
                otn.data.enabled = false;
                otn.data.save(env.act, true);
            }
            env.handler.post(this);
        }

        /**
         * Switching off always saves. Switching on first checks the station against the local area
         * list. If it is out of area, it needs an area-free station and an area-free login, else
         * the switch reverts with a dialog. Then any other enabled timer that conflicts at the
         * current time reverts the switch and asks about forcing via forceEnable.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (bSwitchBusy) return;
            if (isChecked) {
                SolvolorManager solvolor = env.getSolvolor();

                if (solvolor.getStationList(solvolor.getLocalArea().id).findStation(otn.data.station_id) == null) {
                    // 地域外

                    SolvolorStation rs = solvolor.getAllStationList().findStation(otn.data.station_id);

                    if (rs == null || !rs.areafree) {
                        // エリアフリー非対応の放送局の場合はダイアログを表示して戻る
                        uncheckSwitch();
                        dialogAreaError(false, STATION_IS_NOT_AREAFREE);

                        return;
                    }

                    if (!solvolor.getLoginState().isAreaFree()) {
                        // エリア外かつ未ログイン
                        uncheckSwitch();
                        dialogAreaError(true, YOU_ARE_NOT_AREAFREE);
                        return;
                    }
                }

                long now = System.currentTimeMillis();

                for (OnTimerNext otn2 : timerList) {
                    if (otn2.data.id != otn.data.id && otn2.data.enabled && OnTimer.checkConflict(now, otn2.data, otn.data)) {
                        // 現在開いている設定の時刻と、別に設定されている時刻が重複している
                        uncheckSwitch();
                        forceEnable(otn, false);
                        return;
                    }
                }
            }

            // Reached when switching off or when every check passed: the state is saved, the
            // contract is told, and the row is rebound.
            otn.data.enabled = isChecked;
            otn.data.save(env.context, true);

            if (settingMenuContract != null) {
                settingMenuContract.updateOnTimer();
            }
            env.handler.post(this);
        }
    }

    /**
     * With you true the dialog offers Cancel and a Login button that starts login; otherwise it
     * only offers Close.
     */
    private void dialogAreaError(boolean you, String msg) {

        AlertDialog.Builder b = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle).setTitle("確認").setMessage(msg);

        if (you) {
            b.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    env.act.startLogin(null);
                }
            });
        } else {
            b.setNeutralButton(R.string.close, null);
        }
        b.show();
    }

    /**
     * When called with false it only asks for confirmation; the positive button calls again with
     * true to apply the change.
     */
    void forceEnable(OnTimerNext otn, boolean force_enable) {
        if (!force_enable) {
            new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle).setTitle("確認")
                    .setMessage("選択した時刻は別の時刻設定と重複しています。別の設定をオフにして、この設定をオンにしますか？")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton("オンにする", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int which) {
                            forceEnable(otn, true);
                        }
                    }).show();
        } else {
            // Every other enabled timer that conflicts with this one is turned off and saved with
            // flag false, then this one is saved with true. The finally block clears bSwitchBusy
            // even if a save throws.
            try {
                bSwitchBusy = true;
                long now = System.currentTimeMillis();

                for (OnTimerNext otn2 : timerList) {
                    if (otn2.data.id != otn.data.id && otn2.data.enabled && OnTimer.checkConflict(now, otn2.data, otn.data)) {
                        // 現在開いている設定の時刻と、別に設定されている時刻が重複している
                        otn2.data.enabled = false;
                        otn2.data.save(env.context, false);
                    }
                }
                otn.data.enabled = true;
                otn.data.save(env.context, true);

            } finally {
                bSwitchBusy = false;
            }


            // Redraws visible rows from the in-memory timers just changed, without reloading.
            adapter.notifyDataSetChanged();

            if (settingMenuContract != null) {
                settingMenuContract.updateOnTimer();
            }
        }
    }
}
