/*
 * Turns one LogData record into a single comma-separated text row, one column per field. Each
 * field passes through its own formatter that checks range, digit count, characters or date
 * layout; most return an empty string on failure, so a bad value blanks its column without
 * shifting the others. Numbers go through formatIntParams, formatLongParams, formatFloatParams or
 * formatDoubleParams, which truncate fractions instead of rounding; text goes through
 * formatStringParams, which deletes commas and limits UTF-8 length. Some fields are also blanked
 * by the shared commOutputMask table or by the label getNetworkSystem2 derives from the record's
 * log type.
 */
package com.android.alog;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Declared abstract and made only of static members, so it is used through the class name.
 * commOutputMask is its one piece of mutable state; because it is public and static, a change to
 * it affects every later call of checkOutput.
 */
public abstract class LogIoFormatter {

    /* ==========================================================
     * 定数
     * ========================================================== */
    /** TAG */
    private static final String TAG = "LogIOFormatter";

    /**
     * START_FROM and RET are used only inside debug messages; the output row itself is built from
     * COMMA_MARK, PERIOD, BAR, SLASH and the line-break constants below.
     */
    private static final String START_FROM = "start";
    private static final String RET = "ret";
    /**
     * COMMA_MARK both separates columns in formatLogData and is deleted from text fields by
     * formatStringParams, so a comma inside a value cannot add a column.
     */
    private static final String COMMA_MARK = ",";
    private static final String BEFORE_SQUARES = " [";
    private static final String AFTER_SQUARES = "]";
    /**
     * Charset name used for every byte count and byte-level check here; byte length is what the
     * maximum-length limits in formatStringParams measure.
     */
    private static final String ENCODE = "UTF-8";
    private static final String EMPTY = "";
    /**
     * Both break characters are deleted from the finished row in formatLogData, so one record
     * always stays on one line.
     */
    private static final String LINE_FEED = "\n";
    private static final String CARRIAGE_RETURN = "\r";
    private static final String PERIOD = ".";
    /**
     * Joins list values in formatCaBands and formatCellBandwidths, and replaces commas in app
     * versions and model names.
     */
    private static final String BAR = "_";
    /**
     * Separates GPS signal strengths in formatPositionGpsReceiveStrength; the trailing one is
     * removed after the loop.
     */
    private static final String SLASH = "/";
    /**
     * The only two MCC strings formatMcc lets through; any other code, even if numeric, gives an
     * empty column.
     */
    private static final String STRING_440 = "440";
    private static final String STRING_441 = "441";
    /**
     * Whitelist for formatTerminalOsName; the comparison is exact and case-sensitive, so "android"
     * is rejected.
     */
    private static final String ANDROID = "Android";
    private static final String IOS = "iOS";
    /**
     * WIFI, GPS, NETWORK and FUSED are the only positioning modes formatPositionMeasureMode
     * outputs; any other text becomes empty.
     */
    private static final String WIFI = "Wi-Fi";
    private static final String GPS = "GPS";
    private static final String NETWORK = "Network";
    private static final String FUSED = "Fused";

    /** 通信区分(手動測定) */
    private static final String NETWORK_SYSTEM_MANUAL = "\u624b\u52d5\u6e2c\u5b9aS";
    /** 通信区分(自動測定) */
    private static final String NETWORK_SYSTEM_AUTO = "\u81ea\u52d5\u6e2c\u5b9aS";
    /** 通信区分(他アプリ測位) */
    private static final String NETWORK_SYSTEM_OTHER_APP = "\u4ed6\u30a2\u30d7\u30ea\u6e2c\u4f4d";
    /** 通信区分(圏外検出) */
    private static final String NETWORK_SYSTEM_OUT_OF_SERVICE = "\u570f\u5916\u691c\u51fa";
    /** 通信区分(圏内復帰) */
    private static final String NETWORK_SYSTEM_IN_SERVICE = "\u570f\u5185\u5fa9\u5e30";
    /** 通信区分(簡易圏外検出) */
    private static final String NETWORK_SYSTEM_SIMPLE_OUT_OF_SERVICE = "\u7c21\u6613\u570f\u5916\u691c\u51fa";

    /* ==========================================================
     * 変数
     * ========================================================== */
    /** 出力マスク(行: 出力項目の区分, 列: ログ種別) */
    public static boolean[][] commOutputMask = {
            {true, true, true},
            {true, false, false},
            {true, true, true},
            {false, false, true}
    };

    /** 存在しない場合の出力値 */
    private static final String NO_VALUE_NONE = "";

    /** 日付の数値桁数 */
    public enum DigitFormat {
        /**
         * Selects the length formatDateString3 requires: 8 digits are year, month and day; 15 and
         * 17 add hour, minute and second, then one or three trailing digits.
         */
        FORMAT_8DIGITS,
        FORMAT_15DIGITS,
        FORMAT_17DIGITS
        ;
        /**
         * Builds a new array on every call, in declaration order, so a caller may modify it
         * without affecting the enum.
         */
        public static DigitFormat[] getAllValues() {
            return new DigitFormat[]{
                    FORMAT_8DIGITS,
                    FORMAT_15DIGITS,
                    FORMAT_17DIGITS
            };
        }
    };

    /** 種別 */
    public enum PatternType {
        /**
         * HALF makes formatStringParams require isHalfWidth, that is only one-byte UTF-8
         * characters; HALF_NUMERIC requires isHalfNumeric2, that is only ASCII digits.
         */
        HALF,
        HALF_NUMERIC
        ;
        /**
         * Same contract as DigitFormat.getAllValues: a fresh array in declaration order.
         */
        public static PatternType[] getAllValues() {
            return new PatternType[]{
                    HALF,
                    HALF_NUMERIC
            };
        }
    };

    /** 文字列カット優先度 */
    public enum TrimPriority {
        /**
         * In formatStringParams, NONE turns an over-long value into an empty string, FOREWARD
         * keeps its first maxByteLengthValue characters and BACKWARD keeps its last ones.
         */
        NONE,
        /** 前からカット. */
        FOREWARD,
        /** 後ろからカット. */
        BACKWARD
        ;
        /**
         * Fresh array in declaration order on each call.
         */
        public static TrimPriority[] getAllValues() {
            return new TrimPriority[]{
                    NONE,
                    FOREWARD,
                    BACKWARD
            };
        }
    };

    /**
     * Checks the plugged code against 0 to 99 via formatIntParams; a negative or three-digit code
     * yields an empty column rather than an error.
     */
    static public String formatBatteryPlugged2(int batteryPlugged) {
        DebugLog.logInfo(TAG, "formatBatteryPlugged(): batteryPlugged = " + batteryPlugged);

        String batteryplugged2 = NO_VALUE_NONE;

        // 取得値チェック
        batteryplugged2 = formatIntParams(batteryPlugged, 0, 99);

        DebugLog.logInfo(TAG, "formatBatteryPlugged(): " + RET + " = " + batteryplugged2);
        return batteryplugged2;
    }

    /**
     * Used for both the start and end communication system in formatLogData; codes outside 0 to 99
     * become empty.
     */
    static public String formatCommSystem2(int commSystem) {

        DebugLog.logInfo(TAG, "formatCommSystem(): commSystem = " + commSystem);

        String commSystem2 = NO_VALUE_NONE;

        // 取得値チェック
        commSystem2 = formatIntParams(commSystem, 0, 99);

        DebugLog.logInfo(TAG, "formatCommSystem(): " + RET + " = " + commSystem2);

        return commSystem2;
    }

    /**
     * Same 0 to 99 check as formatCommSystem2, but first gated by mask row 3, which the initial
     * table sets only for column 2, so for log types 0 and 1 both out-of-service system columns
     * are empty.
     */
    static public String formatOutOfServiceCommSystem2(int commSystem, int logType) {

        DebugLog.logInfo(TAG, "formatOutOfServiceCommSystem(): commSystem = " + commSystem);
        if (!checkOutput(logType, 3)) {
            return NO_VALUE_NONE;
        }

        String outOfServiceCommSystem2 = NO_VALUE_NONE;

        // 取得値チェック
        outOfServiceCommSystem2 = formatIntParams(commSystem, 0, 99);

        DebugLog.logInfo(TAG, "formatOutOfServiceCommSystem(): " + RET + " = " + outOfServiceCommSystem2);

        return outOfServiceCommSystem2;
    }

    /**
     * float値を指定の桁数の文字列に整形する.
     */
    static public String formatFloatParams(float param, float limitMinLength, float limitMaxLength,
                                           int totalDigits, int integerDigits, int decimalDigits) {

        // The result is built by checking, printing in plain decimal, splitting at the point and
        // cutting the fraction; every rejection returns NO_VALUE_NONE, so a caller can append the
        // result unchanged.
        String ret = NO_VALUE_NONE;

        DebugLog.logInfo(TAG, "formatParams " + START_FROM
                + BEFORE_SQUARES + param + AFTER_SQUARES);

        // 整数桁数チェック
        String intStr = String.valueOf((int) param);
        // The (int) cast cuts toward zero, so 12.9f counts as two digits; a minus sign counts too,
        // so -12.3f gives "-12", three characters, which fits integerDigits 3 in formatAreaSinr
        // but would not fit 2.
        int maxLength = intStr.length();
        // This runs before the NaN test; (int) of NaN is 0, so NaN passes here and is caught
        // below, while positive infinity casts to 2147483647, ten digits, and is rejected here.
        if (maxLength > integerDigits) {
            DebugLog.logInfo(TAG, "formatParams Integer range error " + RET + ":" + NO_VALUE_NONE);
            return NO_VALUE_NONE;
        }

        // 最大値最小値のチェック 値が 範囲外の場合は空文字を返す
        if (param > limitMaxLength || param < limitMinLength) {
            DebugLog.logInfo(TAG, "formatParams range error " + RET + ":" + NO_VALUE_NONE);
            return NO_VALUE_NONE;
        }

        // 数字であること
        String latStr = EMPTY;
        // NaN makes both range comparisons false, so it slips through the range check and must be
        // rejected here.
        if (Float.isNaN(param) == false) {
            Float latFloat = param;
            // Float.toString switches to exponent form below 0.001 and from 10^7 up;
            // BigDecimal.toPlainString writes those as plain digits so the split on the point
            // works, e.g. 0.0005f gives "5.0E-4", then "0.00050".
            latStr = new BigDecimal(latFloat.toString()).toPlainString();
        } else {
            DebugLog.logInfo(TAG, "formatParams value isNaN error " + RET + ":" + NO_VALUE_NONE);
            return NO_VALUE_NONE;
        }

        DebugLog.logInfo(TAG, "srcStr:" + latStr);

        // The point is escaped because split takes a regular expression; a whole value still reads
        // with a fraction, e.g. "3.0", giving parts "3" and "0".
        String[] srcArray = latStr.split("\\.");
        for (int i = 0; i < srcArray.length; i++) {
            DebugLog.logInfo(TAG, "srcArray[" + i + "]:" + srcArray[i]);
        }
        String integerOrg;
        String decimalOrg;
        String integer;
        String decimal;
        // Without a point the integer text is output alone.
        if (srcArray.length == 1) {
            integerOrg = srcArray[0];
            decimalOrg = NO_VALUE_NONE;
            integer = integerOrg;
            decimal = NO_VALUE_NONE;
        } else if (srcArray.length == 2) {
            integerOrg = srcArray[0];
            decimalOrg = srcArray[1];
            // Fraction room is totalDigits minus the integer characters minus one for the point;
            // formatCommunicationTime(12.345f) has 7 - 2 - 1 = 4, its decimalDigits of 1 is
            // smaller, so "345" becomes "3" and the result is "12.3".
            int decimalLength = totalDigits - integerOrg.length() - 1;

            // Keeps the smaller limit, so a longer integer part leaves fewer fraction digits; with
            // totalDigits 5, "-12.34" has room for only 5 - 3 - 1 = 1.
            if (decimalLength <= decimalDigits) {
                decimalDigits = decimalLength;
            }
            // Digits past the limit are dropped, not rounded: 36.58f with one fraction digit gives
            // "36.5".
            if (decimalOrg.length() > decimalDigits) {
                decimal = decimalOrg.substring(0, decimalDigits);
            } else {
                decimal = decimalOrg;
            }
            integer = integerOrg;

        } else {
            DebugLog.logInfo(TAG, "input value error");
            return NO_VALUE_NONE;
        }

        DebugLog.logInfo(TAG, "integerOrg:" + integerOrg);
        DebugLog.logInfo(TAG, "decimalOrg:" + decimalOrg);
        DebugLog.logInfo(TAG, "integer:" + integer);
        DebugLog.logInfo(TAG, "decimal:" + decimal);

        StringBuilder sbLatStr = new StringBuilder(EMPTY);
        sbLatStr.append(integer);
        // An empty fraction adds no point, so the output never ends with a bare ".".
        if (decimal.length() > 0) {
            sbLatStr.append(PERIOD);
            sbLatStr.append(decimal);
        }
        ret = sbLatStr.toString();

        DebugLog.logInfo(TAG, "formatParams " + RET + BEFORE_SQUARES + ret + AFTER_SQUARES);

        return ret;
    }

    /**
     * int値の範囲チェックを行い文字列にする.
     */
    static public String formatIntParams(int param, int limitMinLength, int limitMaxLength) {

        // Both limits are inclusive, as in formatSsRsrp where -44 gives "-44" and -43 gives an
        // empty string; an accepted value is printed by Integer.toString with no padding.
        DebugLog.logInfo(TAG, "formatParams " + START_FROM + ":" + param);

        // 範囲チェック
        if (param < limitMinLength || param > limitMaxLength) {
            DebugLog.logInfo(TAG, "formatParams range check err " + RET + ":" + NO_VALUE_NONE);
            return NO_VALUE_NONE;
        }

        String paraStr = Integer.toString(param);

        DebugLog.logInfo(TAG, "formatParams " + RET + ":" + paraStr);
        return paraStr;
    }

    /**
     * long値の範囲チェックを行い文字列にする.
     */
    static public String formatLongParams(long param, long limitMinLength, long limitMaxLength) {

        // Same inclusive check as formatIntParams for limits beyond int, such as 9999999999 in
        // formatGpsNwAltitude2; an int argument widens to long without loss.
        DebugLog.logInfo(TAG, "formatParams " + START_FROM + ":" + param);

        // 範囲チェック
        if (param < limitMinLength || param > limitMaxLength) {
            DebugLog.logInfo(TAG, "formatParams range check err " + RET + ":" + NO_VALUE_NONE);
            return NO_VALUE_NONE;
        }

        String paraStr = Long.toString(param);

        DebugLog.logInfo(TAG, "formatParams " + RET + ":" + paraStr);
        return paraStr;
    }

    /**
     * double値を指定の桁数の文字列に整形する.
     */
    static public String formatDoubleParams(double param, double limitMinLength, double limitMaxLength,
                                            int totalDigits, int integerDigits, int decimalDigits) {

        // Unlike formatFloatParams there is no integer-digit test: integerDigits only shapes the
        // DecimalFormat pattern and only the range limits bound the integer part; DecimalFormat
        // already truncates the fraction, and the split below then fits it into totalDigits.
        String ret = NO_VALUE_NONE;

        DebugLog.logInfo(TAG, "formatParams " + START_FROM
                + BEFORE_SQUARES + param + AFTER_SQUARES);

        // 最大値最小値のチェック 値が 範囲外の場合は空文字を返す
        if (param > limitMaxLength || param < limitMinLength) {
            DebugLog.logInfo(TAG, "formatParams range error " + RET + ":" + NO_VALUE_NONE);
            return NO_VALUE_NONE;
        }

        // 数字であること
        String latStr = EMPTY;
        // NaN fails both comparisons above, so it passes the range check and is rejected only
        // here.
        if (Double.isNaN(param) == false) {
            // Formatting by pattern rather than toString means no exponent form can reach the
            // split, since the pattern has no exponent part.
            latStr = formatWithDecimalPattern(param, integerDigits, decimalDigits);
        } else {
            DebugLog.logInfo(TAG, "formatParams value isNaN error " + RET + ":" + NO_VALUE_NONE);
            return NO_VALUE_NONE;
        }

        DebugLog.logInfo(TAG, "srcStr:" + latStr);
        DebugLog.logInfo(TAG, "latStr:" + latStr);

        // The Japanese decimal symbols set in formatWithDecimalPattern fix the point that this
        // split looks for.
        String[] srcArray = latStr.split("\\.");
        for (int i = 0; i < srcArray.length; i++) {
            DebugLog.logInfo(TAG, "srcArray[" + i + "]:" + srcArray[i]);
        }
        String integerOrg;
        String decimalOrg;
        String integer;
        String decimal;
        if (srcArray.length == 1) {
            integerOrg = srcArray[0];
            decimalOrg = NO_VALUE_NONE;
            integer = integerOrg;
            decimal = NO_VALUE_NONE;
        } else if (srcArray.length == 2) {
            integerOrg = srcArray[0];
            decimalOrg = srcArray[1];
            // Room left for the fraction after the integer text and the point; a sign costs a
            // digit, so formatPositionLatitude(-35.1234567891) prints "-35.123456789", then 12 - 3
            // - 1 = 8 digits give "-35.12345678".
            int decimalLength = totalDigits - integerOrg.length() - 1;

            DebugLog.logInfo(TAG, "maxLength:" + decimalLength);
            DebugLog.logInfo(TAG, "integerOrg.length():" + integerOrg.length());
            DebugLog.logInfo(TAG, "decimalLength:" + decimalLength);

            // A full integer part leaves no room: formatPositionSpeed(123456.7) with totalDigits 6
            // gets 6 - 6 - 1 = -1 and outputs only "123456", with no point.
            if (decimalLength <= 0) {
                integer = integerOrg;
                decimal = NO_VALUE_NONE;
            } else {
                // Takes the smaller of the room and decimalDigits;
                // formatPositionDirection(123.45678) prints "123.4567", then room 6 - 3 - 1 = 2
                // gives "123.45".
                if (decimalLength <= decimalDigits) {
                    decimalDigits = decimalLength;
                }
                // Cutting the string never rounds, so it agrees with the DOWN rounding used to
                // print it.
                if (decimalOrg.length() > decimalDigits) {
                    decimal = decimalOrg.substring(0, decimalDigits);
                } else {
                    decimal = decimalOrg;
                }
                integer = integerOrg;
            }
        } else {
            DebugLog.logInfo(TAG, "input value error");
            return NO_VALUE_NONE;
        }

        DebugLog.logInfo(TAG, "integerOrg:" + integerOrg);
        DebugLog.logInfo(TAG, "decimalOrg:" + decimalOrg);
        DebugLog.logInfo(TAG, "integer:" + integer);
        DebugLog.logInfo(TAG, "decimal:" + decimal);

        StringBuilder sbLatStr = new StringBuilder(EMPTY);
        sbLatStr.append(integer);
        if (decimal.length() > 0) {
            sbLatStr.append(PERIOD);
            sbLatStr.append(decimal);
        }
        ret = sbLatStr.toString();

        DebugLog.logInfo(TAG, "formatParams " + RET + BEFORE_SQUARES + ret + AFTER_SQUARES);

        return ret;
    }

    /**
     * 整数桁、小数桁のみで桁数を管理するフォーマットを作成します.<br>
     * <br>
     *
     * @param src          数値
     * @param integerDigit 整数桁
     * @param decimalDigit 小数桁
     * @return フォーマット済み文字列
     */
    public static String formatWithDecimalPattern(double src, int integerDigit, int decimalDigit) {
        DebugLog.logInfo(TAG, "getIntegerDecimalDigitsForm src [" + src + "]");

        StringBuilder format = new StringBuilder();

        // zero stands for the one mandatory '0' on each side of the point, so integerDigit 5 and
        // decimalDigit 3 give "####0.0##"; a digit count of 0 or 1 adds no '#'.
        int zero = 1;
        for (int i = 0; i < integerDigit - zero; ++i) {
            format.append("#");
        }
        // The required '0' on each side means values below 1 print as "0.x" and whole values as
        // "n.0", so the text always contains a point.
        format.append("0");
        format.append(PERIOD);
        format.append("0");
        for (int i = 0; i < decimalDigit - zero; ++i) {
            format.append("#");
        }
        DebugLog.logInfo(TAG, "getIntegerDecimalDigitsForm format [" + format + "]");
        DecimalFormat df = new DecimalFormat(format.toString());
        // DOWN truncates toward zero instead of DecimalFormat's default HALF_EVEN, so 1.2349 with
        // three decimals gives "1.234" and -1.2349 gives "-1.234".
        df.setRoundingMode(RoundingMode.DOWN);
        // Fixed Japanese symbols keep '.' as the decimal separator whatever the device locale,
        // which the split in formatDoubleParams needs; the pattern has no grouping separator, so
        // no thousands marks appear.
        DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance(Locale.JAPAN);
        df.setDecimalFormatSymbols(symbol);

        String formattedStr = df.format(src);
        DebugLog.logInfo(TAG, "getIntegerDecimalDigitsForm formattedStr [" + formattedStr + "]");

        return formattedStr;
    }

    /**
     * 数値文字列が範囲内かつ桁数以内かをチェックする.
     */
    static public boolean isValidRangedNumber(String value, int min, int max, int digit) {
        // Null and empty both count as invalid through TextUtils.isEmpty.
        if (TextUtils.isEmpty(value)) {
            DebugLog.logInfo(TAG, "checkLogParams(): The check parameter is empty.");
            return false;
        }

        int valueInt = 0;

        try {
            // parseInt rejects non-numeric text and values past the int range, such as
            // "99999999999"; both return false through the catch.
            valueInt = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            DebugLog.logInfo(TAG, "checkLogParams(): " + nfe);
            return false;
        }

        // 範囲チェック
        if (valueInt < min || valueInt > max) {
            DebugLog.logInfo(TAG, "checkLogParams(): " + "Out of range. val = " + valueInt + " min = " + min + " max = " + max);
            return false;
        }

        // digitチェック
        int nowDigit = value.length();
        // Length is measured on the original text, so leading zeros count: "0007" parses to 7 and
        // is in range, but fails when digit is 3.
        if (nowDigit > digit) {
            DebugLog.logInfo(TAG, "checkLogParams(): " + "Over digit count. length = " + nowDigit + " digit = " + digit);
            return false;
        }
        // 範囲内
        return true;
    }

    /**
     * 全角半角指定可能パラメータ設定<br>
     * <br>
     *
     * @param param                       設定パラメータ
     * @param maxByteLengthValue          最大バイト数
     * @param byteLengthOverPriorityValue 最大バイト数超過時の優先度（前カット、後ろカット、カット無し）
     * @param paramPattern                種別（半角、半角数字）
     * @return 設定パラメータ
     */
    static public String formatStringParams(String param, int maxByteLengthValue,
                                            TrimPriority byteLengthOverPriorityValue, PatternType paramPattern) {

        // Order matters: empty check, character-class check, comma removal, then the UTF-8 length
        // limit, so commas are neither rejected by the class check nor counted in the length.
        DebugLog.logInfo(TAG, "formatParams " + START_FROM + ":" + param);

        // paramが無い場合は空を返す
        if (null == param || param.equals("") == true) {
            DebugLog.logInfo(TAG, "formatParams " + RET + ":" + NO_VALUE_NONE);
            return NO_VALUE_NONE;
        }

        // 種別チェック
        if (paramPattern == PatternType.HALF) {
            // A null paramPattern reaches the final else and skips the character check.
            if (!isHalfWidth(param)) {
                DebugLog.logInfo(TAG, "formatParams " + "HALF pattern err " + RET + ":" + NO_VALUE_NONE);
                return NO_VALUE_NONE;
            }
        } else if (paramPattern == PatternType.HALF_NUMERIC) {
            // HALF_NUMERIC rejects signs and points as well, so periods must be removed first
            // where a value contains them, as formatTerminalSdkVersion does.
            if (!isHalfNumeric2(param)) {
                DebugLog.logInfo(TAG, "formatParams " + "HALF_NUMERIC pattern err " + RET + ":" + NO_VALUE_NONE);
                return NO_VALUE_NONE;
            }
        } else {
            // 種別指定なしの場合はチェックしない
            DebugLog.logInfo(TAG, "pattern is HALF_ALL");
        }

        // 文字列置き換え
        String convertedStr = replaceForbiddenCharacter(param, COMMA_MARK, EMPTY);

        DebugLog.logInfo(TAG, "formatParams convertedStr:" + convertedStr);

        // Length is taken after commas are removed, so "a,b" counts as two bytes.
        int byteLength = getUtf8Length(convertedStr);

        DebugLog.logInfo(TAG, "formatParams byteLength:" + byteLength);

        String resultStr = EMPTY;

        // A value of exactly the limit is kept; only a strictly longer value is trimmed or
        // dropped.
        if (maxByteLengthValue < byteLength) {
            // resultStr stays empty here, so NONE drops the whole value: an 11-digit catalog
            // version gives an empty column.
            if (byteLengthOverPriorityValue == TrimPriority.NONE) {
                DebugLog.logInfo(TAG, "formatParams priority NONE");
            } else if (byteLengthOverPriorityValue == TrimPriority.FOREWARD) {
                DebugLog.logInfo(TAG, "formatParams priority FOREWARD");
                // Cuts by character index against a byte limit; under HALF every character is one
                // UTF-8 byte, so a 35-character APN keeps its first 30 characters.
                resultStr = convertedStr.substring(0, maxByteLengthValue);
            } else if (byteLengthOverPriorityValue == TrimPriority.BACKWARD) {
                DebugLog.logInfo(TAG, "formatParams priority BACKWARD");
                // Index of the first kept character: a 25-character app name with limit 20 starts
                // at 5 and keeps the last 20.
                int startIndex = byteLength - maxByteLengthValue;
                resultStr = convertedStr.substring(startIndex);

            } else {
                // A null priority lands here and, like NONE, leaves an empty string.
                DebugLog.logDebug(TAG, "formatParams priority error");
            }
        } else {
            resultStr = convertedStr;
        }

        DebugLog.logInfo(TAG, "formatParams " + RET + ":" + resultStr);

        return resultStr;
    }

    /**
     * 文字列内文字置き換え<br>
     * <br>
     *
     * @param sourceString 文字列
     * @param target       検索する文字列
     * @param replacement  置き換える文字列
     * @return 文字列
     */
    static public String replaceForbiddenCharacter(
            String sourceString, String target, String replacement) {

        // Delegates to replaceString, so null or empty input gives an empty string.
        String resultStr = replaceString(sourceString, target, replacement);

        DebugLog.logInfo(TAG, "replaceForbiddenCharacter destString:" + resultStr);

        return resultStr;
    }

    /**
     * 文字列内文字置き換え<br>
     * <br>
     *
     * @param sourceString 文字列
     * @param target       検索する文字列
     * @param replacement  置き換える文字列
     * @return 文字列
     */
    static public String replaceString(String sourceString, String target, String replacement) {
        // Starts empty so null and empty input both return "" without using target or replacement.
        String destString = "";

        // 必須チェック
        if (sourceString == null || sourceString.equals(NO_VALUE_NONE)) {
            // 空文字返却
            DebugLog.logInfo(TAG, "replaceString " + RET + ":" + destString);
            return destString;
        }

        // String.replace matches target literally, not as a regular expression, so PERIOD removes
        // only '.' characters; every occurrence is replaced.
        destString = sourceString.replace(target, replacement);

        return destString;
    }

    /**
     * UTF-8でのバイト数を取得する.
     */
    static public int getUtf8Length(String value) {

        // Null or empty input counts as 0 bytes.
        return getEncodedByteLength(value, ENCODE);
    }

    /**
     * 文字列のバイト数を取得する。
     *
     * @param source          取得対象文字列
     * @param characterSetStr 文字コード
     * @return バイト数
     */
    static public int getEncodedByteLength(String source, String characterSetStr) {

        if (source == null || source.length() == 0) {
            return 0;
        }

        // バイト値取得
        int byteLength = 0;
        try {
            // Counts encoded bytes, not characters: in UTF-8 an ASCII character is 1 byte and a
            // character from U+0800 to U+FFFF is 3; an unknown charset name leaves the count at 0.
            byteLength = source.getBytes(characterSetStr).length;
        } catch (UnsupportedEncodingException e) { // 何もしない
        }

        return byteLength;
    }

    /**
     * ログ種別から通信区分を取得する.
     */
    static public String getNetworkSystem2(int logType) {

        DebugLog.logInfo(TAG, "getNetworkSystem(): " + "logType = " + logType);

        String networkSystem2 = NO_VALUE_NONE;
        // Non-positive types give an empty label; positive ones are reduced modulo 10000 next, so
        // 12210 is treated as 2210 and 10150 as 150.
        if (logType <= 0) {
            return NO_VALUE_NONE;
        }

        // 正規化
        logType = logType % 10000;

        // 手動測定：100～299, 1100～1299
        if ((100 <= logType && logType <= 299) ||
                (1100 <= logType && logType <= 1299)) {
            // Ranges are tested in this order and the first match wins; the manual ranges cover
            // 100 to 299 and 1100 to 1299 inclusive.
            networkSystem2 = NETWORK_SYSTEM_MANUAL;
            // 自動測定：2210～2230, 2110～2130, 2200, 2100
        } else if ((2210 <= logType && logType <= 2230) ||
                (2110 <= logType && logType <= 2130) ||
                (logType == 2200 || logType == 2100)) {
            // Automatic covers 2210 to 2230, 2110 to 2130 and the single codes 2200 and 2100; 2131
            // or 2240 match nothing.
            networkSystem2 = NETWORK_SYSTEM_AUTO;
            // 他アプリ測位：2251,2151
        } else if ((logType == 2251) ||
                (logType == 2151)) {
            // Only these two codes give NETWORK_SYSTEM_OTHER_APP; a near value such as 2250 gives
            // the empty label.
            networkSystem2 = NETWORK_SYSTEM_OTHER_APP;

        } else if (logType == 2300) {
            // 2300, 2301 and 2302 each map to one of the three remaining labels.
            networkSystem2 = NETWORK_SYSTEM_OUT_OF_SERVICE;
        } else if (logType == 2301) {
            networkSystem2 = NETWORK_SYSTEM_IN_SERVICE;
        } else if (logType == 2302) {
            networkSystem2 = NETWORK_SYSTEM_SIMPLE_OUT_OF_SERVICE;
        }
        // Never null: unmatched types keep NO_VALUE_NONE, which formatLogData writes as an empty
        // column and which checkOutputNetworkSystem rejects.
        return networkSystem2;
    }

    /**
     * 出力マスクから出力可否を判定する.
     */
    static public boolean checkOutput(int logType, int maskRow) {
        // maskRow picks the field group and logType the column, both used as raw array indexes:
        // maskRow must be 0 to 3 and logType 0 to 2, or an ArrayIndexOutOfBoundsException is
        // thrown.
        DebugLog.logInfo(TAG, "checkOutput start [" + logType + "]");
        // With the initial table, row 0 (pressure fields) and row 2 (etcPhoneState) are true in
        // every column, row 1 (communication fields) only in column 0, and row 3 (out-of-service
        // fields) only in column 2.
        boolean output = commOutputMask[maskRow][logType];
        DebugLog.logInfo(TAG, "checkOutput end [" + output + "]");
        return output;
    }

    /**
     * 通信区分が手動測定または自動測定の場合のみ出力可とする.
     */
    static public boolean checkOutputNetworkSystem(String networkSystem) {
        DebugLog.logInfo(TAG, "checkOutputNetworkSystem start [" + networkSystem + "]");
        boolean output;
        // equals is called on the constants, so a null networkSystem simply gives false; only the
        // exact NETWORK_SYSTEM_MANUAL and NETWORK_SYSTEM_AUTO labels give true.
        if (!NETWORK_SYSTEM_MANUAL.equals(networkSystem) && !NETWORK_SYSTEM_AUTO.equals(networkSystem)) {
            output = false;
        } else {
            output = true;
        }
        DebugLog.logInfo(TAG, "checkOutputNetworkSystem end [" + output + "]");
        return output;
    }

    // TimingAdvance.
    static public String formatTimingAdvance(int timingAdvance, String cTypeStr) {
        // The label is checked before the value, so even a valid advance is blank for other record
        // types.
        DebugLog.logInfo(TAG, "formatTimingAdvance " + START_FROM + " " + timingAdvance);
        String timingAdvance2 = NO_VALUE_NONE;

        // 出力判定
        if (!checkOutputNetworkSystem(cTypeStr)) {
            DebugLog.logInfo(TAG, "formatTimingAdvance " + RET + " [" + timingAdvance2 + "]");
            return timingAdvance2;
        }

        // Integer.MAX_VALUEはそのまま出力
        if (timingAdvance == Integer.MAX_VALUE) {
            // Integer.MAX_VALUE skips the range check and is written as "2147483647"; any other
            // value must be 0 to 1282.
            timingAdvance2 = String.valueOf(timingAdvance);
        } else {
            timingAdvance2 = formatIntParams(timingAdvance, 0, 1282);
        }

        DebugLog.logInfo(TAG, "formatTimingAdvance " + RET + " [" + timingAdvance2 + "]");
        return timingAdvance2;
    }

    // CellBandwidths.
    static public String formatCellBandwidths(int[] cellBandwidths, String cTypeStr) {
        // Each entry is divided by 1000 with integer division and kept if the quotient is 6 to
        // 400; kept values are joined with BAR, at most five of them.
        DebugLog.logInfo(TAG, "formatCellBandwidths " + START_FROM + " " + Arrays.toString(cellBandwidths));

        // 区切り文字
        final String SPLITTER_NAME = BAR;

        // 最大数
        int CELL_BANDWIDTH_MAX_SIZE = 5;

        // 単位
        int CELL_BANDWIDTH_UNIT = 1000;

        String cellBandwidth2 = NO_VALUE_NONE;

        //リスト
        List<String> bandwidthsList = new ArrayList<String>();

        // 未設定
        if (cellBandwidths == null) {
            // A null array is checked before the network system, so it always yields an empty
            // string.
            DebugLog.logInfo(TAG, "formatCellBandwidths cellBandwidths is null.");
            DebugLog.logInfo(TAG, "formatCellBandwidths " + RET + " [" + cellBandwidth2 + "]");
            return cellBandwidth2;
        }

        // 出力判定
        if (!checkOutputNetworkSystem(cTypeStr)) {
            // An allowed label with an empty array still gives an empty string, since nothing is
            // joined.
            DebugLog.logInfo(TAG, "formatCellBandwidths " + RET + " [" + cellBandwidth2 + "]");
            return cellBandwidth2;
        }

        for (int band : cellBandwidths) {
            // Integer division drops remainders: 20000 gives 20, while 1400 gives 1 and is
            // rejected as below 6.
            String tmp = formatIntParams(band / CELL_BANDWIDTH_UNIT, 6, 400);
            // Rejected entries are skipped before the size test, so they never take one of the
            // five slots.
            if (tmp.isEmpty()) continue;
            // Stops at the first valid entry after five are kept; {20000, 5000, 100000} keeps 20
            // and 100 and yields "20_100".
            if (bandwidthsList.size() >= CELL_BANDWIDTH_MAX_SIZE) {
                break;
            }
            bandwidthsList.add(tmp);
        }
        StringBuilder builder = new StringBuilder();
        for (String bandwidth : bandwidthsList) {
            // The separator goes before every value but the first; kept values are never empty, so
            // a non-empty builder means a value is already in it.
            if (!builder.toString().isEmpty()) {
                builder.append(SPLITTER_NAME);
            }
            builder.append(bandwidth);
        }
        cellBandwidth2 = builder.toString();

        DebugLog.logInfo(TAG, "formatCellBandwidths " + RET + " [" + cellBandwidth2 + "]");
        return cellBandwidth2;
    }

    /**
     * Only 0 to 5 is output; any other value leaves the column empty.
     */
    static public String formatCaNr(int value) {

        DebugLog.logInfo(TAG, "formatEstimatedCaNr(): caNr = " + value);

        String caNr = NO_VALUE_NONE;

        // 取得値チェック
        caNr = formatIntParams(value, 0, 5);

        DebugLog.logInfo(TAG, "formatEstimatedCaNr(): " + RET + " = " + caNr);
        return caNr;
    }

    /**
     * Accepts 1 to 99, so 0 gives an empty column.
     */
    static public String formatBandNum(int value) {
        DebugLog.logInfo(TAG, "formatBandNum " + START_FROM + " [" + value + "]");

        // 戻り値
        String ret = NO_VALUE_NONE;

        // 取得値チェック
        ret = formatIntParams(value, 1, 99);

        DebugLog.logInfo(TAG, "formatBandNum " + RET + " [" + ret + "]");
        return ret;
    }

    // CaBands.
    static public String formatCaBands(int[] caBands, int min, int max, String cTypeStr) {
        // Same flow as formatCellBandwidths, but values are used as they are against the caller's
        // inclusive min and max; formatLogData passes 1 to 42 for LTE lists and 3 to 257 for NR
        // lists.
        DebugLog.logInfo(TAG, "formatCaBands " + START_FROM + " " + Arrays.toString(caBands));
        //リスト
        List<String> bands = new ArrayList<String>();
        final String SPLITTER_NAME = BAR;

        // 最大数
        final int CA_BAND_MAX_SIZE = 5;

        // ret is the empty string returned for a null array or a filtered label; the joined result
        // goes into ret2.
        final String ret = NO_VALUE_NONE;

        // 未設定
        if (caBands == null) {
            DebugLog.logInfo(TAG, "formatCaBands bands is null.");
            DebugLog.logInfo(TAG, "formatCaBands " + RET + " [" + ret + "]");
            return ret;
        }

        // 出力判定
        if (!checkOutputNetworkSystem(cTypeStr)) {
            DebugLog.logInfo(TAG, "formatCaBands " + RET + " [" + ret + "]");
            return ret;
        }

        // With min 1 and max 42, {1, 3, 0, 66, 28} keeps 1, 3 and 28 and returns "1_3_28".
        for (int band : caBands) {
            String tmp = formatIntParams(band, min, max);
            if (tmp.isEmpty()) continue;
            // The cap is checked only after a value passes, so at most five valid bands appear, in
            // input order.
            if (bands.size() >= CA_BAND_MAX_SIZE) {
                break;
            }
            bands.add(tmp);
        }
        StringBuilder builder = new StringBuilder();
        for (String band : bands) {
            if (!builder.toString().isEmpty()) {
                builder.append(SPLITTER_NAME);
            }
            builder.append(band);
        }
        String ret2 = builder.toString();
        DebugLog.logInfo(TAG, "formatCaBands " + RET + " [" + ret2 + "]");
        return ret2;
    }

    /**
     * Passes the text through unchanged when the label is manual or automatic; null or empty input
     * becomes an empty string.
     */
    static public String formatGidLevel1(String sirRcvLvl, String networkSystem) {
        DebugLog.logInfo(TAG, "formatGidLevel1 " + START_FROM + " " + sirRcvLvl);

        // 戻り値
        String ret = NO_VALUE_NONE;
        // 出力判定
        // 通信区分が自動測定 or 手動測定の場合のみ
        if (!checkOutputNetworkSystem(networkSystem)) {
            ret = NO_VALUE_NONE;
            DebugLog.logInfo(TAG, "formatGidLevel1 " + RET + " = " + ret);
            return ret;
        }

        if (TextUtils.isEmpty(sirRcvLvl)) {
            sirRcvLvl = NO_VALUE_NONE;
        }

        ret = sirRcvLvl;
        DebugLog.logInfo(TAG, "formatGidLevel1 " + RET + " = " + ret);
        return ret;
    }

    /**
     * Mask row 1 applies, so with the initial table only log type 0 outputs it; then 0 to
     * 99999.999 with up to three fraction digits, e.g. 1234.56789 gives "1234.567".
     */
    static public String formatCommunicationConnectTime2(double communicationConnectTime, int logType) {

        DebugLog.logInfo(TAG, "formatCommunicationConnectTime(): " + "communicationConnectTime = " + communicationConnectTime);

        String communicationConnectTime2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        // 小数点3桁まで
        communicationConnectTime2 = formatDoubleParams(communicationConnectTime, 0, 99999.999, 9, 5, 3);

        DebugLog.logInfo(TAG, "formatCommunicationConnectTime(): " + RET + " = " + communicationConnectTime2);

        return communicationConnectTime2;
    }

    /**
     * Not gated by the mask; allows 0 to 999999.9 with one fraction digit, so 1234.56 gives
     * "1234.5" and a negative value gives an empty column.
     */
    static public String formatRxTpAverage(double rxTpAve) {

        DebugLog.logInfo(TAG, "formatRxTpAve(): " + "rxTpAve = " + rxTpAve);

        String rxTpAve2 = NO_VALUE_NONE;

        // 小数点１桁まで
        rxTpAve2 = formatDoubleParams(rxTpAve, 0, 999999.9, 8, 6, 1);

        DebugLog.logInfo(TAG, "formatRxTpAve(): " + RET + " = " + rxTpAve);

        return rxTpAve2;
    }

    /**
     * Inclusive -140 to -44; formatLogData also applies it to the NR neighbour SS RSRP columns.
     */
    static public String formatSsRsrp(int ssRsrp) {

        DebugLog.logInfo(TAG, "formatSsRSRP(): " + "ssRsrp = " + ssRsrp);

        String ssRsrp2 = NO_VALUE_NONE;

        ssRsrp2 = formatIntParams(ssRsrp, -140, -44);

        DebugLog.logInfo(TAG, "formatSsRSRP(): " + RET + " = " + ssRsrp2);

        return ssRsrp2;
    }

    /**
     * Inclusive -43 to 20; also applied to the NR neighbour SS RSRQ columns.
     */
    static public String formatSsRsrq(int ssRsrq) {

        DebugLog.logInfo(TAG, "formatSsRSRQ(): " + "ssRsrq = " + ssRsrq);

        String ssRsrq2 = NO_VALUE_NONE;

        ssRsrq2 = formatIntParams(ssRsrq, -43, 20);

        DebugLog.logInfo(TAG, "formatSsRSRQ(): " + RET + " = " + ssRsrq2);

        return ssRsrq2;
    }

    /**
     * Inclusive -23 to 40.
     */
    static public String formatSsSinr(int ssSinr) {

        DebugLog.logInfo(TAG, "formatSsSINR(): " + "ssSinr = " + ssSinr);

        String ssSinr2 = NO_VALUE_NONE;

        ssSinr2 = formatIntParams(ssSinr, -23, 40);

        DebugLog.logInfo(TAG, "formatSsSINR() " + RET + " = " + ssSinr2);

        return ssSinr2;
    }

    /**
     * Inclusive -140 to -44, shared with the NR neighbour CSI RSRP columns.
     */
    static public String formatCsiRsrp(int csiRsrp) {

        DebugLog.logInfo(TAG, "formatCsiRSRP(): " + "csiRSRP = " + csiRsrp);

        String csiRSRP2 = NO_VALUE_NONE;

        csiRSRP2 = formatIntParams(csiRsrp, -140, -44);

        DebugLog.logInfo(TAG, "formatCsiRSRP(): " + RET + " = " + csiRSRP2);

        return csiRSRP2;
    }

    /**
     * Inclusive -20 to -3, narrower than formatSsRsrq, so 0 is blank here but valid there.
     */
    static public String formatCsiRsrq(int csiRsrq) {

        DebugLog.logInfo(TAG, "formatCsiRSRQ(): " + "csiRSRQ = " + csiRsrq);

        String csiRSRQ2 = NO_VALUE_NONE;

        csiRSRQ2 = formatIntParams(csiRsrq, -20, -3);

        DebugLog.logInfo(TAG, "formatNrRSRQ() " + RET + " = " + csiRSRQ2);

        return csiRSRQ2;
    }

    /**
     * Inclusive -23 to 23.
     */
    static public String formatCsiSinr(int csiSinr) {

        DebugLog.logInfo(TAG, "formatCsiSINR(): " + "csiSinr = " + csiSinr);

        String csiSINR2 = NO_VALUE_NONE;

        csiSINR2 = formatIntParams(csiSinr, -23, 23);

        DebugLog.logInfo(TAG, "formatCsiSINR(): " + RET + " = " + csiSINR2);

        return csiSINR2;
    }

    /**
     * Rejects only labels longer than 20 UTF-8 bytes; content is not checked, so any shorter
     * label, including the empty one, is output as is.
     */
    static public String formatNetworkSystem(String networkSystem) {
        DebugLog.logInfo(TAG, "formatNetworkSystem " + START_FROM + " [" + networkSystem + "]");

        String ret = "";

        // 形式チェックはなし
        if (getUtf8Length(networkSystem) > 20) {
            return NO_VALUE_NONE;
        }

        // A null argument passes the length test as 0 bytes and is returned as null; formatLogData
        // passes only getNetworkSystem2 results, which are never null.
        ret = networkSystem;

        DebugLog.logInfo(TAG, "formatNetworkSystem " + RET + " [" + ret + "]");
        return ret;
    }

    /**
     * Mask row 1 gating, then formatFloatParams with 0 to 99999.9, five integer and one fraction
     * digit within seven characters; 0.0005f becomes "0.0".
     */
    static public String formatCommunicationTime(float communicationTime, int logType) {
        DebugLog.logInfo(TAG, "formatCommunicationTime start [" + communicationTime + "]");

        String communicationTime2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }
        communicationTime2 = formatFloatParams(communicationTime, 0.0f, 99999.9f, 7, 5, 1);

        DebugLog.logInfo(TAG, "formatCommunicationTime ret [" + communicationTime2 + "]");
        return communicationTime2;
    }

    /**
     * Requires the ten-digit layout checked by formatDateString2; formatRsrv92, formatRsrv112,
     * formatRsrv122 and formatRsrv132 apply the same check.
     */
    static public String formatRsrv102(String rsrv10) {
        DebugLog.logInfo(TAG, "formatRsrv10(): " + "rsrv10 = " + rsrv10);

        String rsrv102 = NO_VALUE_NONE;

        // 日時形式チェック
        // 年月日時
        rsrv102 = formatDateString2(rsrv10);

        DebugLog.logInfo(TAG, "formatRsrv10(): " + RET + " = " + rsrv102);

        return rsrv102;
    }

    /**
     * Mask row 1 gating, then a single digit 0 to 9.
     */
    static public String formatRttErrorCode(int rttErrorNo, int logType) {

        DebugLog.logInfo(TAG, "formatRttErrorCode start [" + rttErrorNo + "]");

        String rttErrorCode = NO_VALUE_NONE;

        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        // 0以上9以下
        rttErrorCode = formatIntParams(rttErrorNo, 0, 9);

        DebugLog.logInfo(TAG, "formatRttErrorCode ret [" + rttErrorCode + "]");

        return rttErrorCode;
    }

    /**
     * Together with the NONE limit of 10 bytes below, only strings of exactly ten ASCII digits
     * survive.
     */
    static public String formatRsrv82(String rsrv8) {
        DebugLog.logInfo(TAG, "formatRsrv8(): " + "rsrv8 = " + rsrv8);

        String formatMeshCode = NO_VALUE_NONE;

        // Shorter strings, and null as 0 bytes, are rejected here; eleven or more digits are
        // dropped by the NONE trim below.
        if (getUtf8Length(rsrv8) < 10) {
            DebugLog.logInfo(TAG, "formatRsrv8(): max length error.");
            return formatMeshCode;
        }

        formatMeshCode = formatStringParams(rsrv8, 10, TrimPriority.NONE, PatternType.HALF_NUMERIC);

        DebugLog.logInfo(TAG, "formatMeshCode() " + RET + " = " + formatMeshCode);

        return formatMeshCode;
    }

    /**
     * Mask row 2 is true in all three columns of the initial table, so normally only the 0 to 3
     * range decides.
     */
    static public String formatEtcPhoneState(int etcPhoneState, int logType) {
        DebugLog.logInfo(TAG, "formatEtcPhoneState start [" + etcPhoneState + "]");

        // 出力チェック
        if (!checkOutput(logType, 2)) {
            return NO_VALUE_NONE;
        }
        String etcPhoneState2 = NO_VALUE_NONE;

        // 0以上3以下
        etcPhoneState2 = formatIntParams(etcPhoneState, 0, 3);

        DebugLog.logInfo(TAG, "formatEtcPhoneState ret [" + etcPhoneState2 + "]");

        return etcPhoneState2;
    }

    /**
     * Mask row 1 gating, then 1 to 99, so 0 counts as out of range.
     */
    static public String formatAutoLogProtocol2(int autoLogProtocol, int logType) {

        DebugLog.logInfo(TAG, "formatAutoLogProtocol(): " + "autoLogProtocol = " + autoLogProtocol);

        String autoLogProtocol2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        // 1以上99以下
        autoLogProtocol2 = formatIntParams(autoLogProtocol, 1, 99);

        if (autoLogProtocol2 == null || autoLogProtocol2.equals(NO_VALUE_NONE)) {
            autoLogProtocol2 = NO_VALUE_NONE;
        }

        DebugLog.logInfo(TAG, "formatAutoLogProtocol ret  = " + autoLogProtocol2);

        return autoLogProtocol2;
    }

    static public String formatRsrv92(String rsrv9) {

        DebugLog.logInfo(TAG, "formatRsrv9(): " + "rsrv9 = " + rsrv9);

        String rsrv92 = NO_VALUE_NONE;

        // 日時形式チェック
        // 年月日時
        rsrv92 = formatDateString2(rsrv9);

        DebugLog.logInfo(TAG, "formatRsrv9(): " + RET + " = " + rsrv92);

        return rsrv92;
    }

    static public String formatRsrv112(String rsrv11) {
        DebugLog.logInfo(TAG, "formatRsrv11(): " + "rsrv11 = " + rsrv11);

        String rsrv112 = NO_VALUE_NONE;

        // 日時形式チェック
        // 年月日時
        rsrv112 = formatDateString2(rsrv11);

        DebugLog.logInfo(TAG, "formatRsrv11(): " + RET + " = " + rsrv112);

        return rsrv112;
    }

    static public String formatRsrv122(String rsrv12) {
        DebugLog.logInfo(TAG, "formatRsrv12(): " + "rsrv12 = " + rsrv12);

        String rsrv122 = NO_VALUE_NONE;

        // 日時形式チェック
        // 年月日時
        rsrv122 = formatDateString2(rsrv12);

        DebugLog.logInfo(TAG, "formatRsrv12(): " + RET + " = " + rsrv122);

        return rsrv122;
    }

    static public String formatRsrv132(String rsrv13) {
        DebugLog.logInfo(TAG, "formatRsrv13(): " + "rsrv13 = " + rsrv13);

        String rsrv132 = NO_VALUE_NONE;

        // 日時形式チェック
        // 年月日時
        rsrv132 = formatDateString2(rsrv13);

        DebugLog.logInfo(TAG, "formatRsrv13(): " + RET + " = " + rsrv132);

        return rsrv132;
    }

    /**
     * Same rules as formatCommunicationConnectTime2: mask row 1, then 0 to 99999.999 truncated to
     * three fraction digits.
     */
    static public String formatConnectionEstablishmentTime2(double connectionEstablishmentTime, int logType) {

        DebugLog.logInfo(TAG, "formatConnectionEstablishmentTime(): " + "connectionEstablishmentTime = " + connectionEstablishmentTime);

        String connectionEstablishmentTime2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        // 小数点3桁まで
        connectionEstablishmentTime2 = formatDoubleParams(connectionEstablishmentTime, 0, 99999.999, 9, 5, 3);

        DebugLog.logInfo(TAG, "formatConnectionEstablishmentTime(): " + RET + " = " + connectionEstablishmentTime2);

        return connectionEstablishmentTime2;
    }

    /**
     * Mask row 1 gating, then the 17-digit layout of formatDateString3; a valid string is returned
     * unchanged.
     */
    static public String formatTlsSessionEstablishmentTime2(String tlsSessionEstablishmentTime,
                                                            int logType) {

        DebugLog.logInfo(TAG, "formatTlsSessionEstablishmentTime(): " + "tlsSessionEstablishmentTime = " + tlsSessionEstablishmentTime);

        String tlsSessionEstablishmentTime2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        // 日時形式チェック
        tlsSessionEstablishmentTime2 = formatDateString3(tlsSessionEstablishmentTime, DigitFormat.FORMAT_17DIGITS);

        DebugLog.logInfo(TAG, "formatTlsSessionEstablishmentTime() " + RET + " = " + tlsSessionEstablishmentTime2);

        return tlsSessionEstablishmentTime2;
    }

    /**
     * Requires eight digits: a year from 1970 to 9999, month 1 to 12 and day 1 to 31.
     */
    static public String formatDate2(String date) {

        DebugLog.logInfo(TAG, "formatDate() " + ": date = " + date);

        String date2 = NO_VALUE_NONE;

        // 日時形式チェック
        // 年月日
        date2 = formatDateString3(date, DigitFormat.FORMAT_8DIGITS);

        DebugLog.logInfo(TAG, "formatDate() " + ": " + RET + " =" + date2);

        return date2;
    }

    static public String formatHour2(String hour) {

        DebugLog.logInfo(TAG, "formatDate() " + ": date = " + hour);

        String hour2 = hour;

        // hour must be a decimal integer string. Null or non-numeric text gives an empty field.
        // The input string, not the parsed number, is returned, so "07" stays "07".
        int Hour;
        try {
            Hour = Integer.valueOf(hour);
        } catch (NumberFormatException e) {
            Hour = -1;
        }

        // Only 0 to 23 keeps the input; parse failures became -1 above, so they fall into the
        // empty branch along with values such as 24.
        if (Hour >= 0 && Hour <= 23) {
        } else {
            DebugLog.logInfo(TAG, "formatHour() : hour range error");
            hour2 = NO_VALUE_NONE;
        }
        return hour2;
    }

    /**
     * Requires the 15-digit layout of formatDateString3 and is gated neither by mask nor by label.
     */
    static public String formatPositioningStartTime2(String positioningStartTime) {

        DebugLog.logInfo(TAG, "formatPositioningStartTime(): " + "positioningStartTime = " + positioningStartTime);

        String positioningStartTime2 = NO_VALUE_NONE;

        // 日時形式チェック
        positioningStartTime2 = formatDateString3(positioningStartTime, DigitFormat.FORMAT_15DIGITS);

        DebugLog.logInfo(TAG, "formatPositioningStartTime(): " + RET + " = " + positioningStartTime2);

        return positioningStartTime2;
    }

    /**
     * Same 15-digit check as the positioning start time.
     */
    static public String formatPositioningEndTime2(String positioningEndTime) {

        DebugLog.logInfo(TAG, "formatPositioningEndTime(): " + "positioningEndTime = " + positioningEndTime);

        String positioningEndTime2 = NO_VALUE_NONE;

        // 日時形式チェック
        positioningEndTime2 = formatDateString3(positioningEndTime, DigitFormat.FORMAT_15DIGITS);

        DebugLog.logInfo(TAG, "formatPositioningEndTime(): " + RET + " = " + positioningEndTime2);

        return positioningEndTime2;
    }

    /**
     * Inclusive 0 to 99.
     */
    static public String formatPositionGpsReceiveCount(int positionGpsReceiveCount) {
        DebugLog.logInfo(TAG, "formatPositionGPSRecieveCount start [" + positionGpsReceiveCount + "]");

        String positionGpsReceiveCount2 = NO_VALUE_NONE;

        positionGpsReceiveCount2 = formatIntParams(positionGpsReceiveCount, 0, 99);

        DebugLog.logInfo(TAG, "formatPositionGPSRecieveCount ret [" + positionGpsReceiveCount2 + "]");

        return positionGpsReceiveCount2;
    }

    /**
     * 受信強度を降順に並べ、範囲内の値を最大20個までスラッシュ区切りで出力する.
     */
    static public String formatPositionGpsReceiveStrength(List<Integer> positionGpsReceiveStrength) {
        // Null or empty list gives an empty string; otherwise up to 20 values from 1 to 99,
        // largest first, joined by SLASH: [30, 45, 0, 12] gives "45/30/12".
        DebugLog.logInfo(TAG, "formatPositionGPSRecieveStrength start");

        String positionGpsReceiveStrength2 = NO_VALUE_NONE;

        // null対策
        if ((positionGpsReceiveStrength != null) && (positionGpsReceiveStrength.size() > 0)) {
            // Collections.sort orders the given list in place and reverse then flips it, so the
            // caller's list is left in descending order.
            try {
                // 降順に並べ替え
                Collections.sort(positionGpsReceiveStrength);
                Collections.reverse(positionGpsReceiveStrength);

            } catch (ClassCastException e) {
                // If the list cannot be sorted, for example an unmodifiable list, the exception is
                // logged and the values are emitted in their existing order.
                DebugLog.logException(TAG, e);
            } catch (UnsupportedOperationException e) {
                DebugLog.logException(TAG, e);
            } catch (IllegalArgumentException e) {
                DebugLog.logException(TAG, e);
            }


            StringBuilder sbGPSRecieveStrenght = new StringBuilder();
            String str;
            int logCnt = 0;

            // The limit counts only appended values, so out-of-range entries do not use up any of
            // the 20.
            final int LOG_OUTPUT_MAX_COUNT = 20;     // 20個まで出力する

            for (int i = 0; i < positionGpsReceiveStrength.size(); i++) {

                DebugLog.logInfo(TAG, "strength set i:" + i + " logCnt:" + logCnt);

                // Checked at the top of each pass, so the loop ends on the pass after the
                // twentieth value is added.
                if (logCnt >= LOG_OUTPUT_MAX_COUNT) {
                    DebugLog.logInfo(TAG, "formatPositionGPSRecieveStrength logCnt max count over");
                    break;
                }

                Integer strength = positionGpsReceiveStrength.get(i);

                DebugLog.logInfo(TAG, "i:" + i + " strength:" + strength);

                // Range 1 to 99 inclusive; 0 and negative strengths are skipped.
                if ((strength >= 1 && strength <= 99)) {
                    str = strength.toString();
                    sbGPSRecieveStrenght.append(str);
                    sbGPSRecieveStrenght.append(SLASH);

                    logCnt++;
                    DebugLog.logInfo(TAG, "formatPositionGPSRecieveStrength append logCnt:" + logCnt);
                } else {
                    DebugLog.logInfo(TAG, "formatPositionGPSRecieveStrength value range over");
                }
            }

            // 末尾のスラッシュ削除
            if (sbGPSRecieveStrenght.length() > 1) {
                DebugLog.logInfo(TAG, "formatPositionGPSRecieveStrength delete before: [" + sbGPSRecieveStrenght.toString() + "]");
                // Each appended value ends with SLASH, so the builder is either empty or at least
                // two characters; deleting the last SLASH removes the trailing separator.
                sbGPSRecieveStrenght = sbGPSRecieveStrenght.deleteCharAt(sbGPSRecieveStrenght.lastIndexOf(SLASH));
                DebugLog.logInfo(TAG, "formatPositionGPSRecieveStrength delete after: [" + sbGPSRecieveStrenght.toString() + "]");
            }

            positionGpsReceiveStrength2 = sbGPSRecieveStrenght.toString();
        } else {

            DebugLog.logInfo(TAG, "formatPositionGPSRecieveStrength null");
            return NO_VALUE_NONE;
        }

        DebugLog.logInfo(TAG, "formatPositionGPSRecieveStrength ret [" + positionGpsReceiveStrength2 + "]");

        return positionGpsReceiveStrength2;
    }

    /**
     * Only 0 or 1.
     */
    static public String formatPositionGpsSetting(int positionGpsSetting) {
        DebugLog.logInfo(TAG, "formatPositionGPSSetting start [" + positionGpsSetting + "]");

        String positionGpsSetting2 = NO_VALUE_NONE;

        positionGpsSetting2 = formatIntParams(positionGpsSetting, 0, 1);

        DebugLog.logInfo(TAG, "formatPositionGPSSetting ret [" + positionGpsSetting2 + "]");

        return positionGpsSetting2;
    }

    /**
     * Uses the long formatter because 9999999999 exceeds int; negative values give an empty
     * column.
     */
    static public String formatGpsNwAltitude2(long gpsNwAltitude) {
        DebugLog.logInfo(TAG, "formatGpsNwAltitude(): " + "gpsNwAltitude = " + gpsNwAltitude);

        String gpsNwAltitude2 = NO_VALUE_NONE;

        // 取得値チェック
        gpsNwAltitude2 = formatLongParams(gpsNwAltitude, 0, 9999999999L);

        DebugLog.logInfo(TAG, "formatNrDLBandWidth(): " + RET + " = " + gpsNwAltitude2);

        return gpsNwAltitude2;
    }

    /**
     * 0 to 9999.99 through formatFloatParams with at most two fraction digits within seven
     * characters: 12.3456f gives "12.34".
     */
    static public String formatPositionHorizontalAccuracy(float positionHorizontalAccuracy) {
        DebugLog.logInfo(TAG, "formatPositionHorizontalAccuracy start [" + positionHorizontalAccuracy + "]");

        String positionHorizontalAccuracy2 = NO_VALUE_NONE;

        positionHorizontalAccuracy2 = formatFloatParams(positionHorizontalAccuracy, 0, 9999.99f, 7, 4, 2);

        DebugLog.logInfo(TAG, "formatPositionHorizontalAccuracy ret [" + positionHorizontalAccuracy2 + "]");

        return positionHorizontalAccuracy2;
    }

    /**
     * 0 to 999999 within six characters; the integer part can take all six, so 12.34567 gives
     * "12.345" and 123456.7 gives "123456".
     */
    static public String formatPositionSpeed(double positionSpeed) {
        DebugLog.logInfo(TAG, "formatPositionSpeed start [" + positionSpeed + "]");

        String positionSpeed2 = NO_VALUE_NONE;

        positionSpeed2 = formatDoubleParams(positionSpeed, 0, 999999, 6, 6, 4);

        DebugLog.logInfo(TAG, "formatPositionSpeed ret [" + positionSpeed2 + "]");

        return positionSpeed2;
    }

    /**
     * 0 to 999.99 within six characters; the pattern allows four fraction digits but only the room
     * is kept, so 5.123456 gives "5.1234".
     */
    static public String formatPositionDirection(double positionDirection) {
        DebugLog.logInfo(TAG, "formatPositionDirection start [" + positionDirection + "]");

        String positionDirection2 = NO_VALUE_NONE;

        positionDirection2 = formatDoubleParams(positionDirection, 0, 999.99, 6, 3, 4);

        DebugLog.logInfo(TAG, "formatPositionDirection ret [" + positionDirection2 + "]");

        return positionDirection2;
    }

    /**
     * Allows -99.99999999 to 99.999999999 within twelve characters; positive values keep up to
     * nine fraction digits, while a minus sign costs one.
     */
    static public String formatPositionLatitude(double positionLatitude) {
        DebugLog.logInfo(TAG, "formatPositionLatitude start [" + positionLatitude + "]");
        String positionLatitude2 = NO_VALUE_NONE;

        positionLatitude2 = formatDoubleParams(positionLatitude, -99.99999999, 99.999999999, 12, 2, 9);

        DebugLog.logInfo(TAG, "formatPositionLatitude ret [" + positionLatitude2 + "]");

        return positionLatitude2;
    }

    /**
     * Allows -999.9999999 to 999.99999999 within twelve characters: -139.123456789 prints as
     * "-139.12345678", then room 12 - 4 - 1 = 7 gives "-139.1234567".
     */
    static public String formatPositionLongitude(double positionLongitude) {
        DebugLog.logInfo(TAG, "formatPositionLongitude start [" + positionLongitude + "]");
        String positionLongitude2 = NO_VALUE_NONE;

        positionLongitude2 = formatDoubleParams(positionLongitude, -999.9999999, 999.99999999, 12, 3, 8);

        DebugLog.logInfo(TAG, "formatPositionLongitude ret [" + positionLongitude2 + "]");
        return positionLongitude2;
    }

    static public String formatPositionMeasureMode(String positionMeasureMode) {
        DebugLog.logInfo(TAG, "formatPositionMeasureMode start [" + positionMeasureMode + "]");

        String positionMeasureMode2 = NO_VALUE_NONE;

        // Exact, case-sensitive match against the four mode constants; null or any other text
        // gives an empty column.
        if (null != positionMeasureMode &&
                (GPS.equals(positionMeasureMode) ||
                        NETWORK.equals(positionMeasureMode) ||
                        FUSED.equals(positionMeasureMode) ||
                        WIFI.equals(positionMeasureMode))
        ) {
            positionMeasureMode2 = positionMeasureMode;
        }
        DebugLog.logInfo(TAG, "formatPositionMeasureMode ret [" + positionMeasureMode2 + "]");

        return positionMeasureMode2;
    }

    /**
     * Requires the 17-digit layout of formatDateString3.
     */
    static public String formatPositionGpsTime(String positionGpsTime) {

        DebugLog.logInfo(TAG, "formatPositionGPSTime start [" + positionGpsTime + "]");

        String positionGpsTime2 = NO_VALUE_NONE;

        // 日時形式チェック
        positionGpsTime2 = formatDateString3(positionGpsTime, DigitFormat.FORMAT_17DIGITS);

        DebugLog.logInfo(TAG, "formatPositionGPSTime ret [" + positionGpsTime2 + "]");

        return positionGpsTime2;
    }

    /**
     * Inclusive -140 to -50, narrower than formatSsRsrp; also used for the LTE neighbour RSRP
     * columns.
     */
    static public String formatAreaRsrp(int areaRsrp) {

        DebugLog.logInfo(TAG, "formatAreaRSRP start [" + areaRsrp + "]");

        String areaRsrp2 = NO_VALUE_NONE;

        // 取得値チェック
        areaRsrp2 = formatIntParams(areaRsrp, -140, -50);

        DebugLog.logInfo(TAG, "formatAreaRSRP ret [" + areaRsrp2 + "]");

        return areaRsrp2;
    }

    /**
     * Inclusive -32 to 0; also used for the LTE neighbour RSRQ columns.
     */
    static public String formatAreaRsrq(int areaRsrq) {

        DebugLog.logInfo(TAG, "formatAreaRSRQ start [" + areaRsrq + "]");

        String areaRsrq2 = NO_VALUE_NONE;

        // 取得値チェック
        areaRsrq2 = formatIntParams(areaRsrq, -32, 0);

        DebugLog.logInfo(TAG, "formatAreaRSRQ ret [" + areaRsrq2 + "]");

        return areaRsrq2;
    }

    /**
     * -99.9 to 99.9 within five characters and one fraction digit; the sign takes an integer
     * place, so -12.34f gives "-12.3".
     */
    static public String formatAreaSinr(float areaSinr) {

        DebugLog.logInfo(TAG, "formatAreaSINR start [" + areaSinr + "]");

        String areaSinr2 = NO_VALUE_NONE;

        // 取得値チェック
        areaSinr2 = formatFloatParams(areaSinr, -99.9f, 99.9f, 5, 3, 1);

        DebugLog.logInfo(TAG, "formatAreaSINR ret [" + areaSinr2 + "]");

        return areaSinr2;
    }

    /**
     * Inclusive 0 to 4.
     */
    static public String formatAreaRadioLink(int areaRadioLink) {

        DebugLog.logInfo(TAG, "formatAreaRadioLink start [" + areaRadioLink + "]");

        String areaRadioLink2 = NO_VALUE_NONE;

        // 取得値チェック
        areaRadioLink2 = formatIntParams(areaRadioLink, 0, 4);

        DebugLog.logInfo(TAG, "formatAreaRadioLink ret [" + areaRadioLink2 + "]");

        return areaRadioLink2;
    }

    /**
     * アンテナピクト<br>
     * <br>
     */
    static public String formatAreaAntennaPict(int areaAntennaPict) {

        // Inclusive 0 to 4, the same as formatAreaRadioLink.
        DebugLog.logInfo(TAG, "formatAreaAntennaPict start [" + areaAntennaPict + "]");

        String areaAntennaPict2 = NO_VALUE_NONE;

        // 取得値チェック
        areaAntennaPict2 = formatIntParams(areaAntennaPict, 0, 4);

        DebugLog.logInfo(TAG, "formatAreaAntennaPict ret [" + areaAntennaPict2 + "]");

        return areaAntennaPict2;
    }

    /**
     * eNodeBID<br>
     * <br>
     */
    static public String formatAreaEnbId(int areaEnbId) {

        // Inclusive 0 to 999999999, nine digits at most.
        DebugLog.logInfo(TAG, "formatAreaeNBID start [" + areaEnbId + "]");

        String areaEnbId2 = NO_VALUE_NONE;

        // 取得値チェック
        areaEnbId2 = formatIntParams(areaEnbId, 0, 999999999);

        DebugLog.logInfo(TAG, "formatAreaeNBID ret [" + areaEnbId2 + "]");

        return areaEnbId2;
    }

    /**
     * SectorID（1バイト）<br>
     * <br>
     */
    static public String formatAreaSectorIdByte(int areaSectorId) {

        // Inclusive 0 to 255, the range of one unsigned byte.
        DebugLog.logInfo(TAG, "formatAreaSectorID start [" + areaSectorId + "]");

        String areaSectorId2 = NO_VALUE_NONE;

        // 取得値チェック
        areaSectorId2 = formatIntParams(areaSectorId, 0, 255);

        DebugLog.logInfo(TAG, "formatAreaSectorID ret [" + areaSectorId2 + "]");

        return areaSectorId2;
    }

    /**
     * PCI<br>
     * <br>
     */
    static public String formatAreaSectorId(int areaSectorId) {

        // Inclusive 0 to 999; formatLogData uses it for the PCI column and the LTE neighbour PCIs.
        DebugLog.logInfo(TAG, "formatAreaSectorID start [" + areaSectorId + "]");

        String areaSectorId2 = NO_VALUE_NONE;

        // 取得値チェック
        areaSectorId2 = formatIntParams(areaSectorId, 0, 999);

        DebugLog.logInfo(TAG, "formatAreaSectorID ret [" + areaSectorId2 + "]");

        return areaSectorId2;
    }

    /**
     * TAC<br>
     * <br>
     */
    static public String formatAreaTac(int areaTac) {

        // Inclusive 0 to 999999.
        DebugLog.logInfo(TAG, "formatAreaTAC start [" + areaTac + "]");

        String areaTac2 = NO_VALUE_NONE;

        // 取得値チェック
        areaTac2 = formatIntParams(areaTac, 0, 999999);

        DebugLog.logInfo(TAG, "formatAreaTAC ret [" + areaTac2 + "]");

        return areaTac2;
    }

    /**
     * 0-100%<br>
     * <br>
     */
    static public String formatPercentage(int percentage) {

        // Inclusive 0 to 100; formatLogData reuses it for CPU, memory and battery level.
        DebugLog.logInfo(TAG, "formatPercentage start [" + percentage + "]");

        String percentage2 = NO_VALUE_NONE;

        // 取得値チェック
        percentage2 = formatIntParams(percentage, 0, 100);

        DebugLog.logInfo(TAG, "formatPercentage ret [" + percentage2 + "]");

        return percentage2;
    }

    /**
     * Only 0 or 1; used for each LTE and NR neighbour.
     */
    static public String formatRegistered(int registered) {

        DebugLog.logInfo(TAG, "formatRegistered start [" + registered + "]");

        String registered2 = NO_VALUE_NONE;

        // 0~1
        registered2 = formatIntParams(registered, 0, 1);

        DebugLog.logInfo(TAG, "formatRegistered ret [" + registered2 + "]");

        return registered2;
    }

    /**
     * Inclusive 0 to 99.
     */
    static public String formatNrModeSwitch(int nrModeSwitch) {

        DebugLog.logInfo(TAG, "formatNrModeSwitch start [" + nrModeSwitch + "]");

        String nrModeSwitch2 = NO_VALUE_NONE;

        // 取得値チェック
        nrModeSwitch2 = formatIntParams(nrModeSwitch, 0, 99);

        DebugLog.logInfo(TAG, "formatNrModeSwitch ret [" + nrModeSwitch2 + "]");

        return nrModeSwitch2;
    }

    /**
     * The upper limit is Integer.MAX_VALUE - 1, so 2147483647 gives an empty column while
     * 2147483646 is printed.
     */
    static public String formatNrDlBandWidth(long dlBandwidth) {

        DebugLog.logInfo(TAG, "formatNrDLBandWidth(): " + "bandwidth = " + dlBandwidth);

        String bandWidth = NO_VALUE_NONE;

        // 取得値チェック
        bandWidth = formatLongParams(dlBandwidth, 0, Integer.MAX_VALUE - 1);

        DebugLog.logInfo(TAG, "formatNrDLBandWidth(): " + RET + " = " + bandWidth);

        return bandWidth;
    }

    /**
     * Ustream Bandwidth<br>
     * <br>
     */
    static public String formatNrBandWidth(int bandWidth) {

        // Inclusive 0 to 9999999.
        DebugLog.logInfo(TAG, "formatNrBandWidth start [" + bandWidth + "]");

        String bandWidth2 = NO_VALUE_NONE;

        // 取得値チェック
        bandWidth2 = formatIntParams(bandWidth, 0, 9999999);

        DebugLog.logInfo(TAG, "formatNrBandWidth ret [" + bandWidth2 + "]");

        return bandWidth2;
    }

    /**
     * Inclusive 0 to 99.
     */
    static public String formatNetworkMode2(int value) {
        DebugLog.logInfo(TAG, "formatNetworkMode(): networkMode = " + value);

        String formatCellNetworkMode2 = NO_VALUE_NONE;

        // 取得値チェック
        formatCellNetworkMode2 = formatIntParams(value, 0, 99);

        DebugLog.logInfo(TAG, "formatNetworkMode(): " + RET + " = " + formatCellNetworkMode2);

        return formatCellNetworkMode2;
    }

    /**
     * Mask row 0 is true in every column of the initial table; then 0 to 9999.9999 within nine
     * characters: 1013.256789 prints as "1013.256789", and room 9 - 4 - 1 = 4 cuts it to
     * "1013.2567".
     */
    static public String formatPositionPressure(double positionPressure, int logType) {
        DebugLog.logInfo(TAG, "formatPositionPressure start [" + positionPressure + "]");

        String positionPressure2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 0)) {
            return NO_VALUE_NONE;
        }

        positionPressure2 = formatDoubleParams(positionPressure, 0, 9999.9999, 9, 9, 7);

        DebugLog.logInfo(TAG, "formatPositionPressure ret [" + positionPressure2 + "]");

        return positionPressure2;
    }

    /**
     * Mask row 0 gating, then 0 to 99.999999: 1.23456789 gives "1.2345678" with room 9 - 1 - 1 =
     * 7; a negative trend is below the minimum and gives an empty column.
     */
    static public String formatPressureTrend(double pressureTrend, int logType) {
        DebugLog.logInfo(TAG, "formatPressureTrend start [" + pressureTrend + "]");

        String pressureTrend2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 0)) {
            return NO_VALUE_NONE;
        }

        pressureTrend2 = formatDoubleParams(pressureTrend, 0, 99.999999, 9, 2, 7);

        DebugLog.logInfo(TAG, "formatPressureTrend ret [" + pressureTrend2 + "]");

        return pressureTrend2;
    }

    /**
     * Inclusive 0 to 9999999; used for the start EARFCN column.
     */
    static public String formatCellularFreq(int cellularFreq) {
        DebugLog.logInfo(TAG, "formatCellularFreq start [" + cellularFreq + "]");

        String cellularFreq2 = NO_VALUE_NONE;

        // 取得値チェック
        cellularFreq2 = formatIntParams(cellularFreq, 0, 9999999);

        DebugLog.logInfo(TAG, "formatCellularFreq ret [" + cellularFreq2 + "]");

        return cellularFreq2;
    }

    /**
     * Mask row 1 gating, then the 15-digit layout of formatDateString3.
     */
    static public String formatCommunicationStartTime2(String communicationStartTime, int logType) {

        DebugLog.logInfo(TAG, "formatCommunicationStartTime(): " + "communicationStartTime = " + communicationStartTime);

        String communicationStartTime2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        // 日時形式チェック
        communicationStartTime2 = formatDateString3(communicationStartTime, DigitFormat.FORMAT_15DIGITS);

        DebugLog.logInfo(TAG, "formatCommunicationStartTime(): " + RET + " = " + communicationStartTime2);

        return communicationStartTime2;
    }

    /**
     * Same gating and 15-digit check as the communication start time.
     */
    static public String formatCommunicationEndTime2(String communicationEndTime, int logType) {

        DebugLog.logInfo(TAG, "formatCommunicationEndTime(): " + "communicationEndTime = " + communicationEndTime);

        String communicationEndTime2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        // 日時形式チェック
        communicationEndTime2 = formatDateString3(communicationEndTime, DigitFormat.FORMAT_15DIGITS);

        DebugLog.logInfo(TAG, "formatCommunicationEndTime(): " + RET + " = " + communicationEndTime2);

        return communicationEndTime2;
    }

    /**
     * 半角数字のみで構成されているかチェックする.
     */
    static public boolean isHalfNumeric2(String str) {
        DebugLog.logInfo(TAG, START_FROM + " isHalfNumeric(String)");

        // Null and empty are not numeric, so an empty string never passes as a digit string.
        if (str == null || str.length() == 0) {
            return false;
        }

        boolean bHalf = false;
        try {
            // The ^ and $ anchors make find cover the whole string, and [0-9] matches only ASCII
            // digits, so full-width digits, signs and points fail.
            bHalf = Pattern.compile("^[0-9]*$").matcher(str).find();
        } catch (Exception e) {
            try {
                // Fallback if the regex path throws: each UTF-8 byte must be 48 to 57, the ASCII
                // codes of '0' to '9'.
                byte[] bytes = str.getBytes(ENCODE);
                for (byte b : bytes) {

                    // Java bytes are signed, so every byte of a multi-byte UTF-8 character is
                    // negative and fails the test.
                    int byteInt = (int) b;

                    DebugLog.logInfo(TAG, "check = " + String.valueOf(byteInt));
                    if ((byteInt >= 48) && (byteInt <= 57)) {
                        DebugLog.logInfo(TAG, "OK");
                    } else {
                        DebugLog.logInfo(TAG, "not");
                        bHalf = false;
                        break;
                    }
                    // bHalf becomes true only after a byte passes; the break on the first failure
                    // leaves it false.
                    bHalf = true;
                }
            } catch (Exception ex) {
            }
        }
        DebugLog.logInfo(TAG, "end isHalfNumeric(String) ret = " + bHalf);
        return bHalf;
    }

    /**
     * 年月日時(10桁)の形式チェック<br>
     * <br>
     */
    static public String formatDateString2(String str) {

        // Accepts only a 10-digit string laid out as year, month, day and hour, and returns it
        // unchanged; every failure returns an empty string.
        DebugLog.logInfo(TAG, "formatDateString2 " + START_FROM + ":" + str);

        String ret = NO_VALUE_NONE;

        if (str == null || str.equals(NO_VALUE_NONE)) {
            // 空文字返却
            DebugLog.logInfo(TAG, "formatDateString2 blank or null " + RET + ":" + ret);
            return ret;
        }

        // Digits-only is checked first, so the later Integer.valueOf calls on fixed substrings
        // cannot throw.
        if (!isHalfNumeric2(str)) {
            DebugLog.logInfo(TAG, "formatDateString2 numeric check error " + RET + ":" + ret);
            return ret;
        }
        // For a digit-only string the UTF-8 byte count equals the character count.
        int strLen = getUtf8Length(str);
        DebugLog.logInfo(TAG, "formatDateString len:" + strLen);

        // 10桁でない場合はエラー
        if (strLen != 10) {
            DebugLog.logInfo(TAG, "formatDateString2 range error:" + ret);
            return ret;
        }

        // 年
        Integer baseint1 = Integer.valueOf(str.substring(0, 4));
        // The first four digits are the year, which must be 1970 to 9999.
        if ((baseint1 >= 1970) &&
                (baseint1 <= 9999)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString2 year range error:" + ret);
            return ret;
        }
        // 月
        int baseint2 = Integer.valueOf(str.substring(4, 6));
        if ((baseint2 >= 1) &&
                (baseint2 <= 12)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString2 month range error:" + ret);
            return ret;
        }
        // 日
        int baseint3 = Integer.valueOf(str.substring(6, 8));
        // The day is checked only against 1 to 31, not against the month, so day 31 passes in
        // every month.
        if ((baseint3 >= 1) &&
                (baseint3 <= 31)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString2 day range error:" + ret);
            return ret;
        }

        // 時
        int baseint4 = Integer.valueOf(str.substring(8, 10));
        // Hour must be 0 to 23; only here is ret set to the input.
        if ((baseint4 >= 0) &&
                (baseint4 <= 23)) {
            ret = str;
        } else {
            DebugLog.logInfo(TAG, "formatDateString2 hour range error:" + ret);
            return ret;
        }
        DebugLog.logInfo(TAG, "formatDateString2 " + RET + ":" + ret);

        return ret;
    }

    /**
     * 日時(8/15/17桁)の形式チェック<br>
     * <br>
     */
    static public String formatDateString3(String str, DigitFormat fmt) {
        // Same digit-only and field checks as formatDateString2, with length and extra fields
        // chosen by fmt: 8 digits stop after the day, 15 and 17 add hour, minute and second, then
        // one or three more digits.
        DebugLog.logInfo(TAG, "formatDateString " + START_FROM + ":" + str);

        String ret = NO_VALUE_NONE;

        if (str == null || str.equals(NO_VALUE_NONE)) {
            // 空文字返却
            DebugLog.logInfo(TAG, "formatDateString blank or null " + RET + ":" + ret);
            return ret;
        }

        if (!isHalfNumeric2(str)) {
            DebugLog.logInfo(TAG, "formatDateString numeric check error " + RET + ":" + ret);
            return ret;
        }
        int strLen = getUtf8Length(str);
        DebugLog.logInfo(TAG, "formatDateString len:" + strLen);

        // 桁数チェック
        boolean isLengthOver = false;
        // Each format needs an exact length, not a maximum.
        if (fmt == DigitFormat.FORMAT_17DIGITS) {
            isLengthOver = strLen != 17;
        } else if (fmt == DigitFormat.FORMAT_15DIGITS) {
            isLengthOver = strLen != 15;
        } else if (fmt == DigitFormat.FORMAT_8DIGITS) {
            isLengthOver = strLen != 8;
        } else {
            // Reached only with a null fmt, since all three constants are handled above; the input
            // is already non-empty here, so this always rejects.
            isLengthOver = strLen != 0;
        }
        if (isLengthOver) {
            DebugLog.logInfo(TAG, "formatDateString range error:" + ret);
            return ret;
        }

        // 年
        Integer baseint1 = Integer.valueOf(str.substring(0, 4));
        // Positions 0 to 3 hold the year, 4 to 5 the month and 6 to 7 the day in all three
        // formats.
        if ((baseint1 >= 1970) &&
                (baseint1 <= 9999)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString year range error:" + ret);
            return ret;
        }
        // 月
        int baseint2 = Integer.valueOf(str.substring(4, 6));
        if ((baseint2 >= 1) &&
                (baseint2 <= 12)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString month range error:" + ret);
            return ret;
        }
        // 日
        int baseint3 = Integer.valueOf(str.substring(6, 8));
        if ((baseint3 >= 1) &&
                (baseint3 <= 31)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString day range error:" + ret);
            return ret;
        }

        // YYYYMMDDだった場合はこの時点で終了
        if (fmt == DigitFormat.FORMAT_8DIGITS) {
            // Eight-digit dates return here, before any substring past index 8 is read.
            ret = str;
            DebugLog.logInfo(TAG, "formatDateString " + RET + ":" + ret);
            return ret;
        }

        // 時
        int baseint4 = Integer.valueOf(str.substring(8, 10));
        if ((baseint4 >= 0) &&
                (baseint4 <= 23)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString hour range error:" + ret);
            return ret;
        }

        // 分
        int baseint5 = Integer.valueOf(str.substring(10, 12));
        if ((baseint5 >= 0) &&
                (baseint5 <= 59)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString minute range error:" + ret);
            return ret;
        }

        // 秒
        int baseint6 = Integer.valueOf(str.substring(12, 14));
        if ((baseint6 >= 0) &&
                (baseint6 <= 59)) {
        } else {
            DebugLog.logInfo(TAG, "formatDateString second range error:" + ret);
            return ret;
        }

        // ミリ秒
        if (fmt == DigitFormat.FORMAT_17DIGITS) {
            // Any three digits lie in 0 to 999, and the single trailing digit of the 15-digit form
            // in 0 to 9, so these positions only need to be digits, which is already ensured
            // above.
            int baseint7 = Integer.valueOf(str.substring(14, 17));
            if ((baseint7 >= 0) &&
                    (baseint7 <= 999)) {
            } else {
                DebugLog.logInfo(TAG, "formatDateString(): millisecond range error");
                return ret;
            }
        } else if (fmt == DigitFormat.FORMAT_15DIGITS) {
            int baseint7 = Integer.valueOf(str.substring(14, 15));
            if ((baseint7 >= 0) &&
                    (baseint7 <= 9)) {
            } else {
                DebugLog.logInfo(TAG, "formatDateString(): millisecond range error");
                return ret;
            }
        }

        ret = str;
        DebugLog.logInfo(TAG, "formatDateString " + RET + ":" + ret);

        return ret;
    }

    /**
     * 半角文字のみで構成されているかチェックする.
     */
    static public boolean isHalfWidth(String str) {
        // Null or empty is not half-width.
        boolean bHalf = false;
        // 文字列の文字数とencode時のbyte数が一致する場合半角と判断
        if (str == null || str.length() == 0) {
            bHalf = false;
        } else {
            int strLength = str.length();
            byte[] bytes = new byte[0];
            try {
                // UTF-8 writes U+0000 to U+007F in one byte and every other character in two or
                // more, so equal counts mean every character is ASCII.
                bytes = str.getBytes(ENCODE);
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, bytes stays empty and cannot match the non-empty string's
                // length, so the result is false.
                DebugLog.logException(TAG, e);
            }
            if (strLength == bytes.length) {
                // 半角
                bHalf = true;
            }
        }
        return bHalf;
    }

    /**
     * Commas are removed, only ASCII is accepted, and a value over 30 bytes keeps its first 30
     * characters.
     */
    static public String formatTerminalApn(String param) {

        DebugLog.logInfo(TAG, "formatTerminalAPN start: " + param + AFTER_SQUARES);

        String terminalApn = NO_VALUE_NONE;

        terminalApn = formatStringParams(param, 30, TrimPriority.FOREWARD, PatternType.HALF);

        DebugLog.logInfo(TAG, "formatTerminalAPN ret [" + terminalApn + "]");

        return terminalApn;
    }

    static public String formatTerminalAppName(String param) {

        DebugLog.logInfo(TAG, "formatTerminalAppName start [" + param + "]");

        // 取得できない場合は"dummy"を出力する
        String tmpStr = "dummy";
        // Falls back to "dummy" when the name is null, empty, non-ASCII or empty after comma
        // removal; long names keep their last 20 characters.
        if (param != null && !param.equals(NO_VALUE_NONE)) {
            String str = formatStringParams(param, 20, TrimPriority.BACKWARD, PatternType.HALF);
            if (str != null && !str.equals("")) {
                tmpStr = str;
            }
        }

        DebugLog.logInfo(TAG, "formatTerminalAppName ret [" + tmpStr + "]");

        return tmpStr;
    }

    static public String formatTerminalAppVersion(String param) {

        DebugLog.logInfo(TAG, "formatTerminalAppVersion start [" + param + "]");

        // パラメータが存在しない場合は、空文字返す
        if (param == null) {
            DebugLog.logInfo(TAG, "formatTerminalAppVersion terminalAppVersion null");
            return NO_VALUE_NONE;
        }

        // 半角カンマは半角アンダーバーに置換
        String resultStr = param.replace(COMMA_MARK, BAR);

        // Commas were already replaced by BAR, so formatStringParams finds none to delete; "1,2"
        // becomes "1_2", and values over 20 bytes keep their last 20 characters.
        String ret = formatStringParams(resultStr, 20, TrimPriority.BACKWARD, PatternType.HALF);

        DebugLog.logInfo(TAG, "formatTerminalAppVersion ret [" + ret + "]");

        return ret;
    }

    static public String formatTerminalSdkVersion(String teminalSdkVersion) {
        DebugLog.logInfo(TAG, "formatTerminalSDKVersion start [" + teminalSdkVersion + "]");

        // Periods are removed first so the digits-only check can pass: "1.2.3" becomes "123"; null
        // becomes empty through replaceString, and more than 10 digits gives an empty column.
        String terminalSdkVersion = formatStringParams(replaceString(teminalSdkVersion, PERIOD, ""), 10, TrimPriority.NONE, PatternType.HALF_NUMERIC);

        DebugLog.logInfo(TAG, "formatTerminalSDKVersion ret [" + (terminalSdkVersion) + "]");

        return terminalSdkVersion;
    }

    /**
     * OS名<br>
     * <br>
     */
    static public String formatTerminalOsName(String terminalOsName) {
        DebugLog.logInfo(TAG, "formatTerminalOSName start: [" + terminalOsName + "]");

        String osName = NO_VALUE_NONE;

        // Null is tested first, so equals is never called on a null name.
        if (terminalOsName == null || !(terminalOsName.equals(ANDROID) || terminalOsName.equals(IOS))) {
            DebugLog.logInfo(TAG, "formatTerminalOSName check error ret [" + osName + "]");

            return osName;
        }

        osName = terminalOsName;

        DebugLog.logInfo(TAG, "formatTerminalOSName ret [" + osName + "]");

        return osName;
    }

    /**
     * OSバージョン<br>
     * <br>
     */
    static public String formatTerminalOsVersion(String terminalOsVersion) {

        // ASCII only, commas removed, and values over 8 bytes keep their first 8 characters:
        // "abcdefghijk" gives "abcdefgh".
        DebugLog.logInfo(TAG, "formatTerminalOSVersion start [" + terminalOsVersion + "]");

        String osVersion = formatStringParams(terminalOsVersion, 8, TrimPriority.FOREWARD, PatternType.HALF);

        DebugLog.logInfo(TAG, "formatTerminalOSVersion ret [" + osVersion + "]");

        return osVersion;
    }

    /**
     * カタログバージョン<br>
     * <br>
     */
    static public String formatCatalogVersion(String catalogVersion) {

        // Digits only, at most 10; longer values are dropped rather than cut because of
        // TrimPriority.NONE.
        DebugLog.logInfo(TAG, "formatCatalogVersion start [" + catalogVersion + "]");

        String catalogVer = formatStringParams(catalogVersion, 10, TrimPriority.NONE, PatternType.HALF_NUMERIC);
        DebugLog.logInfo(TAG, "formatCatalogVersion ret [" + catalogVer + "]");
        return catalogVer;
    }

    /**
     * 機種名<br>
     * <br>
     */
    static public String formatTerminalModelName(String terminalModel) {

        DebugLog.logInfo(TAG, "formatTerminalModelName start [" + terminalModel + "]");

        if (terminalModel == null) {
            DebugLog.logInfo(TAG, "formatTerminalModelName terminalModelName null");
            return NO_VALUE_NONE;
        }

        // Commas become BAR here, so they survive as underscores; the name is then limited to 20
        // ASCII bytes, keeping the first 20 characters.
        String terminalModelName2 = replaceString(terminalModel, COMMA_MARK, BAR);

        String modelName =
                formatStringParams(terminalModelName2, 20, TrimPriority.FOREWARD, PatternType.HALF);

        DebugLog.logInfo(TAG, "formatTerminalModelName ret:" + modelName);

        return modelName;
    }

    /**
     * Mask row 3 gating, then a single digit 0 to 9; formatLogData uses it for the before and
     * after states.
     */
    static public String formatOutOfServiceState(int state, int logType) {

        DebugLog.logInfo(TAG, "formatOutOfServiceState start [" + state + "]");

        String serviceState = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 3)) {
            return NO_VALUE_NONE;
        }

        serviceState = formatIntParams(state, 0, 9);

        DebugLog.logInfo(TAG, "formatOutOfServiceState ret [" + serviceState + "]");

        return serviceState;
    }

    /**
     * Mask row 3 gating; since the range starts at 100, only three-digit values are output.
     */
    static public String formatOutOfServiceRecentEvent(int recentEvent, int logType) {

        DebugLog.logInfo(TAG, "formatOutOfServiceRecentEvent start [" + recentEvent + "]");

        String recentEvent1 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 3)) {
            return NO_VALUE_NONE;
        }

        // 100 ～ 999
        recentEvent1 = formatIntParams(recentEvent, 100, 999);

        DebugLog.logInfo(TAG, "formatOutOfServiceRecentEvent ret [" + recentEvent1 + "]");

        return recentEvent1;
    }

    /**
     * Mask row 3 gating, then 0 to 99999.9 with one fraction digit: 12.34 gives "12.3".
     */
    static public String formatOutOfServiceRecentEventTime2(double recentEventTime, int logType) {

        DebugLog.logInfo(TAG, "formatOutOfServiceRecentEventTime(): " + "recentEventTime = " + recentEventTime);

        String recentEventTime2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 3)) {
            return NO_VALUE_NONE;
        }

        recentEventTime2 = formatDoubleParams(recentEventTime, 0, 99999.9, 7, 5, 1);

        DebugLog.logInfo(TAG, "formatOutOfServiceRecentEventTime(): " + RET + " = " + recentEventTime2);

        return recentEventTime2;
    }

    /**
     * Mask row 1 gating, then 0 to 3.
     */
    static public String formatCommunicationResult(int communicationResult, int logType) {

        DebugLog.logInfo(TAG, "formatCommunicationResult start [" + communicationResult + "]");

        String communicationResult2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        communicationResult2 = formatIntParams(communicationResult, 0, 3);

        DebugLog.logInfo(TAG, "formatCommunicationResult ret [" + communicationResult2 + "]");

        return communicationResult2;
    }

    /**
     * Inclusive 0 to 99.
     */
    static public String formatHdFlag2(int hdFlag) {

        DebugLog.logInfo(TAG, "formatHdFlag(): " + "hdFlag = " + hdFlag);

        String hdFlag2 = NO_VALUE_NONE;

        // 取得値チェック
        hdFlag2 = formatIntParams(hdFlag, 0, 99);

        DebugLog.logInfo(TAG, "formatHdFlag(): " + RET + " =" + hdFlag2);

        return hdFlag2;
    }

    /**
     * Same mask row and limits as formatCommunicationConnectTime2: up to three fraction digits,
     * truncated.
     */
    static public String formatRttTime2(double rttTime, int logType) {

        DebugLog.logInfo(TAG, "formatRttTime(): " + "rttTime = " + rttTime);

        String rttTime2 = NO_VALUE_NONE;

        // 出力チェック
        if (!checkOutput(logType, 1)) {
            return NO_VALUE_NONE;
        }

        // 小数点3桁まで
        rttTime2 = formatDoubleParams(rttTime, 0, 99999.999, 9, 5, 3);

        DebugLog.logInfo(TAG, "formatRttTime ret= " + rttTime2);

        return rttTime2;

    }

    /**
     * Accepts only 1 to 5, so a value such as 200 gives an empty column.
     */
    static public String formatHttpStatusCode(int httpStatusCode) {
        DebugLog.logInfo(TAG, "formatHttpStatusCode start [" + httpStatusCode + "]");

        String httpStatusCode2 = formatIntParams(httpStatusCode, 1, 5);

        DebugLog.logInfo(TAG, "formatHttpStatusCode ret [" + httpStatusCode2 + "]");

        return httpStatusCode2;
    }

    static public String formatMcc(String mcc) {
        DebugLog.logInfo(TAG, "formatMCC(): mcc = " + mcc);

        if (mcc == null || mcc.equals(NO_VALUE_NONE)) {
            DebugLog.logInfo(TAG, "formatMCC(): param check end");
            return NO_VALUE_NONE;
        }

        // Digits are checked before the whitelist; only the exact strings STRING_440 and
        // STRING_441 pass, so "0440" does not.
        if (!isHalfNumeric2(mcc)) {
            DebugLog.logInfo(TAG, "formatMCC(): not numeric string end");
            return NO_VALUE_NONE;
        }

        // 440, 441のみ出力
        if (!mcc.equals(STRING_440) && !mcc.equals(STRING_441)) {
            DebugLog.logInfo(TAG, "formatMCC(): mcc is not equal 440 or 441.");
            return NO_VALUE_NONE;
        }

        DebugLog.logInfo(TAG, "formatMCC(): " + RET + " =" + mcc);
        return mcc;
    }

    static public String formatMnc(String mnc) {
        DebugLog.logInfo(TAG, "formatMNC(): mnc = " + mnc);

        if (mnc == null || mnc.equals(NO_VALUE_NONE)) {
            DebugLog.logInfo(TAG, "formatMNC(): param check end");
            return NO_VALUE_NONE;
        }

        if (!isHalfNumeric2(mnc)) {
            DebugLog.logInfo(TAG, "formatMNC(): not numeric string end");
            return NO_VALUE_NONE;
        }

        // isValidRangedNumber parses the digits and also needs 0 to 999 and at most 10 characters;
        // the original text is kept, so "010" stays "010" and "1000" gives an empty column.
        if (!isValidRangedNumber(mnc, 0, 999, 10)) {
            mnc = NO_VALUE_NONE;
        }

        DebugLog.logInfo(TAG, "formatMNC(): " + RET + " =" + mnc);
        return mnc;
    }

    /**
     * Inclusive 0 to 3279165.
     */
    static public String formatNrArfcn(int arfcn) {
        DebugLog.logInfo(TAG, "formatNrArfcn(): arfcn = " + arfcn);

        String arfcn2 = formatIntParams(arfcn, 0, 3279165);

        DebugLog.logInfo(TAG, "formatNrArfcn " + RET + " = " + arfcn2);

        return arfcn2;
    }

    /**
     * Inclusive 0 to 999999 through the long formatter.
     */
    static public String formatTotalRxDataSize(long dataSize) {
        DebugLog.logInfo(TAG, "formatTotalRxDataSize(): dataSize = " + dataSize);

        String dataSize2 = formatLongParams(dataSize, 0, 999999L);

        DebugLog.logInfo(TAG, "formatTotalRxDataSize(): " + RET + " = " + dataSize);

        return dataSize2;
    }

    /**
     * Only 0 or 1.
     */
    static public String formatWiFiSetting(int wifiSetting) {
        DebugLog.logInfo(TAG, "formatWiFiSetting(): wifiSetting = " + wifiSetting);

        String wifiSetting2 = formatIntParams(wifiSetting, 0, 1);

        DebugLog.logInfo(TAG, "formatWiFiSetting(): " + RET + " = " + wifiSetting2);

        return wifiSetting2;
    }

    /**
     * Inclusive 0 to 68719476735, which is 2^36 - 1, so the long formatter is needed.
     */
    static public String formatNrNci(long nci) {
        DebugLog.logInfo(TAG, "formatNrNCI(): nci = " + nci);

        String nci2 = formatLongParams(nci, 0, 68719476735L);

        DebugLog.logInfo(TAG, "formatNrNCI() " + RET + " = " + nci2);

        return nci2;
    }

    /**
     * Inclusive 0 to 1007; also used for the NR neighbour PCIs.
     */
    static public String formatNrPci(int pci) {
        DebugLog.logInfo(TAG, "formatNrPCI start [" + pci + "]");

        String pci2 = formatIntParams(pci, 0, 1007);

        DebugLog.logInfo(TAG, "formatNrPCI ret [" + pci2 + "]");

        return pci2;
    }

    /**
     * Inclusive 0 to 16777215, which is 2^24 - 1.
     */
    static public String formatNrTac(int tac) {
        DebugLog.logInfo(TAG, "formatNrTAC start [" + tac + "]");

        String tac2 = formatIntParams(tac, 0, 16777215);

        DebugLog.logInfo(TAG, "formatNrTAC ret [" + tac2 + "]");

        return tac2;
    }

    /**
     * Inclusive 0 to 99.
     */
    static public String formatBatteryStatus(int batteryStatus) {
        DebugLog.logInfo(TAG, "formatbatteryStatus(): batteryStatus = " + batteryStatus);

        String batteryStatus2 = formatIntParams(batteryStatus, 0, 99);

        DebugLog.logInfo(TAG, "formatbatteryStatus(): " + RET + " = " + batteryStatus2);

        return batteryStatus2;
    }

    static public String formatBatteryTemperature(float batteryTemperature) {
        DebugLog.logInfo(TAG, "formatBatteryTemperature start [" + batteryTemperature + "]");

        // -30.0 to 70.0 within five characters and one fraction digit: 36.58f gives "36.5" and
        // -12.3f gives "-12.3".
        String batteryTemperature2 = formatFloatParams(batteryTemperature, -30.0f, 70.0f, 5, 3, 1);

        DebugLog.logInfo(TAG, "formatBatteryTemperature ret [" + batteryTemperature2 + "]");

        return batteryTemperature2;
    }

    /**
     * 1件分のログデータをカンマ区切りの1行に整形する.
     */
    static public String formatLogData(int logType, LogData logData) {
        DebugLog.logInfo(TAG, "formatLogData start");
        // A null record returns null, not an empty string, so callers must check before writing
        // the row.
        if (logData == null) {
            return null;
        }
        // The neighbour arrays are read up front and indexed 0 to 2 below, so each must be
        // non-null with at least three entries or an exception is thrown.
        int[] lteNeighborRegistered = logData.getLteNeighborRegistered();
        int[] lteNeighborPci = logData.getLteNeighborPci();
        int[] lteNeighborRsrp = logData.getLteNeighborRsrp();
        int[] lteNeighborRsrq = logData.getLteNeighborRsrq();
        int[] nrNeighborRegistered = logData.getNrNeighborRegistered();
        int[] nrNeighborPci = logData.getNrNeighborPci();
        int[] nrNeighborCsiRsrp = logData.getNrNeighborCsiRsrp();
        int[] nrNeighborCsiRsrq = logData.getNrNeighborCsiRsrq();
        int[] nrNeighborSsRsrp = logData.getNrNeighborSsRsrp();
        int[] nrNeighborSsRsrq = logData.getNrNeighborSsRsrq();
        DebugLog.logInfo(TAG,
                "header[SDK\u30d0\u30fc\u30b8\u30e7\u30f3,\u30ab\u30bf\u30ed\u30b0\u30d0\u30fc\u30b8\u30e7\u30f3,\u30d9\u30fc\u30b9\u30a2\u30d7\u30ea\u30d0\u30fc\u30b8\u30e7\u30f3,\u30a2\u30d7\u30ea\u540d,\u6a5f\u7a2e\u540d,OS\u540d,OS\u30d0\u30fc\u30b8\u30e7\u30f3,\u901a\u4fe1\u533a\u5206,\u901a\u4fe1\u7d50\u679c,HTTP\u30b9\u30c6\u30fc\u30bf\u30b9\u30b3\u30fc\u30c9,\u63a5\u7d9a\u6642\u9593,\u901a\u4fe1\u958b\u59cb\u6642\u523b,\u901a\u4fe1\u7d42\u4e86\u6642\u523b,\u901a\u4fe1\u6642\u9593,\u65e5\u4ed8,\u6642\u9593\u5e2f,\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0(\u958b\u59cb),\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0(\u7d42\u4e86),\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0\uff08\u691c\u51fa\u524d\uff09,\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0\uff08\u691c\u51fa\u5f8c\uff09,HD\u30d5\u30e9\u30b0,\u7dcf\u30c7\u30fc\u30bf\u30b5\u30a4\u30ba\uff08\u4e0b\u308a\uff09,\u4e0b\u308aTP(ave),\u6e2c\u4f4d\u30e2\u30fc\u30c9,\u6e2c\u4f4d\u958b\u59cb\u6642\u523b,\u6e2c\u4f4d\u7d42\u4e86\u6642\u523b,\u6355\u6349\u885b\u661f\u6570,\u6355\u6349\u885b\u661f\u6700\u5927S/N\u5024,GPS\u6e2c\u4f4d\u8a2d\u5b9a,GPS_NW\u9ad8\u5ea6,ACCURACY\uff08H\uff09,\u901f\u5ea6,\u65b9\u4f4d,\u7def\u5ea6,\u7d4c\u5ea6,RSRP,RSRQ,SINR,RTT1\u30a8\u30e9\u30fc,eNBID\uff08\u958b\u59cb\uff09,eNBID\uff08\u7d42\u4e86\uff09,SectorID\uff08\u958b\u59cb\uff09,SectorID\uff08\u7d42\u4e86\uff09,PCI\uff08\u958b\u59cb\uff09,PCI\uff08\u7d42\u4e86\uff09,TAC\uff08\u958b\u59cb\uff09,TAC\uff08\u7d42\u4e86\uff09,CPU,Mem,\u958b\u59cbLTE Band\u6570,\u7d42\u4e86LTE Band\u6570,\u56fd\u30b3\u30fc\u30c9,\u4e8b\u696d\u8005\u30b3\u30fc\u30c9,Wi-Fi\u8a2d\u5b9a,AntennaPict,\u7121\u7dda\u30ea\u30f3\u30af\u78ba\u7acb\u60c5\u5831,\u97f3\u58f0\u901a\u8a71\u72b6\u614b,\u6c17\u5727,\u6c17\u5727\u56de\u5e30\u30c8\u30ec\u30f3\u30c9,APN,GPS\u6642\u523b,\u767a\u751f\u30a4\u30d9\u30f3\u30c8,\u30a4\u30d9\u30f3\u30c8\u767a\u751f\u5f8c\u7d4c\u904e\u6642\u9593,ServiceState\uff08\u691c\u51fa\u524d\uff09,ServiceState \uff08\u691c\u51fa\u5f8c\uff09,EARFCN\uff08\u958b\u59cb\uff09,EARFCN\uff08\u7d42\u4e86\uff09,TLS\u30bb\u30c3\u30b7\u30e7\u30f3\u78ba\u7acb\u6642\u523b,\u901a\u4fe1\u78ba\u7acb\u6642\u9593,RTT,\u81ea\u52d5\u6e2c\u5b9a\u30d7\u30ed\u30c8\u30b3\u30eb,\u96fb\u6c60\u6b8b\u91cf,\u5145\u96fb\u4e2d\u60c5\u5831,\u5145\u96fb\u65b9\u6cd5,\u96fb\u6c60\u6e29\u5ea6,SS_RSRP(ave),SS_RSRQ(ave),SS_SINR(ave),CSI_RSRP(ave),CSI_RSRQ(ave),CSI_SINR(ave),\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30e2\u30fc\u30c9\u60c5\u5831,5G_NCI\uff08\u958b\u59cb\uff09,5G_PCI\uff08\u958b\u59cb\uff09,5G_NCI\uff08\u7d42\u4e86\uff09,5G_PCI\uff08\u7d42\u4e86\uff09,5G_ARFCN\uff08\u958b\u59cb\uff09,5G_ARFCN\uff08\u7d42\u4e86\uff09,CA_NR\u63a8\u5b9a(\u958b\u59cb),CA_NR\u63a8\u5b9a(\u7d42\u4e86),UstreamBandwidth,DL_Bandwidth\u63a8\u5b9a\uff08\u958b\u59cb\uff09,DL_Bandwidth\u63a8\u5b9a\uff08\u7d42\u4e86\uff09,5G TAC(\u958b\u59cb),5G SA\u30b9\u30a4\u30c3\u30c1\u8a2d\u5b9a,N1 - Registered,N1 - PCI,N1-RSRP,N1-RSRQ,N2 - Registered,N2 - PCI,N2-RSRP,N2-RSRQ,N3-Registered,N3-PCI,N3-RSRP,N3-RSRQ,NR N1 - Registered,NR N1 - PCI,NR N1 - CSI RSRP,NR N1 - CSI RSRQ,NR N1 - SS RSRP,NR N1 - SS RSRQ,NR N2 - Registered,NR N2 - PCI,NR N2 - CSI RSRP,NR N2 - CSI RSRQ,NR N2 - SS RSRP,NR N2 - SS RSRQ,NR N3 - Registered,NR N3 - PCI,NR N3 - CSI RSRP,NR N3 - CSI RSRQ,NR N3 - SS RSRP,NR N3 - SS RSRQ,LTE CA Band\u30ea\u30b9\u30c8(\u958b\u59cb),LTE CA Band\u30ea\u30b9\u30c8(\u7d42\u4e86),NR CA Band\u30ea\u30b9\u30c8(\u958b\u59cb),NR CA Band\u30ea\u30b9\u30c8(\u7d42\u4e86),CA Band Width\u30ea\u30b9\u30c8(\u958b\u59cb),CA Band Width\u30ea\u30b9\u30c8(\u7d42\u4e86),LTE Timing Advance(\u958b\u59cb),LTE Timing Advance(\u7d42\u4e86),NR Timing Advance(\u958b\u59cb),NR Timing Advance(\u7d42\u4e86),\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee85,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee86,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee87,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee88,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee89,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee90,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee91,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee92,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee93,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee94,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee95,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee96,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee97,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee98,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee99,\u7aef\u672b\u53d6\u5f97\u4e88\u5099\u9805\u76ee100,Rsrv8,Rsrv9,Rsrv10,Rsrv11,Rsrv12,Rsrv13]");
        // Each field is appended and then followed by a comma, except the last field, Rsrv13; a
        // pair of commas with nothing between them writes an empty column with no formatter.
        StringBuilder builder = new StringBuilder();
        builder.append(formatTerminalSdkVersion(logData.getTerminalSdkVersion()));
        builder.append(COMMA_MARK);
        builder.append(formatCatalogVersion(logData.getCatalogVersion()));
        builder.append(COMMA_MARK);
        builder.append(formatTerminalAppVersion(logData.getTerminalAppVersion()));
        builder.append(COMMA_MARK);
        builder.append(formatTerminalAppName(logData.getTerminalAppName()));
        builder.append(COMMA_MARK);
        builder.append(formatTerminalModelName(logData.getTerminalModelName()));
        builder.append(COMMA_MARK);
        builder.append(formatTerminalOsName(logData.getTerminalOsName()));
        builder.append(COMMA_MARK);
        builder.append(formatTerminalOsVersion(logData.getTerminalOsVersion()));
        builder.append(COMMA_MARK);
        // The label comes from logData.getLogType(), while the mask checks below use the logType
        // argument as a column index, which must be 0 to 2; the two are separate inputs.
        String networkSystem = getNetworkSystem2(logData.getLogType());
        builder.append(formatNetworkSystem(networkSystem));
        builder.append(COMMA_MARK);
        // From here on, formatters that take logType are blanked whenever commOutputMask has false
        // for their row in that column.
        builder.append(formatCommunicationResult(logData.getCommunicationResult(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatHttpStatusCode(logData.getHttpStatusCode()));
        builder.append(COMMA_MARK);
        builder.append(formatCommunicationConnectTime2(logData.getCommunicationConnectTime(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatCommunicationStartTime2(logData.getCommunicationStartTime(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatCommunicationEndTime2(logData.getCommunicationEndTime(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatCommunicationTime(logData.getCommunicationTime(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatDate2(logData.getDate()));
        builder.append(COMMA_MARK);
        builder.append(formatHour2(logData.getHour()));
        builder.append(COMMA_MARK);
        builder.append(formatCommSystem2(logData.getStartCommSystem()));
        builder.append(COMMA_MARK);
        builder.append(formatCommSystem2(logData.getEndCommSystem()));
        builder.append(COMMA_MARK);
        // Before and after out-of-service systems share mask row 3.
        builder.append(formatOutOfServiceCommSystem2(logData.getOutOfServiceCommSystemBefore(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatOutOfServiceCommSystem2(logData.getOutOfServiceCommSystemAfter(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatHdFlag2(logData.getHdFlag()));
        builder.append(COMMA_MARK);
        builder.append(formatTotalRxDataSize(logData.getTotalRxDataSize()));
        builder.append(COMMA_MARK);
        builder.append(formatRxTpAverage(logData.getRxTpAve()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionMeasureMode(logData.getPositionMeasureMode()));
        builder.append(COMMA_MARK);
        builder.append(formatPositioningStartTime2(logData.getPositioningStartTime()));
        builder.append(COMMA_MARK);
        builder.append(formatPositioningEndTime2(logData.getPositioningEndTime()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionGpsReceiveCount(logData.getPositionGpsReceiveCount()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionGpsReceiveStrength(logData.getPositionGpsReceiveStrength()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionGpsSetting(logData.getPositionGpsSetting()));
        builder.append(COMMA_MARK);
        builder.append(formatGpsNwAltitude2(logData.getGpsNwAltitude()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionHorizontalAccuracy(logData.getPositionHorizontalAccuracy()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionSpeed(logData.getPositionSpeed()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionDirection(logData.getPositionDirection()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionLatitude(logData.getPositionLatitude()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionLongitude(logData.getPositionLongitude()));
        builder.append(COMMA_MARK);
        builder.append(formatAreaRsrp(logData.getAreaRsrp()));
        builder.append(COMMA_MARK);
        builder.append(formatAreaRsrq(logData.getAreaRsrq()));
        builder.append(COMMA_MARK);
        builder.append(formatAreaSinr(logData.getAreaSinr()));
        builder.append(COMMA_MARK);
        builder.append(formatRttErrorCode(logData.getRttErrorCode(), logType));
        // The doubled comma leaves one empty column before the eNB ID; the same pattern recurs
        // before the sector ID, the PCI and CPU usage.
        builder.append(COMMA_MARK);
        builder.append(COMMA_MARK);
        builder.append(formatAreaEnbId(logData.getEnbId()));
        builder.append(COMMA_MARK);
        builder.append(COMMA_MARK);
        builder.append(formatAreaSectorIdByte(logData.getSectorId()));
        builder.append(COMMA_MARK);
        builder.append(COMMA_MARK);
        builder.append(formatAreaSectorId(logData.getPci()));
        builder.append(COMMA_MARK);
        builder.append(formatAreaTac(logData.getTac()));
        builder.append(COMMA_MARK);
        builder.append(COMMA_MARK);
        builder.append(formatPercentage(logData.getCpuUsage()));
        builder.append(COMMA_MARK);
        builder.append(formatPercentage(logData.getMemoryUsage()));
        builder.append(COMMA_MARK);
        builder.append(formatBandNum(logData.getStartLteBandNum()));
        builder.append(COMMA_MARK);
        builder.append(formatBandNum(logData.getEndLteBandNum()));
        builder.append(COMMA_MARK);
        builder.append(formatMcc(logData.getMcc()));
        builder.append(COMMA_MARK);
        builder.append(formatMnc(logData.getMnc()));
        builder.append(COMMA_MARK);
        builder.append(formatWiFiSetting(logData.getWifiSetting()));
        builder.append(COMMA_MARK);
        builder.append(formatAreaAntennaPict(logData.getAreaAntennaPict()));
        builder.append(COMMA_MARK);
        builder.append(formatAreaRadioLink(logData.getAreaRadioLink()));
        builder.append(COMMA_MARK);
        builder.append(formatEtcPhoneState(logData.getEtcPhoneState(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatPositionPressure(logData.getPositionPressure(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatPressureTrend(logData.getPressureTrend(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatTerminalApn(logData.getTerminalApn()));
        builder.append(COMMA_MARK);
        builder.append(formatPositionGpsTime(logData.getPositionGpsTime()));
        builder.append(COMMA_MARK);
        builder.append(formatOutOfServiceRecentEvent(logData.getOutOfServiceRecentEvent(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatOutOfServiceRecentEventTime2(logData.getOutOfServiceRecentEventTime(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatOutOfServiceState(logData.getOutOfServiceStateBefore(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatOutOfServiceState(logData.getOutOfServiceStateAfter(), logType));
        builder.append(COMMA_MARK);
        // After the start EARFCN another empty column precedes the TLS time.
        builder.append(formatCellularFreq(logData.getStartEarfcn()));
        builder.append(COMMA_MARK);
        builder.append(COMMA_MARK);
        builder.append(formatTlsSessionEstablishmentTime2(logData.getTlsSessionEstablishmentTime(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatConnectionEstablishmentTime2(logData.getConnectionEstablishmentTime(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatRttTime2(logData.getRttTime(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatAutoLogProtocol2(logData.getAutoLogProtocol(), logType));
        builder.append(COMMA_MARK);
        builder.append(formatPercentage(logData.getBatteryLevel()));
        builder.append(COMMA_MARK);
        builder.append(formatBatteryStatus(logData.getBatteryStatus()));
        builder.append(COMMA_MARK);
        builder.append(formatBatteryPlugged2(logData.getBatteryPlugged()));
        builder.append(COMMA_MARK);
        builder.append(formatBatteryTemperature(logData.getBatteryTemperature()));
        builder.append(COMMA_MARK);
        builder.append(formatSsRsrp(logData.getSsRsrp()));
        builder.append(COMMA_MARK);
        builder.append(formatSsRsrq(logData.getSsRsrq()));
        builder.append(COMMA_MARK);
        builder.append(formatSsSinr(logData.getSsSinr()));
        builder.append(COMMA_MARK);
        builder.append(formatCsiRsrp(logData.getCsiRsrp()));
        builder.append(COMMA_MARK);
        builder.append(formatCsiRsrq(logData.getCsiRsrq()));
        builder.append(COMMA_MARK);
        builder.append(formatCsiSinr(logData.getCsiSinr()));
        builder.append(COMMA_MARK);
        builder.append(formatNetworkMode2(logData.getNetworkMode()));
        builder.append(COMMA_MARK);
        builder.append(formatNrNci(logData.getStartNrNci()));
        builder.append(COMMA_MARK);
        builder.append(formatNrPci(logData.getStartNrPci()));
        builder.append(COMMA_MARK);
        // Three commas after the start NR PCI leave two empty columns, and two commas after the
        // start ARFCN leave one.
        builder.append(COMMA_MARK);
        builder.append(COMMA_MARK);
        builder.append(formatNrArfcn(logData.getStartNrArfcn()));
        builder.append(COMMA_MARK);
        builder.append(COMMA_MARK);
        builder.append(formatCaNr(logData.getStartCaNr()));
        builder.append(COMMA_MARK);
        builder.append(formatCaNr(logData.getEndCaNr()));
        builder.append(COMMA_MARK);
        builder.append(formatNrBandWidth(logData.getUpstreamBandwidth()));
        builder.append(COMMA_MARK);
        builder.append(formatNrDlBandWidth(logData.getStartDlBandwidth()));
        builder.append(COMMA_MARK);
        builder.append(formatNrDlBandWidth(logData.getEndDlBandwidth()));
        builder.append(COMMA_MARK);
        builder.append(formatNrTac(logData.getNrTac()));
        builder.append(COMMA_MARK);
        builder.append(formatNrModeSwitch(logData.getNrModeSwitch()));
        builder.append(COMMA_MARK);
        // LTE隣接セル(N1～N3)
        int nrIndex = 0;
        // Four columns per LTE neighbour, for neighbours 0, 1 and 2; the PCI uses the 0 to 999
        // range of formatAreaSectorId.
        for (int lteIndex = 0; lteIndex < 3; lteIndex++) {
            builder.append(formatRegistered(lteNeighborRegistered[lteIndex]));
            builder.append(COMMA_MARK);
            builder.append(formatAreaSectorId(lteNeighborPci[lteIndex]));
            builder.append(COMMA_MARK);
            builder.append(formatAreaRsrp(lteNeighborRsrp[lteIndex]));
            builder.append(COMMA_MARK);
            builder.append(formatAreaRsrq(lteNeighborRsrq[lteIndex]));
            builder.append(COMMA_MARK);
        }
        // NR隣接セル(N1～N3)
        for (; nrIndex < 3; nrIndex++) {
            // Six columns per NR neighbour; nrIndex is declared before the LTE loop but counted
            // only here, from 0 to 2.
            builder.append(formatRegistered(nrNeighborRegistered[nrIndex]));
            builder.append(COMMA_MARK);
            builder.append(formatNrPci(nrNeighborPci[nrIndex]));
            builder.append(COMMA_MARK);
            builder.append(formatCsiRsrp(nrNeighborCsiRsrp[nrIndex]));
            builder.append(COMMA_MARK);
            builder.append(formatCsiRsrq(nrNeighborCsiRsrq[nrIndex]));
            builder.append(COMMA_MARK);
            builder.append(formatSsRsrp(nrNeighborSsRsrp[nrIndex]));
            builder.append(COMMA_MARK);
            builder.append(formatSsRsrq(nrNeighborSsRsrq[nrIndex]));
            builder.append(COMMA_MARK);
        }
        // LTE CA lists accept bands 1 to 42 and NR lists 3 to 257, all gated by the same label as
        // the bandwidths and timing advances that follow.
        builder.append(formatCaBands(logData.getStartLteCaBands(), 1, 42, networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatCaBands(logData.getEndLteCaBands(), 1, 42, networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatCaBands(logData.getStartNrCaBands(), 3, 257, networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatCaBands(logData.getEndNrCaBands(), 3, 257, networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatCellBandwidths(logData.getStartCellBandwidths(), networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatCellBandwidths(logData.getEndCellBandwidths(), networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatTimingAdvance(logData.getStartLteTimingAdvance(), networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatTimingAdvance(logData.getEndLteTimingAdvance(), networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatTimingAdvance(logData.getStartNrTimingAdvance(), networkSystem));
        builder.append(COMMA_MARK);
        builder.append(formatTimingAdvance(logData.getEndNrTimingAdvance(), networkSystem));
        builder.append(COMMA_MARK);
        // GID level 1 is followed by 16 commas, leaving 15 empty reserve columns before Rsrv8.
        builder.append(formatGidLevel1(logData.getGidLevel1(), networkSystem));
        // 予備項目は空で出力
        for (int reserveIndex = 0; reserveIndex < 16; reserveIndex++) {
            builder.append(COMMA_MARK);
        }
        // Rsrv8 needs exactly ten digits; Rsrv9 to Rsrv13 need the ten-digit date-and-hour layout.
        builder.append(formatRsrv82(logData.getRsrv8()));
        builder.append(COMMA_MARK);
        builder.append(formatRsrv92(logData.getRsrv9()));
        builder.append(COMMA_MARK);
        builder.append(formatRsrv102(logData.getRsrv10()));
        builder.append(COMMA_MARK);
        builder.append(formatRsrv112(logData.getRsrv11()));
        builder.append(COMMA_MARK);
        builder.append(formatRsrv122(logData.getRsrv12()));
        builder.append(COMMA_MARK);
        builder.append(formatRsrv132(logData.getRsrv13()));
        // Line breaks are deleted from the whole row, covering fields such as GID level 1 and the
        // network-system label that are passed through without content checks.
        String ret = builder.toString().replace(LINE_FEED, EMPTY).replace(CARRIAGE_RETURN, EMPTY);
        DebugLog.logInfo(TAG, "formatLogData ret [" + ret + "]");
        return ret;
    }
}
