package jp.solvolor.LibClient;

import android.text.TextUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

/**
 * One entry of a station feed (on-air song, topic, timeline post, banner or synchro ad). The feed
 * XML holds {@code item} elements, optionally inside {@code station id="..."} elements; each field
 * is read from the item's attribute of the same name, or else from its child element of that name.
 */
public class SolvolorFeed {

    /** row id in the OnAirClip table; set by OnAirClip.load, -1 when not stored */
    public long db_id = -1;

    public String station_id;
    public String itemid;
    public String evid;
    public String stamp;
    public String type;
    public String href;
    public String title;
    public String artist;
    public String desc;
    public String text;
    public String screen_name;
    public String name;
    public String img;
    public String img_large;
    public String img_app;
    public String event;
    public String content_url;
    public String program_title;
    public String amazon;
    public String recochoku;

    public SnsExtra sns_extra;

    public static class SnsTwitterRetweet {
        public String name;
        public String screen_name;
    }

    public static class SnsExtra {
        public SnsTwitterRetweet twitter_retweet;
    }

    public static class List extends ArrayList<SolvolorFeed> {
        /** Last-Modified of the feed file the list was parsed from */
        public long last_modified;

        /** The first entry of type "synchro" (a synchro ad), or null. */
        public SolvolorFeed findSynchroAd() {
            for (SolvolorFeed feed : this) {
                if ("synchro".equals(feed.type)) return feed;
            }
            return null;
        }
    }

    /** Returns null when the root is missing; otherwise every item found under it, in order. */
    public static List parseRoot(Node root, long last_modified, LogCategory log) {
        if (root == null) {
            log.e("parseRoot: root node is null.");
            return null;
        }
        List list = new List();
        list.last_modified = last_modified;
        parseNode(list, root, null);
        return list;
    }

    private static void parseNode(List list, Node node, String station_id) {
        NodeList children = node.getChildNodes();
        for (int i = 0, size = children.getLength(); i < size; i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            String name = child.getNodeName();
            if ("item".equals(name)) {
                list.add(parseItem((Element) child, station_id));
            } else if ("station".equals(name)) {
                String id = ((Element) child).getAttribute("id");
                parseNode(list, child, TextUtils.isEmpty(id) ? station_id : id);
            } else {
                parseNode(list, child, station_id);
            }
        }
    }

    private static SolvolorFeed parseItem(Element e, String station_id) {
        SolvolorFeed f = new SolvolorFeed();
        f.station_id = value(e, "station_id");
        if (f.station_id == null) f.station_id = station_id;
        f.itemid = value(e, "itemid");
        f.evid = value(e, "evid");
        f.stamp = value(e, "stamp");
        f.type = value(e, "type");
        f.href = value(e, "href");
        f.title = value(e, "title");
        f.artist = value(e, "artist");
        f.desc = value(e, "desc");
        f.text = value(e, "text");
        f.screen_name = value(e, "screen_name");
        f.name = value(e, "name");
        f.img = value(e, "img");
        f.img_large = value(e, "img_large");
        f.img_app = value(e, "img_app");
        f.event = value(e, "event");
        f.content_url = value(e, "content_url");
        f.program_title = value(e, "program_title");
        // the song screens compare these with "" before opening a store link
        f.amazon = orEmpty(value(e, "amazon"));
        f.recochoku = orEmpty(value(e, "recochoku"));
        Element extra = child(e, "sns_extra");
        if (extra != null) {
            f.sns_extra = new SnsExtra();
            Element rt = child(extra, "twitter_retweet");
            if (rt != null) {
                f.sns_extra.twitter_retweet = new SnsTwitterRetweet();
                f.sns_extra.twitter_retweet.name = value(rt, "name");
                f.sns_extra.twitter_retweet.screen_name = value(rt, "screen_name");
            }
        }
        return f;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String value(Element e, String name) {
        NamedNodeMap attrs = e.getAttributes();
        Node a = attrs == null ? null : attrs.getNamedItem(name);
        if (a != null) return a.getNodeValue();
        Element c = child(e, name);
        return c == null ? null : TextUtil.getTextContent(c);
    }

    private static Element child(Element e, String name) {
        NodeList children = e.getChildNodes();
        for (int i = 0, size = children.getLength(); i < size; i++) {
            Node c = children.item(i);
            if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) return (Element) c;
        }
        return null;
    }
}
