/*
 * Android screen for creating or editing one alarm tied to a station and a program time. onCreate
 * chooses where the form's values come from. A content URI in the intent means a stored alarm,
 * loaded through AlarmData, which can also be deleted. A "reg" extra holds a custom-scheme URI
 * whose path and query fill the form, and otherwise the program extras read by ProgramInfo are
 * used. The hour spinner covers hours 5 through 28, so times before 5 o'clock appear as hours 24
 * to 28 of the previous day. save() reads the widgets back into an AlarmData, checks the weekday
 * or date choice and stores it, while a MediaPlayer plays a preview of the chosen notification
 * sound.
 */
package jp.solvolor.Player;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.Player.helper.ProgramInfo;
import jp.solvolor.player.App1;
import jp.solvolor.player.alarm.AlarmData;

public class ActAlarmForm extends SolvolorActivityBase {

  static final String KEY_HIDE_ALARM_DESC = "hide_alarm_description";

  /**
   * When this many alarms are already stored, check_count refuses to open the form for a new one.
   */
  static final int alarm_max = 10;

  /**
   * Index i lines up with cbWeek[i] and with bit i of the saved week mask, and index 0 is matched
   * to Calendar.SUNDAY in render(Intent).
   */
  static final int[] week_id = {
      R.id.cbWeek0, R.id.cbWeek1, R.id.cbWeek2, R.id.cbWeek3, R.id.cbWeek4, R.id.cbWeek5, R.id.cbWeek6,
  };

  /**
   * Grey background used for the row that the repeat setting currently makes inactive.
   */
  static final int row_color_disabled = 0xffcccccc;

  /**
   * Accepts three digit runs with any separators, so the day value in a custom-scheme URI may use
   * any delimiter between year, month and day.
   */
  static Pattern reDate = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");
  static Pattern reTime = Pattern.compile("(\\d+)\\D+(\\d+)");

  /**
   * Supplies the random noise value stored with each saved alarm.
   */
  static final Random noise_seed = new Random();

  CheckBox[] cbWeek = new CheckBox[7];

  EditText etTitle;
  Spinner spHour;
  Spinner spMinute;
  CheckBox cbRepeatOn;
  Button btnDate;
  CheckBox cbVibeOn;
  Spinner spPrior;
  Spinner spNotificationSound;
  TextView tvStationName;

  View llDateGroup;
  View llWeekGroup;
  View llRowDate;
  View llRowDow;
  View llRowVibe;
  View btnDelete;
  String station_id;
  String program_title; // 削除時のメッセージ用
  /**
   * Used only to play a preview of the notification sound; it is reset in onPause and released in
   * onDestroy.
   */
  MediaPlayer mp;

  View.OnClickListener click_listener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.btnDate:
        date_dialog();
        break;
      case R.id.btnSave:
        save();
        break;
      case R.id.btnDelete:
        // Asks for confirmation before deleting and names the stored title in the message.
        env.show_dialog(new AlertDialog.Builder(env.context)
            .setCancelable(true)
            .setMessage(getString(R.string.alarm_delete_warning, program_title))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Deletes the stored alarm addressed by the intent's URI and closes the form
                // without saving.
                env.cr.delete(getIntent().getData(), null, null);
                finish();
              }
            })

            );
        break;
      case R.id.btnCancel:
        finish();
        break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.act_alarm_form);
    setHeader2(R.drawable.back_back_state, getString(R.string.alarm_setting));

    etTitle = (EditText) findViewById(R.id.etTitle);
    tvStationName = (TextView) findViewById(R.id.tvStationName);
    spHour = (Spinner) findViewById(R.id.spHour);
    spMinute = (Spinner) findViewById(R.id.spMinute);
    cbRepeatOn = (CheckBox) findViewById(R.id.cbRepeatOn);
    btnDate = (Button) findViewById(R.id.btnDate);
    spPrior = (Spinner) findViewById(R.id.spPrior);
    spNotificationSound = (Spinner) findViewById(R.id.spNotificationSound);
    cbVibeOn = (CheckBox) findViewById(R.id.cbVibeOn);
    llRowDate = findViewById(R.id.llRowDate);
    llRowDow = findViewById(R.id.llRowDow);
    llRowVibe = findViewById(R.id.llRowVibe);
    btnDelete = findViewById(R.id.btnDelete);

    // Every weekday starts checked, and the render methods then overwrite these boxes.
    for (int i = 0; i < cbWeek.length; i++) {
      final int resid = week_id[i];
      cbWeek[i] = (CheckBox) findViewById(resid);
      cbWeek[i].setChecked(true);
    }

    init_spinner(spHour, makeHourArray());
    // Minutes run from 0 to 59, so a spinner position is the minute itself.
    init_spinner(spMinute, makeStringArray(0, 59, "分"));
    // get_number later pulls the number out of each caption, so these labels must keep exactly one
    // number each.
    init_spinner(spPrior, new String[] {
        "5分前", "10分前", "15分前", "30分前"
    });
    init_spinner(spNotificationSound, makeSoundNameArray());
    cbRepeatOn.setChecked(false);
    cbVibeOn.setChecked(true);

    findViewById(R.id.btnSave).setOnClickListener(click_listener);
    findViewById(R.id.btnCancel).setOnClickListener(click_listener);
    btnDelete.setOnClickListener(click_listener);
    btnDate.setOnClickListener(click_listener);

    cbRepeatOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fold_repeat(isChecked);
      }
    });


    Intent intent = getIntent();

    final Uri uri = intent.getData();
    // A URI means an existing alarm is being edited; if it cannot be loaded, the screen closes at
    // once.
    if (uri != null) {
      btnDelete.setVisibility(View.VISIBLE);
      if (render(uri) == false) {
        finish();
      }
    } else {
      btnDelete.setVisibility(View.GONE);
      String reg = intent.getStringExtra("reg");
      if (reg != null) {
        renderFromCustomScheme(Uri.parse(reg));
      } else {
        render(intent);
      }

      // The limit is checked only for new alarms, and the description dialog appears only when the
      // limit has not been reached.
      if (check_count() == false) {
        show_description();
      }
    }

    // Brings the enabled state and the row colours in line with whatever repeat value the render
    // step set.
    fold_repeat(cbRepeatOn.isChecked());

    mp = new MediaPlayer();
    // Playback starts only once the asynchronous prepare started in the selection listener has
    // finished.
    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        mp.start();
      }
    });

    spNotificationSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A preview plays only when the selection moves away from the position recorded in
        // onResume, so re-reporting the current choice is silent.
        if (old_se_pos != pos) {
          old_se_pos = pos;
          final int resid = SoundName.LIST[pos].resid;
          // Entries whose resid is 0 have nothing to play.
          if (resid == 0)
            return;
          try {
            mp.reset();
            mp.setDataSource(env.act,
                Uri.parse("android.resource://" + env.act.getPackageName() + "/" + resid));
            mp.prepareAsync();
          } catch (Throwable ex) {
            ex.printStackTrace();
          }
        }
      }
    });

    // Calls hasVibrator through reflection; if the call fails, the failure is only logged and the
    // vibrate box stays enabled.
    try {
      // バイブレータの個体差への対応
      Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      Method method = vibrator.getClass().getMethod("hasVibrator");
      Object ret = method.invoke(vibrator);
      if (ret instanceof Boolean) {
        boolean b = (Boolean) ret;
        log.d("hasVibrator returns %s", b);
        // On a device without a vibrator, vibration is switched off and cannot be turned on, and
        // its row is greyed.
        if (b == false) {
          cbVibeOn.setEnabled(false);
          cbVibeOn.setChecked(false);
          llRowVibe.setBackgroundColor(row_color_disabled);
        }
      }
    } catch (Throwable ex) {
      log.d("%s %s", ex, getClass().getSimpleName(), ex.getMessage());
    }

  }

  /**
   * Shows the help dialog unless the user has already ticked the box that hides it; the box is
   * saved only when OK is pressed, and the method returns whether the dialog was shown.
   */
  private boolean show_description() {
    final SharedPreferences pref = env.pref();
    if (pref.getBoolean(KEY_HIDE_ALARM_DESC, false) == false) {
      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
      View v = inflater.inflate(R.layout.dlg_alarm_description, null);
      final CheckBox cb = (CheckBox) v.findViewById(R.id.cbIgnore);
      env.show_dialog(new AlertDialog.Builder(env.context)
          .setView(v)
          .setCancelable(true)
          .setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              if (cb.isChecked()) {
                SharedPreferences.Editor e = pref.edit();
                e.putBoolean(KEY_HIDE_ALARM_DESC, true);
                e.commit();
              }
            }
          })
           );
      return true;
    }
    return false;
  }

  /**
   * Returns true, after closing the screen with a warning, when at least alarm_max alarms are
   * stored; if loading fails, it returns false so the form stays open.
   */
  private boolean check_count() {
    try {
      ArrayList<AlarmData> list = AlarmData.loadAll(env.cr);
      if (list.size() >= alarm_max) {
        env.finish_with_message(getString(R.string.alarm_count_warning, alarm_max));
        return true;
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    return false;
  }

  int old_se_pos;

  @Override
  protected void onResume() {
    super.onResume();
    // Records the current sound selection so that only a later change plays a preview.
    old_se_pos = spNotificationSound.getSelectedItemPosition();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Resetting stops any preview that is still playing while the screen is in the background.
    mp.reset();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mp != null) {
      mp.release();
      mp = null;
    }
  }

  /**
   * month is 1-based here, and parse_date_text reads this text back as its first three digit runs,
   * so the format must keep the order year, month, day.
   */
  void set_date_text(int y, int m, int d) {
    btnDate.setText(getString(R.string.alarm_date_format, y, m, d));
  }

  static final Pattern reYMD = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");

  /**
   * Returns {year, month, day} with a 1-based month, or null when the button text holds fewer than
   * three digit runs.
   */
  int[] parse_date_text() {
    try {
      Matcher m = reYMD.matcher(btnDate.getText().toString());
      if (m.find()) {
        return new int[] {
            Integer.parseInt(m.group(1), 10),
            Integer.parseInt(m.group(2), 10),
            Integer.parseInt(m.group(3), 10)
        };
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * DatePickerDialog works with 0-based months, so the month is lowered by 1 going in and raised
   * by 1 coming back.
   */
  void date_dialog() {
    final int[] ymd = parse_date_text();
    if (ymd == null)
      return;
    env.show_dialog(new DatePickerDialog(env.context,
        new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        set_date_text(year, monthOfYear + 1, dayOfMonth);
      }
    }, ymd[0], ymd[1] - 1, ymd[2]));
  }

  /**
   * With repeat on, the weekday boxes are active and the one-time date is disabled and greyed;
   * with repeat off, the weekday row is greyed and its boxes are disabled.
   */
  void fold_repeat(final boolean bRepeat) {
    btnDate.setEnabled(bRepeat ? false : true);

    llRowDate.setBackgroundColor(
        bRepeat ? row_color_disabled : 0);

    llRowDow.setBackgroundColor(
        bRepeat ? 0 : row_color_disabled);

    for (CheckBox cb : cbWeek) {
      cb.setEnabled(bRepeat);
    }
  }

  void render(Intent intent) {
    final ProgramInfo info = new ProgramInfo(intent);
    if (info.program_title != null) {
      etTitle.setText(info.program_title);
    }
    tvStationName.setText(info.statin_name);
    station_id = info.station_id;
    log.d("station %s %s", station_id, info.statin_name);

    // -1 means no program time was supplied, so the time, date and weekday fields keep their
    // defaults.
    final long time = intent.getLongExtra("program_time", -1);

    if (time == -1)
      return;

    Calendar c = Calendar.getInstance(App1.timezone);
    c.setTimeInMillis(time);
    spMinute.setSelection(c.get(Calendar.MINUTE));
    int hour = c.get(Calendar.HOUR_OF_DAY);
    // For example, 02:30 becomes hour 26, the date moves back one day, and the hour spinner lands
    // on position 21.
    if (hour < 5) {
      // 深夜帯は前日の24時以降として扱う
      hour += 24;
      c.setTimeInMillis(time - DateUtils.DAY_IN_MILLIS);
    }
    spHour.setSelection(hour - 5);
    set_date_text(c.get(Calendar.YEAR),
        c.get(Calendar.MONTH) + Calendar.JANUARY + 1, c.get(Calendar.DAY_OF_MONTH));
    // Calendar.SUNDAY is 1, so only the box for the program's weekday stays checked, with index 0
    // being Sunday.
    int wday = c.get(Calendar.DAY_OF_WEEK);
    for (int i = 0; i < 7; i++) {
      cbWeek[i].setChecked(wday == i + 1);
    }
  }

  // クエリパラメータを取得する。無い場合は既定値を返す。
  static String optQueryParam(Uri uri, String key, String defval) {
    String v = uri.getQueryParameter(key);
    return v != null ? v : defval;
  }

  /**
   * Reads the station id from the first path segment ("_" if there is none) and the other fields
   * from query parameters, using a fallback for each one that is missing or invalid.
   */
  void renderFromCustomScheme(Uri uri) {
    List<String> list = uri.getPathSegments();
    station_id = list.size() == 0 ? "_" : list.get(0);
    tvStationName.setText(optQueryParam(uri, "sname", "?"));
    etTitle.setText(optQueryParam(uri, "title", "?"));

    Calendar now = Calendar.getInstance(App1.timezone);

    Matcher m;
    try {
      m = reDate.matcher(optQueryParam(uri, "day", ""));
      if (false == m.find()) {
        throw new RuntimeException("invalid url pattern");
      }
      Calendar c = Calendar.getInstance(App1.timezone);
      // Lenient mode lets out-of-range parts roll over, so a day of 32 becomes the first of the
      // next month; noon keeps the date from shifting with the time zone.
      c.setLenient(true);
      c.set(
          Integer.parseInt(m.group(1), 10),
          Integer.parseInt(m.group(2), 10) - 1,
          Integer.parseInt(m.group(3), 10), 12, 0, 0);
      set_date_text(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + Calendar.JANUARY + 1,
          c.get(Calendar.DAY_OF_MONTH));
    } catch (Throwable ex) {
      set_date_text(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + Calendar.JANUARY + 1,
          now.get(Calendar.DAY_OF_MONTH));
    }
    try {
      m = reTime.matcher(optQueryParam(uri, "time", ""));
      if (false == m.find()) {
        throw new RuntimeException("invalid url pattern");
      }

      final int th = Integer.parseInt(m.group(1), 10);
      final int tm = Integer.parseInt(m.group(2), 10);
      // Only hours 5 to 28 exist in the hour spinner, so any other hour falls back to position 0,
      // which is 5:00.
      if (th < 5 || th > 28)
        throw new RuntimeException("invalid hour range");
      if (tm < 0 || tm > 59)
        throw new RuntimeException("invalid minute range");

      spMinute.setSelection(tm);
      spHour.setSelection(th - 5);

    } catch (Throwable ex) {
      spMinute.setSelection(0);
      spHour.setSelection(0);
    }

    for (int i = 0; i < 7; i++) {
      cbWeek[i].setChecked(false);
    }

    // Each digit from 0 to 6 checks one weekday box, so "06" selects Sunday and Saturday, and
    // other characters are ignored.
    String v = optQueryParam(uri, "dow", "");
    for (int i = 0, ie = v.length(); i < ie; i++) {
      int c = v.charAt(i);
      if (c >= '0' && c <= '6') {
        cbWeek[c - '0'].setChecked(true);
      }
    }

    cbRepeatOn.setChecked(optQueryParam(uri, "repeat", "").equals("1"));

    try {
      // Selects the reminder entry whose number equals timing; a missing or non-numeric value
      // selects the first entry.
      select_number(spPrior, Integer.parseInt(optQueryParam(uri, "timing", ""), 10));
    } catch (Throwable ex) {
      spPrior.setSelection(0);
    }

    try {
      v = optQueryParam(uri, "sound", "1");
      // Any sound value other than "1" selects the "なし" entry instead of the chime.
      select_caption(spNotificationSound, v.equals("1") ? "チャイム" : "なし");
    } catch (Throwable ex) {
      spNotificationSound.setSelection(0);
    }

    v = optQueryParam(uri, "vib", "1");
    cbVibeOn.setChecked(v.equals("1"));

  }

  /**
   * Returns false when the URI yields no stored alarm, and onCreate then closes the screen.
   */
  boolean render(Uri uri) {
    boolean result = false;
    AlarmData data = AlarmData.loadItem(getContentResolver(), uri);
    if (data != null) {
      if (data.title != null) {
        program_title = data.title;
        etTitle.setText(data.title);
      }
      station_id = data.station_id;

      tvStationName.setText(data.station_name);

      spMinute.setSelection(data.minute);

      // Stored hours run from 5 to 28, so subtracting 5 gives the spinner position.
      spHour.setSelection(data.hour - 5);

      set_date_text(data.year, data.month, data.day);

      select_number(spPrior, data.prior);

      cbRepeatOn.setChecked(data.repeat == 1);

      for (int i = 0; i < 7; i++) {
        cbWeek[i].setChecked(data.isWeekChecked(i));
      }

      if (data.sound != null) {
        // The stored sound is the caption, optionally followed by "/vibe", so the presence of a
        // second segment means vibration was on.
        final String[] ary = data.sound.split("/");
        if (ary != null && ary.length >= 1) {
          select_caption(spNotificationSound, ary[0]);
        }
        cbVibeOn.setChecked(ary != null && ary.length >= 2 ? true : false);
      }

      result = true;
    }
    return result;
  }

  /**
   * Builds the labels first through last with suffix added, one per value, so (0, 59, "分") gives
   * 60 entries.
   */
  static String[] makeStringArray(int first, int last, String suffix) {
    String[] ary = new String[(last - first + 1)];
    for (int i = first; i <= last; i++) {
      ary[i - first] = String.format("%d%s", i, suffix);
    }
    return ary;
  }

  /**
   * Builds 24 labels for hours 5 through 28 in the form AlarmData.format_hour produces, so
   * position p stands for hour p + 5.
   */
  static String[] makeHourArray() {
    String[] ary = new String[24];
    for (int i = 0; i < 24; i++) {
      ary[i] = AlarmData.format_hour(5 + i);
    }
    return ary;
  }

  static String[] makeSoundNameArray() {
    String[] ary = new String[SoundName.LIST.length];
    for (int i = 0; i < ary.length; i++) {
      ary[i] = SoundName.LIST[i].name;
    }
    return ary;
  }

  void init_spinner(Spinner spinner, String[] args) {
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, args);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
  }

  /**
   * Keeps only the digits before parsing, so "15分前" gives 15.
   */
  final static int get_number(String s) {
    return Integer.parseInt(s.replaceAll("[^0-9]", ""));
  }

  /**
   * Leaves the current selection unchanged when no caption carries the number n.
   */
  final static void select_number(Spinner spinner, int n) {
    ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
    for (int i = 0, ie = adapter.getCount(); i < ie; i++) {
      if (get_number(adapter.getItem(i)) == n) {
        spinner.setSelection(i);
        break;
      }
    }
  }

  /**
   * Needs an exact caption match and leaves the selection unchanged otherwise.
   */
  final static void select_caption(Spinner spinner, String target) {
    ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
    for (int i = 0, ie = adapter.getCount(); i < ie; i++) {
      if (target.equals(adapter.getItem(i))) {
        spinner.setSelection(i);
        break;
      }
    }
  }

  void select_channel(RadioButton rb) {
    rb.setChecked(true);
  }

  /**
   * Builds a complete AlarmData from the widgets, rejects invalid choices with a dialog that keeps
   * the form open, and only then saves and opens the alarm list.
   */
  void save() {
    final AlarmData data = new AlarmData();
    final Intent intent = getIntent();
    final Uri uri = intent.getData();
    if (uri != null) {
      // Editing keeps the stored id so the save overwrites that row.
      data.id = AlarmData.meta.getIDFromUri(uri);
    }

    data.title = etTitle.getText().toString().trim();
    if (data.title.length() == 0) {
      data.title = getString(R.string.alarm_title_supply);
    }

    data.station_id = station_id;
    data.station_name = tvStationName.getText().toString();

    // Converts the spinner position back to hours 5 to 28; for example, position 21 gives 26.
    data.hour = spHour.getSelectedItemPosition() + 5;
    data.minute = spMinute.getSelectedItemPosition();

    data.repeat = cbRepeatOn.isChecked() ? 1 : 0;

    final int[] ymd = parse_date_text();
    data.year = ymd[0];
    data.month = ymd[1];
    data.day = ymd[2];

    // Sets bit i for each checked cbWeek[i], so Sunday plus Saturday gives 1 + 64 = 65.
    data.week = 0;
    for (int i = 0; i < 7; i++) {
      if (cbWeek[i].isChecked()) {
        data.week += 1 << i;
      }
    }

    data.prior = get_number(spPrior.getSelectedItem().toString());

    // The caption and an optional "/vibe" suffix are packed into one string, which render(Uri)
    // splits apart again.
    data.sound = spNotificationSound.getSelectedItem().toString();
    if (cbVibeOn.isChecked()) {
      data.sound += "/vibe";
    }
    data.autoplay = 0;

    data.last = System.currentTimeMillis();
    data.noise = noise_seed.nextInt(Integer.MAX_VALUE);

    // A repeating alarm needs at least one weekday, and a one-time alarm whose time is already
    // past is refused when its id is -1.
    if (data.repeat == 1) {
      if (data.week == 0) {
        env.show_dialog(null, getString(R.string.alarm_weekday_not_select), R.string.close);
        return;
      }
    } else {
      long t = data.getAlarmTime();
      if (t < data.last && data.id == -1) {
        env.show_dialog(null, getString(R.string.alarm_date_too_old), R.string.close);
        return;
      }
    }

    data.save(env.context, true);

    env.moveScreen(ActAlarmList.class);
    finish();
  }
}
