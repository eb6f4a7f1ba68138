/*
 * Gives BeaconSender a five-minute interval and a send step. The step turns the beacon JSON into
 * the body from makeAudienceOneParam and posts it as UTF-8 JSON with an extra key header.
 */
package jp.solvolor.LibService;

import android.content.Context;
import android.os.Handler;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HTTPClientReceiver;
import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONObject;

public class AudienceOneSender extends BeaconSender {
	public AudienceOneSender(Context context, Handler handler, SolvolorMeta app_meta, ProgramTracker program_tracker, Callback callback) {
		super(context, handler, app_meta, program_tracker, callback);
	}

	@Override
	long getInterval() {
		// 5 * 60 * 1000 = 300000 ms between beacon slots.
		return 5 * 60 * 1000;
	}

	@Override
	boolean send_beacon(HTTPClient client, HTTPClientReceiver receiver, JSONObject jsonBeacon) {
		log.d("send AudienceOne");

		String postData = makeAudienceOneParam(jsonBeacon);
		if (postData == null) {
			return false;
		}

		client.post_content_type = "application/json; charset=utf-8";
		client.post_content = TextUtil.encodeUTF8(postData);
		client.extra_header = new String[]{"X-TD-Write-Key", "YOUR_TD_WRITE_KEY"};
		client.getHTTP("https://in.treasuredata.com/js/v3/event/aoneweb/sdcollect", receiver);
		// True once the post has been issued, whatever getHTTP yields, so the worker then clears
		// these request fields.
		return true;
	}
}
