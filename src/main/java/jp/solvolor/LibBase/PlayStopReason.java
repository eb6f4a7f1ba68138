/*
 * Lists the reasons playback can stop and maps each one to the string resource for its message.
 */
package jp.solvolor.LibBase;

import android.content.Context;

import jp.solvolor.LibUtil.TextUtil;

public enum PlayStopReason {
	NoError,
	Offtimer_Elapsed,
	UserControl,
	Unknown,
	WillRestart,
	Error_Audio_Output,
	Error_Decoder,
	SessionErrorRetryExpire,
	Service_Exit,
	SplashProgress,
	Headset_Unplug,
	Audio_Unplug,
	PhoneStart,
	AudioFocusLost,
	AppExit,
	AreaChanged,
	StreamListError,
	DisabledBackgroundPlay,
	IncorrectAppID,
	LoginStateChanged,
	LoginStateChangedSilent,
	AreaFreeStateChanged,
	FetchUserInfoFailed,
	RefreshTokenInvalid,
	PlayListFinished,
	Stopper,
	TimeShiftLimiter,
	TimeShiftEnd,
	TimeShiftLastPointIsCM,
	TimeShiftTooOld,
	TimeShiftTooYoung,
	TimeShiftTooLarge,
	TimeShiftNotAllowed,
	TimeShiftTooBufferNotEnough,
	TimeShiftBadParameter,
	TimeShiftUnsupportedStation;

	/**
	 * Matches the constant name exactly, case included. Unlike valueOf, it returns null for
	 * unknown or null input instead of throwing.
	 */
	public static PlayStopReason parse(String x) {
		for (PlayStopReason value : values()) {
			if (value.name().equals(x)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * TextUtil.getEnumStringId combines this prefix with the constant's name to look up the
	 * message resource.
	 */
	private static final String resid_prefix = "PlayStop2_";

	public int getStringId(Context ctx) {
		return TextUtil.getEnumStringId(resid_prefix, name(), ctx);
	}
}
