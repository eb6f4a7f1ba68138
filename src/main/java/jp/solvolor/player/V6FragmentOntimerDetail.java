/*
 * Edits a single OnTimer record: it either loads an existing timer by id or builds a default new
 * one, shows it in the layout, and writes the user's edits back. The timer field is the shared
 * state: decodeToUI copies it into the spinners, checkboxes and text field, encodeFromUI copies
 * them back, and a Bundle round-trip keeps it across recreation. A station picked in the separate
 * station-select fragment is handed back through a static field, which loadData reads. Saving
 * computes a concrete date for one-shot timers, refuses a missing station or a clash with another
 * enabled timer, then persists the timer, notifies the listener and pops the screen. Deleting
 * first asks for confirmation.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.player.alarm.OnTimer;
import jp.solvolor.player.alarm.OnTimerNext;
import jp.solvolor.player.event.CallbackFragment;

public class V6FragmentOntimerDetail extends SolvolorFragmentBase implements View.OnClickListener {

    @BindView(R.id.btnHeaderBack)
    ImageButton btnBack;
    @BindView(R.id.tvHeaderTitle)
    TextView tvHeaderTitle;
    @BindView(R.id.imageView_Menu)
    ImageButton imageView_Menu;
    @BindView(R.id.imageView_onTimerClose)
    ImageView imageView_onTimerClose;

    /**
     * True only when onCreate had to build a fresh timer; it picks the header title and the view
     * event in onViewCreated.
     */
    boolean isCreate = false;
    /**
     * The station currently shown. When set, encodeFromUI copies it into the timer, so it wins
     * over whatever the timer held.
     */
    SolvolorStation lastStation;

    ImageView ivStation;
    TextView llStationTV;
    Spinner spHour;
    Spinner spMinute;
    EditText etTitle;
    View llStation;
    View btnSave;
    View btnDelete;
    /**
     * One checkbox per weekday, indexed to match cbWeekIds and the bit positions in timer.week.
     */
    final CheckBox[] cbWeek = new CheckBox[7];
    /**
     * Notified from onDestroy so the opener can react once this screen is gone.
     */
    CallbackFragment callback;
    OnTimer timer;
    private OnTimerListener listener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pulls the current UI values into timer first, so the saved bundle holds unsaved edits
        // rather than the last loaded state.
        if (has_view) encodeFromUI();
        if (timer != null) {
            outState.putBundle(STATE_TIMER, timer.encodeBundle());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument gives -1, which means no stored timer to load (see create).
        long timer_id = getArguments().getLong(ARG_TIMER_ID, -1);
        if (timer_id != -1L) {
            timer = OnTimer.loadItem(env.context.getContentResolver(), timer_id);
        }

        // A saved bundle replaces the timer loaded from storage, so edits made before recreation
        // survive.
        if (savedInstanceState != null) {
            timer = OnTimer.decodeBundle(savedInstanceState.getBundle(STATE_TIMER));
        }

        // Defaults for a new timer: current time, no weekdays (week 0, so a one-shot timer), the
        // not-selected station sentinel, and disabled.
        if (timer == null) {
            isCreate = true;
            //新規追加の場合
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            timer = new OnTimer();
            timer.last = 0;
            timer.repeat = true;
            // The hour is stored on a 5-to-28 scale; for example 02:30 becomes hour 26, minute 30.
            timer.hour = calcHour(cal.get(Calendar.HOUR_OF_DAY));
            timer.minute = cal.get(Calendar.MINUTE);
            timer.year = cal.get(Calendar.YEAR);
            timer.month = cal.get(Calendar.MONTH);
            timer.day = cal.get(Calendar.DATE) - 1;
            timer.week = 0;
            timer.station_id = STATION_NOT_SELECT;
            timer.station_name = "未選択";
            timer.title = "";
            timer.prior = 1;
            // A random value in the range 0 to 29999.
            timer.noise = env.getRandom().nextInt(30000);
            timer.enabled = false;
        }
    }

    /**
     * Maps 0 to 4 o'clock onto 24 to 28 so the value falls inside the 5-to-28 hour spinner; other
     * hours pass through unchanged.
     */
    private int calcHour(int hOfDay) {
        if (hOfDay < 5 && hOfDay >= 0) return hOfDay + 24;
        else return hOfDay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_ontimer_detail, container, false);
    }

    /**
     * Runs before onViewStateRestored and onResume, so every view reference used by decodeToUI and
     * loadData is assigned here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // The header's back button is hidden, and the close icon bound to onClickBack is shown in
        // its place.
        btnBack.setVisibility(View.INVISIBLE);
        imageView_Menu.setVisibility(View.GONE);
        imageView_onTimerClose.setVisibility(View.VISIBLE);
        if(isCreate) {
            tvHeaderTitle.setText("追加");
            KarteManager.getInstance().sendViewEvent("on_timer_add", "オンタイマー新規追加");
        } else {
            tvHeaderTitle.setText("編集");
            KarteManager.getInstance().sendViewEvent("on_timer_edit", "オンタイマー編集");
        }

        ivStation = view.findViewById(R.id.ivStation);
        llStationTV = view.findViewById(R.id.llStationTextView);
        llStation = view.findViewById(R.id.llStation);
        spHour = view.findViewById(R.id.spHour);
        spMinute = view.findViewById(R.id.spMinute);
        etTitle = view.findViewById(R.id.etTitle);
        btnSave = view.findViewById(R.id.btnSave);
        btnDelete = view.findViewById(R.id.btnDelete);

        llStation.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // cbWeekIds has exactly seven ids, matching the length of cbWeek.
        for (int i = 0, n = cbWeekIds.length; i < n; ++i) {
            cbWeek[i] = view.findViewById(cbWeekIds[i]);
        }

        final ArrayList<String> hours = new ArrayList<String>();
        // Builds 24 entries from 05 to 28, so spinner position equals hour minus 5.
        for (int i = 5; i <= 28; i++) {
            hours.add(String.format("%02d時", i));
        }
        init_spinner(spHour, hours);

        final ArrayList<String> minutes = new ArrayList<String>();
        for (int i = 0; i <= 59; i++) {
            minutes.add(String.format("%02d分", i));
        }
        init_spinner(spMinute, minutes);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Calls onSaveInstanceState with a throwaway bundle only for its side effect of encoding the
     * UI into timer before the views go away.
     */
    @Override
    public void onDestroyView() {
        if (getView() != null) {
            V6Styler.disposeHeaderClose(getView());
        }
        onSaveInstanceState(new Bundle());
        super.onDestroyView();
    }

    /**
     * Closes through the callback only when the whole fragment is destroyed, not when just its
     * view is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            callback.closeFragment();
        }
    }

    /**
     * Runs after onViewCreated, so the views exist when decodeToUI fills them from timer.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            Bundle b = savedInstanceState.getBundle(STATE_TIMER);
            if (b != null) {
                timer = OnTimer.decodeBundle(b);
            }
        }
        decodeToUI();
    }

    @OnClick(R.id.imageView_onTimerClose)
    public void onClickBack(){
        env.act.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracking hook before dispatching on the view id.
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        switch (v.getId()) {
            case R.id.llStation:
                openStationSelect();
                break;
            case R.id.btnDelete:
                delete(false);
                break;
            case R.id.btnSave:
                save();
                break;
        }
    }

    public void setCallback(CallbackFragment callback) {
        this.callback = callback;
    }

    public void setOnTimerListener(OnTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Called from onResume and from the station-select callback. It consumes any station the
     * selector left behind, or otherwise only sets icon and text visibility for the current
     * station.
     */
    private void loadData() {
        // Reading the static field and then nulling it makes each selection apply only once, even
        // across later resumes.
        SolvolorStation sel = V6FragmentStationSelect.lastSelectedStation;
        if (sel != null) {
            V6FragmentStationSelect.lastSelectedStation = null;
            lastStation = sel;
            timer.station_id = sel.id;
            timer.station_name = sel.name;
            // If the station has no cached logo, the icon is cleared and the text label is shown
            // instead.
            Bitmap bmp = env.act.station_logo_1.get(sel.id);
            if (bmp == null) {
                ivStation.setImageDrawable(null);
                ivStation.setVisibility(View.INVISIBLE);
                llStationTV.setVisibility(View.VISIBLE);
            } else {
                ivStation.setImageBitmap(bmp);
                ivStation.setVisibility(View.VISIBLE);
                llStationTV.setVisibility(View.INVISIBLE);
            }
        } else {
            // The sentinel id marks an unselected station, for which the text label is shown.
            if (timer.station_id.equals(STATION_NOT_SELECT)) {
                ivStation.setVisibility(View.INVISIBLE);
                llStationTV.setVisibility(View.VISIBLE);
            } else {
                ivStation.setVisibility(View.VISIBLE);
                llStationTV.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The reverse of decodeToUI. The views must exist, which is why onSaveInstanceState guards the
     * call with has_view.
     */
    private void encodeFromUI() {
        if (lastStation != null) {
            timer.station_id = lastStation.id;
            timer.station_name = lastStation.name;
        }
        // Parses the spinner labels back to numbers; for example the label 26時 gives 26.
        timer.hour = getNumber(spHour.getSelectedItem().toString());
        timer.minute = getNumber(spMinute.getSelectedItem().toString());
        timer.week = getWeekFromUI();
        timer.title = etTitle.getText().toString();
    }

    /**
     * Requires bound views and a non-null timer. A station id that findStation cannot resolve
     * leaves lastStation null and the icon unchanged.
     */
    private void decodeToUI() {

        lastStation = env.getSolvolor().getAllStationList().findStation(timer.station_id);
        if (lastStation != null) {
            Bitmap bmp = env.act.station_logo_1.get(lastStation.id);
            if (bmp == null) {
                ivStation.setImageDrawable(null);
            } else {
                ivStation.setImageBitmap(bmp);
            }
        }

        // Hour 26 selects position 21; an hour outside 5 to 28 would give a position outside the
        // 24 entries.
        spHour.setSelection(timer.hour - 5);
        spMinute.setSelection(timer.minute);

        int week = timer.week;
        for (int i = 0; i < cbWeek.length; ++i) {
            // Bit i of week drives checkbox i; for example week 5 checks boxes 0 and 2.
            cbWeek[i].setChecked((week & (1 << i)) != 0);
        }

        etTitle.setText(timer.title);
        // An id of -1 means the timer has never been stored, so there is nothing to delete.
        btnDelete.setVisibility(timer.id == -1L ? View.GONE : View.VISIBLE);
    }

    /**
     * Removes every non-digit character and parses the rest. A label with no digits would make
     * parseInt throw.
     */
    private int getNumber(String s) {
        s = s.replaceAll("[^0-9]", "");
        return Integer.parseInt(s);
    }

    final static int[] cbWeekIds = new int[]{
            R.id.cbWeek0,
            R.id.cbWeek1,
            R.id.cbWeek2,
            R.id.cbWeek3,
            R.id.cbWeek4,
            R.id.cbWeek5,
            R.id.cbWeek6,
    };

    /**
     * Sets bit i for each checked box; for example boxes 0 and 2 checked gives 1 + 4 = 5. A result
     * of 0 makes save treat the timer as one-shot.
     */
    private int getWeekFromUI() {
        int week = 0;
        for (int i = 0; i < 7; ++i) {
            if (cbWeek[i].isChecked()) {
                week += 1 << i;
            }
        }
        return week;
    }

    /**
     * Uses the app's own layout for the closed spinner and the platform layout for its dropdown
     * rows.
     */
    private void init_spinner(Spinner spinner, ArrayList<String> spdata) {
        final String[] items = spdata.toArray(new String[spdata.size()]);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                env.act,
                R.layout.spinner_item,
                items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }


    /**
     * With ok false it only shows a confirmation dialog, whose positive button calls back in with
     * ok true to delete, notify the listener and leave the screen.
     */
    private void delete(final boolean ok) {
        if (ok == false) {
            (new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle))
                    .setTitle("確認")
                    .setMessage("この設定を削除します。よろしいですか？")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            delete(true);
                        }
                    }).show();
        } else {
            timer.delete(env.context, true);
            if (listener != null) {
                listener.onDelete();
            }
            env.act.onBackPressed();
        }
    }

    /**
     * The UI is encoded first so that the week, hour and minute checks below see the user's
     * current choices.
     */
    private void save() {
        encodeFromUI();

        // With no weekdays checked, the timer fires once, so a concrete Tokyo-time date is
        // computed from hour and minute.
        if (timer.week == 0) {
            //1回だけ
            GregorianCalendar alarmTime = (GregorianCalendar) GregorianCalendar.getInstance(SolvolorTime.tz_tokyo);
            GregorianCalendar now = (GregorianCalendar) GregorianCalendar.getInstance(SolvolorTime.tz_tokyo);
            // Hours 24 to 28 are set on the calendar as 0 to 4. Only hour and minute are set, so
            // seconds and milliseconds keep their current values.
            if (timer.hour >= 24) {
                alarmTime.set(Calendar.HOUR_OF_DAY, timer.hour - 24);
            } else {
                alarmTime.set(Calendar.HOUR_OF_DAY, timer.hour);
            }
            alarmTime.set(Calendar.MINUTE, timer.minute);
            // 現時刻+プレバッファ+1minuteより過ぎてたら、1日後にする
            now.add(Calendar.MINUTE, timer.prior + 1);
            // Now is pushed ahead by prior plus one minute, and the alarm moves forward a day at a
            // time until it is later. For example, at 10:00 with prior 1, an 02:30 alarm today is
            // not after 10:02, so it moves to tomorrow; for hour 26 the next line moves it back to
            // today.
            while (alarmTime.compareTo(now) <= 0) {
                alarmTime.add(Calendar.DATE, 1);
            }
            // Hours 24-28 are stored on the broadcast day, the day before the clock's.
            if (timer.hour >= 24) alarmTime.add(Calendar.DATE, -1);
            timer.repeat = false;
            timer.year = alarmTime.get(Calendar.YEAR);
            // The month is stored one-based, so January is saved as 1.
            timer.month = alarmTime.get(Calendar.MONTH) + 1;
            timer.day = alarmTime.get(Calendar.DATE);
        } else {
            //繰り返し
            timer.repeat = true;
        }

        // 放送局が未選択の場合は、メッセージを表示して処理中断
        if (timer.station_id.equals(STATION_NOT_SELECT)) {
            // This check comes after the date computation, so an unselected station aborts the
            // save with a dialog and nothing is stored.
            env.show_dialog(new AlertDialog.Builder(env.context, R.style.MyAlertDialogStyle)
                    .setTitle("確認")
                    .setMessage("放送局を選択してください。")
                    .setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create());
            return;
        }

        // オンタイマーに重複があれば、注意メッセージを表示する
        if (!conflictTimer()) {
            // The timer is saved only when no other enabled timer conflicts; on a conflict
            // conflictTimer has already shown its dialog and the screen stays open.
            timer.save(env.context, true);

            if (listener != null)
                listener.onSave();

            env.act.onBackPressed();
        }
    }

    /**
     * オンタイマーに重複があればtrueを返し、注意メッセージを表示する
     */
    private boolean conflictTimer() {

        // One timestamp is used for every comparison, so all timers are checked against the same
        // instant.
        final long now = System.currentTimeMillis();
        ArrayList<OnTimerNext> list = new ArrayList<OnTimerNext>();
        // loadAll may return null, in which case the list stays empty and no conflict is reported.
        ArrayList<OnTimer> timers = OnTimer.loadAll(env.context.getContentResolver());

        if (timers != null) {
            // This loop variable shadows the field, so the edited timer is referred to as
            // this.timer below.
            for (OnTimer timer : timers) {
                list.add(new OnTimerNext(timer, timer.getAlarmTime(now)));
            }
        }

        for (OnTimerNext next : list) {
            // Skips the stored copy of the timer being edited, so it cannot conflict with itself,
            // and skips disabled timers.
            if (next.data.id != timer.id) {
                if (((OnTimerNext) next).data.enabled) {
                    if (OnTimer.checkConflict(now, next.data, this.timer)) {
                        // メッセージ表示して処理中断
                        env.show_dialog(new AlertDialog.Builder(env.context, R.style.MyAlertDialogStyle)
                                .setTitle("確認")
                                .setMessage("選択した時刻は、すでにオンになっている時刻設定と重複しています。\n別の時刻を指定してください。")
                                .setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create());
                        // Stops at the first conflict found, after showing the non-cancelable
                        // dialog.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Opens the station selector. Its close callback runs loadData to pick up the static selection
     * it leaves behind.
     */
    private void openStationSelect() {
        V6FragmentStationSelect f = V6FragmentStationSelect.newInstance(1, timer.station_id);
        f.setCallback(new CallbackFragment() {
            @Override
            public void closeFragment() {
                loadData();
            }
        });
        env.act.addFragment(f);
    }


    private final static String ARG_TIMER_ID = "timer_id";
    private final static String STATE_TIMER = "timer";
    /**
     * Sentinel station id for "no station chosen", compared in loadData and save.
     */
    private final static String STATION_NOT_SELECT = "NO_SELECT";

    /**
     * Passing null leaves the id argument unset, so onCreate builds a new default timer.
     */
    public static V6FragmentOntimerDetail create(OnTimer timer) {
        Bundle bundle = new Bundle();
        if (timer != null) {
            bundle.putLong(ARG_TIMER_ID, timer.id);
        }
        V6FragmentOntimerDetail frag = new V6FragmentOntimerDetail();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Receives onSave after a successful save and onDelete after a confirmed delete, in each case
     * just before the screen is popped.
     */
    public interface OnTimerListener {
        void onSave();

        void onDelete();
    }
}
