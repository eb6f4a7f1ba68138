/*
 * Receives push-notification callbacks through one lazily created shared instance. Extra-data
 * notification lists are ignored, and failures are only logged at debug level with their error
 * code.
 */
package jp.solvolor.evvetro;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * ProfilePassportのPush通知受信用リスナー.<br>
 */
public class GeoNotificationListener implements jp.evvetro.android.PPNotificationListener {


    private static GeoNotificationListener sGeoNotificationListener;

    private Context context;

    private GeoNotificationListener(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is stored; later calls return that same instance
     * and ignore their argument.
     */
    public static GeoNotificationListener getInstance(Context context) {
        if(sGeoNotificationListener == null){
            sGeoNotificationListener = new GeoNotificationListener(context);
        }
        return sGeoNotificationListener;
    }

    @Override
    public void didReceiveExtraDataNotifications(List<jp.evvetro.android.PPNotification> pushNotificationList) {
    }

    @Override
    public void onFailureNotice(int errorCode) {
        Log.d("GeoNotificationListener", "Push Notification Failed Error Code:" + errorCode);
    }
}
