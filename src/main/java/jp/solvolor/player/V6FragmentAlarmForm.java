/*
 * Edits one alarm linked to a broadcast program and saves both. The program (plus an optional
 * extras bundle) arrives through the fragment arguments or saved state. onViewStateRestored loads
 * the stored alarm or builds a default one with createFromProgram, and restore_view copies it into
 * the widgets. save_view copies widget values back into the program and alarm; it runs on save,
 * state saving and view destruction. Hours use a broadcast day that starts at INT_HOUR_MIN, so
 * spinner position 0 means hour 5 and position 23 means hour 28. The weekday set is a bitmask
 * where bit i matches cbWeek[i], and the sound is stored as "name" or "name/vibe".
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.alarm.SoundName;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.table.ProgramClip;

public class V6FragmentAlarmForm extends SolvolorFragmentBase implements View.OnClickListener
{
	static final String STATE_PROGRAM = "program";
	static final String STATE_ALARM = "alarm";
	static final int PAGE_ANIMATION_POP = 5;

	/**
	 * Packs the program as a bundle under ARG_PROGRAM and adds the extras bundle only when it is
	 * non-null; createFromProgram later reads EXTRA_* keys from it.
	 */
	public static V6FragmentAlarmForm create( SolvolorProgram.Item program , Bundle extra )
	{
		Bundle arg = new Bundle();
		arg.putBundle(ARG_PROGRAM, program.encodeBundle());
		if( extra != null )
			arg.putBundle(ARG_EXTRA, extra);
		V6FragmentAlarmForm f = new V6FragmentAlarmForm();
		f.setArguments(arg);
		return f;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Records the current sound position so the selection listener ignores a callback that
		// reports the same item, and no preview plays on resume.
		old_se_pos = spNotificationSound.getSelectedItemPosition();
	}

	@Override
	public void onPause()
	{
		hideKeyboard(etTitle);
		super.onPause();
		// Resetting the player stops any sound preview still playing when the page leaves the
		// foreground.
		mp.reset();
	}

	@Override
	public boolean handleBackPressed()
	{
		env.act.page_pop(PAGE_ANIMATION_POP);
		return true;
	}

	//リスナ
	public void onClick(View v)
	{
		switch( v.getId() ){
		case R.id.btnSave:
			save();
			break;
		case R.id.btnCancel:
			env.act.page_pop(PAGE_ANIMATION_POP);
			break;
		case R.id.btnDelete:
			env.show_dialog(
				new AlertDialog.Builder(env.context).setCancelable(true)
				.setMessage(getString(R.string.alarm_delete_warning, program.title))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener(){
					@Override public void onClick(DialogInterface dialog, int which){
						// An id of -1 means the alarm was never stored, so there is no row to
						// delete.
						if( alarm.id != -1 ){
							//DBからalarmを削除
							alarm.delete(env.act, true);
						}
						if( program.db_id != -1 ){
							//DBからProgramを削除
							ProgramClip.delete(env.act, program);
						}
						log.d("mylist delete. program=%s,alarm=%s,enabled=%s",
							program.db_id, alarm.id, alarm.enabled);

						hideKeyboard(etTitle);
						//前の画面に戻る
						env.act.page_pop(PAGE_ANIMATION_POP);
					}
				}
			).create());
			break;
		case R.id.btnDate:
			date_dialog();
			break;
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Copies the widgets into program and alarm first, so the saved bundles hold the user's
		// unsaved edits.
		if( has_view )
			save_view();

		if( program != null )
			outState.putBundle(STATE_PROGRAM, program.encodeBundle());
		if( alarm != null )
			outState.putBundle(STATE_ALARM, alarm.encodeBundle());
	}

	SolvolorProgram.Item program;
	AlarmData alarm;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fields are decoded only while still null, so objects already held by a retained
		// instance are kept.
		if( savedInstanceState != null ){
			if( program == null )
				program = SolvolorProgram.decodeBundle(savedInstanceState.getBundle(STATE_PROGRAM));
			if( alarm == null )
				alarm = AlarmData.decodeBundle(savedInstanceState.getBundle(STATE_ALARM));
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return inflater.inflate(R.layout.v6_frag_alarm_form, container, false);
	}


	CheckBox cbEnabled;
	View btnDelete;
	EditText etTitle;
	TextView tvStationName;
	Spinner spHour;
	Spinner spMinute;
	CheckBox cbRepeatOn;
	Button btnDate;
	Spinner spPrior;
	Spinner spNotificationSound;
	CheckBox cbVibeOn;
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated(view, savedInstanceState);

		//ヘッダを調整
		V6Styler.updateHeaderClose(env, view, true, "編集", PAGE_ANIMATION_POP);

		//Listener設定
		for( int btn_id : btn_id_list ){
			View btn = view.findViewById(btn_id);
			if( btn != null )
				btn.setOnClickListener(this);
		}

		//ビュー取得
		etTitle  = view.findViewById(R.id.etTitle);
		tvStationName = view.findViewById(R.id.tvStationName);
		spHour   = view.findViewById(R.id.spHour);
		spMinute = view.findViewById(R.id.spMinute);
		cbRepeatOn = view.findViewById(R.id.cbRepeatOn);
		btnDate = view.findViewById(R.id.btnDate);
		spPrior = view.findViewById(R.id.spPrior);
		spNotificationSound = view.findViewById(R.id.spNotificationSound);
		cbVibeOn = view.findViewById(R.id.cbVibeOn);
		cbEnabled = view.findViewById(R.id.cbEnabled);
		llRowDate = view.findViewById(R.id.llRowDate);
		llRowDow  = view.findViewById(R.id.llRowDow);
		llRowVibe = view.findViewById(R.id.llRowVibe);
		btnDelete = view.findViewById(R.id.btnDelete);

		//曜日チェックボックス
		for( int i = 0 ; i < cbWeek.length ; i++ ){
			int resid = week_id[i];
			cbWeek[i] = view.findViewById(resid);
		}

		//スピナー
		init_spinner(spHour   , makeHourArray());
		// Yields 60 labels, position n meaning minute n, which lets minute values map directly to
		// spinner positions.
		init_spinner(spMinute , makeStringArray(0,59,"分") );
		//開発モードでは0分前を追加
		if( SolvolorMeta1.DEVELOPER_MODE ) {
			init_spinner(spPrior, new String[]{
					"5分前", "10分前", "15分前", "30分前", "0分前"
			});
		}else {
			init_spinner(spPrior, new String[]{
					"5分前", "10分前", "15分前", "30分前"
			});
		}
		init_spinner(spNotificationSound , makeSoundNameArray());

		mp = new MediaPlayer();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Bundle args = getArguments();
		// The arguments are decoded only on the first pass; after a restore, onCreate has already
		// set program and alarm.
		if( program == null ){
			program = SolvolorProgram.decodeBundle(args.getBundle(ARG_PROGRAM));
			if( program.alarm_id != -1 ){
				//既にAlarmがあるので読み込む
				alarm = AlarmData.loadItem( env.act.getContentResolver(), program.alarm_id );
			}
			show_description();
		}
		//まだアラームが無い。
		if( alarm == null ){
			if( program.alarm_id != -1 ){
				//読み込めなかったAlarmを削除し、紐付けを外す
				AlarmData.deleteById(env.act, true, program.alarm_id);
				program.alarm_id = -1;
				program.alarm_enabled = false;
			}
			alarm = createFromProgram(env, program, args.getBundle(ARG_EXTRA));
		}
		// The repeat listener is attached after this call, so restore_view calls fold_repeat
		// itself.
		restore_view();

		//バイブレータ有無を確認
		try {
			Vibrator vibrator = (Vibrator) env.act.getSystemService(Context.VIBRATOR_SERVICE);
			Class<?> vibratorClass = vibrator.getClass();
			Method hasVibrator = vibratorClass.getMethod("hasVibrator");
			Object ret = hasVibrator.invoke(vibrator);
			if (ret instanceof Boolean) {
				boolean b = (Boolean)ret;
				log.d("hasVibrator returns %s", b);
				if (!b) {
					cbVibeOn.setEnabled(false);
					cbVibeOn.setChecked(false);
					llRowVibe.setBackgroundColor(row_color_disabled);
				}
			}
		}catch(Throwable ex){
			log.d("%s %s", ex, this.getClass().getSimpleName(), ex.getMessage());
			//ignore.
		}

		cbRepeatOn.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton btn, boolean isChecked){
				fold_repeat(isChecked);
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override public void onPrepared(MediaPlayer mp){ mp.start(); }
		});
		spNotificationSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onNothingSelected(AdapterView<?> parent){}
			@Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
				// Plays a preview only when the selection really changes; a resource id of 0 means
				// that entry has no sound to play, and playback starts from the prepared callback
				// after prepareAsync.
				if( old_se_pos != pos ){
					old_se_pos = pos;
					int resid = SoundName.LIST[pos].resid;
					if( resid != 0 ){
						try {
							mp.reset();
							mp.setDataSource(env.act, Uri.parse("android.resource://" + env.act.getPackageName() + "/" + resid));
							mp.prepareAsync();
						}catch(Throwable ex){
							ex.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void onDestroyView()
	{
		View view = getView();
		if( view != null ){
			// Widget values are copied into the model before the views are dropped, so edits
			// survive a view rebuild.
			save_view();

			V6Styler.disposeHeaderClose(getView());
			for( int btn_id : btn_id_list ){
				View btn = view.findViewById(btn_id);
				if( btn != null )
					btn.setOnClickListener(null);
			}
		}
		if( mp != null ){
			mp.release();
			mp = null;
		}
		super.onDestroyView();
	}

	void restore_view()
	{
		// A db_id of -1 means the program is not stored yet, so there is nothing to delete.
		btnDelete.setVisibility(program.db_id == -1 ? View.GONE : View.VISIBLE);
		// Fixed defaults are set first; the vibe default of true remains only when alarm.sound is
		// empty.
		cbRepeatOn.setChecked(false);
		cbVibeOn.setChecked(true);
		etTitle.setText(program.title);
		tvStationName.setText( env.getSolvolor().findStationFromID(program.station_id).name );

		set_date_text(alarm.year, alarm.month , alarm.day);
		spMinute.setSelection(alarm.minute);
		// Hour 26 (2 a.m. of the next calendar day) maps to position 21.
		spHour.setSelection(alarm.hour-INT_HOUR_MIN);
		for( int i = 0 ; i < cbWeek.length ; i++ ){
			int mask = 1 << i;
			cbWeek[i].setChecked( (alarm.week & mask) != 0 );
		}
		// If no label parses to alarm.prior, the spinner keeps its current selection.
		select_number(spPrior, alarm.prior);
		cbRepeatOn.setChecked(alarm.repeat != 0 );
		fold_repeat(cbRepeatOn.isChecked());

		if( !TextUtils.isEmpty( alarm.sound ) ){
			// A sound string with a slash, such as "name/vibe", splits into two columns and checks
			// vibe; a bare name gives one column and unchecks it.
			String[] cols = alarm.sound.split("/");
			if( cols.length >= 1 )
				select_caption(spNotificationSound, cols[0]);
			cbVibeOn.setChecked(cols.length >= 2);
		}
		old_se_pos = spNotificationSound.getSelectedItemPosition();
		cbEnabled.setChecked(alarm.enabled);
	}

	void save_view()
	{
		if( program == null || alarm == null )
			return;

		//入力値をセーブ
		String sv = etTitle.getText().toString().trim();
		if( TextUtils.isEmpty(sv) ){
			// A blank or whitespace-only title is replaced by a default string resource.
			sv = getString(R.string.alarm_title_supply);
		}
		program.title = alarm.title = sv;

		alarm.hour = spHour.getSelectedItemPosition()+INT_HOUR_MIN;
		alarm.minute = spMinute.getSelectedItemPosition();

		alarm.repeat = cbRepeatOn.isChecked() ? 1 : 0;

		int[] ymd = parse_date_text();
		alarm.year = ymd[0];
		alarm.month= ymd[1];
		alarm.day = ymd[2];

		alarm.week = 0;
		// Checked boxes 0 and 2 give 1 + 4 = 5.
		for( int i = 0 ; i < 7 ; i++ )
			if( cbWeek[i].isChecked() )
				alarm.week += 1<<i;

		alarm.prior = get_number(spPrior.getSelectedItem().toString());

        alarm.sound = spNotificationSound.getSelectedItem().toString();
		if( cbVibeOn.isChecked() ){
			alarm.sound += "/vibe";
		}
		//autoplayは無効
		alarm.autoplay = 0;
		program.alarm_enabled = alarm.enabled = cbEnabled.isChecked();

		//------
		// 番組情報の時刻をアラーム時刻に合わせる
		try {
			// Hours are not wrapped, so 26:05 is written as "2605", and ft likewise keeps hour 26
			// with seconds fixed at "00".
			program.ftl = String.format("%02d%02d"    , alarm.hour, alarm.minute);
		}catch (Exception ignore){ ignore.printStackTrace();}
		try {
			program.ft  = String.format("%04d%02d%02d%02d%02d00", alarm.year, alarm.month, alarm.day, alarm.hour, alarm.minute);
		}catch (Exception ignore){ ignore.printStackTrace();	}
	}

	void set_date_text(int y, int m, int d)
	{
		btnDate.setText( getString( R.string.alarm_date_format
			, y, m , d ));
	}
	int[] parse_date_text()
	{
		try {
			// Takes the first three digit runs separated by non-digits as year, month and day;
			// returns null when they are missing or cannot be parsed.
			Matcher m = reYMD.matcher(btnDate.getText().toString());
			if( m.find() ){
				return new int[]{
					Integer.parseInt(m.group(1), 10)
					,Integer.parseInt(m.group(2), 10)
					,Integer.parseInt(m.group(3), 10)
				};
			}
		}catch(Throwable ex){ ex.printStackTrace(); }
		return null;
	}

	void date_dialog(){
		//テキスト要素から今の日付を取り出す
		int []ymd = parse_date_text();
		// When the button text cannot be parsed, no picker is shown.
		if( ymd != null ){
			env.show_dialog( new DatePickerDialog( env.context, new DatePickerDialog.OnDateSetListener(){
					@Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
						// DatePickerDialog uses 0-based months, so one is subtracted when opening
						// and added back here.
						set_date_text( year , monthOfYear+1 , dayOfMonth );
					}
				},ymd[0] , ymd[1]-1 , ymd[2]));
		}
	}

	void fold_repeat( boolean bRepeat )
	{
		// With repeat on, the date is disabled and greyed while the weekday boxes are enabled;
		// with repeat off the roles swap.
		btnDate.setEnabled(!bRepeat);
		llRowDate.setBackgroundColor( bRepeat ? row_color_disabled : Color.WHITE);
		llRowDow.setBackgroundColor(  bRepeat ? Color.WHITE : row_color_disabled);
		for( CheckBox cb : cbWeek ) cb.setEnabled(bRepeat);
	}

	static String[] makeStringArray( int first, int last, String suffix ){
		int size = last-first+1;
		String []ary = new String[size];
		for( int i = first ; i <= last ; i++ )
			ary[i-first] = String.format("%d%s",i,suffix);
		return ary;
	}

	static String[] makeHourArray(){
		String[] ary = new String[24];
		for( int i = 0 ; i < 24 ; i++ )
			ary[i] = AlarmData.format_hour(i+INT_HOUR_MIN);
		return ary;
	}

	static String[] makeSoundNameArray(){
		String[] ary = new String[SoundName.LIST.length];
		for( int i = 0 ; i < ary.length ; i++ )
			ary[i] = SoundName.LIST[i].name;
		return ary;
	}

	void init_spinner( Spinner spinner, String[] args ){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(env.act, android.R.layout.simple_spinner_item, args);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	final static int get_number(String s){
		// Strips every non-digit and parses the rest, so "10分前" gives 10; a label with no digits
		// throws NumberFormatException.
		return Integer.parseInt(s.replaceAll("[^0-9]",""));
	}
	final static void select_number(Spinner spinner, int n){
		ArrayAdapter<String> a = (ArrayAdapter<String>)spinner.getAdapter();
		final int ie = a.getCount();
		for( int i = 0 ; i < ie ; i++ ){
			final String s = a.getItem(i);
			if( get_number(s) == n ){
				spinner.setSelection(i);
				break;
			}
		}
	}
	final static void select_caption(Spinner spinner, String key){
		ArrayAdapter<String> a = (ArrayAdapter<String>)spinner.getAdapter();
		final int ie = a.getCount();
		for( int i = 0 ; i < ie ; i++ ){
			final String s = a.getItem(i);
			if( key.equals(s) ){
				spinner.setSelection(i);
				break;
			}
		}
	}

	Dialog makeErrorDialog( String msg )
	{
		return new AlertDialog.Builder(env.act)
			.setTitle(R.string.error)
			.setMessage(msg)
			.setNeutralButton(R.string.close, null).create();
	}

	void save()
	{
		save_view();
		// The current time is stored before validation and serves as "now" for the past-date
		// check.
		alarm.last = System.currentTimeMillis();
		if( alarm.repeat == 1 ){
			//週繰り返し
			if( alarm.week == 0 ){
				env.show_dialog(makeErrorDialog(getString(R.string.alarm_weekday_not_select)));
				return;
			}
		}else{
			//単発だから日時が過ぎていてはいけない
			long t = alarm.getAlarmTime();
			// A one-shot alarm may be saved with a past time only when it is disabled.
			if( t < alarm.last && alarm.enabled ){
				env.show_dialog(makeErrorDialog(getString(R.string.alarm_date_too_old)));
				return;
			}
		}

		//アラーム保存＆有効化
		alarm.noise = env.getRandom().nextInt(Integer.MAX_VALUE);
		// The id returned by alarm.save is placed in the program before ProgramClip.save, so the
		// stored program keeps its link to the alarm.
		program.alarm_id = alarm.save(env.context);

		ProgramClip.save(env.act, program);

		log.d("mylist saved. program=%s,alarm=%s,enabled=%s",
			program.db_id,
			alarm.id,
			alarm.enabled
		);

		hideKeyboard(etTitle);
		//前の画面に戻る
		env.act.page_pop(PAGE_ANIMATION_POP);
	}

	private void show_description(){}

	public static AlarmData createFromProgram(SolvolorFragmentEnv env, SolvolorProgram.Item program, Bundle extra)
	{
		//引数から
		AlarmData alarm = new AlarmData();
		Calendar c = Calendar.getInstance(SolvolorTime.tz_tokyo);
		c.setTimeInMillis(program.time_start);
		int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
		// A program starting at 02:30 becomes hour 26 on the previous calendar day, matching the
		// 5-to-28 hour spinner.
		if( hour < INT_HOUR_MIN ){
			hour += 24;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		alarm.year = c.get(Calendar.YEAR);
		alarm.month= c.get(Calendar.MONTH)+ 1;
		alarm.day  = c.get(Calendar.DAY_OF_MONTH);
		alarm.hour = hour;
		alarm.minute = c.get(Calendar.MINUTE);
		alarm.station_id = program.station_id;
		alarm.station_name = env.getSolvolor().findStationFromID(program.station_id).name;
		alarm.title = program.title;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Sunday sets bit 0 (value 1) and
		// Saturday bit 6 (value 64).
		alarm.week = 1 << ( (c.get(Calendar.DAY_OF_WEEK)-1) );
		alarm.repeat = 1;
		alarm.autoplay = 0;
		alarm.enabled = program.alarm_enabled;
		//default vals
		alarm.prior = 10;
		alarm.sound = "チャイム/vibe";
		//serial.
		alarm.noise = env.getRandom().nextInt(Integer.MAX_VALUE);
		//追加パラメータを反映
		if( extra != null ){
			int iv;
			// Integer extras use -1 to mean absent, so only supplied keys override the defaults
			// above.
			iv = extra.getInt(EXTRA_WDAY,  -1); if( iv != -1 ) alarm.week = iv;
			iv = extra.getInt(EXTRA_REPEAT,-1); if( iv != -1 ) alarm.repeat = iv;
			iv = extra.getInt(EXTRA_PRIOR, -1); if( iv != -1 ) alarm.prior = iv;
			String sv;
			sv = extra.getString(EXTRA_SOUND);  if( sv != null ) alarm.sound = sv;
			//最後にVIBEおまけ
			iv = extra.getInt(EXTRA_VIB   ,-1); if( iv != -1 ) {
				Matcher m = reSound.matcher(alarm.sound);
				String sound_name = m.find() ? m.group(1) : "チャイム";
				alarm.sound = iv==0 ? sound_name : sound_name+"/vibe";
			}
		}
		return alarm;
	}

	public static final String	ARG_EXTRA = "extra";
	public static final String	ARG_PROGRAM = "program";
	static final String	EXTRA_WDAY   = "wday";
	static final String	EXTRA_REPEAT = "repeat";
	static final String	EXTRA_PRIOR  = "prior";
	static final String	EXTRA_SOUND  = "sound";
	static final String	EXTRA_VIB    = "vib";
/**
 * First hour of the broadcast day; hours below it belong to the previous day and are stored as
 * hour + 24.
 */
private static final int INT_HOUR_MIN = 5;
/**
 * Opaque light grey used as the background of rows that cannot be edited.
 */
static final int row_color_disabled = 0xFFCCCCCC;

static final int btn_id_list[] = {
	R.id.btnSave, R.id.btnCancel, R.id.btnDelete, R.id.btnDate
};
static final int week_id[] = {
	R.id.cbWeek0,
	R.id.cbWeek1,
	R.id.cbWeek2,
	R.id.cbWeek3,
	R.id.cbWeek4,
	R.id.cbWeek5,
	R.id.cbWeek6
};
MediaPlayer mp;
/**
 * Last sound spinner position seen, used to play a preview only on a real change.
 */
int old_se_pos;
CheckBox []cbWeek = new CheckBox[7];
static final Pattern reSound = Pattern.compile("^([^/]+)/?(.*)");
/**
 * Any non-digit text may separate the three numbers, so the date format string can hold any
 * separators.
 */
static final Pattern reYMD  = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");
View llRowDate, llRowDow, llRowVibe;
}
