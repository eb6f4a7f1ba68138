package module;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the KLoP2 module interface of the module host (vendor framework, not published).
 * KLoP2Manager drives every module through these calls; AlogModuleInterface2 implements the
 * abstract ones. A module that does not handle the foreground-service status or the family policy
 * accepts it (0).
 */
public abstract class ModuleBase {

    public abstract void init(Context context, boolean useForegroundService, Notification notification);

    public abstract int setJobModuleNumber(int jobModuleNumber);

    public abstract boolean getUserAgreement();

    public abstract int setUserAgreement(boolean agreement);

    public abstract int noticeAppActive();

    public abstract int noticeAppInactive();

    public int setForegroundServiceStatus(boolean status) {
        return 0;
    }

    public int setFamilyPolicy(int familyPolicy) {
        return 0;
    }
}
