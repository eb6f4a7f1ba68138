package app.norvalix;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanretix.android.klop2.service.KLoP2ForegroundService;

import module.ModuleBase;
import app.common.AppLogger;
import app.common.SettingsStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static-only manager that fans each call out to every loaded module. Code-returning methods use
 * the same merge rule. Any module returning 0 makes the result 0. Otherwise the last code other
 * than 2 wins, and 2 stays if every module returns 2 or the list is empty. For example, codes 2,
 * 3, 1 give 1, and codes 3, 0, 1 give 0.
 */
public abstract class KLoP2Manager {

    public static final List modules = new ArrayList<ModuleBase>();

    public static Context context = null;

    public static final List moduleClassNames = new ArrayList<String>();

    public static final List defaultModuleClassNames = new ArrayList<String>() {
        {
            add("com.lanretix.android.cheis.interfaces.CheisModuleInterface");
            add("com.lanretix.android.bg_cheis.interfaces.BgCheisModuleInterface");
            add("com.lanretix.android.klop.KLoPModuleInterface");
            add("com.android.alog.AlogModuleInterface");
        }
    };

    public static boolean useForegroundService = false;
    public static boolean userAgreed = false;


    /**
     * <p>Initialize the module manager. <code>init()</code> will send an initialization
     * request to all KLoP2Modules in the manager class.</p>
     *
     * @param context is the application context
     * @param useForegroundService is a <code>boolean</code> indicating whether the application selects the foreground service mode.
     * @param notification for the foreground service notification.
     */
    public static void init(Context context, boolean useForegroundService, Notification notification) {
        boolean isPreInstall;

        // The logger is initialised first because every later step logs through it.
        AppLogger.init(context);

        AppLogger.log("KLoP2Manager", "init(): useFgService = " + useForegroundService + ", notification = " + notification);

        // Module init below relies on this list. The defaults are loaded only if nothing was added
        // beforehand.
        createModuleIfList();

        // Module job numbers start at 10001: the counter is bumped before each assignment and
        // follows list order.
        int jobNumber = 10000;

        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleBase module = (ModuleBase)it.next();
            module.init(context, useForegroundService, notification);
            jobNumber++;
            module.setJobModuleNumber(jobNumber);
        }

        // Context is stored only after the modules are initialised. The pre-install check, the
        // service control and setFamilyPolicy below all read it, so they must stay after this
        // line.
        KLoP2Manager.useForegroundService = useForegroundService;
        KLoP2Manager.context = context;

        KLoP2ForegroundService.setCachedNotification(notification);

        // Without foreground-service mode, the pre-install flag is passed on as the modules'
        // foreground status. A system app turns it on, and any other app turns it off.
        if (!KLoP2Manager.useForegroundService) {
            isPreInstall = checkPreInstallApp();
            applyForegroundServiceStatus(isPreInstall);
        }

        userAgreed = getUserAgreement();

        // Starts the service when agreement is true, or stops it when false.
        controlFGService(userAgreed);

        // Re-applies the stored family policy, which is 0 when none was saved. This also writes
        // the value back to the store.
        setFamilyPolicy(SettingsStore.getInstance().getInt(KLoP2Manager.context, "family_policy", 0));
    }

    /**
     * <p><code>notifyAppActive()</code> is a <code>KLoP2Manager</code> API. After calling <code>notifyAppActive()</code>,
     * the <code>KLoP2Manager</code> class will send an app active status notification to all
     * <code>KLoP2Module</code> classes in the manager class.</p>
     *
     * @return <code>int</code> indicates the application process result. The return code can be one of
     * the following four types values:
     * <ol>
     * <li>0 - The app process <code>notifyAppActive()</code> completely.</li>
     * <li>1 - BA user has been agreed from <code>App</code> but haven’t agreed by <code>App</code> module yet.</li>
     * <li>2 - BA user hasn't been agreed from <code>App</code>.</li>
     * <li>3 - An error occurred while the <code>App</code> was processing <code>notifyAppActive()</code>.</li>
     * </ol>
     */
    public static int notifyAppActive() {
        int retValue;
        int module_retValue;

        AppLogger.log("KLoP2Manager", "notifyAppActive()");

        retValue = 2;

        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleBase module = (ModuleBase)it.next();
            module_retValue = module.noticeAppActive();

            if (module_retValue == 0) {
                retValue = 0;
                continue;
            } else {
                if (  (retValue == 0)
                    ||(module_retValue == 2)) {
                    continue;
                }
            }

            retValue = module_retValue;
        }

        return retValue;
    }

    /**
     * <p><code>notifyAppInactive()</code> is a <code>KLoP2Manager</code> API. After calling <code>notifyAppInactive()</code>,
     * the <code>KLoP2Manager</code> class will send an app non-active status notification to all
     * <code>KLoP2Module</code> classes in the manager class.</p>
     *
     * @return <code>int</code> indicates the application process result. The return code can be one of
     * the following four types values:
     * <ol>
     * <li>0 - The app process <code>notifyAppInactive()</code> completely.</li>
     * <li>1 - BA user has been agreed from <code>App</code> but haven’t agreed by <code>App</code> module yet.</li>
     * <li>2 - BA user hasn't been agreed from <code>App</code>.</li>
     * <li>3 - An error occurred while the <code>App</code> was processing <code>notifyAppInactive()</code>.</li>
     * </ol>
     */
    public static int notifyAppInactive() {
        int retValue;
        int module_retValue;

        AppLogger.log("KLoP2Manager", "notifyAppInactive()");

        retValue = 2;

        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleBase module = (ModuleBase)it.next();
            module_retValue = module.noticeAppInactive();

            if (module_retValue == 0) {
                retValue = 0;
                continue;
            } else {
                if (  (retValue == 0)
                    ||(module_retValue == 2)) {
                    continue;
                }
            }

            retValue = module_retValue;
        }

        return retValue;
    }

    /**
     * <p><code>controlFGService()</code> is a <code>KLoP2Manager</code> API. After calling <code>controlFGService()</code>,
     * the <code>KLoP2Manager</code> class will start or stop the
     * <code>KLoP2ForegroundService</code>.</p>
     *
     * @param isAPINotify is a <code>boolean</code> indicated the SDK starts receiving APIs.
     */
    public static void controlFGService(boolean isAPINotify) {
        boolean isOK;

        // Without the required permissions nothing is started or stopped, even a running service.
        isOK = checkFgsPermission();

        if (isOK == false) {
            return;
        }

        if ((useForegroundService == true)
                && (isAPINotify == true)) {
            // A running service is left alone unless it asks for a restart. In that case it is
            // stopped and started again below.
            if (KLoP2ForegroundService.isRunning()) {
                if (!KLoP2ForegroundService.needsRestart()) {
                    return;
                }
                Intent serviceIntent = new Intent(context, KLoP2ForegroundService.class);
                try {
                    // Service failures are only logged, so callers never see an exception from
                    // here.
                    context.stopService(serviceIntent);
                } catch (Exception e) {
                    AppLogger.log("KLoP2Manager", "controlFGService(): stopService is failed." + e.getMessage());
                }
            }
            Intent serviceIntent = new Intent(context, KLoP2ForegroundService.class);
            try {
                context.startService(serviceIntent);
            } catch (Exception e) {
                AppLogger.log("KLoP2Manager", "controlFGService(): startService is failed." + e.getMessage());
            }
        } else {

            // This branch covers foreground mode being off or agreement being false, and only
            // stops a running service.
            if (!KLoP2ForegroundService.isRunning()) {
                AppLogger.log("KLoP2Manager", "controlFGService(): foreground service is not running yet.");
                return;
            }

            Intent serviceIntent = new Intent(context, KLoP2ForegroundService.class);
            try {
                context.stopService(serviceIntent);
            } catch (Exception e) {
                AppLogger.log("KLoP2Manager", "controlFGService(): stopService is failed." + e.getMessage());
            }
        }
    }


    /**
     * <p><code>addModule()</code> is a <code>KLoP2Manager</code> API. In the <code>KLoP2Manager</code> class,
     * you can use the method <code>addModule()</code> to add different BA modules into the module manager.</p>
     *
     * @param moduleName is a <code>String</code> for module class name.
     */
    public static void addModule(String moduleName) {
        ModuleBase module;

        // A null name is ignored. A duplicate name is not checked and loads a second instance.
        if (moduleName != null) {
            try {
                // The class needs a no-argument constructor. A class that is not a ModuleBase
                // raises ClassCastException, which the generic handler logs.
                module = (ModuleBase)Class.forName(moduleName).newInstance();
                // The module and its name are added together, and only when creation succeeds.
                // This keeps both lists in step.
                modules.add(module);

                moduleClassNames.add(moduleName);

            } catch (ClassNotFoundException cne) {
                AppLogger.log("KLoP2Manager", "addModule(): " + moduleName + " module if class not exist.");
                return;

            } catch (Exception e) {
                AppLogger.log("KLoP2Manager", "addModule(): " + moduleName + ", exception:" + e.getMessage());
                return;
            }
        }
    }

    /**
     * <p><code>createModuleIfList()</code> is a <code>KLoP2Manager</code> API. In the <code>KLoP2Manager</code> class,
     * the <code>KLoP2Manager</code> will check the array list of modules if it's size equal to zero. Call
     * <code>createModuleIfList()</code> if the list is empty.</p>
     */
    public static void createModuleIfList() {

        // If no default class can be loaded, the list stays empty and the next call tries again.
        // Every merge then returns 2.
        if (modules.size() == 0) {
            AppLogger.log("KLoP2Manager", "createModuleIfList(): sModuleIFBaseList is empty.");

            for (Iterator it = defaultModuleClassNames.iterator(); it.hasNext();)
                addModule((String) it.next());
        }
    }

    /**
     * <p><code>checkPreInstallApp()</code> is a <code>KLoP2Manager</code> API. After calling <code>checkPreInstallApp()</code>,
     * the <code>KLoP2Manager</code> class will check the BA manager app is pre-installed on Android
     * OS or not.</p>
     *
     * @return A Boolean value to indicate the BA manager app is pre-installed.
     */
    public static boolean checkPreInstallApp() {
        // Requires context to be set, which happens only in init.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // FLAG_SYSTEM marks a preinstalled system image app. A missing package info falls
            // through to false.
            boolean isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

            if (isSystemApp == true) {
                AppLogger.log("KLoP2Manager", "checkPreInstallApp(): true");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // unlikely.
        }
        AppLogger.log("KLoP2Manager", "checkPreInstallApp(): false");
        return false;
    }

    /**
     * <p><code>getUserAgreement()</code> is a <code>KLoP2Manager</code> API. After calling <code>getUserAgreement())</code>,
     * the <code>KLoP2Manager</code> class will check the status of all the <code>KLoP2Module</code> and sync
     * the user agreement field among the modules.</p>
     *
     * @return A Boolean value to indicate if the current user is agreed or not.
     */
    public static boolean getUserAgreement() {
        boolean retBagree;

        retBagree = false;

        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleBase module = (ModuleBase)it.next();

            // A single agreeing module counts as agreement for all.
            if (module.getUserAgreement() == true) {
                retBagree = true;
                break;
            }
        }

        if (retBagree == true) {
            // Agreement is only ever spread as true. A false result leaves the modules unchanged.
            for (Iterator it = modules.iterator(); it.hasNext();) {
                ModuleBase module = (ModuleBase)it.next();
                module.setUserAgreement(true);
            }
            AppLogger.log("KLoP2Manager", "getUserAgreement(): user agreement = true");
        } else {
            AppLogger.log("KLoP2Manager", "getUserAgreement(): user agreement = false");
        }

        return retBagree;
    }

    /**
     * <p><code>checkFgsPermission()</code> is a <code>KLoP2Manager</code> API. After calling <code>checkFgsPermission()</code>,
     * the <code>KLoP2Manager</code> class will check user granted foreground service permission to the BA manager app.</p>
     *
     * @return A Boolean value to indicate if the current foreground service permission is granted or not for the BA manager app.
     */
    public static boolean checkFgsPermission() {
        boolean retValue = false;
        int osVersion = Build.VERSION.SDK_INT;

        // checkSelfPermission exists only from API 23.
        if (context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
            AppLogger.log("KLoP2Manager", "checkFgsPermission(): foreground service permission not granted.");
            return retValue;
        }

        //In Android 14 and higher, the foreground service location permission and a location permission are also required
        if (osVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { //Android OS 14
            if (context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.log("KLoP2Manager", "checkFgsPermission(): foreground service permission not granted.");
                return retValue;
            }

            if ((context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
               && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                AppLogger.log("KLoP2Manager", "checkFgsPermission(): location permission not granted.");
                return retValue;
            }
        }

        retValue = true;
        return retValue;
    }

    /**
     * <p><code>setForegroundServiceStatus()</code> is a <code>KLoP2Manager</code> API. After calling <code>setForegroundServiceStatus()</code>,
     * the <code>KLoP2Manager</code> class will set foreground service status. Only works under non-pre-installed BA manager app.</p>
     *
     * @param isOn is <code>boolean</code> type. Indicated the state of the running in the background services.
     * @return <code>int</code> indicates the application process result. The return code can be one of
     * the following four types values:
     * <ol>
     * <li>0 - The runtime completes the <code>setForegroundServiceStatus()</code>.</li>
     * <li>1 - BA user has been agreed from <code>App</code> but haven’t agreed by <code>App</code> module yet.</li>
     * <li>2 - BA user hasn't been agreed from <code>App</code>.</li>
     * <li>3 - An error occurred while the <code>App</code> was processing <code>setForegroundServiceStatus()</code>.</li>
     * </ol>
     */
    public static int setForegroundServiceStatus(boolean isOn) {
        boolean isPreInstall;

        AppLogger.log("KLoP2Manager", "setForegroundServiceStatus(): status = " + isOn);

        // Returns 3 before init has stored a context.
        if (KLoP2Manager.context == null) {
            AppLogger.log("KLoP2Manager", "setForegroundServiceStatus(): context is null");
            return 3;
        }

        isPreInstall = checkPreInstallApp();
        // A preinstalled app reports success without touching any module.
        if (isPreInstall == true) {
            return 0;
        }

        return applyForegroundServiceStatus(isOn);
    }

    public static int applyForegroundServiceStatus(boolean isOn) {
        int retValue = 2;
        int mRetValue;

        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleBase module = (ModuleBase)it.next();
            mRetValue = module.setForegroundServiceStatus(isOn);

            if (mRetValue == 0) {
                retValue = 0;
                continue;
            } else {
                if (  (retValue == 0)
                    ||(mRetValue == 2)) {
                    continue;
                }
            }

            retValue = mRetValue;
        }

        return retValue;
    }

    /**
     * Valid policies are 0 to 2. A value outside that range returns 1 before anything is stored or
     * sent.
     */
    public static int setFamilyPolicy(int familyPolicy) {
        AppLogger.log("KLoP2Manager", "setFamilyPolicy(): type = " + familyPolicy);

        if ((familyPolicy < 0)
            || (2 < familyPolicy)) {
            return 1; // Parameter Error.
        }

        if (KLoP2Manager.context == null) {
            AppLogger.log("KLoP2Manager", "setFamilyPolicy(): context is null");
            return 3;
        }

        // The policy is saved before the modules are asked, so it is kept even if every module
        // rejects it.
        SettingsStore.getInstance().putInt(KLoP2Manager.context, "family_policy", familyPolicy);

        int retValue = 2;
        int mRetValue;

        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleBase module = (ModuleBase) it.next();
            mRetValue = module.setFamilyPolicy(familyPolicy);

            if (mRetValue == 0) {
                retValue = 0;
                continue;
            } else {
                if ((retValue == 0)
                    || (mRetValue == 2)) {
                    continue;
                }
            }

            retValue = mRetValue;
        }

        return retValue;
    }

    /**
     * <p><code>setUserAgreement()</code> is a <code>KLoP2Manager</code> API. After calling <code>setUserAgreement()</code>,
     * the <code>KLoP2Manager</code> class will set the user agreement of the BA manager and all <code>KLoP2Module</code> classes.
     * The <code>setUserAgreement()</code> will also to control the BA manager foreground service control.</p>
     *
     * @param isAgree is <code>boolean</code> type. Indicated the user agreement value of APIs.
     * @return <code>int</code> indicates the application process result. The return code can be one of
     * the following four types values:
     * <ol>
     * <li>0 - The runtime completes the <code>setUserAgreement()</code>.</li>
     * <li>1 - BA user has been agreed from <code>App</code> but haven’t agreed by <code>App</code> module yet.</li>
     * <li>2 - BA user hasn't been agreed from <code>App</code>.</li>
     * <li>3 - An error occurred while the <code>App</code> was processing <code>setUserAgreement()</code>.</li>
     * </ol>
     */
    public static int setUserAgreement(boolean isAgree) {
        int retValue;
        int mRetValue;

        AppLogger.log("KLoP2Manager", "setUserAgreement(): isAgree = " + isAgree);

        retValue = 2;

        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleBase module = (ModuleBase)it.next();
            mRetValue = module.setUserAgreement(isAgree);

            if (mRetValue == 0) {
                retValue = 0;
                continue;
            } else {
                if (  (retValue == 0)
                    ||(mRetValue == 2)) {
                    continue;
                }
            }

            retValue = mRetValue;
        }

        // Agreement and the service state change only when some module returned 0.
        if (retValue == 0) {
            userAgreed = isAgree;
            controlFGService(isAgree);
        }

        return retValue;
    }
}
