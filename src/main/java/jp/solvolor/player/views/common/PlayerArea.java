/*
 * The main screen's header bar: it wires buttons to play, stop, volume, station selection and
 * program navigation, and reflects the player's state. onResume refreshes the play state and
 * registers a player event listener that onPause removes, so the two must be called in pairs.
 * Play-state updates are posted to the environment's handler and set the enabled state of play and
 * stop and the area label. updateState switches which header parts are visible for the current
 * fragment, and onPlayingProgramChanged feeds the program text to the ticker. The environment is
 * taken lazily from the ActMain context.
 */
package jp.solvolor.Player.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.R;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.activity.ActStationSelect;
import jp.solvolor.Player.model.Program;
import jp.solvolor.Player.views.program.FragmentProgram;
import jp.solvolor.Player.views.schedule.FragmentSchedule;
import jp.solvolor.Player.views.setting.FragmentSetting;

public class PlayerArea extends FrameLayout {

	View playButton;
	View stopButton;
	View volumeButton;
	View selectButtonLeft;
	View listeningButton;
	View programButton;

	View logoView;

	View playerParent;
	View headerParent;
	TextView titleText;
	TextView tvCurrentArea;

	TickerTextView tickerView;

	/**
	 * Filled by getEnv(); the station-select listener reads this field directly, so it holds a
	 * value only after getEnv() has run, as onResume does.
	 */
	private HelperEnvUISolvolor env;

	public PlayerArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PlayerArea(Context context) {
		super(context);
		init(context);
	}

	public PlayerArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * All three constructors run this, so the views and listeners exist however the header is
	 * created.
	 */
	void init(Context context) {
		inflate(context, R.layout.header_main, this);

		tvCurrentArea = findViewById(R.id.header_logo_area);

		playButton = findViewById(R.id.header_player_play);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getEnv().solvolor.play_restart(0);
			}
		});

		stopButton = findViewById(R.id.header_player_stop);
		stopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getEnv().solvolor.play_stop(PlayStopReason.UserControl);
			}
		});

		volumeButton = findViewById(R.id.header_player_volume);
		volumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActMain)getContext()).toggleVolumeIndicator();
			}
		});

		// One listener serves both select controls; it opens station selection with the playing
		// station's id, or null when there is no station.
		OnClickListener progListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SolvolorStation station = env.solvolor.getPlayStatus().getStation();
				ActStationSelect.open(env, (station != null) ? station.id : null, null, false, 0);
			}
		};

		selectButtonLeft = findViewById(R.id.header_select_left);
		selectButtonLeft.setOnClickListener(progListener);

		findViewById(R.id.header_player_select).setOnClickListener(progListener);

		listeningButton = findViewById(R.id.header_listening);
		listeningButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActMain)getContext()).onProgramSelected(null, null, false);
			}
		});

		programButton = findViewById(R.id.header_progleft);
		programButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActMain)getContext()).onProgramButtonClick();
			}
		});

		logoView = findViewById(R.id.header_logo);

		tickerView = findViewById(R.id.header_ticker);

		playerParent = findViewById(R.id.header_player_parent);
		headerParent = findViewById(R.id.header_parent);
	}

	private HelperEnvUISolvolor getEnv() {

		if (env == null) {
			env = ((ActMain)getContext()).getEnv();
		}

		return env;
	}

	// ////////////////////////////////
	// Solvolor Player 系 メソッド
	// ////////////////////////////////

	private void updatePlayState() {

		// The update is posted to the environment's handler so player events are applied to views
		// on that handler's thread, and it is skipped once the environment is finishing.
		getEnv().handler.post(new Runnable() {

			@Override
			public void run() {

				if ( ! env.isFinishing()) {

					boolean bPlaying = env.solvolor.getPlayStatus().isPlaying();

					playButton.setEnabled(!bPlaying);
					stopButton.setEnabled(bPlaying);

					SolvolorArea roman = env.solvolor.getLocalArea();

					if (roman != null) {
						// Every case-insensitive "japan" is removed from the area's roman name,
						// then the result is trimmed and upper-cased; e.g. "Kanto Japan" becomes
						// "KANTO".
						Pattern reJapan = Pattern.compile("japan", Pattern.CASE_INSENSITIVE);
						String textArea = reJapan.matcher(roman.roman).replaceAll("").trim().toUpperCase();
						tvCurrentArea.setText(textArea);
					}
				}
			}
		});
	}

	/**
	 * Registration here is undone only by onPause, so each onResume needs a matching onPause.
	 */
	public void onResume() {
		updatePlayState();
		getEnv().solvolor.addEventListener(solvolor_listener);
	}

	public void onPause() {
		getEnv().solvolor.removeEventListener(solvolor_listener);
	}

	private SolvolorEventListener solvolor_listener = new SolvolorEventListener() {

		@Override
		public void onEvent(int id_) {

			// Only these four events change what the header shows; all others fall through without
			// an update.
			switch (id_) {
				case SolvolorEventListener.ACTIVITY_RESUME:
				case SolvolorEventListener.AREAAUTH_AREA_CHANGED:
				case SolvolorEventListener.PLAY_START:
				case SolvolorEventListener.PLAY_STOP:
					updatePlayState();
					break;
				default:
					// 他のイベントもあるが;
					// こっち関心ないのでどうでも良い.
					break;
			}
		}
	};

	/**
	 * 状態を更新する
	 */
	public void updateState(final Class<?> fragmentClass, boolean isOnAir_) {

		// A null class only updates the listening button from isOnAir_ and leaves visibility as it
		// was.
		if (fragmentClass == null) {
			listeningButton.setEnabled(isOnAir_);
		}
		else {

			if (fragmentClass.equals(FragmentSchedule.class)) {// 番組表

				selectButtonLeft.setVisibility(View.INVISIBLE);
				programButton.setVisibility(View.INVISIBLE);
				listeningButton.setEnabled(true);

				logoView.setVisibility(View.VISIBLE);
				tvCurrentArea.setVisibility(View.VISIBLE);
				playerParent.setVisibility(View.VISIBLE);
				headerParent.setVisibility(View.GONE);
			}
			else {

				// The program screen hides the logo and area label but shows the program button,
				// and listening follows isOnAir_.
				if (fragmentClass.equals(FragmentProgram.class)) {

					selectButtonLeft.setVisibility(View.INVISIBLE);
					programButton.setVisibility(View.VISIBLE);
					listeningButton.setEnabled(isOnAir_);

					logoView.setVisibility(View.INVISIBLE);
					tvCurrentArea.setVisibility(View.INVISIBLE);
					playerParent.setVisibility(View.VISIBLE);
					headerParent.setVisibility(View.GONE);

				}
				else {

					// Settings swaps the player controls for the plain header and leaves the other
					// views as they were.
					if (fragmentClass.equals(FragmentSetting.class)) {// 設定

						playerParent.setVisibility(View.GONE);
						headerParent.setVisibility(View.VISIBLE);

					}
					else {

						// Any other fragment gets the same layout as the schedule screen.
						selectButtonLeft.setVisibility(View.INVISIBLE);

						programButton.setVisibility(View.INVISIBLE);
						listeningButton.setEnabled(true);

						logoView.setVisibility(View.VISIBLE);
						tvCurrentArea.setVisibility(View.VISIBLE);
						playerParent.setVisibility(View.VISIBLE);
						headerParent.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Station name, air time and title, separated by two spaces each.
	 */
	private static final String FORMAT_TICKER = "%s  %s  %s";

	/**
	 * 番組情報のテキストを更新する
	 * 
	 * @param program_
	 */
	public void onPlayingProgramChanged(Program program_) {

		setTickerText(program_);
	}

	private void setTickerText(Program program_) {

		String text = "";

		// A missing ticker view is only logged; a null program clears the text without starting
		// the ticker; otherwise the formatted line goes through setTickerText so it is rebuilt for
		// scrolling.
		if (tickerView == null) {
			Log.e("solvolor", "missing tickerView!!");
		}
		else if (program_ == null) {
			tickerView.setText("");
		}
		else {
			text = String.format(FORMAT_TICKER, program_.station.station_name, program_.getOnAirTime(" 〜 "), program_.title);
			tickerView.setTickerText(text);
		}
	}

}
