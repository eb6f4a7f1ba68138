/*
 * Holds the data needed to share one program: its link, text, hashtags, caption, picture and
 * station, plus the tuned time. createShare builds an instance from a program item and the station
 * that SolvolorManager resolves for it. encodeBundle and decodeBundle carry an instance through an
 * Android Bundle. sendShareBeacon reports a share, using the instance's station_id, share_t,
 * from_live and sub_station_id. The static sendShareOpenBeacon and sendSharePlayBeacon build the
 * same kind of beacon URL from a station id and time that the caller supplies.
 */
package jp.solvolor.player.helper;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.LogCategory;

public class ShareInfo {
    static final LogCategory log = new LogCategory("ShareInfo");

    /**
     * These keys are shared by encodeBundle and decodeBundle; renaming one changes the Bundle
     * format, so a Bundle written under the old key would decode that field as null.
     */
    static final String SHARE_ITEM_URL_SHARE = "url_share";
    static final String SHARE_ITEM_TEXT_SHARE = "share_text";
    static final String SHARE_ITEM_TEXT_HASHTAG = "share_hashtag";
    static final String SHARE_ITEM_LINK_CAPTION = "share_link_caption";
    static final String SHARE_ITEM_URL_PICTURE = "url_picture";
    static final String SHARE_ITEM_STATION_ID = "station_id";
    static final String SHARE_ITEM_SHARE_T = "share_t";
    static final String SHARE_ITEM_FROM_LIVE = "from_live";

    public String url_share;
    public String text;
    public String hashtag;
    public String link_caption;
    public String url_picture;
    public String station_id;
    /**
     * Set only by createShare and never written to the Bundle, so an instance from decodeBundle
     * has it null and sendShareBeacon then omits the sub_station_id parameter.
     */
    public String sub_station_id;
    /**
     * The tuned time as formatted by SolvolorTime.formatTSTimeSpec; it becomes the t parameter
     * both in url_share and in sendShareBeacon.
     */
    public String share_t;
    /**
     * Chooses time_type=live (true) or time_type=timefree (false) in sendShareBeacon.
     */
    public boolean from_live;


    /**
     * Null string fields are skipped rather than stored; decodeBundle reads a missing key back as
     * null, so nulls survive the round trip. from_live is always written.
     */
    public Bundle encodeBundle() {
        Bundle out = new Bundle();
        if (url_share != null) {
            out.putString(SHARE_ITEM_URL_SHARE, url_share);
        }
        if (text != null) {
            out.putString(SHARE_ITEM_TEXT_SHARE, text);
        }
        if (hashtag!= null) {
            out.putString(SHARE_ITEM_TEXT_HASHTAG, hashtag);
        }
        if (link_caption != null) {
            out.putString(SHARE_ITEM_LINK_CAPTION, link_caption);
        }
        if (url_picture != null) {
            out.putString(SHARE_ITEM_URL_PICTURE, url_picture);
        }
        if (station_id != null) {
            out.putString(SHARE_ITEM_STATION_ID, station_id);
        }
        if (share_t != null) {
            out.putString(SHARE_ITEM_SHARE_T, share_t);
        }
        out.putBoolean(SHARE_ITEM_FROM_LIVE, from_live);
        return out;
    }
    /**
     * A null bundle gives null; a missing key gives a null field, and a missing from_live reads as
     * false.
     */
    public static ShareInfo decodeBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        ShareInfo out = new ShareInfo();
        out.url_share = bundle.getString(SHARE_ITEM_URL_SHARE);
        out.text = bundle.getString(SHARE_ITEM_TEXT_SHARE);
        out.hashtag = bundle.getString(SHARE_ITEM_TEXT_HASHTAG);
        out.link_caption = bundle.getString(SHARE_ITEM_LINK_CAPTION);
        out.url_picture = bundle.getString(SHARE_ITEM_URL_PICTURE);
        out.station_id = bundle.getString(SHARE_ITEM_STATION_ID);
        out.share_t = bundle.getString(SHARE_ITEM_SHARE_T);
        out.from_live = bundle.getBoolean(SHARE_ITEM_FROM_LIVE, false);
        return out;
    }

    /**
     * Private, so instances come only from createShare or decodeBundle.
     */
    private ShareInfo() {
    }

    /**
     * Returns null when the program's station id is not known to solvolorManager. share_t comes from
     * tunedTime, not from the program's start time.
     */
    public static ShareInfo createShare(SolvolorManager solvolorManager, SolvolorProgram.Item programItem, String sub_station_id, long tunedTime, boolean fromLive, boolean isTV, boolean useShortForm) {


        // The station must resolve first, because its id feeds url_share and its name feeds text;
        // an unknown id ends the build with null.
        SolvolorStation solvolorStation = solvolorManager.findStationFromID(programItem.station_id);
        if (solvolorStation == null) {
            log.d("ShareInfo ctor: invalid station id %s", programItem.station_id);
            return null;
        }
        ShareInfo out = new ShareInfo();

        out.station_id = solvolorStation.id;
        out.sub_station_id = sub_station_id;
        out.share_t = SolvolorTime.formatTSTimeSpec(tunedTime);
        out.from_live = fromLive;
        // url: url to share
        out.url_share = solvolorManager.getMeta().getURL(51) + "/share/?sid=" + Uri.encode(out.station_id) + "&t=" + out.share_t;


        // text: text to share

        if (useShortForm || isTV) {
            // Short form, also used whenever isTV is set, trims both parts and joins them with a
            // box-drawing bar. For example, title " News " and station "FM" give "News │ FM", and
            // a non-TV caller gets "News │ FM |".
            out.text = String.format("%s │ %s", programItem.title.trim(), solvolorStation.name.trim());
            if (!isTV) {
                out.text += " |";
            }
        } else {
            // Long form keeps the title and name untrimmed, puts no spaces around the bars, and
            // adds the date and start-end times from formatTimeRange, as in "News│FM│<date>
            // <start>-<end>".
            SolvolorTime.TimeRangeString tr = SolvolorTime.formatTimeRange(programItem.time_start, programItem.time_end, 2);
            out.text = String.format("%s│%s│%s %s-%s",
                    programItem.title,
                    solvolorStation.name,
                    tr.date,
                    tr.timeStart,
                    tr.timeEnd
            );
        }

        //
        //   Make sure hashtags contains #solvolor,
        //   then append tags from the program's tag list.
        //


        StringBuilder hashTags = new StringBuilder();
        {
            // Only entries of the "twitter" meta list that start with '#' are kept; null, empty or
            // bare words are dropped. The for-each loop needs getMeta2 to return a non-null
            // iterable.
            for (String elem : programItem.getMeta2("twitter")) {
                if (elem != null && elem.length() > 0 && elem.charAt(0) == '#') {
                    if (hashTags.length() > 0) {
                        hashTags.append(' ');
                    }
                    hashTags.append(elem);
                }
            }
            String hashTagsStr = hashTags.toString();
            // matches() tests the whole string, so the (.*) wrappers make this a substring check;
            // "#solvolorX" also counts. With no kept entries the result is "#solvolor " with its
            // trailing space.
            if (!hashTagsStr.matches("(.*)#solvolor(.*)")) {
                // Example: meta entries "#a" and "b" keep only "#a"; it lacks #solvolor, so the
                // result becomes "#solvolor #a".
                hashTags = new StringBuilder("#solvolor ").append(hashTagsStr);
            }
        }
        // Every tag-list entry is appended, with '#' added when missing and no check for
        // duplicates. After the bare "#solvolor " the separator adds a second space, so tag "x"
        // gives "#solvolor  #x".
        if (programItem.tagList != null) {
            for (SolvolorProgram.Tag elem : programItem.tagList.getItems()) {
                if (hashTags.length() > 0) {
                    hashTags.append(' ');
                }
                if (elem.getName().startsWith("#")) {
                    hashTags.append(elem.getName());
                } else {
                    hashTags.append("#" + elem.getName());
                }
            }
        }
        out.hashtag = hashTags.toString();



        // fromHtml strips the description's markup. Runs of U+FFFC-U+FFFF, the range holding the
        // object replacement character that fromHtml puts in place of embedded images, collapse to
        // one space, then the ends are trimmed.
        out.link_caption = Html.fromHtml(programItem.desc).toString().replaceAll("[\\ufffc-\\uffff]+", " ").trim();


        // url to picture.
        out.url_picture = programItem.img;

        return out;

    }

    /**
     * Builds a do_share beacon URL from the instance's fields and the manager's current area,
     * device, install id and login, then hands it to sendBeaconURL.
     */
    public void sendShareBeacon(SolvolorManager solvolorManager,String sns) {
        StringBuilder url = new StringBuilder();
        url.append(solvolorManager.getMeta().getURL(132));
        url.append("?type=do_share");
        url.append("&station_id=");
        url.append(station_id);
        url.append("&area_id=");
        {
            // Starts as "?" and stays so when the area id is empty or getLocalArea throws;
            // Uri.encode then sends it as "%3F".
            String areaId = "?";
            try {
                areaId = solvolorManager.getLocalArea().id;
                if (TextUtils.isEmpty(areaId)) {
                    areaId = "?";
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            url.append(Uri.encode(areaId));
        }
        url.append("&device=");
        {
            // The TET type is used when present; a null or empty value falls back to the app type.
            String deviceId = solvolorManager.getAreaAuthResult().getTETType();
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = solvolorManager.getAreaAuthResult().getAppType();
            }
            url.append(deviceId);
        }
        url.append("&uid=");
        url.append(solvolorManager.getMeta().getInstallID());
        url.append("&t=");
        // Uses the same share_t as url_share, which ties the beacon to the shared link's t value.
        url.append(this.share_t);
        //
        //  Login resultからのユーザID
        //
        {
            String userKey = null;
            try {
                // Any exception here, such as a missing login state or account, is swallowed;
                // userKey then stays null and user_key is left out.
                userKey = solvolorManager.getLoginState().account_data.sub;
            } catch (Throwable ex) {
            }
            if (!TextUtils.isEmpty(userKey)) {
                url.append("&user_key=");
                url.append(userKey);
            }
        }
        url.append("&sns=");
        url.append(sns);
        url.append("&time_type=");
        url.append(from_live ? "live" : "timefree");

        // Present only for instances from createShare, since decodeBundle never sets it.
        if (this.sub_station_id != null) {
            url.append("&sub_station_id=");
            url.append(this.sub_station_id);
        }
        solvolorManager.sendBeaconURL(url.toString());
    }

    /**
     * Static variant with type=trans_app, for a caller that has only a station id and time. The
     * device value is the TET type with no app-type fallback, and sub_station_id is looked up with
     * findSubStation instead of coming from a field.
     */
    public static void sendShareOpenBeacon(SolvolorManager solvolorManager,String stationId, String shareT) {
        StringBuilder url = new StringBuilder();
        url.append(solvolorManager.getMeta().getURL(132));
        url.append("?type=trans_app");
        url.append("&station_id=");
        url.append(stationId);
        url.append("&area_id=");
        {
            String areaId = "?";
            try {
                areaId = solvolorManager.getLocalArea().id;
                if (TextUtils.isEmpty(areaId)) {
                    areaId = "?";
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            url.append(Uri.encode(areaId));
        }
        url.append("&device=");
        url.append(solvolorManager.getAreaAuthResult().getTETType());
        url.append("&uid=");
        url.append(solvolorManager.getMeta().getInstallID());
        url.append("&t=");
        url.append(shareT);
        //
        //  Login resultからのユーザID
        //
        {
            String userKey = null;
            try {
                userKey = solvolorManager.getLoginState().account_data.sub;
            } catch (Throwable ex) {
            }
            if (!TextUtils.isEmpty(userKey)) {
                url.append("&user_key=");
                url.append(userKey);
            }
        }
        {
            // Appended only when the area auth result maps this station to a sub-station.
            String subStationId = solvolorManager.getAreaAuthResult().findSubStation(stationId);
            if (subStationId != null) {
                url.append("&sub_station_id=");
                url.append(subStationId);
            }
        }
        solvolorManager.sendBeaconURL(url.toString());
    }

    /**
     * Same as sendShareOpenBeacon but with type=play, and the device falls back to the app type
     * when the TET type is null or empty, as in sendShareBeacon.
     */
    public static void sendSharePlayBeacon(SolvolorManager solvolorManager,String stationId, String shareT) {
        StringBuilder url = new StringBuilder();
        url.append(solvolorManager.getMeta().getURL(132));
        url.append("?type=play");
        url.append("&station_id=");
        url.append(stationId);
        url.append("&area_id=");
        {
            String areaId = "?";
            try {
                areaId = solvolorManager.getLocalArea().id;
                if (TextUtils.isEmpty(areaId)) {
                    areaId = "?";
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            url.append(Uri.encode(areaId));
        }
        url.append("&device=");
        {
            String deviceId = solvolorManager.getAreaAuthResult().getTETType();
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = solvolorManager.getAreaAuthResult().getAppType();
            }
            url.append(deviceId);
        }
        url.append("&uid=");
        url.append(solvolorManager.getMeta().getInstallID());
        url.append("&t=");
        url.append(shareT);
        //
        //  Login resultからのユーザID
        //
        {
            String userKey = null;
            try {
                userKey = solvolorManager.getLoginState().account_data.sub;
            } catch (Throwable ex) {
            }
            if (!TextUtils.isEmpty(userKey)) {
                url.append("&user_key=");
                url.append(userKey);
            }
        }
        {
            String subStationId = solvolorManager.getAreaAuthResult().findSubStation(stationId);
            if (subStationId != null) {
                url.append("&sub_station_id=");
                url.append(subStationId);
            }
        }
        solvolorManager.sendBeaconURL(url.toString());
    }
}
