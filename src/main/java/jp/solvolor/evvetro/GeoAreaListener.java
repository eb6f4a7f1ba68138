/*
 * Logs each geofence event the SDK delivers to this receiver: the geo ID, name and tags, then a
 * line naming the event type.
 */
package jp.solvolor.evvetro;

import android.content.Context;
import android.util.Log;

import jp.co.evvetro.ppsdk.geo.PPGEOReceiver;
import jp.co.evvetro.ppsdk.geo.PPGEOResult;

public class GeoAreaListener extends PPGEOReceiver {
    @Override
    public boolean onGeoEvent(Context context, PPGEOResult geoResult) {
        Log.d("PPSDK機能", "ジオ検知(ジオID): " + geoResult.getGeoId());
        Log.d("PPSDK機能", "ジオ検知(ジオ名): " + geoResult.getGeoName());
        Log.d("PPSDK機能", "ジオ検知(ジオタグ情報): " + geoResult.getGeoTags());

        // ジオイベントごとの処理を実行
        String geoEventVal = geoResult.getGeoEvent().getValue();
        // Only the three known event values log a second line; any other value logs nothing more.
        if (geoEventVal.equals("at")) {        // イベント「エントリ」
            Log.d("PPSDK機能", "ジオ検知(ジオイベント:at)");
        } else if (geoEventVal.equals("inside")) {    // イベント「インサイド」
            Log.d("PPSDK機能", "ジオ検知(ジオイベント:inside)");
        } else if (geoEventVal.equals("left")) {    // イベント「イグジット」
            Log.d("PPSDK機能", "ジオ検知(ジオイベント:left)");
        }

        return true;
    }
}
