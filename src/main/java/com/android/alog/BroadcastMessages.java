/*
 * Turns numeric event and status codes into Japanese debug text and, when debug output is on,
 * sends that text as a broadcast Intent with an optional color. Each broadcast method logs through
 * DebugLog.logInfo, checks isDebugEnabled, builds its text (mostly through the lookup helpers
 * getStatusText, getMeasureTypeName, getLogTypeName, getLogStatusName and formatTime) and passes
 * it to broadcastMessage, which builds the Intent with createIntent. The debug switch lives in the
 * static debugEnabled field. It is read lazily from AlogPreferenceUtil on the first check, unless
 * setDebugEnabled has already filled it.
 */
package com.android.alog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Declared abstract and holds only static members, so callers use it without instances.
 */
public abstract class BroadcastMessages {
    public static final String TAG = "E";
    /**
     * The boxed Boolean uses null to mean not yet loaded. isDebugEnabled fills it from preferences
     * once and reuses it afterwards. Because it is public, other code can also write it directly,
     * and setting it back to null forces a fresh preference read.
     */
    public static Boolean debugEnabled;

    /**
     * Calling this before the first isDebugEnabled means the preference is never read. The value
     * then stays in effect until it is changed again.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Every debug broadcast starts from this Intent. It has a fixed action, and the "extra32"
     * extra carries the sending package name, which lets a receiver see where the message came
     * from.
     */
    public static Intent createIntent(Context context) {
        Intent localIntent = new Intent("sg.debug.action");
        localIntent.putExtra("extra32", context.getPackageName());
        return localIntent;
    }

    /**
     * Codes 0 to 41 and 99 have labels, and any other code yields an empty string, so the caller's
     * message ends right after its prefix. The case order is not numeric (39 and 40 come before
     * 35), which has no effect on a switch. Example: broadcastSendLogEnd(ctx, 0) sends
     * "ログ送信終了：OK".
     */
    public static String getStatusText(int result) {
        switch (result) {
            case 0:
                return "OK";
            case 1:
                return "失敗";
            case 2:
                return "パラメーターエラー";
            case 3:
                return "GPS時刻ギャップエラー";
            case 4:
                return "サービス停止中";
            case 5:
                return "ログ収集中";
            case 6:
                return "パラメータ取得失敗";
            case 7:
                return "無効状態";
            case 8:
                return "アラーム発火時間より5分以上経過";
            case 9:
                return "１日のログ収集件数(合計)到達済み";
            case 10:
                return "１日のログ収集件数(ログ種別毎)到達済み";
            case 11:
                return "手動測定最少間隔未経過";
            case 12:
                return "バックライト点灯時の自動測定最少間隔未経過";
            case 13:
                return "圏外測定ログ収集抑止時刻未経過";
            case 14:
                return "圏外測定ログ収集抑止時刻未経過(端末起動から60秒未経過) ";
            case 15:
                return "制限率";
            case 16:
                return "Wi-Fi制限率";
            case 17:
                return "国内判定不明";
            case 18:
                return "ローミング中";
            case 19:
                return "位置情報設定OFF";
            case 20:
                return "疑似ロケーションON";
            case 21:
                return "画面点灯OFF";
            case 22:
                return "ログ送信中";
            case 23:
                return "INTERNET権限無効";
            case 24:
                return "AppStandby中";
            case 25:
                return "Dozeモード中";
            case 26:
                return "データセーバーON";
            case 27:
                return "機内モードON";
            case 28:
                return "SubscriptionIdエラー";
            case 29:
                return "DL失敗";
            case 30:
                return "収集データなし";
            case 31:
                return "国外(メッシュコード)";
            case 32:
                return "Writeエラー";
            case 33:
                return "前回ログ送信から23時間未経過";
            case 34:
                return "IMSI取得エラー";
            case 39:
                return "JSONフォーマットエラー";
            case 40:
                return "コンフィグパラメーターエラー";
            case 35:
                return "ログ読み込み失敗";
            case 36:
                return "ログなし";
            case 37:
                return "コンフィグDL中";
            case 38:
                // Returns the four-letter text "null", not a null reference, so string
                // concatenation in callers is unaffected.
                return "null";
            case 41:
                return "非アクティブ";
            case 99:
                return "その他のエラー";
        }
        return "";
    }

    /**
     * Both 0 and Integer.MAX_VALUE count as normal, and 1 to 5 have names. Any other value,
     * negative ones included, is printed as a number, so 7 gives "通信結果：7".
     */
    public static String getCommunicationResult(int network_result) {
        if ((network_result == 0) || (network_result == Integer.MAX_VALUE)) {
            return "通信結果：" + "正常";
        } else if (network_result == 1) {
            return "通信結果：" + "接続タイムアウト";
        } else if (network_result == 2) {
            return "通信結果：" + "通信タイムアウト";
        } else if (network_result == 3) {
            return "通信結果：" + "IOException";
        } else if (network_result == 4) {
            return "通信結果：" + "MalformedURLException";
        } else if (network_result == 5) {
            return "通信結果：" + "SSLException";
        }
        return "通信結果：" + Integer.toString(network_result);
    }

    /**
     * Values of zero or below give an empty string. For positive values only the last four decimal
     * digits are examined, so 32120 becomes 2120, which falls in 2110 to 2130 and gives the
     * automatic label. A value such as 12105 (subtype 2105) matches no branch and also gives an
     * empty string.
     */
    public static String getMeasureTypeName(int measureType) {
        if (measureType > 0) {
            int subType = measureType % 10000;
            if ((subType >= 100) && (subType <= 299)) {
                return "手動測定";
            } else if ((subType == 2200) || (subType == 2100)) {
                return "自動測定S";
            } else if ((subType >= 1100) && (subType <= 1299)) {
                return "手動測定";
            } else if (((subType >= 2210) && (subType <= 2230)) || ((subType >= 2110) && (subType <= 2130))) {
                return "自動測定S";
            } else if ((subType == 2251) || (subType == 2151)) {
                return "他アプリ測位";
            } else if (subType == 2300) {
                return "圏外検出";
            } else if (subType == 2301) {
                return "圏内復帰";
            } else if (subType == 2302) {
                return "簡易圏外検出";
            }
        }
        return "";
    }

    /**
     * Only 0 to 3, 10 and 11 are named; any other status leaves the empty default.
     */
    public static String getLogStatusName(int status) {
        String result = "";
        switch (status) {
            case 0:
                result = "要求なし";
                break;
            case 1:
                result = "ログ収集中";
                break;
            case 2:
                result = "ログ破棄中";
                break;
            case 3:
                result = "ログ送信要求";
                break;
            case 11:
                result = "サービス実行";
                break;
            case 10:
                result = "サービス停止";
                break;
        }
        return result;
    }

    /**
     * A zero or negative time returns a single placeholder character instead of an epoch date. A
     * new SimpleDateFormat is built on each call because that class is not thread-safe and so is
     * not shared. No time zone is set, so the device default applies.
     */
    public static String formatTime(long timeMillis) {
        if (timeMillis <= 0L) {
            return "ー";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);
        return sdf.format(new Date(timeMillis));
    }

    /**
     * Types 0, 1 and 2 are named and others give an empty string. Case 2 has no break, but it is
     * the last case, so nothing falls through.
     */
    public static String getLogTypeName(int logType) {
        String str = "";

        switch (logType) {
            case 0:
                str = "ログ取得";
                break;
            case 1:
                str = "コンフィグDL";
                break;
            case 2:
                str = "ログ送信";
        }

        return str;
    }

    public static String getUpdateStatusText(boolean updateStatus) {
        if (updateStatus) {
            return "更新あり";
        }
        return "更新なし";
    }

    /**
     * The preference is read only while the cache is null. Later changes to the stored preference
     * are not seen until setDebugEnabled or a direct write replaces the cached value. The result
     * is unboxed on return.
     */
    public static boolean isDebugEnabled(Context context) {
        if (debugEnabled == null) {
            debugEnabled = AlogPreferenceUtil.getEnableDebugIntent(context);
        }

        return debugEnabled;
    }

    /**
     * The log line records only the result code. The broadcast text puts the status label and the
     * measure-type name on two lines, in green.
     */
    public static void broadcastAutoLogStop(Context context, int result, int measureType) {
        DebugLog.logInfo(TAG, "sendAutoLogStopBroadcast(): " + Integer.toString(result));
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "ログ取得終了：" + getStatusText(result) + "\n" + getMeasureTypeName(measureType), Color.GREEN);
        }
    }

    /**
     * The measure name is joined directly to the prefix with no separator. For example,
     * measureType 100 and status 0 give "ログ取得開始手動測定：OK".
     */
    public static void broadcastAutoLogStart(Context context, int measureType, int measureStatus) {
        DebugLog.logInfo(TAG, "sendAutoLogStartBroadcast(): " + Integer.toString(measureStatus));
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "ログ取得開始" + getMeasureTypeName(measureType) + "：" + getStatusText(measureStatus), Color.GREEN);
        }
    }

    /**
     * The update flag is appended on a second line only when the result is 0 (OK); for any other
     * result it is ignored.
     */
    public static void broadcastCatalogDownloadEnd(Context context, int result, boolean update) {
        DebugLog.logInfo(TAG, "sendCatalogDownloadEndBroadcast(): " + Integer.toString(result));
        if (isDebugEnabled(context)) {
            String str = "";
            if (result == 0) {
                str = "\n" + getUpdateStatusText(update);
            }
            broadcastMessage(context, "コンフィグDL終了：" + getStatusText(result) + str, Color.CYAN);
        }
    }

    /**
     * The config-related messages here and below share cyan as their color.
     */
    public static void broadcastConfigDownloadError(Context context, int result) {
        DebugLog.logInfo(TAG, "sendConfigDownloadErrorBroadcast(): " + Integer.toString(result));
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "DLエラー：" + getStatusText(result), Color.CYAN);
        }
    }

    public static void broadcastCatalogDownloadStart(Context context, int result) {
        DebugLog.logInfo(TAG, "sendCatalogDownloadStartBroadcast(): " + Integer.toString(result));
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "コンフィグDL開始：" + getStatusText(result), Color.CYAN);
        }
    }

    public static void broadcastConfigError(Context context, int result) {
        DebugLog.logInfo(TAG, "sendConfigErrorBroadcast(): " + Integer.toString(result));
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "コンフィグエラー：" + getStatusText(result), Color.CYAN);
        }
    }

    /**
     * This method checks the debug flag itself, so it can be called directly with free text. A
     * color of 0 leaves out the color extra, so the receiver must supply its own default.
     * Color.BLACK is 0xFF000000, which is non-zero, so black is still sent as a color.
     */
    public static void broadcastMessage(Context context, String msg, int color) {
        DebugLog.logInfo(TAG, "sendDebugMessageBroadcast():" + msg);
        if (isDebugEnabled(context)) {
            Intent intent = createIntent(context);
            intent.putExtra("sg.debug.ext_string_message", msg);
            if (color != 0) {
                intent.putExtra("sg.debug.ext_int_color", color);
            }

            context.sendBroadcast(intent);
        }
    }

    /**
     * The count suffix appears only when numLogs is positive. For example, type 1, numLogs 0 and
     * nextTime 0 give "次回コンフィグDL" followed by a newline and the placeholder character from
     * formatTime.
     */
    public static void broadcastNextSet(Context context, int type, long nextTime, int numLogs) {
        DebugLog.logInfo(TAG, "sendNextSetBroadcast(): " + Integer.toString(type));
        String countText = "";
        if (numLogs > 0) {
            countText = "(" + Integer.toString(numLogs) + ")";
        }

        if (isDebugEnabled(context)) {
            broadcastMessage(context, "次回" + getLogTypeName(type) + countText + "\n" + formatTime(nextTime), Color.MAGENTA);
        }
    }

    /**
     * If outside is true the text reports out-of-service detection, and if false it reports the
     * return to service. A null time leaves the text without the colon and time.
     */
    public static void broadcastOutOfServiceDetection(Context context, boolean outside, String time) {
        DebugLog.logInfo(TAG, "sendOutOfServiceDetectionBroadcast()");
        if (isDebugEnabled(context)) {
            String message = "圏外検出";
            if (!outside) {
                message = "圏内復帰";
            }
            if (time != null) {
                message = message + "：" + time;
            }

            broadcastMessage(context, message, Color.BLACK);
        }
    }

    /**
     * The boolean chooses between the in-service and out-of-service end text, sent in black.
     */
    public static void broadcastOutOfServiceDetectionEnd(Context context, boolean outside) {
        DebugLog.logInfo(TAG, "sendOutOfServiceDetectionEndBroadcast()");
        if (isDebugEnabled(context)) {
            String str = "圏内検知終了";
            if (outside) {
                str = "圏外検知終了";
            }

            broadcastMessage(context, str, Color.BLACK);
        }
    }

    /**
     * This mirrors the end message, with start text chosen by the same boolean.
     */
    public static void broadcastOutOfServiceDetectionStart(Context context, boolean outside) {
        DebugLog.logInfo(TAG, "sendOutOfServiceDetectionStartBroadcast()");
        if (isDebugEnabled(context)) {
            String str = "圏内検知開始";
            if (outside) {
                str = "圏外検知開始";
            }

            broadcastMessage(context, str, Color.BLACK);
        }
    }

    /**
     * The messages for other-app location passive listening (end, receive and start) share red as
     * their color.
     */
    public static void broadcastPassiveEnd(Context context) {
        DebugLog.logInfo(TAG, "sendPassiveEndBroadcast()");
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "他アプリ待ち受け終了", Color.RED);
        }
    }

    public static void broadcastPassiveReceive(Context context, String msg) {
        DebugLog.logInfo(TAG, "sendPassiveReceiveBroadcast(): " + msg);
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "他アプリ測位受信：" + msg, Color.RED);
        }
    }

    public static void broadcastPassiveStart(Context context) {
        DebugLog.logInfo(TAG, "sendPassiveStartBroadcast()");
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "他アプリ待ち受け開始", Color.RED);
        }
    }

    /**
     * The log-send start and end messages share blue and the status-label lookup.
     */
    public static void broadcastSendLogEnd(Context context, int result) {
        DebugLog.logInfo(TAG, "sendSendLogEndBroadcast(): " + Integer.toString(result));
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "ログ送信終了：" + getStatusText(result), Color.BLUE);
        }
    }

    public static void broadcastSendLogStart(Context context, int result) {
        DebugLog.logInfo(TAG, "sendSendLogStartBroadcast(): " + Integer.toString(result));
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "ログ送信開始：" + getStatusText(result), Color.BLUE);
        }
    }

    /**
     * The status goes through getLogStatusName, so an unknown status sends only the prefix, in
     * light gray.
     */
    public static void broadcastStatus(Context context, int status) {
        DebugLog.logInfo(TAG, "sendStatusBroadcast(): " + Integer.toString(status));
        if (isDebugEnabled(context)) {
            broadcastMessage(context, "現在のステータス：" + getLogStatusName(status), Color.LTGRAY);
        }
    }
}
