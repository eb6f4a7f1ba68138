/*
 * Beacon sender that issues one HTTP GET per call, using the URL built by makePDDMPUrl from the
 * period data, on a one-minute interval, and sends nothing when the device's advertising ID has
 * limit-ad-tracking turned on.
 */
package jp.solvolor.LibService;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HTTPClientReceiver;

import org.json.JSONObject;

public class PeopleDrivenSender extends BeaconSender {
    public PeopleDrivenSender(Context context, Handler handler, SolvolorMeta meta, ProgramTracker pt, Callback callback) {
        super(context, handler, meta, pt, callback);
    }

    @Override
    long getInterval() {
        return 60000L;//60秒おきに送信
    }

    @Override
    boolean send_beacon(HTTPClient httpc, HTTPClientReceiver receiver, JSONObject rdf_period) {
        log.d("send PeopleDriven");

        try {
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            final boolean isLAT = adInfo.isLimitAdTrackingEnabled();//ad tracking off
            if (isLAT) {
                // Reports true, the same result as a sent beacon, even though no request goes out.
                return true;
            }
            final String url = makePDDMPUrl(rdf_period);
            if (url == null) {
                // Only a null URL yields false; any exception, including one from the advertising
                // ID lookup, is printed and still ends in true.
                return false;
            }
            httpc.getHTTP(url, receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
