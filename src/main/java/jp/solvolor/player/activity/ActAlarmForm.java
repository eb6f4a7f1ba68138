/*
 * Edits one alarm, either a new one or one stored under the intent's data URI, and saves it as
 * AlarmData linked to a program clip. onCreate finds the views, fills the spinners and picks one
 * of three sources: the stored alarm through render(Uri), a "reg" extra URI through
 * renderFromCustomScheme, or the program extras through render(Intent). Every form keeps the same
 * hour scheme: spinner position p means hour p+5, so one day runs from 05:00 to 28:59. The date
 * lives only as text on btnDate, and parse_date_text reads it back for the date picker and for
 * save. save then builds the record, checks it, stores it and updates or creates the clip.
 */
package jp.solvolor.Player.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorActivityBase;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.alarm.SoundName;
import jp.solvolor.Player.helper.ProgramInfo;
import jp.solvolor.Player.model.Program;
import jp.solvolor.player.table.ProgramClip;

public class ActAlarmForm extends SolvolorActivityBase {
	public static final String KEY_CLIP_ID="KEY_CLIP_ID";
	/**
	 * Clip linked to this alarm, read from KEY_CLIP_ID; -1 means no clip yet, so save creates one.
	 */
	public long clipId;
	String station_id ;
	String program_title;
	EditText etTitle;
	Spinner spHour;
	Spinner spMinute;
	CheckBox cbRepeatOn;
	Button btnDate;
	Spinner spPrior;
	Spinner spNotificationSound;
	CheckBox cbVibeOn;
	CheckBox cbEnabled;
	TextView tvStationName;
	View btnDelete;
	/**
	 * Index 0 is Sunday through index 6 Saturday, which gives bit i of the saved week mask.
	 */
	CheckBox[] cbWeek= new CheckBox[7];
	View llDateGroup;
	View llWeekGroup;
	static final int alarm_max=10;
	View llRowDate;
	View llRowDow;
	View llRowVibe;
	/**
	 * Opaque grey used as the background of rows whose controls are switched off.
	 */
	static final int row_color_disabled = 0xffcccccc;
	static final int[]week_id = new int[]{
		R.id.cbWeek0,R.id.cbWeek1,R.id.cbWeek2,R.id.cbWeek3,R.id.cbWeek4,R.id.cbWeek5,R.id.cbWeek6
	};
	static Pattern reDate = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");
	static Pattern reTime = Pattern.compile("(\\d+)\\D+(\\d+)");
	static final Pattern reYMD = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");
	static final Random noise_seed = new Random();
	
	/**
	 * Shared by the save, cancel, delete and date buttons; the delete branch removes the row only
	 * after the user confirms in a dialog.
	 */
	View.OnClickListener click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnSave:
				save();
				break;
			case R.id.btnDelete:
				env.show_dialog(new AlertDialog.Builder(env.context)
				.setCancelable(true)
				.setMessage(getString(R.string.alarm_delete_warning,program_title))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						env.cr.delete(getIntent().getData(), null, null);
						// Passing -1 as the alarm id detaches the deleted alarm from its clip.
						ProgramClip.updateAlarmState(getApplicationContext(),clipId,-1,false);
						finish();
					}
				}));
			break;
			case R.id.btnCancel:
				finish();
				break;
			case R.id.btnDate:
				date_dialog();				
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_alarm_form);
		setHeader2(R.drawable.back_back_state,getString(R.string.alarm_setting));

		etTitle = (EditText) findViewById(R.id.etTitle);
		tvStationName = (TextView) findViewById(R.id.tvStationName);
		spHour = (Spinner) findViewById(R.id.spHour);
		spMinute = (Spinner) findViewById(R.id.spMinute);

		cbRepeatOn = (CheckBox) findViewById(R.id.cbRepeatOn);
		btnDate = (Button) findViewById(R.id.btnDate);
		spPrior = (Spinner) findViewById(R.id.spPrior);
		spNotificationSound = (Spinner) findViewById(R.id.spNotificationSound);
		cbVibeOn = (CheckBox) findViewById(R.id.cbVibeOn);
		cbEnabled = (CheckBox) findViewById(R.id.cbEnabled);		
		llRowDate = findViewById(R.id.llRowDate);
		llRowDow = findViewById(R.id.llRowDow);
		llRowVibe = findViewById(R.id.llRowVibe);
		btnDelete = findViewById(R.id.btnDelete);
		
		// All weekdays start checked; the render methods may narrow this afterwards.
		for(int i=0;i<cbWeek.length;i++){
			int resid = week_id[i];
			cbWeek[i] = (CheckBox)findViewById(resid);	
			cbWeek[i].setChecked(true);
		}
		
		init_spinner(spHour    ,makeHourArray());
		init_spinner(spMinute  ,makeStringArray(0,59,"分"));
		init_spinner(spPrior   ,new String[]{"5分前","10分前","15分前","30分前"});
		init_spinner(spNotificationSound, makeSoundNameArray());
		cbRepeatOn.setChecked(false);
		cbVibeOn.setChecked(true);

		findViewById(R.id.btnSave  ).setOnClickListener(click_listener);
		findViewById(R.id.btnCancel).setOnClickListener(click_listener);
		btnDelete.setOnClickListener(click_listener);
		btnDate.setOnClickListener(click_listener);
		
		cbRepeatOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fold_repeat(isChecked);
			}
		});
		final Intent intent=getIntent();
		clipId = intent.getLongExtra(KEY_CLIP_ID , -1);
		Uri uri = intent.getData();
		if( uri != null ){
			btnDelete.setVisibility(View.VISIBLE);
			if(!render( uri)){
				finish();
			}
		} else {
			btnDelete.setVisibility(View.GONE);
			Uri reg = intent.getParcelableExtra("reg");
			if(reg != null){
				renderFromCustomScheme(reg);
			} else {
				render(intent);
			}
			// A new alarm is refused once the limit is reached; the first-use description appears
			// only when the form stays open.
			if(! check_count() ) show_description();
		}
		// Applied after rendering, because the render methods may set the repeat box before its
		// listener fires.
		fold_repeat(cbRepeatOn.isChecked());
		// One player previews the sound picked in spNotificationSound; playback starts only once
		// asynchronous preparation finishes.
		mp=new MediaPlayer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		spNotificationSound.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				// Compared with the position recorded in onResume, so the selection the layout
				// sets up front plays nothing and only a real change does. An entry whose resid is
				// 0 plays no sound.
				if(old_se_pos != pos){
					old_se_pos = pos;
					int resid = SoundName.LIST[pos].resid;
					if(resid != 0){
						try{
							mp.reset();
							mp.setDataSource(env.act,Uri.parse("android.resource://"+env.act.getPackageName() + "/"+ resid));
							mp.prepareAsync();
						} catch ( Throwable ex){
							ex.printStackTrace();
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		try {
			// hasVibrator is looked up by reflection
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    Method hasVibrator = vibrator.getClass().getMethod("hasVibrator");
		    Object ret= hasVibrator.invoke(vibrator);
		    if(ret instanceof Boolean){
		    	boolean b = (Boolean)ret;
		    	log.d("hasVibrator returns %s",b);
		    	// Without a vibrator the option is switched off and locked, and its row is greyed.
		    	if(!b){
			    	cbVibeOn.setEnabled(false);
			    	cbVibeOn.setChecked(false);
			    	llRowVibe.setBackgroundColor(row_color_disabled);
			    }
		    }
		} catch ( Throwable ex ){
			log.d("%s %s",ex,getClass().getSimpleName(),ex.getMessage());
		} 
	}
	static final String KEY_HIDE_ALARM_DESC="hide_alarm_description";
	/**
	 * Shows the usage dialog unless the user once ticked cbIgnore, which stores a flag in the
	 * preferences; returns whether it was shown.
	 */
	private boolean show_description(){
		boolean shown=false;
		final SharedPreferences pref = env.solvolor.pref();
		if( ! pref.getBoolean(KEY_HIDE_ALARM_DESC, false)){
			final View v=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_alarm_description,null);
			final CheckBox cb=(CheckBox)v.findViewById(R.id.cbIgnore);
			env.show_dialog(new AlertDialog.Builder(env.context)
				.setView(v)
				.setCancelable(true)
				.setNegativeButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(cb.isChecked()){
							SharedPreferences.Editor e=pref.edit();
							e.putBoolean(KEY_HIDE_ALARM_DESC, true);
							e.commit();
						}
					}
				})
			);
			shown=true;
		}
		return shown;
	}
	/**
	 * Returns true, and ends the activity with a warning, once alarm_max (10) or more alarms
	 * exist; a load failure counts as under the limit.
	 */
	private boolean check_count() {
		try{
			ArrayList<AlarmData> list=AlarmData.loadAll(env.cr);
			if(list.size()  >= ActAlarmForm.alarm_max){
				env.finish_with_message(getString(R.string.alarm_count_warning,ActAlarmForm.alarm_max));
				return true;
			}
		} catch ( Throwable ex ){
			ex.printStackTrace();
		}
		return false;
	}
	int old_se_pos;
	MediaPlayer mp;
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the current sound as already heard so the selection callback does not replay it.
		old_se_pos=spNotificationSound.getSelectedItemPosition();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any preview sound still playing when the screen leaves the foreground.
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
	void set_date_text(int year,int month,int day){
		btnDate.setText(getString(R.string.alarm_date_format, year , month , day ));
	}
	/**
	 * Reads back the first three digit runs of the button text as year, month (1-based) and day,
	 * or returns null when they are not found.
	 */
	int[] parse_date_text(){
		try {
			Matcher m=reYMD.matcher(btnDate.getText().toString());
			if( m.find() ){
				return new int[]{
					Integer.parseInt( m.group(1),10 ),
					Integer.parseInt( m.group(2),10 ),
					Integer.parseInt( m.group(3),10 )
				};
			}
		} catch ( Throwable ex){
			ex.printStackTrace();
		}
		return null;
	}
	void date_dialog(){
		int[] ymd = parse_date_text();
		if(ymd != null){
			env.show_dialog(new DatePickerDialog( env.context,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are 0-based, so the picker is opened with month-1 and its
					// result is stored plus one.
					set_date_text(year,monthOfYear +1,dayOfMonth);
				}
			}, ymd[0],ymd[1]-1,ymd[2]));
		}
	}
	/**
	 * Repeat on enables the weekday boxes and greys the date row; repeat off does the reverse.
	 */
	void fold_repeat(boolean bRepeat){
		btnDate.setEnabled(!bRepeat);
		llRowDate.setBackgroundColor( (bRepeat ? row_color_disabled : 0) );
		llRowDow.setBackgroundColor(  (bRepeat ? Color.TRANSPARENT : row_color_disabled) );
		for(CheckBox cb : cbWeek){
			cb.setEnabled(bRepeat);
		}
	}
	void render(Intent intent){
		ProgramInfo info = new ProgramInfo(intent);
		if(info.program_title != null){
			etTitle.setText(info.program_title );
		}
		tvStationName.setText(info.statin_name );
		station_id = info.station_id;
		log.d("station %s %s",station_id,info.statin_name );
		long time=info.program_time;
		log.d("time=%s",time);
		// Times of 05:00 or later stay on their own day. An 01:30 start becomes hour 25 on the
		// previous day, so spHour is set to position 20 and the date and weekday come from the day
		// before.
		if(time >= 1){
			Calendar calendar = Calendar.getInstance(SolvolorTime.tz_tokyo);
			calendar.setTimeInMillis(time);
			spMinute.setSelection(calendar.get(Calendar.MINUTE));
			int hour = calendar.get(Calendar.HOUR_OF_DAY );
			if(hour < 5){
				hour += 24;
				calendar.setTimeInMillis(time - DateUtils.DAY_IN_MILLIS);
			}
			spHour.setSelection(hour - 5);
			// Calendar.JANUARY is 0, so this turns the 0-based month into 1-based.
			set_date_text(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + Calendar.JANUARY + 1 , calendar.get(Calendar.DAY_OF_MONTH ));
			int wday = calendar.get(Calendar.DAY_OF_WEEK);
			for(int i=0;i<7;i++){
				cbWeek[i].setChecked(wday == i + Calendar.SUNDAY);
			}
		}
	}
	static String optQueryParam(Uri uri,String key,String defval){
		String v = uri.getQueryParameter(key);
		return v != null ? v : defval;
	}
	/**
	 * Fills the form from a URI whose first path segment is the station id ("_" when there is
	 * none). Query values are sname, title, day, time, dow, repeat, timing, sound and vib, and
	 * each falls back to a default when it is absent or invalid.
	 */
	void renderFromCustomScheme(Uri uri){
		List<String> list = uri.getPathSegments();
		station_id = list.size()==0 ? "_": list.get(0);
		tvStationName.setText(optQueryParam(uri, "sname", "?"));
		etTitle.setText(optQueryParam(uri,"title","?"));
		Calendar now = Calendar.getInstance(SolvolorTime.tz_tokyo);
		Matcher m;		
		try {
			m= reDate.matcher(optQueryParam(uri,"day",""));
			if( m.find() ){
				Calendar calendar = Calendar.getInstance(SolvolorTime.tz_tokyo);
				// Lenient, so out-of-range parts roll over: month 13 becomes January of the next
				// year. Setting noon keeps the day clear of midnight edges.
				calendar.setLenient(true);
				calendar.set(Integer.parseInt(m.group(1),10), Integer.parseInt(m.group(2),10)-1, Integer.parseInt(m.group(3),10),12,0,0);
				set_date_text(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + Calendar.JANUARY + 1 , calendar.get(Calendar.DAY_OF_MONTH ));
			} else {
				throw new RuntimeException("invalid url pattern");
			}
		} catch ( Throwable e){
			set_date_text(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + Calendar.JANUARY + 1 , now.get(Calendar.DAY_OF_MONTH ));
		}		
		try {			
			m=reTime.matcher(optQueryParam(uri,"time",""));
			if( m.find() ){
				int th=Integer.parseInt(m.group(1),10), tm=Integer.parseInt(m.group(2),10);
				// Accepts hours 5 to 28 to fit the spinner: "25:30" selects position 20 and minute
				// 30. Any failure resets both spinners to 05:00.
				if(th < 5 || th > 28)throw new RuntimeException("invalid hour range");
				if(tm < 0 || tm > 59)throw new RuntimeException("invalid minute range");
				spMinute.setSelection(tm);
				spHour.setSelection(th-5);					
			} else {
				throw new RuntimeException("invalid url pattern");
			}
		} catch ( Throwable e){
			spMinute.setSelection(0);
			spHour.setSelection(0);					
		}
		for(int i=0;i<7;i++) cbWeek[i].setChecked(false);
		String v=optQueryParam(uri,"dow","");
		// Each digit 0 to 6 ticks that weekday, where 0 is Sunday, and other characters are
		// skipped: "135" ticks Monday, Wednesday and Friday.
		for(int i=0,length=v.length();i<length;i++){
			int ch=v.charAt(i);
			if(ch >= '0' && ch <= '6'){
				cbWeek[ch-'0'].setChecked(true);
			}
		}
		
		cbRepeatOn.setChecked(optQueryParam(uri,"repeat","").equals("1"));
		try {			
			// Picks the lead-time entry whose digits equal the value. An unmatched number leaves
			// the selection as it is, and a non-number falls back to the first entry.
			select_number(spPrior, Integer.parseInt(optQueryParam(uri,"timing",""),10));
		} catch (Throwable e ){
			spPrior.setSelection(0);
		}
		try {
			v=optQueryParam(uri ,"sound", "1");
			select_caption(spNotificationSound, v.equals("1")?"チャイム" :"なし");
		} catch (Throwable e ){
			spNotificationSound.setSelection(0);
		}
		v=optQueryParam(uri ,"vib", "1");
		cbVibeOn.setChecked(v.equals("1"));
	}
	/**
	 * Loads the stored alarm and returns false when none exists at the URI, which makes onCreate
	 * close the form.
	 */
	boolean render(Uri uri){
		AlarmData data = AlarmData.loadItem(getContentResolver(), uri);
		if( data == null ) return false;
		
		if(data.title != null){
			program_title=data.title;
			etTitle.setText(data.title );
		}
		station_id = data.station_id;
		tvStationName.setText(data.station_name );
		spMinute.setSelection(data.minute);
		spHour.setSelection(data.hour - 5);
		set_date_text(data.year, data.month, data.day);
		select_number(spPrior, data.prior);
		cbRepeatOn.setChecked(data.repeat == 1 );
		for(int i=0;i<7;i++)cbWeek[i].setChecked(data.isWeekChecked(i));
		// The sound is stored as the sound caption with "/vibe" added when vibration is on; the
		// caption selects the spinner entry and a second part turns vibration on.
		if(data.sound!=null){
			String[]cols=data.sound.split("/");
			if(cols!=null && cols.length >= 1){
				select_caption(spNotificationSound,cols[0]);
			}
			cbVibeOn.setChecked(cols!=null && cols.length >= 2);
		}
		cbEnabled.setChecked(data.enabled);
		return true;
	}
	/**
	 * Builds one caption per integer from first to last, so with first 0 an entry's index equals
	 * its value: makeStringArray(0,59,"分") puts "7分" at position 7.
	 */
	static String[]makeStringArray(int first,int last,String suffix){
		int size=last-first+1;
		String[] ary = new String[size];
		for(int i=first;i<=last;i++){
			ary[i-first]=String.format("%d%s",i,suffix);
		}
		return ary;
	}
	/**
	 * Position i is captioned with hour i+5 as AlarmData formats it, so position 23 shows hour 28.
	 */
	static String[]makeHourArray(){
		String[] ary = new String[24];
		for(int i=0;i<24;i++){
			ary[i]=AlarmData.format_hour((i+5) );
		}
		return ary;
	}
	static String[]makeSoundNameArray(){
		String[] ary = new String[SoundName.LIST.length];
		for(int i=0;i<ary.length;i++){
			ary[i]=SoundName.LIST[i].name;
		}
		return ary;
	}
	void init_spinner(Spinner spinner,String[] args){
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,args);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	/**
	 * Keeps only the digits of a caption, so "10分前" gives 10; a caption without digits throws
	 * NumberFormatException.
	 */
	static final int get_number(String s){
		return Integer.parseInt(s.replaceAll("[^0-9]", ""));
	}
	static final void select_number(Spinner spinner,int n){
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinner.getAdapter();
		int count = adapter.getCount();
		for(int i=0;i<count;i++){
			if(get_number(adapter.getItem(i)) == n){
				spinner.setSelection(i);
				break;
			}
		}
	}
	static final void select_caption(Spinner spinner,String key){
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinner.getAdapter();
		int count = adapter.getCount();
		for(int i=0;i<count;i++){
			if(key.equals(adapter.getItem(i))){
				spinner.setSelection(i);
				break;
			}
		}
	}
	@SuppressWarnings("unused")
	void select_channel(RadioButton rb){
		rb.setChecked(true);
	}
	
	/**
	 * Builds a fresh AlarmData from the form. An edited alarm takes its id from the URI, and an
	 * empty title gets a default string. The week mask adds 1<<i for each checked box, so Monday
	 * and Wednesday give 2+8=10.
	 */
	void save(){
		AlarmData data = new AlarmData();
		Intent intent = getIntent();
		Uri uri= intent.getData();
		if( uri != null ){
			data.id = AlarmData.meta.getIDFromUri(uri);
		}
		data.title= etTitle.getText().toString().trim();
		if(data.title.length()==0){
			data.title = getString(R.string.alarm_title_supply);
		}
		data.station_id = station_id;
		data.station_name = tvStationName.getText().toString();
		data.hour = spHour.getSelectedItemPosition() + 5;
		data.minute = spMinute.getSelectedItemPosition();
		data.repeat = cbRepeatOn.isChecked() ? 1:0;
		
		// The date text is always written by set_date_text before save runs, so it holds three
		// numbers here.
		int[]ymd = parse_date_text();
		data.year = ymd[0];
		data.month= ymd[1];
		data.day  = ymd[2];
		data.week = 0;
		for(int i=0;i<7;i++){
			if(cbWeek[i].isChecked())data.week += 1 << i; 
		}
		data.prior = get_number( spPrior.getSelectedItem().toString());
		data.sound = spNotificationSound.getSelectedItem().toString();
		if(cbVibeOn.isChecked()){
			data.sound += "/vibe";
		}
		data.autoplay = 0;
		data.last  = System.currentTimeMillis();
		// Random non-negative value below Integer.MAX_VALUE, drawn anew on each save.
		data.noise = noise_seed.nextInt(Integer.MAX_VALUE);
		data.enabled = cbEnabled.isChecked();
		
		// A repeating alarm needs at least one weekday. A one-time alarm already in the past is
		// refused only when data.id is -1, so an edited alarm saves anyway.
		if( data.repeat == 1 ){
			if( data.week == 0 ){
				env.show_dialog(null,getString(R.string.alarm_weekday_not_select),R.string.close);
				return ;
			}
		} else {
			long t = data.getAlarmTime();
			if( t < data.last){
				if( data.id == -1){
					env.show_dialog(null,getString(R.string.alarm_date_too_old),R.string.close);
					return ;
				}
			}
		}
		long alarmId=data.save(env.context,true);
		// A linked clip only gets the new alarm id and enabled state; with no clip, one is built
		// from the saved alarm.
		if(clipId > -1){	
			ProgramClip.updateAlarmState(getApplicationContext(),clipId,alarmId,data.enabled);
		} else {
			data.id = alarmId;
			ProgramClip.save(getApplicationContext(),Program.fromAlarmData(data));
		}
		finish();
	}
	
}
