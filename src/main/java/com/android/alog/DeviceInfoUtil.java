/*
 * Static helpers that read device and app state (SIM and network operator, telephony subscription,
 * battery, CPU, memory, power, connectivity, settings and location) and hand it back as plain
 * values, with -1, null or false where a value cannot be obtained. Telephony reads go through
 * getTelephonyManager2, which scopes the manager to the current data subscription. Version checks
 * choose a direct platform call on newer API levels and reflection or file reads on older ones.
 * The one piece of shared state is sUuid, set by getUuid2 or loadUuid2. Some calls come in pairs:
 * a getCpuUsed2 sample before getEndCpuUsed2, and startPassiveLocation2 before
 * stopPassiveLocation2.
 */
package com.android.alog;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.PatternSyntaxException;

public abstract class DeviceInfoUtil {
    /**
     * Leading digits that isDomesticNetwork2 treats like a missing MCC: a code starting with any
     * of them yields 2. That method reads indexes 0 to 2 by position, so adding or removing an
     * entry needs a matching change there.
     */
    public static final String[] domesticMccPrefixes = {"0", "1", "8"};
    /**
     * Full MCC values counted as domestic. checkStartService2 loops over every entry with
     * startsWith, while isDomesticNetwork2 compares only indexes 0 and 1 with equals, so the array
     * must keep at least two entries, and a third would be seen by the first method only.
     */
    public static final String[] domesticMccs = {"440", "441"};

    /**
     * Process-wide UUID, null until getUuid2 or loadUuid2 sets it. Both methods are static
     * synchronized, so every read and write of it happens under the class lock.
     */
    private static UUID sUuid;

    /**
     * The device's UUID: made once, kept in the "alog" preferences (loadUuid2), the same on every
     * call after that.
     */
    public static synchronized UUID getUuid2() {
        DebugLog.logInfo("UtilSystem", "start - getUuid()");
        // Whichever of getUuid2 and loadUuid2 runs first decides the value: a random UUID made
        // here is replaced when loadUuid2 later finds a saved one, so a caller that read the UUID
        // before loadUuid2 ran can see a different value afterwards.
        if (sUuid == null) {
            sUuid = UUID.randomUUID();
        }
        DebugLog.logInfo("UtilSystem", "end - getUuid()");
        return sUuid;
    }

    /** Loads the stored UUID, or stores the one of this process when there is none yet. */
    public static synchronized void loadUuid2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("alog", Context.MODE_PRIVATE);
        // A null default marks the first run, when no UUID has been saved yet. The stored text is
        // the form UUID.toString writes in the else branch, which fromString parses back into an
        // equal UUID.
        String stored = prefs.getString("alog_uuid", null);
        if (stored != null) {
            sUuid = UUID.fromString(stored);
        } else {
            // getUuid2 is entered while this thread already holds the same class lock, which Java
            // allows because monitors are reentrant. apply() updates the preferences in memory at
            // once and writes to disk asynchronously.
            prefs.edit().putString("alog_uuid", getUuid2().toString()).apply();
        }
    }

    /**
     * Returns only the first line of the file, decoded as UTF-8, with the line terminator removed.
     * Null comes back for a null or empty path, a missing file, an empty file (readLine gives
     * null) or any of the caught errors; readIntFile and getCpuUsed2 depend on this to read
     * single-value kernel files such as /proc/stat and the cpufreq entries.
     */
    public static String readFile2(String path) {
        if (TextUtils.isEmpty(path)) {
            DebugLog.logInfo("UtilSystem", "end - path null or empty - readFile(String)");
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            DebugLog.logInfo("UtilSystem", "end - path not exists - readFile(String)");
            return null;
        }
        BufferedReader bufferedReader = null;
        String line = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 1024);
            line = bufferedReader.readLine();
        } catch (FileNotFoundException e) {
            DebugLog.logInfo("UtilSystem", "end - FileNotFoundException - readFile(String)");
        } catch (UnsupportedEncodingException e) {
            DebugLog.logInfo("UtilSystem", "end - UnsupportedEncodingException - readFile(String)");
        } catch (IOException e) {
            DebugLog.logInfo("UtilSystem", "end - IOException - readFile(String)");
        } catch (IllegalArgumentException e) {
            DebugLog.logInfo("UtilSystem", "end - IllegalArgumentException - readFile(String)");
        } catch (NullPointerException e) {
            DebugLog.logInfo("UtilSystem", "end - NullPointerException - readFile(String)");
        } catch (SecurityException e) {
            DebugLog.logInfo("UtilSystem", "end - SecurityException - readFile(String)");
        } finally {
            // Closing in finally releases the file handle on both the success and the error paths;
            // a failure while closing is only logged, and the line already read is still returned.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    DebugLog.logInfo("UtilSystem", "end - IOException - readFile(String)");
                }
            }
        }
        return line;
    }

    /**
     * requestCode, intent and flags go straight to PendingIntent.getService, so two calls with an
     * equal intent and the same request code address the same PendingIntent held by the system.
     */
    public static PendingIntent getServicePendingIntent2(Context context, int requestCode, Intent intent, int flags) {
        DebugLog.logInfo("UtilSystem", "start - getServicePendingIntent(Context,int,Intent,int)");
        // From API 31 every PendingIntent must declare its mutability, so FLAG_MUTABLE
        // is added there. Below 31 the caller's flags pass through unchanged.
        PendingIntent service = !UtilCommon.isApi31OrHigher() ? PendingIntent.getService(context, requestCode, intent, flags) : PendingIntent.getService(context, requestCode, intent, flags | PendingIntent.FLAG_MUTABLE);
        DebugLog.logInfo("UtilSystem", "end - getServicePendingIntent(Context,int,Intent,int)");
        return service;
    }

    /**
     * Broadcast counterpart of getServicePendingIntent2 with the same rule: from API 31
     * FLAG_MUTABLE is ORed into the caller's flags, so FLAG_UPDATE_CURRENT becomes
     * FLAG_UPDATE_CURRENT | FLAG_MUTABLE; below 31 the flags pass as given. startPassiveLocation2
     * and stopPassiveLocation2 both build their PendingIntent here, which keeps the two flag sets
     * identical.
     */
    public static PendingIntent getBroadcastPendingIntent2(Context context, int requestCode, Intent intent, int flags) {
        DebugLog.logInfo("UtilSystem", "start - getBroadcastPendingIntent(Context,int,Intent,int)");
        PendingIntent broadcast = !UtilCommon.isApi31OrHigher() ? PendingIntent.getBroadcast(context, requestCode, intent, flags) : PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_MUTABLE);
        DebugLog.logInfo("UtilSystem", "end - getBroadcastPendingIntent(Context,int,Intent,int)");
        return broadcast;
    }

    /**
     * Calls a public no-argument method by name through reflection; getMethod also finds public
     * methods inherited from superclasses. Null comes back for a null target, an empty name, a
     * missing method or a caught access or invocation failure, and a caller cannot tell that apart
     * from a method that itself returned null.
     */
    public static Object invokeNoArgMethod(Object target, String methodName) {
        DebugLog.logInfo("UtilSystem", "start - getMethod(Object,String) methodName = " + methodName);
        Method method = null;
        if (target != null && !TextUtils.isEmpty(methodName)) {
            try {
                method = target.getClass().getMethod(methodName, new Class[0]);
            } catch (NoSuchMethodException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", methodName + " NoSuchMethodException", e);
            }
            if (method != null) {
                try {
                    Object invoke = method.invoke(target, new Object[0]);
                    DebugLog.logInfo("UtilSystem", "end - getMethod(Object,String) " + methodName + "() ret = " + invoke);
                    return invoke;
                } catch (IllegalAccessException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", methodName + " IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", methodName + " InvocationTargetException", e);
                }
            }
        }
        return null;
    }

    /**
     * Picks the identifier that checkStartService2 compares against domesticMccs. From API 23 it
     * is the SIM operator string (MCC followed by MNC); below 23 it is the full subscriber ID when
     * READ_PHONE_STATE is both declared and granted, otherwise the SIM operator. Both forms begin
     * with the MCC, which is all the caller tests.
     */
    public static String getSubscriberId2(Context context) {
        String simId = null;
        DebugLog.logInfo("UtilSystem", "start - getSubscriberId(Context)");
        TelephonyManager telephonyManager = getTelephonyManager2(context);
        if (telephonyManager == null) {
            DebugLog.logInfo("UtilSystem", "end1 - getSubscriberId(Context)");
            return null;
        }
        // A SIM that is absent, locked or still loading gives null rather than a partial value, so
        // checkStartService2 then treats the SIM as unsupported.
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            DebugLog.logWarning("UtilSystem", "SIM STATE NotReady");
            DebugLog.logInfo("UtilSystem", "end2 - getSubscriberId(Context)");
            return null;
        }
        if (UtilCommon.isApi23OrHigher()) {
            DebugLog.logInfo("UtilSystem", "Use TelephonyManager.getSimOperator() ");
            simId = telephonyManager.getSimOperator();
        } else if (checkPhonePermission2(context)) {
            DebugLog.logInfo("UtilSystem", "Use TelephonyManager.getSubscriberId() ");
            try {
                simId = telephonyManager.getSubscriberId();
            } catch (SecurityException unused) {
                DebugLog.logWarning("UtilSystem", "getSubscriberId() SecurityException");
                DebugLog.logInfo("UtilSystem", "TelephonyManager.getSubscriberId() Permission Denied");
            }
        } else {
            DebugLog.logInfo("UtilSystem", "Use TelephonyManager.getSimOperator() ");
            simId = telephonyManager.getSimOperator();
        }
        DebugLog.logInfo("UtilSystem", "end - getSubscriberId(Context)");
        return simId;
    }

    /**
     * Returns a manager bound to the data subscription when getDataSubscriptionId gives a real ID,
     * so the telephony reads in this class that call it follow the SIM used for mobile data. -1,
     * the invalid subscription ID, falls back to the default manager; a missing system service
     * gives null in both branches.
     */
    public static TelephonyManager getTelephonyManager2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int dataSubscriptionId = getDataSubscriptionId();
        if (dataSubscriptionId != -1) {
            if (telephonyManager != null) {
                DebugLog.logInfo("UtilSystem", "getTelephonyManager(Context,int) return SubID TelephonyManager");
                return telephonyManager.createForSubscriptionId(dataSubscriptionId);
            }
            return null;
        }
        DebugLog.logInfo("UtilSystem", "getTelephonyManager(Context) return Default TelephonyManager");
        return telephonyManager;
    }

    /**
     * Like getTelephonyManager2, but the caller chooses the subscription: -1 returns the default
     * manager and any other value a manager scoped to that ID. The null check comes first here, so
     * a missing service gives null whatever the ID is.
     */
    public static TelephonyManager getSubIdTelephonyManager(Context context, int subscriptionId) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (subscriptionId != -1) {
                TelephonyManager scopedManager = telephonyManager.createForSubscriptionId(subscriptionId);
                DebugLog.logInfo("UtilSystem", "getTelephonyManager(Context,int) return SubID TelephonyManager");
                return scopedManager;
            }
            DebugLog.logInfo("UtilSystem", "getTelephonyManager(Context,int) return Default TelephonyManager");
            return telephonyManager;
        }
        return null;
    }

    /**
     * True when the device lists at least one barometric pressure sensor, the same sensor type
     * registerSensorListener subscribes to. A missing SensorManager gives false.
     */
    public static boolean hasPressureSensor(Context context) {
        DebugLog.logInfo("UtilSystem", "start - isRestrictBackgroundStatus(Context context)");
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            return !sensorManager.getSensorList(Sensor.TYPE_PRESSURE).isEmpty();
        }
        return false;
    }

    /**
     * INTERNET must be both listed in this package's manifest (checkUsedPermission2) and reported
     * by UtilCommon.hasPermission2; the second check is skipped when the manifest lacks the
     * permission.
     */
    public static boolean checkInternetPermission2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - checkInternetPermission(Context)");
        boolean granted = checkUsedPermission2(context, Manifest.permission.INTERNET);
        if (granted) {
            granted = UtilCommon.hasPermission2(context, Manifest.permission.INTERNET);
        }
        DebugLog.logInfo("UtilSystem", "end - checkInternetPermission(Context) ret = " + granted);
        return granted;
    }

    /**
     * Reads the preferred network type from global settings, only on API 30 and below; higher
     * levels return -1 without reading. The per-subscription key is tried first, so default
     * subscription ID 1 gives the key preferred_network_mode1, then the key without a suffix.
     * Settings.Global.getInt without a default throws when the key is absent, which is what moves
     * the code to the fallback and finally to -1.
     */
    public static int getPreferredNetworkMode2(Context context) {
        int mode;
        int result = -1;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            try {
                mode = Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode" + SubscriptionManager.getDefaultSubscriptionId());
            } catch (Exception unused) {
                DebugLog.logInfo("UtilSystem", "getPreferredNetworkMode(): Fallback to get mode without subscription ID.");
                try {
                    mode = Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode");
                } catch (Exception unused2) {
                    DebugLog.logInfo("UtilSystem", "getPreferredNetworkMode(): No settings found.");
                    mode = -1;
                }
            }
            result = mode;
        }
        DebugLog.logInfo("UtilSystem", "getPreferredNetworkMode(): " + result);
        return result;
    }

    /**
     * Maps the raw value from getPreferredNetworkMode2 to the code written to the log: 0 becomes
     * 3, 9 becomes 1, 26 becomes 2, and anything else, including the -1 sentinel, becomes 99. For
     * 9 the first test fails and mode != 9 is false, so the initial 1 is kept.
     */
    public static int convertPreferredNetworkModeForAlog2(int mode) {
        int alogMode = 1;
        if (mode == 0) {
            alogMode = 3;
        } else if (mode != 9) {
            alogMode = mode != 26 ? 99 : 2;
        }
        DebugLog.logInfo("UtilSystem", "convertPreferredNetworkModeForAlog(): " + mode + " -> " + alogMode);
        return alogMode;
    }

    /**
     * Returns the versionName of the named package, or null when the PackageManager is missing or
     * the package is not installed; versionName itself can also be null for a package that
     * declares none.
     */
    public static String getApplicationVersion2(Context context, String packageName) {
        DebugLog.logInfo("UtilSystem", "start - getApplicationVersion(Context, String)");
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        if (packageManager == null) {
            return null;
        }
        try {
            versionName = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logException("UtilSystem", e);
        }
        DebugLog.logInfo("UtilSystem", "end - getApplicationVersion(Context, String)");
        return versionName;
    }

    /**
     * Returns the integer versionCode of the named package, or -1 when the PackageManager is
     * missing or NameNotFoundException reports the package is not installed.
     */
    public static int getApplicationVersionCode2(Context context, String packageName) {
        int versionCode;
        DebugLog.logInfo("UtilSystem", "getApplicationVersionCode(): packageName=" + packageName);
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return -1;
        }
        try {
            versionCode = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logException("UtilSystem", e);
            versionCode = -1;
        }
        DebugLog.logInfo("UtilSystem", "getApplicationVersionCode(): ret=" + versionCode);
        return versionCode;
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast: registerReceiver with a null receiver
     * registers nothing and only returns the last such intent. A null context gives null, and a
     * null sticky intent leaves the result null as well, so callers must check for null before
     * reading fields.
     */
    public static BatteryInfo getBatteryInfo2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - getBatteryInfo(Context)");
        BatteryInfo batteryInfo = null;
        if (context == null) {
            DebugLog.logInfo("UtilSystem", "end - context null - getBatteryInfo(Context)");
            return null;
        }
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            batteryInfo = new BatteryInfo();
            // Integer.MAX_VALUE as the default marks a missing extra. The extra is in tenths of a
            // degree Celsius, so 315 becomes 31.5; without it the field is set to Float.MAX_VALUE.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MAX_VALUE);
            if (temperature != Integer.MAX_VALUE) {
                DebugLog.logInfo("UtilSystem", "EXTRA_TEMPERATURE = " + temperature);
                batteryInfo.temperature = temperature / 10.0f;
                DebugLog.logInfo("UtilSystem", "Battery temperature = " + batteryInfo.temperature);
            } else {
                batteryInfo.temperature = Float.MAX_VALUE;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level is turned into a truncated percentage: level 57 with scale 200 gives 57 / 200
            // * 100 = 28.5, stored as 28. A scale of 0 stores -1 instead of dividing.
            if (scale != 0) {
                batteryInfo.level = (int) ((float) level / scale * 100.0f);
                DebugLog.logInfo("UtilSystem", "Battery battery     = " + batteryInfo.level);
            } else {
                batteryInfo.level = -1;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            batteryInfo.status = status;
            batteryInfo.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // chargePlug condenses status and plug type: unknown status, and any status not listed
            // below, gives -1; charging or full gives the EXTRA_PLUGGED value when it is AC, USB
            // or wireless and 9 for any other plug value; discharging or not charging gives 0. The
            // raw plugged field is stored above for every status.
            if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                batteryInfo.chargePlug = -1;
            } else if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                batteryInfo.chargePlug = plugged;
                if (plugged != BatteryManager.BATTERY_PLUGGED_AC && plugged != BatteryManager.BATTERY_PLUGGED_USB && plugged != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    batteryInfo.chargePlug = 9;
                }
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                batteryInfo.chargePlug = 0;
            } else {
                batteryInfo.chargePlug = -1;
            }
            DebugLog.logInfo("UtilSystem", "Battery chargePlug  = " + batteryInfo.chargePlug);
        }
        DebugLog.logInfo("UtilSystem", "end - getBatteryInfo(Context)");
        return batteryInfo;
    }

    /**
     * Returns the SIM's group identifier level 1 for the data subscription, or null when the
     * context is null, READ_PHONE_STATE is not both declared and granted, no TelephonyManager
     * exists, or the device throws UnsupportedOperationException for this call.
     */
    public static String getGidLevel12(Context context) {
        DebugLog.logInfo("UtilSystem", "start - getGidLevel1(Context)");
        String gid = null;
        if (context == null) {
            DebugLog.logInfo("UtilSystem", "end1 - getGidLevel1(Context) ret = null");
            return null;
        } else if (!checkPhonePermission2(context)) {
            DebugLog.logInfo("UtilSystem", "end2 - getGidLevel1(Context) ret = null");
            return null;
        } else {
            TelephonyManager telephonyManager = getTelephonyManager2(context);
            if (telephonyManager == null) {
                DebugLog.logInfo("UtilSystem", "end3 - getGidLevel1(Context) ret = null");
                return null;
            }
            try {
                gid = telephonyManager.getGroupIdLevel1();
            } catch (UnsupportedOperationException e) {
                DebugLog.logInfo("UtilSystem", "getGidLevel1(Context): This device is not supported.");
            }
            DebugLog.logInfo("UtilSystem", "end - getGidLevel1(Context) ret = " + gid);
            return gid;
        }
    }

    /**
     * Reports whether the named location provider is on. A null context gives false; a missing
     * LocationManager also stops ServiceStateManagement through stopLocationService before
     * returning false.
     */
    public static boolean isProviderEnabled2(Context context, String provider) {
        DebugLog.logInfo("UtilSystem", "start - isProviderEnabled(Context, String)");
        if (context == null) {
            DebugLog.logInfo("UtilSystem", "end - context null - isProviderEnabled(Context, String)");
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            stopLocationService(context);
            DebugLog.logInfo("UtilSystem", "end1 - isProviderEnabled(Context, String)");
            return false;
        }
        DebugLog.logInfo("UtilSystem", "end - isProviderEnabled(Context, String)");
        return locationManager.isProviderEnabled(provider);
    }

    /**
     * True when the SIM identifier from getSubscriberId2 starts with any domesticMccs entry. A SIM
     * that is not ready, a missing TelephonyManager or a null identifier all give false, logged as
     * an unrecognised SIM.
     */
    public static boolean checkStartService2(Context context) {
        boolean supported = false;
        DebugLog.logInfo("UtilSystem", "start - checkStartService(Context)");
        String subscriberId = getSubscriberId2(context);
        if (subscriberId != null) {
            for (String mcc : domesticMccs) {
                if (subscriberId.startsWith(mcc)) {
                    supported = true;
                }
            }
        }
        if (!supported) {
            DebugLog.logWarning("UtilSystem", "Can not recognize SIM or unsupported SIM.");
        }
        DebugLog.logInfo("UtilSystem", "end - checkStartService(Context) ret=" + supported);
        return supported;
    }

    /**
     * Classifies the registered network's MCC from getMcc2 into three codes. 0: it equals one of
     * the first two domesticMccs entries. 2: no MCC is available, or its first digit is one of the
     * three domesticMccPrefixes. 1: any other MCC. For example an MCC of 310 starts with 3,
     * matches no prefix and gives 1, while 001 starts with 0 and gives 2.
     */
    public static int isDomesticNetwork2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - isDomesticNetwork(Context)");
        String mcc = getMcc2(context);
        if (mcc == null) {
            return 2;
        }
        // getMcc2 returns either null or exactly three characters, and null has already returned,
        // so taking the first character cannot go out of range.
        String firstDigit = mcc.substring(0, 1);
        String[] mccs = domesticMccs;
        int result = 2;
        if (mcc.equals(mccs[0]) || mcc.equals(mccs[1])) {
            result = 0;
        } else {
            String[] mccPrefixes = domesticMccPrefixes;
            if (!firstDigit.equals(mccPrefixes[0]) && !firstDigit.equals(mccPrefixes[1]) && !firstDigit.equals(mccPrefixes[2])) {
                result = 1;
            }
        }
        DebugLog.logInfo("UtilSystem", "end - isDomesticNetwork(Context)");
        return result;
    }

    /**
     * Returns a CPU load percentage, or -1 when it cannot be worked out. On API 26 and above it
     * compares current and maximum clock frequency across cores; below 26 it needs the counters
     * from an earlier getCpuUsed2 call as startUsed and startTotal and compares them with a fresh
     * sample.
     */
    public static int getEndCpuUsed2(int startUsed, int startTotal) {
        DebugLog.logInfo("UtilSystem", "start - getEndCpuUsed(int,int)");
        int cpuUsed = -1;
        if (UtilCommon.isApi26OrHigher()) {
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    try {
                        // Keeps only entries named cpu followed by digits, such as cpu0 or cpu7;
                        // sibling entries like cpufreq and cpuidle do not match.
                        return name.matches("cpu[0-9]*");
                    } catch (PatternSyntaxException unused) {
                        DebugLog.logInfo("UtilSystem", " - PatternSyntaxException - accept(File,String)");
                        return false;
                    }
                }
            };
            try {
                File[] listFiles = new File("/sys/devices/system/cpu/").listFiles(filenameFilter);
                if (listFiles != null) {
                    int maxFreqSum = 0;
                    int scalingFreqSum = 0;
                    // Current and maximum frequency are summed separately over all matched cores;
                    // readIntFile gives 0 for a core whose files are missing or unreadable, so
                    // such a core adds nothing to either sum.
                    for (File file : listFiles) {
                        String cpuDir = "/sys/devices/system/cpu/" + file.getName();
                        int maxFreq = readIntFile(cpuDir + "/cpufreq/cpuinfo_max_freq");
                        int scalingFreq = readIntFile(cpuDir + "/cpufreq/scaling_cur_freq");
                        DebugLog.logInfo("UtilSystem", file.getName() + "={cpuScalingFreq=" + scalingFreq + ",cpuMaxFreq=" + maxFreq + "}");
                        scalingFreqSum += scalingFreq;
                        maxFreqSum += maxFreq;
                    }
                    // The result is the summed current frequency over the summed maximum,
                    // truncated: cores at 1,200,000 and 600,000 kHz with maxima of 2,000,000 each
                    // give 1,800,000 / 4,000,000 = 0.45, so 45. A maximum sum of 0, when no file
                    // could be read, leaves -1.
                    if (maxFreqSum != 0) {
                        cpuUsed = (int) (((float) scalingFreqSum / maxFreqSum) * 100.0f);
                    }
                }
            } catch (NullPointerException e) {
                DebugLog.logInfo("UtilSystem", " - NullPointerException - getEndCpuUsed(int,int)");
            } catch (SecurityException e) {
                DebugLog.logInfo("UtilSystem", " - SecurityException - getEndCpuUsed(int,int)");
            }
        } else {
            // Below API 26 a second /proc/stat sample is taken and the change in busy time is
            // divided by the change in total time. With a start of used 1000, total 5000 and an
            // end of used 1300, total 6000, the result is 300 / 1000 * 100 = 30. An unreadable end
            // sample or an unchanged total gives -1.
            CpuUsage endSample = getCpuUsed2();
            if (endSample != null && endSample.used != 0 && endSample.total != 0) {
                DebugLog.logInfo("UtilSystem", "startCpuUsed: " + startUsed);
                DebugLog.logInfo("UtilSystem", "startCpuTotal: " + startTotal);
                DebugLog.logInfo("UtilSystem", "endCpuUsed: " + endSample.used);
                DebugLog.logInfo("UtilSystem", "endCpuTotal: " + endSample.total);
                int endTotal = endSample.total;
                if (endTotal - startTotal != 0) {
                    cpuUsed = (int) ((((float) endSample.used - startUsed) / (endTotal - startTotal)) * 100.0f);
                }
            }
        }
        DebugLog.logInfo("UtilSystem", "end - getEndCpuUsed(int,int) cpuUsed = " + cpuUsed);
        return cpuUsed;
    }

    /**
     * enabled true requests COMPONENT_ENABLED_STATE_ENABLED (1) and false requests DISABLED (2);
     * className is a class name inside this package. The state is written only when it differs, so a component
     * still in its default state (0) is always written once. DONT_KILL_APP (1) keeps the process
     * alive.
     */
    public static void changeComponentEnabledState2(Context context, String className, boolean enabled) {
        DebugLog.logInfo("UtilSystem", "start - changeComponentEnabledState(Context,String,boolean)");
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                int newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                if (!enabled) {
                    newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                }
                try {
                    // The component is always looked up in this app's own package; a className the
                    // PackageManager does not know makes these calls throw
                    // IllegalArgumentException, which is logged and leaves every state unchanged.
                    ComponentName componentName = new ComponentName(context.getPackageName(), className);
                    int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
                    DebugLog.logInfo("UtilSystem", "changeComponentEnabledState() name = " + className + ", currentState = " + componentEnabledSetting + ", newState = " + newState);
                    if (componentEnabledSetting != newState) {
                        packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
                    }
                } catch (IllegalArgumentException unused) {
                    DebugLog.logInfo("UtilSystem", "changeComponentEnabledState() IllegalArgumentException");
                } catch (NullPointerException unused2) {
                    DebugLog.logInfo("UtilSystem", "changeComponentEnabledState() NullPointerException");
                } catch (SecurityException unused3) {
                    DebugLog.logInfo("UtilSystem", "changeComponentEnabledState() SecurityException");
                }
            }
        }
        DebugLog.logInfo("UtilSystem", "end - changeComponentEnabledState(Context,String,boolean)");
    }

    /**
     * True when the device is in Doze (device idle mode). Below API 23 it returns false; from 23
     * to 27 PowerManager.isDeviceIdleMode is called through reflection, from 28 directly. Any
     * reflection failure or a missing PowerManager also gives false, so false does not prove the
     * device is awake.
     */
    public static boolean isDozeMode(Context context) {
        boolean booleanValue;
        DebugLog.logInfo("UtilSystem", "start - isDozeMode(Context context)");
        if (!UtilCommon.isApi23OrHigher()) {
            DebugLog.logInfo("UtilSystem", "end api level samll - isDozeMode(Context context)");
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            booleanValue = false;
        } else if (!UtilCommon.isApi28OrHigher()) {
            try {
                booleanValue = ((Boolean) powerManager.getClass().getMethod("isDeviceIdleMode", new Class[0]).invoke(powerManager, new Object[0])).booleanValue();
            } catch (NoSuchMethodException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "NoSuchMethodException", e);
                DebugLog.logInfo("UtilSystem", "end1 - isDozeMode(Context)");
                return false;
            } catch (IllegalArgumentException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "IllegalArgumentException", e);
                DebugLog.logInfo("UtilSystem", "end2 - isDozeMode(Context)");
                return false;
            } catch (IllegalAccessException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "IllegalAccessException", e);
                DebugLog.logInfo("UtilSystem", "end3 - isDozeMode(Context)");
                return false;
            } catch (InvocationTargetException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "InvocationTargetException", e);
                DebugLog.logInfo("UtilSystem", "end4 - isDozeMode(Context)");
                return false;
            }
        } else {
            booleanValue = powerManager.isDeviceIdleMode();
        }
        DebugLog.logInfo("UtilSystem", "end - isDozeMode(Context context) ret = " + booleanValue);
        return booleanValue;
    }

    /**
     * CPU time counters from the aggregate line of /proc/stat: used is user + nice + system, and
     * total adds idle to that. Both stay 0 when the file could not be read or parsed, which
     * getEndCpuUsed2 treats as no sample.
     */
    public static class CpuUsage {
        public int total;
        public int used;
    }

    /**
     * Samples the CPU counters below API 26 and returns null from 26 on, where getEndCpuUsed2 uses
     * clock frequencies instead. Only the first line is read, which in /proc/stat is the total
     * over all cores.
     */
    public static CpuUsage getCpuUsed2() {
        CpuUsage cpuUsage;
        DebugLog.logInfo("UtilSystem", "start - getCpuUsed()");
        if (UtilCommon.isApi26OrHigher()) {
            cpuUsage = null;
        } else {
            cpuUsage = new CpuUsage();
            cpuUsage.used = 0;
            cpuUsage.total = 0;
            String statLine = readFile2("/proc/stat");
            if (statLine != null) {
                try {
                    // Splitting on a single space leaves empty tokens wherever fields are
                    // separated by several spaces. Those fall into the NumberFormatException
                    // branch below, so counters holds only the numbers, in their original order.
                    String[] fields = statLine.split(" ");
                    ArrayList counters = new ArrayList();
                    for (String field : fields) {
                        try {
                            counters.add(Integer.valueOf(Integer.parseInt(field)));
                        } catch (UnsupportedOperationException unused2) {
                            DebugLog.logInfo("UtilSystem", " - UnsupportedOperationException - getCpuUsed()");
                        } catch (ClassCastException unused3) {
                            DebugLog.logInfo("UtilSystem", " - ClassCastException - getCpuUsed()");
                        } catch (NullPointerException unused4) {
                            DebugLog.logInfo("UtilSystem", " - NullPointerException - getCpuUsed()");
                        } catch (NumberFormatException unused5) {
                            // non-numeric tokens (the "cpu" label, empty fields) are skipped
                        } catch (IllegalArgumentException unused6) {
                            DebugLog.logInfo("UtilSystem", " - IllegalArgumentException - getCpuUsed()");
                        }
                    }
                    // The first four numbers are user, nice, system and idle time. For example the
                    // line cpu  100 20 30 850 … yields counters 100, 20, 30, 850, so used is 150
                    // and total is 1000. Fewer than four numbers leaves both at 0.
                    if (counters.size() >= 4) {
                        int used = ((Integer) counters.get(0)).intValue() + ((Integer) counters.get(1)).intValue() + ((Integer) counters.get(2)).intValue();
                        int total = ((Integer) counters.get(0)).intValue() + ((Integer) counters.get(1)).intValue() + ((Integer) counters.get(2)).intValue() + ((Integer) counters.get(3)).intValue();
                        cpuUsage.used = used;
                        cpuUsage.total = total;
                        DebugLog.logInfo("UtilSystem", "cpuUsed: " + used);
                        DebugLog.logInfo("UtilSystem", "cpuUsed: " + total);
                    }
                } catch (PatternSyntaxException e) {
                    DebugLog.logInfo("UtilSystem", " - PatternSyntaxException - getCpuUsed()");
                } catch (IndexOutOfBoundsException unused7) {
                    DebugLog.logInfo("UtilSystem", " - IndexOutOfBoundsException - getCpuUsed()");
                }
            }
        }
        DebugLog.logInfo("UtilSystem", "end - getCpuUsed()");
        return cpuUsage;
    }

    /**
     * Returns the first three characters of the registered network operator string (MCC followed
     * by MNC) for the data subscription. An operator shorter than three characters, such as an
     * empty string, gives null, as does a missing TelephonyManager.
     */
    public static String getMcc2(Context context) {
        String mcc = null;
        DebugLog.logInfo("UtilSystem", "start - getMcc(Context)");
        TelephonyManager telephonyManager = getTelephonyManager2(context);
        if (telephonyManager == null) {
            DebugLog.logVerbose("UtilSystem", "TelephonyManager is null.");
            DebugLog.logInfo("UtilSystem", "end1 - getMcc(Context)");
            return null;
        }
        String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator == null) {
            DebugLog.logVerbose("UtilSystem", "NetworkOperator is null. MCC is null");
        } else if (networkOperator.length() >= 3) {
            mcc = networkOperator.substring(0, 3);
        }
        DebugLog.logInfo("UtilSystem", "end - getMcc(Context) ret = " + mcc);
        return mcc;
    }

    /**
     * Returns true when background data is restricted for this app: only when
     * getRestrictBackgroundStatus is neither DISABLED nor WHITELISTED, which leaves the ENABLED
     * status. Below API 24, with a missing ConnectivityManager, or on any reflection failure
     * between API 24 and 27, it returns false.
     */
    public static boolean isBackgroundDataAllowed(Context context) {
        DebugLog.logInfo("UtilSystem", "start - isRestrictBackgroundStatus(Context context)");
        if (!UtilCommon.isApi24OrHigher()) {
            DebugLog.logInfo("UtilSystem", "end - API level is small - isRestrictBackgroundStatus(Context context)");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean restricted = false;
        if (connectivityManager != null) {
            int restrictBackgroundStatus;
            if (UtilCommon.isApi28OrHigher()) {
                restrictBackgroundStatus = connectivityManager.getRestrictBackgroundStatus();
            } else {
                try {
                    Object invoke = connectivityManager.getClass().getMethod("getRestrictBackgroundStatus", new Class[0]).invoke(connectivityManager, new Object[0]);
                    if (invoke == null) {
                        DebugLog.logDebug("UtilSystem", "obj Null");
                        DebugLog.logInfo("UtilSystem", "end5 - isRestrictBackgroundStatus(Context)");
                        return false;
                    }
                    restrictBackgroundStatus = ((Integer) invoke).intValue();
                } catch (NoSuchMethodException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", "NoSuchMethodException", e);
                    DebugLog.logInfo("UtilSystem", "end1 - isRestrictBackgroundStatus(Context)");
                    return false;
                } catch (IllegalArgumentException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", "IllegalArgumentException", e);
                    DebugLog.logInfo("UtilSystem", "end2 - isRestrictBackgroundStatus(Context)");
                    return false;
                } catch (IllegalAccessException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", "IllegalAccessException", e);
                    DebugLog.logInfo("UtilSystem", "end3 - isRestrictBackgroundStatus(Context)");
                    return false;
                } catch (InvocationTargetException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", "InvocationTargetException", e);
                    DebugLog.logInfo("UtilSystem", "end4 - isRestrictBackgroundStatus(Context)");
                    return false;
                }
            }
            DebugLog.logInfo("UtilSystem", "getRestrictBackgroundStatus = " + restrictBackgroundStatus);
            if (restrictBackgroundStatus != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED && restrictBackgroundStatus != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED) {
                restricted = true;
            }
        }
        DebugLog.logInfo("UtilSystem", "end - isRestrictBackgroundStatus(Context context)");
        return restricted;
    }

    /**
     * READ_PHONE_STATE must be both declared in the manifest and reported by
     * UtilCommon.hasPermission2; getSubscriberId2 below API 23 and getGidLevel12 call this before
     * reading SIM data.
     */
    public static boolean checkPhonePermission2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - checkPhonePermission(Context)");
        boolean granted = checkUsedPermission2(context, Manifest.permission.READ_PHONE_STATE);
        if (granted) {
            granted = UtilCommon.hasPermission2(context, Manifest.permission.READ_PHONE_STATE);
        }
        DebugLog.logInfo("UtilSystem", "end - checkPhonePermission(Context) ret = " + granted);
        return granted;
    }

    /**
     * Returns used system memory as a truncated percentage of total RAM: totalMem 4,000,000,000
     * and availMem 1,000,000,000 give (1 - 0.25) * 100 = 75. A null context, a missing
     * ActivityManager, a total of 0 or -1, an availMem of -1 or any RuntimeException gives -1.
     */
    public static int getMemoryUsed2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - getMemoryUsed(Context)");
        int memoryUsed = -1;
        if (context == null) {
            DebugLog.logInfo("UtilSystem", "end - Context null - getMemoryUsed(Context)");
            return -1;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                DebugLog.logInfo("UtilSystem", "MemoryInfo.totalMem :" + memoryInfo.totalMem);
                DebugLog.logInfo("UtilSystem", "MemoryInfo.availMem :" + memoryInfo.availMem);
                long totalMem = memoryInfo.totalMem;
                if (totalMem != -1 && memoryInfo.availMem != -1 && totalMem != 0) {
                    memoryUsed = (int) ((1.0f - (((float) memoryInfo.availMem) / ((float) totalMem))) * 100.0f);
                    DebugLog.logInfo("UtilSystem", "Memory Used :" + memoryUsed);
                }
            }
        } catch (RuntimeException unused2) {
            DebugLog.logInfo("UtilSystem", "end - RuntimeException - getMemoryUsed(Context)");
        }
        DebugLog.logInfo("UtilSystem", "end - getMemoryUsed(Context) Memory Used :" + memoryUsed);
        return memoryUsed;
    }

    /**
     * WIFI_STATE_DISABLING counts as on together with ENABLED, so a radio that is shutting down
     * still reports true, while ENABLING, DISABLED and UNKNOWN report false. A missing WifiManager
     * gives false.
     */
    public static boolean isWifiEnabled(Context context) {
        boolean enabled;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            DebugLog.logInfo("UtilSystem", "getWiFiSetting(): WifiManager is null");
            return false;
        }
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enabled = true;
        } else {
            enabled = false;
        }
        DebugLog.logInfo("UtilSystem", "getWiFiSetting(): " + enabled);
        return enabled;
    }

    /**
     * Reads the user's mobile data switch. Above API 26 (O) TelephonyManager.isDataEnabled is
     * called through reflection on the data-subscription manager; up to 26
     * ConnectivityManager.getMobileDataEnabled is called the same way. A null context, a missing
     * manager, a null reflective result or a caught reflection failure leaves false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean enabled = false;
        Object invoke;
        DebugLog.logInfo("UtilSystem", "start - isMobileDataSetting(Context)");
        if (context != null) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    DebugLog.logInfo("UtilSystem", "get TelephonyManager.isDataEnabled()");
                    TelephonyManager telephonyManager = getTelephonyManager2(context);
                    if (telephonyManager != null && (invoke = telephonyManager.getClass().getMethod("isDataEnabled", new Class[0]).invoke(telephonyManager, new Object[0])) != null) {
                        enabled = ((Boolean) invoke).booleanValue();
                    }
                } else {
                    DebugLog.logInfo("UtilSystem", "get ConnectivityManager.getMobileDataEnabled()");
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        enabled = ((Boolean) connectivityManager.getClass().getMethod("getMobileDataEnabled", new Class[0]).invoke(connectivityManager, new Object[0])).booleanValue();
                    }
                }
            } catch (NoSuchMethodException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "NoSuchMethodException", e);
            } catch (IllegalArgumentException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "IllegalArgumentException", e);
            } catch (IllegalAccessException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "IllegalAccessException", e);
            } catch (InvocationTargetException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "InvocationTargetException", e);
            }
        }
        DebugLog.logInfo("UtilSystem", "end - isMobileDataSetting(Context) ret = " + enabled);
        return enabled;
    }

    /**
     * Reads the mock_location secure setting only below API 23 and returns true when it is 1. From
     * API 23 on it always returns false, as it does when the setting is missing.
     */
    public static boolean isMockLocationEnabled(Context context) {
        DebugLog.logInfo("UtilSystem", "start - getMockLocationSetting(Context)");
        if (!UtilCommon.isApi23OrHigher()) {
            try {
                if (Settings.Secure.getInt(context.getContentResolver(), "mock_location") == 1) {
                    DebugLog.logInfo("UtilSystem", "end1 - getMockLocationSetting(Context)");
                    return true;
                }
            } catch (Settings.SettingNotFoundException unused) {
                DebugLog.logDebug("UtilSystem", "InvocationTargetException");
                DebugLog.logInfo("UtilSystem", "end1 - getMockLocationSetting(Context)");
            }
        }
        DebugLog.logInfo("UtilSystem", "end - getMockLocationSetting(Context)");
        return false;
    }

    /**
     * Returns 1 when the value read is 0, 0 when it is 1, and -1 otherwise. The system setting
     * AUTO_SWITCH_NR5G_MODE is tried first; if it is absent or holds any other value, the global
     * keys nr_mode_1 and then nr_mode_2 are tried.
     */
    public static int getNrModeSwitch2(Context context) {
        int result;
        try {
            int value = Settings.System.getInt(context.getContentResolver(), "AUTO_SWITCH_NR5G_MODE");
            DebugLog.logInfo("UtilSystem", "getNrModeSwitch(): AUTO_SWITCH_NR5G_MODE value = " + value);
            if (value == 0) {
                result = 1;
            } else if (value == 1) {
                result = 0;
            } else {
                result = -1;
            }
        } catch (Exception unused) {
            DebugLog.logInfo("UtilSystem", "getNrModeSwitch(): Setting AUTO_SWITCH_NR5G_MODE could not be found.");
            result = -1;
        }
        if (result == -1) {
            int index = 1;
            // The loop stops at the first global key that exists, whatever its value, and moves on
            // only when a key is missing. For example with nr_mode_1 absent and nr_mode_2 set to
            // 0, the second pass sets 1 and breaks; if both are absent the result stays -1.
            while (index <= 2) {
                try {
                    int value = Settings.Global.getInt(context.getContentResolver(), "nr_mode_" + index);
                    DebugLog.logInfo("UtilSystem", "getNrModeSwitch(): nr_mode_" + index + " value = " + value);
                    if (value == 0) {
                        result = 1;
                    } else if (value == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                    break;
                } catch (Exception unused2) {
                    DebugLog.logInfo("UtilSystem", "getNrModeSwitch(): Setting nr_mode_" + index + " could not be found.");
                    index++;
                }
            }
        }
        DebugLog.logInfo("UtilSystem", "getNrModeSwitch(): " + result);
        return result;
    }

    /**
     * Screen-interactive check built on getIsInteractive2: only state 1 yields true, so both 0 and
     * a reflection failure (-1) give false, as does a missing PowerManager.
     */
    public static boolean isInteractive2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - isInteractive()");
        boolean interactive = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            int state = getIsInteractive2(powerManager);
            if (state == -1) {
                DebugLog.logInfo("UtilSystem", "end1 isInteractive() refrection error -PowerManager");
            } else if (state == 1) {
                interactive = true;
            }
        }
        DebugLog.logInfo("UtilSystem", "end - isInteractive()");
        return interactive;
    }

    /**
     * Returns a tri-state so callers can tell failure apart: 1 interactive, 0 not interactive, -1
     * when the reflective call below API 28 fails. From API 28 PowerManager.isInteractive is
     * called directly.
     */
    public static int getIsInteractive2(PowerManager powerManager) {
        int state;
        DebugLog.logInfo("UtilSystem", "start - getIsInteractive(PowerManager)");
        if (UtilCommon.isApi28OrHigher()) {
            state = powerManager.isInteractive() ? 1 : 0;
        } else {
            try {
                state = ((Boolean) powerManager.getClass().getMethod("isInteractive", new Class[0]).invoke(powerManager, new Object[0])).booleanValue() ? 1 : 0;
            } catch (NoSuchMethodException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "NoSuchMethodException", e);
                DebugLog.logInfo("UtilSystem", "end1 - getIsInteractive(PowerManager)");
                return -1;
            } catch (IllegalArgumentException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "IllegalArgumentException", e);
                DebugLog.logInfo("UtilSystem", "end2 - getIsInteractive(PowerManager)");
                return -1;
            } catch (IllegalAccessException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "IllegalAccessException", e);
                DebugLog.logInfo("UtilSystem", "end3 - getIsInteractive(PowerManager)");
                return -1;
            } catch (InvocationTargetException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "InvocationTargetException", e);
                DebugLog.logInfo("UtilSystem", "end4 - getIsInteractive(PowerManager)");
                return -1;
            }
        }
        DebugLog.logInfo("UtilSystem", "end - getIsInteractive(PowerManager)");
        return state;
    }

    /**
     * Always registers for the default pressure sensor (Sensor.TYPE_PRESSURE, 6), with
     * samplingPeriodUs as the sampling period. Events go to the handler's thread when a handler is given. The return value
     * reports only whether that sensor exists. A null sensorManager stops ServiceStateManagement
     * and returns false.
     */
    public static boolean registerSensorListener(Context context, SensorManager sensorManager, SensorEventListener sensorEventListener, int samplingPeriodUs, Handler handler) {
        DebugLog.logInfo("UtilSystem", "start - addSensorManagerListener(Context, SensorEventListener)");
        if (sensorManager == null) {
            stopLocationService(context);
            DebugLog.logInfo("UtilSystem", "end1 - addSensorManagerListener(Context, SensorEventListener)");
            return false;
        }
        // Handing registerListener a null sensor makes it return false without registering, so on
        // a device without a barometer the listener passed here receives no events.
        Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (handler != null) {
            sensorManager.registerListener(sensorEventListener, pressureSensor, samplingPeriodUs, handler);
        } else {
            sensorManager.registerListener(sensorEventListener, pressureSensor, samplingPeriodUs);
        }
        DebugLog.logInfo("UtilSystem", "end - addSensorManagerListener(Context, SensorEventListener)");
        return pressureSensor != null;
    }

    /**
     * Battery snapshot filled by getBatteryInfo2. temperature is in degrees Celsius or
     * Float.MAX_VALUE when unknown, level a percentage or -1, status and plugged the raw
     * BatteryManager extras or -1, and chargePlug the condensed code worked out there.
     */
    public static class BatteryInfo {
        public int chargePlug;
        public int level;
        public float temperature;
        public int status;
        public int plugged;
    }

    /**
     * Asks for fresh cell information on API 29 and above; below 29 nothing happens and the
     * callback is never called. Results arrive on AlogJobService.executor. A SecurityException,
     * raised when the app lacks the location permission this platform call needs, is logged and no
     * request is made.
     */
    public static void requestCellInfoUpdate2(Context context, TelephonyManager.CellInfoCallback cellInfoCallback) {
        DebugLog.logInfo("UtilSystem", "start - requestCellInfoUpdate(Context, TelephonyManager.CellInfoCallback)");
        if (UtilCommon.isApi29OrHigher()) {
            TelephonyManager telephonyManager = getTelephonyManager2(context);
            if (telephonyManager == null) {
                DebugLog.logInfo("UtilSystem", "end1 - requestCellInfoUpdate(Context, TelephonyManager.CellInfoCallback)");
                return;
            }
            try {
                telephonyManager.requestCellInfoUpdate(AlogJobService.executor, cellInfoCallback);
            } catch (SecurityException e) {
                DebugLog.logException("UtilSystem", e);
            }
        }
        DebugLog.logInfo("UtilSystem", "end - requestCellInfoUpdate(Context, TelephonyManager.CellInfoCallback)");
    }

    /**
     * Registers only on API 31 and above, delivering callbacks on AlogJobService.executor; below
     * 31, or with a null manager, nothing is registered. unregisterTelephonyCallback2 must receive
     * the same callback object to remove it.
     */
    public static void registerTelephonyCallback2(TelephonyManager telephonyManager, TelephonyCallback telephonyCallback) {
        if (UtilCommon.isApi31OrHigher()) {
            DebugLog.logInfo("UtilSystem", "start - registerTelephonyCallback(TelephonyManager, TelephonyCallback)");
            if (telephonyManager != null) {
                telephonyManager.registerTelephonyCallback(AlogJobService.executor, telephonyCallback);
            }
            DebugLog.logInfo("UtilSystem", "end - registerTelephonyCallback(TelephonyManager, TelephonyCallback)");
        }
    }

    /**
     * Removes a callback added by registerTelephonyCallback2; the same API 31 gate applies, so
     * below 31 both calls do nothing and stay balanced.
     */
    public static void unregisterTelephonyCallback2(TelephonyManager telephonyManager, TelephonyCallback telephonyCallback) {
        if (UtilCommon.isApi31OrHigher()) {
            DebugLog.logInfo("UtilSystem", "start - unregisterTelephonyCallback(TelephonyManager, TelephonyCallback)");
            if (telephonyManager != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
            DebugLog.logInfo("UtilSystem", "end - unregisterTelephonyCallback(TelephonyManager, TelephonyCallback)");
        }
    }

    /**
     * True when the permission string appears in this package's manifest requestedPermissions,
     * whether or not it has been granted. A package that requests no permissions has a null array,
     * and the resulting NullPointerException, like any other exception, is caught and gives false.
     */
    public static boolean checkUsedPermission2(Context context, String permission) {
        boolean requested = false;
        DebugLog.logInfo("UtilSystem", "start - checkUsedPermission(Context,String) checkPermission = " + permission);
        try {
            String packageName = context.getPackageName();
            String[] requestedPermissions = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
            int length = requestedPermissions.length;
            for (int i = 0; i < length; i++) {
                if (requestedPermissions[i].equals(permission)) {
                    DebugLog.logInfo("UtilSystem", packageName + " has " + permission + " permission.");
                    requested = true;
                }
            }
        } catch (Exception e) {
            DebugLog.logErrorWithThrowable("UtilSystem", "Exception", e);
        }
        DebugLog.logInfo("UtilSystem", "end - checkUsedPermission(Context,String) ret = " + requested);
        return requested;
    }

    /**
     * Below API 29 background location has no separate permission, so true is returned without a
     * check; from 29 the result is UtilCommon.hasPermission2 for ACCESS_BACKGROUND_LOCATION.
     */
    public static boolean checkAccessBackgroundPermission2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - checkAccessBackgroundPermission(Context)");
        boolean granted = UtilCommon.isApi29OrHigher() ? UtilCommon.hasPermission2(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) : true;
        DebugLog.logInfo("UtilSystem", "end - checkAccessBackgroundPermission(Context) ret = " + granted);
        return granted;
    }

    /**
     * Stops ServiceStateManagement by explicit component; stopService on a service that is not
     * running just returns false, so repeated calls have no further effect.
     */
    public static void stopLocationService(Context context) {
        DebugLog.logInfo("UtilSystem", "start - stopService(Context)");
        context.stopService(new Intent(context, ServiceStateManagement.class));
        DebugLog.logInfo("UtilSystem", "end1 - stopService(Context)");
    }

    public static void startPassiveLocation2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - startPassiveLocation(Context) ");
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                Intent alarmIntent = UtilModel.getAlarmIntent(context);
                alarmIntent.setAction("com.android.alog.passive_location");
                // The passive provider with 0 ms and 0 m delivers every fix that other clients
                // obtain, without this app starting any location hardware. The PendingIntent uses
                // request code 0, the passive_location action and FLAG_UPDATE_CURRENT.
                // stopPassiveLocation2 must build an equal intent so that removeUpdates finds this
                // registration.
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0f, getBroadcastPendingIntent2(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                // The start broadcast is sent only after requestLocationUpdates returns; a
                // SecurityException or IllegalArgumentException from it skips the broadcast.
                BroadcastMessages.broadcastPassiveStart(context);
            }
        } catch (SecurityException e) {
            DebugLog.logInfo("UtilSystem", e.getMessage());
        } catch (IllegalArgumentException e2) {
            DebugLog.logInfo("UtilSystem", e2.getMessage());
        }
        DebugLog.logInfo("UtilSystem", "end - startPassiveLocation(Context)");
    }

    /**
     * Undoes startPassiveLocation2. PendingIntents match by request code and Intent.filterEquals
     * (action, data, type, component and categories, not extras), so the intent from
     * UtilModel.getAlarmIntent with the same action and request code 0 identifies the registration
     * made there.
     */
    public static void stopPassiveLocation2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - stopPassiveLocation(Context)");
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                Intent alarmIntent = UtilModel.getAlarmIntent(context);
                alarmIntent.setAction("com.android.alog.passive_location");
                locationManager.removeUpdates(getBroadcastPendingIntent2(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                // As in startPassiveLocation2, the end broadcast goes out only when removeUpdates
                // did not throw.
                BroadcastMessages.broadcastPassiveEnd(context);
            }
        } catch (SecurityException e) {
            DebugLog.logInfo("UtilSystem", e.getMessage());
        } catch (IllegalArgumentException e2) {
            DebugLog.logInfo("UtilSystem", e2.getMessage());
        }
        DebugLog.logInfo("UtilSystem", "end - stopPassiveLocation(Context)");
    }

    /**
     * Returns true without checking anything; unlike checkInternetPermission2 it reads neither the
     * manifest nor the grant state.
     */
    public static boolean checkInternetPermissionForDebug2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - checkInternetPermissionForDebug(Context)");
        DebugLog.logInfo("UtilSystem", "end - checkInternetPermissionForDebug(Context) ret = " + true);
        return true;
    }

    /**
     * True only when the global airplane_mode_on setting equals 1. From API 28 it is read
     * directly; below that Settings.Global.getInt is called through reflection, where a missing
     * setting surfaces as InvocationTargetException. A missing setting or any caught failure gives
     * false.
     */
    public static boolean isAirplaneModeOn(Context context) {
        int airplaneModeOn;
        DebugLog.logInfo("UtilSystem", "start - checkAirPlaneModeOn(Context)");
        ContentResolver contentResolver = context.getContentResolver();
        if (UtilCommon.isApi28OrHigher()) {
            try {
                airplaneModeOn = Settings.Global.getInt(contentResolver, "airplane_mode_on");
            } catch (Settings.SettingNotFoundException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "SettingNotFoundException", e);
                DebugLog.logInfo("UtilSystem", "end1 - checkAirPlaneModeOn(Context)");
                return false;
            }
        } else {
            try {
                airplaneModeOn = ((Integer) Class.forName("android.provider.Settings$Global").getMethod("getInt", ContentResolver.class, String.class).invoke(null, contentResolver, "airplane_mode_on")).intValue();
            } catch (ClassNotFoundException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "ClassNotFoundException", e);
                DebugLog.logInfo("UtilSystem", "end3 - checkAirPlaneModeOn(Context)");
                return false;
            } catch (NoClassDefFoundError e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "NoClassDefFoundError", e);
                DebugLog.logInfo("UtilSystem", "end4 - checkAirPlaneModeOn(Context)");
                return false;
            } catch (NoSuchMethodException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "NoSuchMethodException1", e);
                DebugLog.logInfo("UtilSystem", "end5 - checkAirPlaneModeOn(Context)");
                return false;
            } catch (IllegalArgumentException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "IllegalArgumentException", e);
                DebugLog.logInfo("UtilSystem", "end6 - checkAirPlaneModeOn(Context)");
                return false;
            } catch (IllegalAccessException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "IllegalAccessException", e);
                DebugLog.logInfo("UtilSystem", "end7 - checkAirPlaneModeOn(Context)");
                return false;
            } catch (InvocationTargetException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "InvocationTargetException", e);
                DebugLog.logInfo("UtilSystem", "end8 - checkAirPlaneModeOn(Context)");
                return false;
            } catch (NullPointerException e) {
                DebugLog.logErrorWithThrowable("UtilSystem", "NullPointerException", e);
                DebugLog.logInfo("UtilSystem", "end9 - checkAirPlaneModeOn(Context)");
                return false;
            }
        }
        DebugLog.logInfo("UtilSystem", "end - checkAirPlaneModeOn(Context)");
        return airplaneModeOn == 1;
    }

    /**
     * Returns whether the system considers this app inactive for App Standby. Below API 23 it is
     * false. From 28 the inactive flag is kept only when getAppStandbyBucket2 reports
     * STANDBY_BUCKET_RARE or a higher value; lower buckets and the -1 failure value force false.
     */
    public static boolean isAppStandby2(Context context) {
        boolean isAppInactive;
        DebugLog.logInfo("UtilSystem", "start - isAppStandby(Context context)");
        if (!UtilCommon.isApi23OrHigher()) {
            DebugLog.logInfo("UtilSystem", "end api level samll - isAppStandby(Context context)");
            return false;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        boolean standby = false;
        if (usageStatsManager != null) {
            isAppInactive = usageStatsManager.isAppInactive(context.getPackageName());
            if (UtilCommon.isApi28OrHigher()) {
                int bucket = getAppStandbyBucket2(context);
                DebugLog.logInfo("UtilSystem", "getAppStandbyBucket() = " + bucket);
                // For example bucket 30 (frequent) is below RARE (40), so a true from
                // isAppInactive is overridden to false.
                if (!(bucket >= UsageStatsManager.STANDBY_BUCKET_RARE)) {
                    isAppInactive = false;
                }
            }
            standby = isAppInactive;
        }
        DebugLog.logInfo("UtilSystem", "end - isAppStandby(Context context) ret = " + standby);
        return standby;
    }

    /**
     * Returns this app's standby bucket from API 28, or -1 below 28, with no UsageStatsManager, or
     * when the reflective call fails.
     */
    public static int getAppStandbyBucket2(Context context) {
        int bucket = -1;
        DebugLog.logInfo("UtilSystem", "start - getAppStandbyBucket(Context context)");
        if (UtilCommon.isApi28OrHigher()) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                try {
                    bucket = ((Integer) usageStatsManager.getClass().getMethod("getAppStandbyBucket", new Class[0]).invoke(usageStatsManager, new Object[0])).intValue();
                } catch (NoSuchMethodException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", "NoSuchMethodException", e);
                    DebugLog.logInfo("UtilSystem", "end1 - isAppStandby(Context)");
                } catch (IllegalArgumentException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", "IllegalArgumentException", e);
                    DebugLog.logInfo("UtilSystem", "end2 - isAppStandby(Context)");
                } catch (IllegalAccessException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", "IllegalAccessException", e);
                    DebugLog.logInfo("UtilSystem", "end3 - isAppStandby(Context)");
                } catch (InvocationTargetException e) {
                    DebugLog.logErrorWithThrowable("UtilSystem", "InvocationTargetException", e);
                    DebugLog.logInfo("UtilSystem", "end4 - isAppStandby(Context)");
                }
            }
        }
        DebugLog.logInfo("UtilSystem", "end - getAppStandbyBucket(Context context)");
        return bucket;
    }

    /**
     * Parses the first line of a file as an int, giving 0 for a missing, empty or unreadable file
     * and for text that is not a plain decimal int; surrounding spaces also make the text
     * non-numeric. getEndCpuUsed2 sums these values, so a 0 simply drops out of its sums.
     */
    public static int readIntFile(String path) {
        int defaultValue = 0;
        try {
            String line = readFile2(path);
            return line != null ? Integer.parseInt(line) : defaultValue;
        } catch (NumberFormatException unused) {
            DebugLog.logInfo("UtilSystem", " - NumberFormatException - readLineFile(String)");
            return defaultValue;
        }
    }

    /**
     * Returns true when com.android.alog.AlogNotifyActivity is declared among this app's
     * activities. Otherwise it looks the component up and writes its current enabled state back
     * with DONT_KILL_APP; if that succeeds true is returned, and a component the PackageManager
     * does not know raises IllegalArgumentException and leaves false.
     */
    public static boolean disableNotifyActivity(Context context) {
        DebugLog.logInfo("UtilSystem", "start - isForceOptOutFunction(Context)");
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            boolean declared = false;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    DebugLog.logInfo("UtilSystem", "GET_ACTIVITIES check");
                    int length = packageInfo.activities.length;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            break;
                        }
                        ActivityInfo activityInfo = packageInfo.activities[index];
                        DebugLog.logInfo("UtilSystem", "activityInfo.name = " + activityInfo.name);
                        if (activityInfo.name.equals("com.android.alog.AlogNotifyActivity")) {
                            declared = true;
                            break;
                        }
                        index++;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (declared) {
                result = declared;
            } else {
                try {
                    ComponentName componentName = new ComponentName(context.getPackageName(), "com.android.alog.AlogNotifyActivity");
                    packageManager.setComponentEnabledSetting(componentName, packageManager.getComponentEnabledSetting(componentName), PackageManager.DONT_KILL_APP);
                    DebugLog.logInfo("UtilSystem", "getComponentEnabledState() AlogNotifyActivity disabled");
                    result = true;
                } catch (IllegalArgumentException unused) {
                    DebugLog.logInfo("UtilSystem", "getComponentEnabledState() AlogNotifyActivity not found IllegalArgumentException");
                } catch (NullPointerException unused2) {
                    DebugLog.logInfo("UtilSystem", "getComponentEnabledState() NullPointerException");
                } catch (SecurityException unused3) {
                    DebugLog.logInfo("UtilSystem", "getComponentEnabledState() SecurityException");
                }
            }
        }
        DebugLog.logInfo("UtilSystem", "end - isForceOptOutFunction(Context) ret = " + result);
        return result;
    }

    /**
     * Returns the platform default subscription for voice calls, or -1 when none is set.
     */
    public static int getVoiceSubscriptionId() {
        DebugLog.logInfo("UtilSystem", "start - getVoiceSubscriptionID()");
        int defaultVoiceSubscriptionId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        DebugLog.logInfo("UtilSystem", "end - getVoiceSubscriptionID() subID = " + defaultVoiceSubscriptionId);
        return defaultVoiceSubscriptionId;
    }

    /**
     * From API 30 (R) the active data subscription is used, which follows a temporary data switch
     * between SIMs; earlier levels use the default data subscription. -1 means none, and
     * getTelephonyManager2 then falls back to the default manager.
     */
    public static int getDataSubscriptionId() {
        int activeDataSubscriptionId;
        DebugLog.logInfo("UtilSystem", "start - getDataSubscriptionID()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DebugLog.logInfo("UtilSystem", "Call getActiveDataSubscriptionId()");
            activeDataSubscriptionId = SubscriptionManager.getActiveDataSubscriptionId();
        } else {
            DebugLog.logInfo("UtilSystem", "Call getDefaultDataSubscriptionId()");
            activeDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        DebugLog.logInfo("UtilSystem", "end - getDataSubscriptionID() subID = " + activeDataSubscriptionId);
        return activeDataSubscriptionId;
    }

    /**
     * Formats an epoch-millisecond time with the given pattern in the Asia/Tokyo zone and the
     * Japanese locale, whatever the device zone is. A new SimpleDateFormat is built on every call
     * because that class is not thread-safe and must not be shared between threads.
     */
    public static String getDateTime(long time, String pattern) {
        DebugLog.logInfo("UtilSystem", "start - getDateTime(long)");
        Date date = new Date(time);
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.JAPAN);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String formatted = dateFormat.format(date);
        DebugLog.logInfo("UtilSystem", "end - getDateTime(long) ret=" + formatted);
        return formatted;
    }

    /**
     * A single S prints milliseconds unpadded, so the length varies by up to two characters: 7 ms
     * ends in 7 and 123 ms in 123. getCompactDateTimeMillis gives a fixed-width form.
     */
    public static String getCompactDateTime(long time) {
        return getDateTime(time, "yyyyMMddHHmmssS");
    }

    /**
     * SSS pads milliseconds to three digits, so with a four-digit year the result is 17
     * characters: 7 ms ends in 007.
     */
    public static String getCompactDateTimeMillis(long time) {
        return getDateTime(time, "yyyyMMddHHmmssSSS");
    }

    /**
     * Readable form with date and time separated by a space and milliseconds padded to three
     * digits, 23 characters with a four-digit year.
     */
    public static String getDisplayDateTime(long time) {
        return getDateTime(time, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Eight digits of year, month and day in the Tokyo zone; near midnight this day can differ
     * from the device's local date when the device uses another zone.
     */
    public static String getDateString(long time) {
        return getDateTime(time, "yyyyMMdd");
    }

    /**
     * Two-digit hour from 00 to 23 in the Tokyo zone.
     */
    public static String getHourString(long time) {
        return getDateTime(time, "HH");
    }

    /**
     * Returns ServiceState.getState for the data subscription, such as STATE_IN_SERVICE (0) or
     * STATE_POWER_OFF (3). -1 comes back for a null context, an API level below 26, a missing
     * manager, a null ServiceState or a SecurityException.
     */
    public static int getTelephonyServiceState2(Context context) {
        int state = -1;
        if (context == null || !UtilCommon.isApi26OrHigher()) {
            return -1;
        }
        DebugLog.logInfo("UtilSystem", "start - getTelephonyServiceState(Context)");
        TelephonyManager telephonyManager = getTelephonyManager2(context);
        if (telephonyManager != null) {
            try {
                ServiceState serviceState = telephonyManager.getServiceState();
                state = serviceState == null ? -1 : serviceState.getState();
            } catch (SecurityException unused) {
                DebugLog.logWarning("UtilSystem", "getTelephonyServiceState() SecurityException");
                DebugLog.logInfo("UtilSystem", "TelephonyManager.getServiceState() Permission Denied");
            }
        }
        DebugLog.logInfo("UtilSystem", "start - getTelephonyServiceState(Context) ret = " + state);
        return state;
    }

    /**
     * Returns the newer of the last GPS and network fixes. With fine location both providers are
     * read, with only coarse just the network one, and with neither the result is null. For
     * example a GPS fix at time 1000 and a network fix at 2000 returns the network fix; equal
     * times also pick the network fix.
     */
    public static Location getLastKnownLocation2(Context context) {
        DebugLog.logInfo("UtilSystem", "start - getLastKnownLocation(Context)");
        Location location = null;
        if (context == null) {
            return null;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                Location gpsLocation = null;
                Location networkLocation = null;
                if (UtilCommon.hasPermission2(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } else if (UtilCommon.hasPermission2(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (networkLocation != null && gpsLocation != null) {
                    if (networkLocation.getTime() < gpsLocation.getTime()) {
                        location = gpsLocation;
                    } else {
                        location = networkLocation;
                    }
                } else if (networkLocation != null) {
                    location = networkLocation;
                } else if (gpsLocation != null) {
                    location = gpsLocation;
                }
            }
        } catch (SecurityException e) {
            DebugLog.logException("UtilSystem", e);
        }
        DebugLog.logInfo("UtilSystem", "end - getLastKnownLocation(Context)");
        return location;
    }
}
