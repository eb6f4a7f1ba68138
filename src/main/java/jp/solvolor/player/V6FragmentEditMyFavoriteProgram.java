/*
 * Lets the user edit one saved program's list entry: its title, a notification time, a lead time,
 * and either a set of weekly days or a single date. The factory methods put the program, a
 * callback and either a list position or a URI into the arguments. onViewCreated decodes them and
 * loads a detached copy of the stored record from Realm, or builds a default one. It then fills
 * the views and takes a snapshot of the alarm fields. The time, week and date dialogs change
 * favoriteProgram and the summary texts. saveData checks the input, writes the record, calls the
 * presenter and callback, sends an analytics event and starts the alarm service; deleteData and
 * the delete dialog's cancel button report the snapshot taken at load.
 */
package jp.solvolor.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dagger.android.support.AndroidSupportInjection;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.EditMyFavoriteProgramContract;
import jp.solvolor.contract.MyFavoriteProgramChildContract;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.MyListAPIProgramDTO;
import jp.solvolor.player.util.AlarmUtils;
import jp.solvolor.player.util.StringUtils;
import jp.solvolor.player.view.FavoriteProgramEditText;
import jp.solvolor.player.view.FavoriteProgramSpinner;
import jp.solvolor.player.view.FavoriteProgramTextView;
import jp.solvolor.presenter.EditMyFavoriteProgramPresenter;

/**
 * マイリスト番組の編集画面
 */
public class V6FragmentEditMyFavoriteProgram extends SolvolorFragmentBase implements EditMyFavoriteProgramContract.EditMyFavoriteView {

    /**
     * Argument keys. ARG_POSITION is written only by newInstance and ARG_URI only by create, so
     * the key the other factory uses is absent and reads back as 0 or null.
     */
    private static final String ARG_PROGRAM = "program";

    private static final String ARG_CALLBACK = "callback";

    private static final String ARG_POSITION = "position";

    /**
     * create stores the caller's extras under this key only when they are non-null.
     */
    public static final String ARG_EXTRA = "extra";

    private static final String ARG_URI = "uri";

    /**
     * Told about a save or delete through onEditItem, onAddItem or onDeleteItem; it may be null,
     * and every use is guarded.
     */
    private MyFavoriteProgramChildContract callback;

    /**
     * Decoded from the arguments. saveData overwrites title with the edited text, while
     * searchTitle is kept and compared with title to report whether the title changed.
     */
    private SolvolorProgram.Item program;

    /**
     * Non-null only when the fragment came from create. Its timing, repeat and dow query
     * parameters override the stored settings in setupUI, and on save it selects the add-or-update
     * branch.
     */
    private Uri uri;

    /**
     * Working copy edited by the screen. A stored record is copied with copyFromRealm, so it is
     * unmanaged and its setters can run outside a Realm write transaction; nothing reaches Realm
     * until saveData.
     */
    private MyListAPIProgramDTO favoriteProgram;

    /**
     * List index passed back to the callback; 0 when built with create, because getInt defaults to
     * 0.
     */
    private int position;

    private KarteManager karteManager;

    @BindView(R.id.tv_header_title)
    public TextView tvHeaderTitle;

    @BindView(R.id.edt_edit_title)
    public FavoriteProgramEditText edtEditTitle;

    @BindView(R.id.tv_broadcaster)
    public FavoriteProgramTextView tvBroadcaster;

    /**
     * Shows the alarm hour and minute as two-digit "HH:mm"; it opens the time picker.
     */
    @BindView(R.id.sp_notification_time)
    public FavoriteProgramTextView spNotificationTime;

    /**
     * Shows either the chosen day names or the single-date text; parseDateText reads the date back
     * from this text.
     */
    @BindView(R.id.sp_notification_time_of_day)
    public FavoriteProgramTextView spNotificationTimeOfDay;

    /**
     * Position 0 (する) means repeat on weekdays and maps to alarmRepeat 1; position 1 (しない) means
     * one date and maps to 0.
     */
    @BindView(R.id.switch_notification_repetition)
    public FavoriteProgramSpinner switchNotificationRepetition;

    /**
     * Lead-time choices from prior; the digits of the selected label become alarmPrior.
     */
    @BindView(R.id.sp_notification_timing)
    public FavoriteProgramSpinner spNotificationTiming;

    /**
     * The terminalSetAlarm fields hold the alarm as it was when the screen loaded. The days come
     * from setupUI and the rest from holdTerminalAlarm; only sendDeleteDialogEvent reads them.
     */
    private int terminalSetAlarmHour;

    private int terminalSetAlarmMinute;

    private boolean[] terminalSetAlarmDaysOfWeek;

    private int terminalSetAlarmYear;

    private int terminalSetAlarmMonth;

    private int terminalSetAlarmDay;

    /**
     * Injected in onViewCreated; saveData and deleteData send add, update and delete requests
     * through it.
     */
    @Inject
    public EditMyFavoriteProgramPresenter presenter;

    /**
     * For an entry opened from a list: position is returned through onEditItem and onDeleteItem,
     * and the callback must be Parcelable to go into the Bundle.
     */
    public static V6FragmentEditMyFavoriteProgram newInstance(SolvolorProgram.Item program, int position, MyFavoriteProgramChildContract callback) {
        Bundle bundle = new Bundle();
        bundle.putBundle(ARG_PROGRAM, program.encodeBundle());
        bundle.putParcelable(ARG_CALLBACK, callback);
        bundle.putInt(ARG_POSITION, position);
        V6FragmentEditMyFavoriteProgram fragment = new V6FragmentEditMyFavoriteProgram();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For an entry opened with a URI: no position is stored, and the URI drives both the initial
     * settings and the save branch.
     */
    public static V6FragmentEditMyFavoriteProgram create(SolvolorProgram.Item program, Bundle extras, Uri uri, MyFavoriteProgramChildContract callback) {
        final Bundle args = new Bundle();
        args.putBundle(ARG_PROGRAM, program.encodeBundle());
        args.putParcelable(ARG_URI, uri);
        args.putParcelable(ARG_CALLBACK, callback);
        if (extras != null) {
            args.putBundle(ARG_EXTRA, extras);
        }
        V6FragmentEditMyFavoriteProgram f = new V6FragmentEditMyFavoriteProgram();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fetched here because onViewCreated and the click handlers use karteManager right away.
        karteManager = KarteManager.getInstance();
        return inflater.inflate(R.layout.v6_frag_my_favorite_edit_program, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and the presenter injected before anything reads them. With no arguments
        // the method returns early and program stays null, so saveData then does nothing.
        ButterKnife.bind(this, view);
        AndroidSupportInjection.inject(this);
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        callback = args.getParcelable(ARG_CALLBACK);
        position = args.getInt(ARG_POSITION);
        uri = args.getParcelable(ARG_URI);
        // On a recreated view the same fragment instance keeps favoriteProgram and program, so
        // edits still in progress are reused and not reloaded.
        if (favoriteProgram == null) {
            // The Realm stays open until copyFromRealm has produced the detached copy, and is
            // closed right after.
            Realm realm = Realm.getDefaultInstance();
            program = SolvolorProgram.decodeBundle(args.getBundle(ARG_PROGRAM));
            karteManager.sendViewEvent("mylist_edit",
                    KarteManager.formatEventTitleProgram(program.title, program.station_id, program.time_start));
            MyListAPIProgramDTO favoriteApiProgram = RealmOperation.getRealmFavoriteAPIProgram(program);
            if (favoriteApiProgram != null) {
                favoriteProgram = realm.copyFromRealm(favoriteApiProgram);
            } else {
                // For a new record searchTitle is set equal to title, so the saved event reports
                // no title change unless the user edits it.
                program.searchTitle = program.title;
                favoriteProgram = createDefaultAlarmApiProgram(program);
            }
            realm.close();
        }
        // setupUI runs first because it snapshots the days of week; holdTerminalAlarm then
        // snapshots the date and time.
        setupUI();
        holdTerminalAlarm();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        favoriteProgram.setAlarmHour(hourOfDay);
        favoriteProgram.setAlarmMinute(minute);
        spNotificationTime.setSelectionText(String.format("%02d:%02d", hourOfDay, minute));
    }

    @Override
    public void onFinishApiRequest(Throwable throwable) {
        // Closes the screen whether or not throwable is set, provided the activity is still
        // available.
        if (env != null && env.act != null) {
            env.act.onBackPressed();
        }
    }

    /**
     * Index 0 is Sunday through 6 Saturday, matching bit i of alarmWeek and the order used by
     * setupCheckdaysOfWeek.
     */
    private String[] daysOfWeek = {
            "日", "月", "火", "水", "木", "金", "土"
    };

    /**
     * The digits in each label give alarmPrior values 5, 10, 15 and 30.
     */
    private String[] prior = {
            "5分前", "10分前", "15分前", "30分前",
    };

    /**
     * Current day selection. setupDateText and the week dialog replace it, and saveData turns it
     * into the alarmWeek bitmask.
     */
    private boolean[] checkdaysOfWeek = {
            false, false, false, false, false, false, false
    };

    private String[] repetition = {"する", "しない"};

    /**
     * Shared click handler for the buttons and the controls that act as pickers.
     */
    @OnClick({R.id.btn_remove_my_favorite_item, R.id.btn_save, R.id.edt_edit_title, R.id.imv_icon_close, R.id.sp_notification_time, R.id.sp_notification_time_of_day})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_icon_close:
                env.act.onBackPressed();
                break;
            case R.id.sp_notification_time:
                showTimePickerDialog();
                //お知らせタブ:時刻指定
                karteManager.sendViewEvent("mylisto_edit_time",
                        KarteManager.formatEventTitleProgram(program.title, program.station_id, program.time_start));
                break;
            case R.id.sp_notification_time_of_day:
                // The week dialog opens when the repeat spinner is on position 0, otherwise the
                // date picker.
                boolean dayOfWeek = (switchNotificationRepetition.getSelectedItemPosition() == 0);
                if (dayOfWeek) {
                    showWeekDialog();
                } else {
                    showDateDialog();
                }
                //お知らせタブ:絞り込み
                karteManager.sendViewEvent("mylist_edit_push",
                        KarteManager.formatEventTitleProgram(program.title, program.station_id, program.time_start));
                break;
            case R.id.edt_edit_title:
                // The field must have focus before showKeyboard, because showSoftInput works on
                // the focused view.
                edtEditTitle.getEditTextContent().requestFocus();
                showKeyboard();
                break;
            case R.id.btn_remove_my_favorite_item:
                // Only shows the confirmation; deletion happens in the dialog's OK handler.
                env.act.show_dialog(showConfirmDeleteDialog());
                KarteManager.getInstance().sendViewEvent("dialog_delete_mylist_program",
                        KarteManager.formatEventTitleProgram(program.title, program.station_id, program.time_start));
                break;
            case R.id.btn_save:
                saveData();
                break;
        }
    }

    /**
     * Builds a record for a program that is not stored yet, with id "1_" + station_id + "_" +
     * program.ft, repeat on, a lead time of 10 minutes and the program's start as the alarm time.
     */
    private MyListAPIProgramDTO createDefaultAlarmApiProgram(SolvolorProgram.Item program) {
        //program_id: station_id + start_time
        String programId = program.station_id + "_" + program.ft;
        //alarm_id: "1_" + program_id
        String alarmId = "1_" + programId;

        MyListAPIProgramDTO alarmProgram = new MyListAPIProgramDTO();
        alarmProgram.setId(alarmId);//MyFavoriteProgram:id
        Calendar cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
        cal.setTimeInMillis(program.time_start);
        //alarm_time:通知日時
        int gotuYosen_hour;
        // Starts before 05:00 count as the previous day with hour + 24. A program starting at
        // 01:30 gets alarmHour 25, minute 30, and the previous day's year, month, day and date
        // string.
        if (cal.get(Calendar.HOUR_OF_DAY) < 5) {
            //5時前は前日の24時以降として扱う
            gotuYosen_hour = cal.get(Calendar.HOUR_OF_DAY) + 24;
            cal.add(Calendar.DATE, -1);
        } else {
            gotuYosen_hour = cal.get(Calendar.HOUR_OF_DAY);
        }
        Random rand = new Random();
        // Formatted after the day shift so that the date string agrees with the alarm year, month
        // and day.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(cal.getTime());
        alarmProgram.setDate(date);
        alarmProgram.setAlarmEnabled(true);//AlarmProgram:alarm_enabled
        alarmProgram.setAlarmLast(System.currentTimeMillis());//AlarmProgram:alarme_last
        alarmProgram.setAlarmRepeat(1);//AlarmProgram:alarm_repeat(1:する,0:しない)
        alarmProgram.setAlarmHour(gotuYosen_hour);//AlarmProgram:alarm_hour
        alarmProgram.setAlarmMinute(cal.get(Calendar.MINUTE));//AlarmProgram:alarm_minute
        alarmProgram.setAlarmYear(cal.get(Calendar.YEAR));//AlarmProgram:alarm_year
        // Calendar.MONTH is zero-based, so the stored month is 1–12.
        alarmProgram.setAlarmMonth(cal.get(Calendar.MONTH) + 1);//AlarmProgram:alarm_month
        alarmProgram.setAlarmDay(cal.get(Calendar.DAY_OF_MONTH));//AlarmProgram:alarm_day
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so one bit 0–6 is set. Wednesday (4) gives 2^3
        // = 8.
        alarmProgram.setAlarmWeek((int) Math.pow(2, cal.get(Calendar.DAY_OF_WEEK) - 1));//AlarmProgram:alarm_week
        // 10 matches "10分前", so setupUI later selects index 1 for a new record.
        alarmProgram.setAlarmPrior(10);//AlarmProgram:alarm_prior
        alarmProgram.setAlarmSound("チャイム/vibe");;
        alarmProgram.setAlarmAutoPlay(0);//AlarmProgram:alarm_auto_play
        alarmProgram.setAlarmNoise(rand.nextInt(Integer.MAX_VALUE));//AlarmProgram:alarm_noise

        //RadioProgram
        alarmProgram.setStationId(program.station_id);
        SolvolorStation station = env.getSolvolor().findStationFromID(program.station_id);
        if (station != null) {
            // An unknown station id gives an empty station name instead of null.
            alarmProgram.setStationName(station.name);
        } else {
            alarmProgram.setStationName("");
        }
        alarmProgram.setStartTimeLabel(program.ftl);//RadioProgram:start_time_label
        alarmProgram.setEndTimeLabel(program.tol);//RadioProgram:end_time_label
        alarmProgram.setStartTime(program.ft);//RadioProgram:start_time
        alarmProgram.setEndTime(program.to);//RadioProgram:end_time
        alarmProgram.setMyListTitle(program.title);
        // myListTitle gets the display title and title gets searchTitle; for a new record both are
        // equal because of onViewCreated.
        alarmProgram.setTitle(program.searchTitle);//RadioProgram:title
        alarmProgram.setPerformer(program.pfm);//RadioProgram:performer
        alarmProgram.setUrl(program.url);//RadioProgram:url
        alarmProgram.setDesc(program.desc);//RadioProgram:desc
        alarmProgram.setInfo(program.info);//RadioProgram:info
        alarmProgram.setStationId(program.station_id);//RadioProgram:station_id
        alarmProgram.setStatus(program.status);//RadioProgram:status
        alarmProgram.setTimeShiftInNg(program.ts_in_ng);//RadioProgram:time_shift_in_no_good
        alarmProgram.setTimeShiftOutNg(program.ts_out_ng);//RadioProgram:time_shift_out_no_good
        alarmProgram.setImageURL(program.img);//RadioProgram:image_url
        //End RadioProgram
        return alarmProgram;
    }

    /**
     * Fills every view from program and favoriteProgram. With a URI, its query parameters set the
     * timing, repeat and days; without one, the stored record does.
     */
    private void setupUI() {
        //header
        tvHeaderTitle.setText("編集");

        //mylist_title
        edtEditTitle.setContentText(program.title);
        edtEditTitle.edtContent.setInputType(InputType.TYPE_CLASS_TEXT);
        edtEditTitle.edtContent.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Losing focus, for example after IME_ACTION_DONE, hides the keyboard.
        edtEditTitle.edtContent.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                hideKeyboard();
            }
        });

        //station_id
        SolvolorStation station = env.getSolvolor().findStationFromID(program.station_id);
        tvBroadcaster.setSelectionText(station == null ? "" : station.name);
        //alarm_hour
        //alarme_minute
        spNotificationTime.setSelectionText(String.format("%02d:%02d", favoriteProgram.getAlarmHour(), favoriteProgram.getAlarmMinute()));
        //notice_timing
        //push_notice
        boolean alarmRepeat = true;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(env.act, R.layout.item_custom_spinner_item, prior);
        // The URI branch reads timing, repeat and dow, and writes the resulting alarmWeek into the
        // working copy.
        if (uri != null) {
            Uri uriFromTap = Uri.parse(uri.toString());
            String timing = uriFromTap.getQueryParameter("timing");
            // Repeat is on only when the parameter is exactly "1", so a missing parameter means
            // single-date mode.
            alarmRepeat = "1".equals(uriFromTap.getQueryParameter("repeat"));
            Log.e("Timming", timing + "  ");
            int alarmWeek = 0;
            String dow = uriFromTap.getQueryParameter("dow");
            // Without dow the stored week is kept. Otherwise each character 0–6 adds its bit:
            // "135" gives 2 + 8 + 32 = 42, Monday, Wednesday and Friday. Other characters are
            // skipped.
            if (StringUtils.isEmpty(dow)) {
                alarmWeek = favoriteProgram.getAlarmWeek();
            } else {
                for (int i = 0; i < dow.length(); i++) {
                    String a = dow.substring(i, i + 1);
                    if (a.matches("^[0-6]$")) {
                        alarmWeek += Math.pow(2, Integer.parseInt(a));
                    }
                }
            }

            // Snapshot for the delete event; the week is also written to the working copy so that
            // setupDateText shows it.
            this.terminalSetAlarmDaysOfWeek = setupCheckdaysOfWeek(alarmWeek);
            favoriteProgram.setAlarmWeek(alarmWeek);
            spNotificationTiming.setAdapter(adapter);
            // A missing timing leaves the spinner's initial item. Values other than 5, 10, 15 and
            // 30 select 5 minutes.
            if (timing != null) {
                switch (timing) {
                    case "5":
                        spNotificationTiming.setSelection(0);
                        break;
                    case "10":
                        spNotificationTiming.setSelection(1);
                        break;
                    case "15":
                        spNotificationTiming.setSelection(2);
                        break;
                    case "30":
                        spNotificationTiming.setSelection(3);
                        break;
                    default:
                        spNotificationTiming.setSelection(0);
                }
            }

        } else {
            // Selects the label whose digits equal alarmPrior; if none matches, the initial item
            // stays selected.
            spNotificationTiming.setAdapter(adapter);
            // 表示文字列の数値と alarm_prior が一致する位置を選択する
            ArrayAdapter<String> spAdapter = (ArrayAdapter<String>) spNotificationTiming.getAdapter();
            spNotificationTiming.setProgram(program);
            int count = spAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                if (Integer.parseInt(spAdapter.getItem(i).replaceAll("[^0-9]", "")) == favoriteProgram.getAlarmPrior()) {
                    spNotificationTiming.setSelection(i);
                    break;
                }
            }

            // Any non-zero stored alarmRepeat counts as repeat.
            alarmRepeat = (favoriteProgram.getAlarmRepeat() != 0);
            this.terminalSetAlarmDaysOfWeek = setupCheckdaysOfWeek(favoriteProgram.getAlarmWeek());
        }

        ArrayAdapter<String> adapterRepetition = new ArrayAdapter<>(env.act, R.layout.item_custom_spinner_item, repetition);
        switchNotificationRepetition.setAdapter(adapterRepetition);
        switchNotificationRepetition.setProgram(program);
        // Switching modes redraws the summary from favoriteProgram: week mode reloads
        // checkdaysOfWeek from the stored alarmWeek, and date mode shows the stored alarm date.
        switchNotificationRepetition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean isWeek = (position == 0);
                setupDateText(isWeek);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //初期表示：alarm_repeat
        boolean repeat = alarmRepeat;
        // setupDateText is also called directly, so the summary is filled even when the listener
        // does not fire for this selection.
        switchNotificationRepetition.setSelection(repeat ? 0 : 1);
        setupDateText(repeat);
    }

    /**
     * Snapshot of the alarm date and time at load, so the delete event reports those values and
     * not later edits.
     */
    private void holdTerminalAlarm() {
        terminalSetAlarmYear = favoriteProgram.getAlarmYear();
        terminalSetAlarmMonth = favoriteProgram.getAlarmMonth();
        terminalSetAlarmDay = favoriteProgram.getAlarmDay();
        terminalSetAlarmHour = favoriteProgram.getAlarmHour();
        terminalSetAlarmMinute = favoriteProgram.getAlarmMinute();

    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) env.act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as hideKeyboard does.
        inputMethodManager.showSoftInput(edtEditTitle.getEditTextContent(), InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) env.act.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edtEditTitle.getEditTextContent().getWindowToken(), 0);
    }

    /**
     * Three runs of digits separated by non-digits, taken as year, month and day. A week summary
     * has no digits, so it does not match.
     */
    final Pattern reYMD = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");

    /**
     * Order: title, repeat, week, lead time, checks, Realm write and presenter call, analytics
     * event, alarm service. A failed check returns after the working copy is already changed but
     * before anything is written.
     */
    private void saveData() {
        if (program == null || favoriteProgram == null) {
            return;
        }
        String myListTitle = edtEditTitle.getContentText().trim();
        // A title that is empty after trimming is replaced by the alarm_title_supply string.
        if (TextUtils.isEmpty(myListTitle)) {
            myListTitle = getString(R.string.alarm_title_supply);
        }
        favoriteProgram.setMyListTitle(myListTitle);
        program.title = myListTitle;
        // True when the edited title differs from the title the record was created with.
        boolean myListTitleChange = !program.searchTitle.equals(program.title);

        //alarm_repeat
        favoriteProgram.setAlarmRepeat(switchNotificationRepetition.getSelectedItemPosition() == 0 ? 1 : 0);

        //alarm_week
        String daysOfWeekString = "";


        StringBuilder joinedDays = new StringBuilder();

        int daysOfWeek = 0;

        // Builds the bitmask and a comma-joined name list. Checks at indexes 1 and 3 give 2 + 8 =
        // 10 and "月,水"; the first name found is added without a comma.
        for (int i = 0; i < checkdaysOfWeek.length; i++) {
            daysOfWeek += checkdaysOfWeek[i] ? Math.pow(2, i) : 0;
            if (joinedDays.length() <= 0) {
                daysOfWeekString = joinedDays.append(checkdaysOfWeek[i] ? this.daysOfWeek[i] : "").toString();
            } else {
                daysOfWeekString = joinedDays.append(checkdaysOfWeek[i] ? "," + this.daysOfWeek[i] : "").toString();
            }
        }
        favoriteProgram.setAlarmWeek(daysOfWeek);

        //alarm_prior

        favoriteProgram.setAlarmPrior(
                Integer.parseInt(
                        spNotificationTiming.getSelectionItem().replaceAll("[^0-9]", "")));

        //alarm_auto_play
        favoriteProgram.setAlarmAutoPlay(0);
        //alarm_last
        favoriteProgram.setAlarmLast(System.currentTimeMillis());//alarme_last

        // Repeat mode needs at least one day. Single-date mode needs a date that parses and an
        // alarm time from AlarmUtils.getAlarmTime that is not before now.
        if (favoriteProgram.getAlarmRepeat() == 1) {
            //曜日指定の設定が一つもされていなければエラー
            int week = favoriteProgram.getAlarmWeek();
            if (week == 0) {
                env.show_dialog(makeErrorDialog(getString(R.string.alarm_weekday_not_select)));
                return;
            }
        } else {
            // In date mode the summary holds the setDateText output. If it cannot be parsed, the
            // method returns without a message.
            int[] ymd = parseDateText();
            if (ymd == null) {
                return;
            }
            favoriteProgram.setAlarmYear(ymd[0]);
            favoriteProgram.setAlarmMonth(ymd[1]);
            favoriteProgram.setAlarmDay(ymd[2]);

            if (AlarmUtils.getAlarmTime(favoriteProgram) < favoriteProgram.getAlarmLast()) {
                //不許可
                env.show_dialog(makeErrorDialog(getString(R.string.alarm_date_too_old)));
                KarteManager.getInstance().sendViewEvent("dialog_impossible_to_notice_mylist", KarteManager.formatEventTitleProgram(program.title, program.station_id, program.time_start));
                return;
            }
        }
        //alarme_noise
        favoriteProgram.setAlarmNoise(env.getRandom().nextInt(Integer.MAX_VALUE));//alarm_noise

        if (program != null) {
            // With a URI the record may not exist yet: an existing entry is updated and reported
            // with onEditItem, a missing one is inserted, posted and reported with onAddItem.
            // Without a URI the entry is always updated.
            if (uri != null) {
                if (RealmOperation.getFavoriteProgram(program) != null) {
                    RealmOperation.insertOrUpdateMyFavoriteProgram(RealmOperation.getFavoriteProgram(program), favoriteProgram);
                    presenter.updateMyFavoriteProgram(env.getSolvolor(), program);
                    if (callback != null) {
                        callback.onEditItem(program, position);
                    }
                } else {
                    RealmOperation.insertOrUpdateMyFavoriteProgram(program, favoriteProgram);
                    presenter.postMyFavoriteProgram(env.getSolvolor(), program);
                    if (callback != null) {
                        callback.onAddItem();
                    }
                }
            } else {
                RealmOperation.insertOrUpdateMyFavoriteProgram(program, favoriteProgram);
                presenter.updateMyFavoriteProgram(env.getSolvolor(), program);
                if (callback != null) {
                    callback.onEditItem(program, position);
                }
            }
        }
        hideKeyboard();
        // Turns a late-night hour back into a clock time for the event: hour 25, minute 30 on day
        // 9 gives hour 1 on day 10, written as year, month, "10", "01", "30".
        int checkAlarmHour = favoriteProgram.getAlarmHour();
        int checkAlarmDay = favoriteProgram.getAlarmDay();
        if (checkAlarmHour >= 24) {
            checkAlarmHour = checkAlarmHour - 24;
            checkAlarmDay++;
        }
        String alarmTime = String.format("%d%02d%02d%02d%02d", favoriteProgram.getAlarmYear(), favoriteProgram.getAlarmMonth(),
                checkAlarmDay, checkAlarmHour, favoriteProgram.getAlarmMinute());
        // Analytics parameters for the save event.
        HashMap<String, Object> params = new HashMap<String, Object>();
        //mylist_title
        params.put("mylist_title", program.title);
        //mylist_title_original
        params.put("mylist_title_original", program.searchTitle);
        //mylist_title_change
        params.put("mylist_title_change", myListTitleChange ? "1" : "0");
        //station_id
        params.put("station_id", program.station_id);
        //save_time
        params.put("save_time", program.ftl);
        //push_notice
        params.put("push_notice", favoriteProgram.getAlarmRepeat() == 1 ? daysOfWeekString : alarmTime);
        //notice_timing
        params.put("notice_timing", spNotificationTiming.getSelectionItem());
        //repitition
        params.put("repetition", String.valueOf(favoriteProgram.getAlarmRepeat()));
        // current_area_id
        SolvolorArea lastAreaInfo = env.getSolvolor().getLocalArea();
        if (lastAreaInfo != null) {
            params.put("current_area_id", lastAreaInfo.id);
        } else {
            params.put("current_area_id", "");
        }
        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mylist_save", "D-1-1", "D-1-0", params);
        // Called after the Realm write, so it runs with the saved record in place.
        SolvolorMeta1.startAlarmService(env.act);
        // When logged in, this method leaves the screen open.
        if (!env.getSolvolor().getLoginState().isLogin()) {
            env.act.onBackPressed();
        }
    }

    /**
     * Deletes on the server and in Realm. Only list mode (no URI) tells the callback the position
     * to remove; then the event is sent with "1".
     */
    private void deleteData() {
        presenter.deleteMyFavoriteProgram(env.getSolvolor(), program);
        RealmOperation.deleteFavoriteProgram(program);
        if (uri == null && callback != null) {
            callback.onDeleteItem(position);
        }
        sendDeleteDialogEvent("1");
        SolvolorMeta1.startAlarmService(env.act);
        if (!env.getSolvolor().getLoginState().isLogin()) {
            env.act.onBackPressed();
        }

    }

    //削除確認ダイアログの結果を画面表示時の設定値とともに送信する
    private void sendDeleteDialogEvent(String isDelete) {
        boolean isMyListTitleChange = !program.searchTitle.equals(program.title);

        String pushNotice = "";
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < terminalSetAlarmDaysOfWeek.length; i++) {
            if (stringBuilder.length() <= 0) {
                pushNotice = stringBuilder.append(terminalSetAlarmDaysOfWeek[i] ? daysOfWeek[i] : "").toString();
            } else {
                pushNotice = stringBuilder.append(terminalSetAlarmDaysOfWeek[i] ? "," + daysOfWeek[i] : "").toString();
            }
        }
        // Same conversion as in saveData, so an hour of 24 or more moves to the next day.
        int hour = terminalSetAlarmHour;
        int day = terminalSetAlarmDay;
        if (hour >= 24) {
            hour = hour - 24;
            day++;
        }
        String repetition = (favoriteProgram.getAlarmRepeat() == 1 ? pushNotice : String.format("%d%02d%02d%02d%02d", terminalSetAlarmYear, terminalSetAlarmMonth, day, hour, terminalSetAlarmMinute));
        HashMap<String, Object> params = new HashMap<String, Object>();
        //title
        params.put("title", program.title);
        //mylist_title_original
        params.put("mylist_title_original", program.searchTitle);
        //mylist_title_change
        params.put("mylist_title_change", isMyListTitleChange ? "1" : "0");
        //station_id
        params.put("station_id", program.station_id);
        //delete_time
        params.put("delete_time", program.ftl);
        //push_notice
        params.put("push_notice", repetition);
        //notice_timing
        params.put("notice_timing", favoriteProgram.getAlarmPrior() + "分前");
        //repetition
        params.put("repetition", String.valueOf(favoriteProgram.getAlarmRepeat()));
        // current_area_id
        SolvolorArea lastAreaInfo = env.getSolvolor().getLocalArea();
        if (lastAreaInfo != null) {
            params.put("current_area_id", lastAreaInfo.id);
        } else {
            params.put("current_area_id", "");
        }
        //is_delete
        params.put("is_delete", isDelete);
        //delete_timing
        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mylist_delete", "D-1-1", isDelete.equals("1") ? "D-1-0" : "D-1-1", params);
    }

    /**
     * Works on a clone of checkdaysOfWeek, so cancelling leaves the selection unchanged. On OK the
     * clone becomes the selection, and each index still ticked in selectList is set true.
     */
    private void showWeekDialog() {

        final String[] items = {"日曜", "月曜", "火曜", "水曜", "木曜", "金曜", "土曜"};
        // ダイアログでチェックされた曜日の位置を格納するリスト
        final ArrayList<Integer> selectList = new ArrayList<>();
        final boolean[] checkedCopy = checkdaysOfWeek.clone();
        new AlertDialog.Builder(getActivity())
                .setTitle("プッシュ通知")
                .setMultiChoiceItems(items, checkedCopy,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                if (isChecked) {
                                    selectList.add(which);
                                } else {
                                    selectList.remove((Integer) which);
                                }
                            }
                        })
                .setPositiveButton("決定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkdaysOfWeek = checkedCopy;
                        for (Integer item : selectList) {
                            checkdaysOfWeek[item] = true;
                        }
                        String summary = "";
                        for (int i = 0; i < checkdaysOfWeek.length; i++) {
                            // The summary lists day names, each followed by a space, e.g. "月 水 ".
                            summary = summary + (true == checkdaysOfWeek[i] ? daysOfWeek[i] + " " : "");
                        }
                        spNotificationTimeOfDay.setSelectionText(summary);
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }


    /**
     * The tag check stops a second picker from opening on a repeated tap. This fragment is passed
     * in, and onTimeSet takes the picked time.
     */
    private void showTimePickerDialog() {
        FragmentManager fragmentManager = env.act.getSupportFragmentManager();
        V6FragmentDialogTimePicker v6FragmentDialogTimePicker =
                V6FragmentDialogTimePicker.newInstance(this, favoriteProgram.getAlarmHour(), favoriteProgram.getAlarmMinute());
        if (fragmentManager.findFragmentByTag("V6FragmentDialogTimePicker") == null) {
            v6FragmentDialogTimePicker.show(fragmentManager, "V6FragmentDialogTimePicker");
        }
    }

    /**
     * Splits at the first slash: "チャイム/vibe" gives "チャイム" and "vibe"; with no slash, group 2 is
     * empty.
     */
    static final Pattern reSound = Pattern.compile("^([^/]+)/?(.*)");

    /**
     * A plain error dialog with only a close button; saveData uses it for failed checks.
     */
    private Dialog makeErrorDialog(String message) {
        return new AlertDialog.Builder(env.act)
                .setTitle(R.string.error)
                .setMessage(message)
                .setNeutralButton(R.string.close, null)
                .create();
    }

    /**
     * OK deletes, then shows a short toast at the top of the screen; cancel sends the delete event
     * with "0" and dismisses.
     */
    private Dialog showConfirmDeleteDialog() {
        return new AlertDialog.Builder(new ContextThemeWrapper(env.act, R.style.MyAlertDialogStyle))
                .setMessage(env.act.getString(R.string.mylist_delete_confirm))
                        .setPositiveButton("OK", (dialog, which) -> {
                            deleteData();
                            Toast toast = Toast.makeText(env.act, "マイリストから削除しました", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        })
                .setNegativeButton("キャンセル", (dialog, which) -> {
                    sendDeleteDialogEvent("0");
                    dialog.dismiss();
                }).create();
    }

    /**
     * The picker starts at the date shown in the summary; if that text does not parse, no dialog
     * opens.
     */
    void showDateDialog() {
        int[] dates = parseDateText();
        if (dates == null) {
            return;
        }

        DatePickerDialog dd = new DatePickerDialog(env.context, android.R.style.Theme_Holo_Light_Dialog,
                (view, year, monthOfYear, dayOfMonth) -> {
                    setDateText(year, monthOfYear + 1, dayOfMonth);
                }, dates[0], dates[1] - 1, dates[2]);
        dd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dd.getDatePicker().setBackgroundColor(Color.TRANSPARENT);

        env.show_dialog(dd);
    }

    /**
     * Returns year, month and day in the order they appear in the text. It returns null when three
     * numbers are not found, or when parsing throws, for example on a number too large for int.
     */
    private int[] parseDateText() {
        try {
            Matcher m = reYMD.matcher(spNotificationTimeOfDay.getSelectionText());
            if (m.find()) {
                return new int[]{Integer.parseInt(m.group(1), 10), Integer.parseInt(m.group(2), 10), Integer.parseInt(m.group(3), 10)};
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Week mode rebuilds checkdaysOfWeek from the stored alarmWeek and shows the names; date mode
     * shows the stored alarm date.
     */
    private void setupDateText(boolean isWeek) {
        if (isWeek) {
            checkdaysOfWeek = setupCheckdaysOfWeek(favoriteProgram.getAlarmWeek());
            String summary = "";
            for (int i = 0; i < checkdaysOfWeek.length; i++) {
                summary = summary + (true == checkdaysOfWeek[i] ? this.daysOfWeek[i] + " " : "");
            }
            spNotificationTimeOfDay.setSelectionText(summary);
        } else {
            setDateText(favoriteProgram.getAlarmYear(), favoriteProgram.getAlarmMonth(), favoriteProgram.getAlarmDay());
        }
    }

    /**
     * Bit i selects day i: 42 gives Monday, Wednesday and Friday. Bits above 6 are ignored.
     */
    private boolean[] setupCheckdaysOfWeek(int alarmWeek) {
        boolean[] dayOfWeek = {
                false, false, false, false, false, false, false
        };
        for (int i = 0; i < 7; i++) {
            dayOfWeek[i] = (((1 << i) & alarmWeek) != 0);
        }
        return dayOfWeek;
    }

    /**
     * Writes the date with the alarm_date_format resource; parseDateText relies on this text to
     * read the date back.
     */
    private void setDateText(int alarmYear, int alarmMonth, int alarmDay) {
        spNotificationTimeOfDay.setSelectionText(getString(R.string.alarm_date_format, alarmYear, alarmMonth, alarmDay));
    }
}
