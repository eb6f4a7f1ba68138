/*
 * Carries share content from a program or feed entry to the share screen (ActShare) as Intent
 * extras. A ShareItem is built from a program item or a station feed item, and encode writes its
 * fields under the SHARE_ITEM_* keys. On the receiving side the Intent constructor reads the same
 * keys back. The chosen Type travels separately as its ordinal under "share_type". openShareDialog
 * lets the user pick the type from a list, while openShare takes it directly. Both build the
 * Intent with env.makeNextIntent, put the type and then the item, and hand it to env.moveScreen.
 */
package jp.solvolor.Player.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorStationFeed;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.R;
import jp.solvolor.Player.activity.ActShare;

public class Share {
    /**
     * Travels between screens as its ordinal, so the sender and the receiver depend on the same
     * constant order. Inserting or reordering constants changes which type an int stands for.
     */
    public enum Type {
        TwitterTweet,
        MixiVoice,
        FacebookShare,
        Error;

        /**
         * When the extra is absent this returns default_value without reading it. When it is
         * present the int indexes values(), so any number outside 0..3 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Type getIntentExtra(Intent intent, String name, Type default_value) {
            if (intent.hasExtra(name)) {
                int idx = intent.getIntExtra(name, default_value.ordinal());
                return values()[idx];
            } else {
                return default_value;
            }
        }

        /**
         * Stores only the ordinal int, which getIntentExtra turns back into a constant.
         */
        public void putIntentExtra( Intent intent , String name){
            intent.putExtra(name, this.ordinal());
        }
    }

    /**
     * These keys are shared by encode and the Intent constructor, so both sides of the round trip
     * must keep using the same strings.
     */
    static final String SHARE_ITEM_URL_BROWSE   = "url_browse";
    static final String SHARE_ITEM_URL_SHARE    = "url_share";
    static final String SHARE_ITEM_TEXT_SHARE   = "share_text";
    static final String SHARE_ITEM_TEXT_HASHTAG = "share_hashtag";
    static final String SHARE_ITEM_LINK_NAME    = "share_link_name";
    static final String SHARE_ITEM_LINK_CAPTION = "share_link_caption";
    static final String SHARE_ITEM_HAS_LIKE     = "has_iine";
    static final String SHARE_ITEM_URL_PICTURE  = "url_picture";
    static final String SHARE_ITEM_STATION_ID   = "station_id";

    /**
     * Holds the share content in final fields. An instance is fixed once built and is moved
     * between screens only through encode and the Intent constructor.
     */
    public static class ShareItem {
        public final String url_browse;

        public final String url_share;

        public final String link_name;
        public final String link_caption;
        public final String text;
        public final String hashtag;

        public final boolean has_iine;
        public final String url_picture;
        public final String station_id;

        /**
         * Reads back what encode wrote. A string extra that was never put comes back null, and a
         * missing like flag comes back false.
         */
        public ShareItem( Intent in ){
            url_browse = in.getStringExtra(SHARE_ITEM_URL_BROWSE);
            url_share = in.getStringExtra(SHARE_ITEM_URL_SHARE);
            text = in.getStringExtra(SHARE_ITEM_TEXT_SHARE);
            hashtag = in.getStringExtra(SHARE_ITEM_TEXT_HASHTAG);
            link_name = in.getStringExtra(SHARE_ITEM_LINK_NAME);
            link_caption = in.getStringExtra(SHARE_ITEM_LINK_CAPTION);
            has_iine = in.getBooleanExtra(SHARE_ITEM_HAS_LIKE, false);
            station_id = in.getStringExtra(SHARE_ITEM_STATION_ID);
            url_picture = in.getStringExtra(SHARE_ITEM_URL_PICTURE);
        }
        /**
         * Leaves every field empty, so encode on this instance writes only the like flag as false.
         */
        public ShareItem(){
            url_browse = null;
            url_share = null;
            text = null;
            hashtag = null;
            link_name = null;
            link_caption = null;
            has_iine = false;
            station_id = null;
            url_picture = null;
        }
        /**
         * Null fields are skipped, so after the round trip through the Intent constructor they
         * read back as null again. The boolean flag is always written.
         */
        public void encode( Intent i){
            if( url_browse != null )
                i.putExtra( SHARE_ITEM_URL_BROWSE, url_browse);
            if( url_share != null )
                i.putExtra( SHARE_ITEM_URL_SHARE, url_share);
            if( text != null )
                i.putExtra( SHARE_ITEM_TEXT_SHARE, text);
            if( hashtag != null )
                i.putExtra( SHARE_ITEM_TEXT_HASHTAG, hashtag );
            if( link_name != null )
                i.putExtra(SHARE_ITEM_LINK_NAME, link_name);
            if( link_caption != null )
                i.putExtra(SHARE_ITEM_LINK_CAPTION, link_caption);
            i.putExtra(SHARE_ITEM_HAS_LIKE, has_iine);
            if( station_id != null )
                i.putExtra(SHARE_ITEM_STATION_ID, station_id);
            if( url_picture != null )
                i.putExtra(SHARE_ITEM_URL_PICTURE, url_picture );
        }
        /**
         * Trims the input and keeps it only if it then begins with "http", which also covers
         * "https". For example, "  http-prefixed  " comes back without its spaces, while a value
         * starting with "www" or a null input gives null.
         */
        static final String trimURL(String src){
            if( src != null ) {
                String s = src.trim();
                if (s.startsWith("http"))
                    return s;
            }
            return null;
        }
        /**
         * Built from a program item; this path is the only one that sets has_iine to true. With
         * station "AAA" and title "BBB", link_name becomes "AAA BBB" and text becomes "【AAA：BBB】".
         * There is no picture here.
         */
        public ShareItem(SolvolorProgram.Item prog) {
            this.url_share = "http://solvolor.jp";
            this.url_browse = trimURL(prog.url);
            this.has_iine = true;
            this.hashtag = prog.get_meta("twitter-hash");
            this.link_name = String.format("%s %s", prog.station.station_name, prog.title);
            this.link_caption = prog.desc;
            this.text = String.format("【%s：%s】", prog.station.station_name, prog.title);
            station_id = prog.station.station_id;
            url_picture = null;
        }
        /**
         * Built from a feed entry with the station id and name supplied by the caller. No hashtag
         * is set and the like flag stays false.
         */
        public ShareItem(String station_id, String station_name, SolvolorStationFeed.Item src, String url_picture) {
            this.url_share = "http://solvolor.jp/";
            this.url_browse = trimURL(src.href);

            this.has_iine = false;
            this.hashtag = null;
            // A null src.type falls into the else branch, which shares the description.
            if ("music".equals(src.type)) {
                this.link_name = src.title;
                this.link_caption = src.artist;
                // For artist "X" and title "Y" on station "S", this gives "【S】X・Y".
                this.text = String.format("【%s】%s・%s", station_name, src.artist, src.title);
            } else {
                this.link_name = src.desc;
                // A single space rather than null makes encode still write the caption extra.
                this.link_caption = " ";
                this.text = String.format("【%s】%s", station_name, src.desc);
            }
            this.station_id = station_id;

            this.url_picture = url_picture;
        }
    }

    /**
     * Shows a cancelable list dialog whose entries come from R.array.share_dialog_items. The
     * negative button only closes the dialog.
     */
    public static void openShareDialog(final HelperEnvUISolvolor env, final ShareItem item) {
        AlertDialog.Builder adb = new AlertDialog.Builder(env.context)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // 何もしない
                    }
                })
                .setItems(env.act.getResources().getStringArray(R.array.share_dialog_items), new DialogInterface.OnClickListener() {
                    // List positions 0 to 2 map to the three share types. Any other position keeps
                    // Type.Error and nothing is launched, so entries past the third in the array
                    // do nothing.
                    public void onClick(DialogInterface dialog, int idx) {
                        Type type = Type.Error;
                        switch (idx) {
                            case 0:
                                type = Type.TwitterTweet;
                                break;

                            case 1:
                                type = Type.MixiVoice;
                                break;

                            case 2:
                                type = Type.FacebookShare;
                                break;
                        }
                        // Builds the Intent in the same order as openShare: type extra first, then
                        // the item's extras.
                        if (type != Type.Error) {
                            Intent intent = env.makeNextIntent(ActShare.class);
                            type.putIntentExtra(intent, "share_type");
                            item.encode(intent);
                            env.moveScreen(intent);
                        }
                    }
                });

        env.show_dialog(adb);
    }

    /**
     * Skips the choice dialog. Unlike the dialog path, it does not filter out Type.Error before
     * launching.
     */
    public static void openShare(final HelperEnvUISolvolor env, final ShareItem item, Type type){
        Intent intent = env.makeNextIntent(ActShare.class);
        type.putIntentExtra(intent, "share_type");
        item.encode(intent);
        env.moveScreen(intent);
    }

}
