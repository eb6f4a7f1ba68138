/*
 * Turns a radio program guide into Java objects and moves single programs in and out of Android
 * Bundles. An XML DOM rooted at <solvolor> is read top-down: parseRoot calls parseStations, which
 * calls parseStation, which calls parseProgs, which calls parseItem, and parseItem calls the meta,
 * tag and genre helpers for nested elements. parseSearchResult builds the same Item type from a
 * UTF-8 JSON search response. encodeBundle and decodeBundle share the EXTRA_ key constants, and
 * list_meta, delay and the epoch fields are not written to the Bundle. Every path that fills ft
 * and to then calls calcUnixTime, so time_start and time_end always follow those strings, and code
 * that sets ft or to by hand must call calcUnixTime again.
 */
package jp.solvolor.LibBase;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only nested types, key constants and static parsers, with no instance state, so it is
 * never instantiated for its own sake.
 */
public class SolvolorProgram {
    /**
     * 番組情報
     */
    public static class Item {
        /**
         * 開始時刻
         */
        public long time_start;
        /**
         * 終了時刻
         */
        public long time_end;
        /**
         * Nothing shown sets this, and it is not carried through a Bundle, so after decodeBundle
         * it is 0.
         */
        public int delay;//全体の開始遅延

        /**
         * TagList
         */
        public TagList tagList;
        /**
         * ProgramGenre
         */
        public ProgramGenre programGenre;


        /**
         * -1 marks an item that has no database row yet, but decodeBundle reads it with getLong
         * and no default, so an absent key comes back as 0, not -1.
         */
        public long db_id=-1;
        /**
         * Same -1 default as db_id, with the same 0 result when decodeBundle finds no key.
         */
        public long alarm_id=-1;
        public boolean alarm_enabled=false;

        /**
         * 番組ファイルリンクの開始時刻
         */
        public String ftl;
        /**
         * 番組ファイルリンクの終了時刻
         */
        public String tol;
        /**
         * 番組の開始時刻
         */
        public String ft;
        /**
         * 番組の終了時刻
         */
        public String to;

        /**
         * 番組名
         */
        public String title;
        /**
         * 番組名(検索用)
         */
        public String searchTitle;
        /**
         * 予約用サーバーキー
         */
        public String myListKey;
        /**
         * 演者
         */
        public String pfm;
        /**
         * Read from XML <url> with the two-argument getTextContent; in search results it comes
         * from "program_url".
         */
        public String url;
        /**
         * Filled only from XML <url_link> or from a Bundle; search rows leave it null.
         */
        public String url_link;
        /**
         * 番組内容
         */
        public String desc;
        /**
         * アクセス情報
         */
        public String info;
        /**
         * 局ID
         */
        public String station_id;

        /**
         * Set only from the JSON "status" field or from a Bundle; the XML parser never fills it.
         */
        public String status;
        /**
         * Filled only from the XML element of the same name or from a Bundle.
         */
        public String ts_in_ng;
        public String ts_out_ng;
        /**
         * 番組のメインとなる画像のURL
         */
        public String img;
        /**
         * サーバー側が録音失敗したことを検出しているか
         */
        public boolean failed_record;

        /**
         * Stays null when no metas were found, so callers go through getMeta2 or check for null
         * first.
         */
        public MetaList list_meta;


        /**
         * Collects the value of every Meta whose name equals the argument, in list order and with
         * duplicates kept; for example metas (a,1), (b,2), (a,3) and name "a" give [1, 3]. The
         * result is an empty list, never null, when list_meta is null, and name is dereferenced,
         * so it must not be null once entries exist.
         */
        public ArrayList<String> getMeta2(String name) {
            ArrayList<String> list = new ArrayList<>();
            if (list_meta != null) {
                for (Meta r : list_meta) {
                    if (name.equals(r.name)) {
                        list.add(r.value);
                    }
                }
            }
            return list;
        }

        /**
         * Each field goes under its EXTRA_ key, and decodeBundle must read the same keys, so both
         * methods change together. Genre and tag data travel as Serializable objects, which is why
         * ProgramGenre, Genre, TagList and Tag implement Serializable.
         */
        public Bundle encodeBundle() {
            Bundle b = new Bundle();
            b.putString(EXTRA_FTL, ftl);
            b.putString(EXTRA_TOL, tol);
            b.putString(EXTRA_FT, ft);
            b.putString(EXTRA_TO, to);
            b.putString(EXTRA_TITLE, title);
            b.putString(EXTRA_SEARCH_TITLE, searchTitle);
            b.putString(EXTRA_MYLIST_KEY, myListKey);
            b.putString(EXTRA_PFM, pfm);
            b.putString(EXTRA_URL, url);
            b.putString(EXTRA_URL_LINK, url_link);
            b.putString(EXTRA_DESC, desc);
            b.putString(EXTRA_INFO, info);
            b.putString(EXTRA_STATION_ID, station_id);
            b.putString(EXTRA_STATUS, status);
            b.putString(EXTRA_TS_IN_NG, ts_in_ng);
            b.putString(EXTRA_TS_OUT_NG, ts_out_ng);
            b.putString(EXTRA_IMG, img);
            b.putBoolean(EXTRA_FAILED_RECORD, failed_record);
            b.putLong(EXTRA_DB_ID, db_id);
            b.putLong(EXTRA_ALARM_ID, alarm_id);
            b.putBoolean(EXTRA_ALARM_ENABLED, alarm_enabled);

            b.putSerializable(EXTRA_GENRE_LIST, programGenre);
            b.putSerializable(EXTRA_TAG_LIST, tagList);

            return b;
        }

        /**
         * Both ends go through SolvolorTime.parseEPGTimeSpec, the same conversion as
         * parseProgramTimeLong, so a missing or unreadable ft or to gives 0 for that end.
         */
        public void calcUnixTime() {
            time_start = SolvolorTime.parseEPGTimeSpec(this.ft);
            time_end = SolvolorTime.parseEPGTimeSpec(this.to);
        }
    }


    /**
     * 番組メタ情報
     */
    public static class Meta {
        /**
         * Filled from the name and value attributes of an XML <meta> or the fields of the same
         * names in JSON; either may stay null.
         */
        public String name;
        public String value;
    }


    /**
     * A program time of the guide (yyyyMMddHHmmss, Tokyo) as epoch millis; 0 when it cannot be read.
     */
    public static long parseProgramTimeLong(String s) {
        // Same conversion that calcUnixTime applies to ft and to.
        return SolvolorTime.parseEPGTimeSpec(s);
    }

    /**
     * A guide's short time (HHmm) shown as HH:mm; other text is returned as it is.
     */
    public static String parseProgramTimeShort(String s) {
        // Only exactly four digits are reformatted: "0530" becomes "05:30", while "530", "05:30"
        // and null come back unchanged.
        if (s == null || !s.matches("\\d{4}")) return s;
        return s.substring(0, 2) + ":" + s.substring(2);
    }

    /**
     * Rebuilds an Item from a Bundle made by encodeBundle and returns null for a null Bundle.
     * Missing string keys become null, missing longs 0 and missing booleans false.
     */
    public static Item decodeBundle(Bundle b) {
        if (b == null) return null;
        Item item = new Item();
        item.ftl = b.getString(EXTRA_FTL);
        item.tol = b.getString(EXTRA_TOL);
        item.ft = b.getString(EXTRA_FT);
        item.to = b.getString(EXTRA_TO);
        item.title = b.getString(EXTRA_TITLE);
        item.searchTitle = b.getString(EXTRA_SEARCH_TITLE);
        item.myListKey = b.getString(EXTRA_MYLIST_KEY);
        item.pfm = b.getString(EXTRA_PFM);
        item.url = b.getString(EXTRA_URL);
        item.url_link = b.getString(EXTRA_URL_LINK);
        item.desc = b.getString(EXTRA_DESC);
        item.info = b.getString(EXTRA_INFO);
        item.station_id = b.getString(EXTRA_STATION_ID);
        item.status = b.getString(EXTRA_STATUS);
        item.ts_in_ng = b.getString(EXTRA_TS_IN_NG);
        item.ts_out_ng = b.getString(EXTRA_TS_OUT_NG);
        item.img = b.getString(EXTRA_IMG);
        item.failed_record = b.getBoolean(EXTRA_FAILED_RECORD, false);
        item.db_id = b.getLong(EXTRA_DB_ID);
        item.alarm_id = b.getLong(EXTRA_ALARM_ID);
        item.alarm_enabled = b.getBoolean(EXTRA_ALARM_ENABLED);

        // The casts rely on the values having been stored by encodeBundle as these exact types.
        item.programGenre = (ProgramGenre) b.getSerializable(EXTRA_GENRE_LIST);
        item.tagList = (TagList) b.getSerializable(EXTRA_TAG_LIST);

        // The epoch fields were not stored, so they are derived again from the restored ft and to.
        item.calcUnixTime();
        return item;
    }

    /**
     * 番組のリスト
     */
    public static class List extends ArrayList<Item> {
    }

    /**
     * 局単位のリスト
     */
    public static class Station extends List {
        /**
         * 局ID
         */
        public String station_id;
        /**
         * 局名
         */
        public String station_name;
        /**
         * Taken from the <date> child of <progs>; if several appear, the last one read wins.
         */
        public String program_date;
    }


    /**
     * Maps station_id to its Station, so a second station with the same id replaces the first. ttl
     * comes from the root's <ttl> element.
     */
    public static class StationList extends HashMap<String, Station> {
        public String ttl;
    }

    /**
     * Result of parseSearchResult: the Items parsed from "data" plus the paging and keyword fields
     * copied from the JSON "meta" object.
     */
    public static class SearchList extends List {
        public ArrayList<String> key;
        public ArrayList<String> kakuchou;
        /**
         * Copied from meta, not counted from the rows, so it need not equal size().
         */
        public int result_count;
        public String suisengo;
        public int page_idx;

        /**
         * 失敗理由
         */
        public String error;

        public SearchList() {
        }

        /**
         * Builds a result that has no rows and carries only a failure reason.
         */
        public SearchList(String error) {
            this.error = error;
        }
    }

    /**
     * タグのリスト -> タグ
     */
    public static class TagList implements Serializable {
        /**
         * Null until setItems is called; parseTagList always sets a list, which may be empty.
         */
        private ArrayList<Tag> items;

        public ArrayList<Tag> getItems() {
            return items;
        }

        public void setItems(ArrayList<Tag> items) {
            this.items = items;
        }
    }

    /**
     * タグ
     */
    public static class Tag implements Serializable {
        /**
         * parseTagList never keeps a Tag whose name is null or empty.
         */
        private String name; // リストに表示する名前

        public Tag() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * ジャンルのリスト( 番組のジャンル / 人のジャンル )
     */
    public static class ProgramGenre implements Serializable {

        /**
         * Null when the XML <genre> has no <personality>. Search results set it to a fresh Genre
         * whenever a JSON "genre" object exists.
         */
        private Genre personality;
        /**
         * Same rules as personality, for the <program> child or the "program" object.
         */
        private Genre program;

        public ProgramGenre() {
            this.personality = null;
            this.program = null;
        }

        public Genre getPersonality() {
            return personality;
        }

        public void setPersonality(Genre personality) {
            this.personality = personality;
        }

        public Genre getProgram() {
            return program;
        }

        public void setProgram(Genre program) {
            this.program = program;
        }
    }

    /**
     * ジャンル .idとジャンル名
     */
    public static class Genre implements Serializable {

        /**
         * ID
         */
        public String id;

        /**
         * ジャンル名
         */
        public String name;

    }


    /**
     * Keys shared by encodeBundle and decodeBundle; renaming one makes Bundles written under the
     * old name read back as absent.
     */
    static final String EXTRA_TS_IN_NG = "ts_in_ng";
    static final String EXTRA_TS_OUT_NG = "ts_out_ng";
    static final String EXTRA_URL_LINK = "url_link";

    static final String EXTRA_FTL = "ftl";
    static final String EXTRA_TOL = "tol";
    static final String EXTRA_FT = "ft";
    static final String EXTRA_TO = "to";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_SEARCH_TITLE = "search_title";
    static final String EXTRA_URL = "url";
    static final String EXTRA_DESC = "desc";
    static final String EXTRA_INFO = "info";
    static final String EXTRA_STATION_ID = "station_id";
    static final String EXTRA_PFM = "pfm";
    static final String EXTRA_IMG = "img";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_FAILED_RECORD = "failed_record";
    static final String EXTRA_DB_ID = "db_id";
    static final String EXTRA_ALARM_ID = "alarm_id";
    static final String EXTRA_ALARM_ENABLED = "alarm_enabled";
    static final String EXTRA_GENRE_LIST = "genre";
    static final String EXTRA_TAG_LIST =  "tag";
    static final String EXTRA_MYLIST_KEY = "mylist_key";

    /**
     * Copies the name and value attributes of a <meta> element and logs any other attribute at
     * debug level. It returns null only when the node has no attribute map, which happens for
     * non-element nodes.
     */
    static Meta parseMeta(Node node, LogCategory log) {
        NamedNodeMap map = node.getAttributes();
        if (map == null) {
            log.e("parseMeta: missing attrs");
            return null;
        }
        Meta meta = new Meta();

        for (int i = 0, size = map.getLength(); i < size; i++) {
            Node attr = map.item(i);
            String name = attr.getNodeName();
            String value = attr.getNodeValue();
            if ("name".equals(name)) {
                meta.name = value;
            } else if ("value".equals(name)) {
                meta.value = value;
            } else {
                log.d("parseItem: unknown attr: %s ", name);
            }
        }
        return meta;
    }

    public static class MetaList extends ArrayList<Meta> {
    }

    /**
     * Only direct <meta> element children are read, and other elements are skipped without
     * logging. The list can be empty, and null is returned only when the node has no child list.
     */
    static MetaList parseMetaList(Node node, LogCategory log) {
        NodeList list = node.getChildNodes();
        if (list == null) {
            log.e("parseMetaList: missing child node list");
            return null;
        }

        MetaList items = new MetaList();

        for (int i = 0, size = list.getLength(); i < size; i++) {
            Node child = list.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            String name = child.getNodeName();
            if ("meta".equals(name)) {
                Meta item = parseMeta(child, log);
                // parseMeta returns null only when it found no attribute map, so such entries are
                // dropped rather than stored as null.
                if (item != null)
                    items.add(item);
            }
        }

        return items;
    }

    /***
     * タグを取り出す
     */
    static TagList parseTagList(Node node) {
        // Each element child of the tag node becomes one candidate Tag named by parseTagStr, and
        // candidates with a null or empty name are dropped. For example,
        // <tag><x><y>A</y></x><x/></tag> gives one Tag named "A".
        String title = "";
        ArrayList<Tag> items = new ArrayList<>();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            title = parseTagStr(child);

            Tag tag = new Tag();
            tag.setName(title);
            if (!TextUtils.isEmpty(tag.getName())) {
                items.add(tag);
            }
        }
        TagList taglist = new TagList();
        taglist.setItems(items);
        return taglist;
    }

    /**
     * Searches two levels down: for each element child it returns the first text node directly
     * inside that child. It falls through to the next child when one has no text, returns null
     * when none do, and returns the text as is, so whitespace-only text still counts.
     */
    static String parseTagStr(Node node) {
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;

            NodeList list2 = child.getChildNodes();
            for (int i2 = 0; i2 < list2.getLength(); i2++) {
                Node child2 = list2.item(i2);
                if (child2.getNodeType() != Node.TEXT_NODE) continue;
                return child2.getNodeValue();
            }

        }
        return null;
    }

    /***
     * ジャンルを取り出す
     */
    static ProgramGenre parseProgramGenre(Node node) {

        // Reads only <program> and <personality> children, each parsed by parseGenre; when one
        // repeats, the last wins, and a missing one stays null.
        ProgramGenre programgenre = new ProgramGenre();

        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {

            Node child = list.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            String nodeName = child.getNodeName();
            if ("program".equals(nodeName)) {
                programgenre.setProgram(parseGenre(child));
            } else if ("personality".equals(nodeName)) {
                programgenre.setPersonality(parseGenre(child));
            }
        }
        return programgenre;
    }

    /**
     * The cast needs an element node, which parseProgramGenre guarantees by filtering. An absent
     * id attribute yields an empty string under the DOM rules, not null.
     */
    static Genre parseGenre(Node node) {
        Genre genre = new Genre();
        genre.id = ((Element) node).getAttribute("id");
        NodeList list2 = node.getChildNodes();
        for (int i2 = 0; i2 < list2.getLength(); i2++) {
            Node child2 = list2.item(i2);
            if (child2.getNodeType() != Node.ELEMENT_NODE) continue;
            NodeList list3 = child2.getChildNodes();
            // The break leaves only this inner loop, so the last element child that holds text
            // sets name: <program id="3"><a>A</a><b>B</b></program> gives id "3" and name "B".
            for (int i3 = 0; i3 < list3.getLength(); i3++) {
                Node child3 = list3.item(i3);
                if (child3.getNodeType() != Node.TEXT_NODE) continue;
                genre.name = child3.getNodeValue();
                break;
            }
        }
        return genre;
    }


    /**
     * <prog id="" ftl="" tol="" ft="" to="" >を取り出す。
     */
    static Item parseItem(Node node, String station_id, LogCategory log) {
        // Times come from attributes and text fields from child elements. The result is null only
        // when the node lacks attributes or a child list.
        NamedNodeMap map = node.getAttributes();
        if (map == null) {
            log.e("parseItem: missing attrs");
            return null;
        }
        NodeList list = node.getChildNodes();
        if (list == null) {
            log.e("parseItem: missing child node list");
            return null;
        }

        Item item = new Item();
        // The station id comes from the enclosing <station>, not from the <prog> element itself.
        item.station_id = station_id;
        for (int i = 0, size = map.getLength(); i < size; i++) {
            Node attr = map.item(i);
            String name = attr.getNodeName();
            String value = attr.getNodeValue();
            if ("ftl".equals(name)) {
                item.ftl = value;
            } else if ("tol".equals(name)) {
                item.tol = value;
            } else if ("ft".equals(name)) {
                item.ft = value;
            } else if ("to".equals(name)) {
                // The dur, id and master_id attributes are accepted but not stored, so only
                // attributes outside that set reach the debug log.
                item.to = value;
            } else if ("dur".equals(name)) {
                //length
            } else if ("id".equals(name)) {
            } else if ("master_id".equals(name)) {
            } else {
                log.d("parseItem: unknown attr: %s ", name);
            }
        }

        int child_size = list.getLength();

        for (int i = 0; i < child_size; i++) {
            Node child = list.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            String name = child.getNodeName();
            if ("title".equals(name)) {
                item.title = TextUtil.getTextContent(child);
            } else if ("search_titile".equals(name)) {//タイトル（検索用＆表示用)
                item.searchTitle = TextUtil.getTextContent(child);
            } else if ("url".equals(name)) {
                item.url = TextUtil.getTextContent(child, true);
            } else if ("url_link".equals(name)) {
                item.url_link = TextUtil.getTextContent(child, true);
            } else if ("ts_in_ng".equals(name)) {
                item.ts_in_ng = TextUtil.getTextContent(child, true);
            } else if ("ts_out_ng".equals(name)) {
                item.ts_out_ng = TextUtil.getTextContent(child, true);
            } else if ("desc".equals(name)) {
                item.desc = TextUtil.getTextContent(child);
            } else if ("info".equals(name)) {
                item.info = TextUtil.getTextContent(child);
            } else if ("pfm".equals(name)) {
                item.pfm = TextUtil.getTextContent(child);
            } else if ("img".equals(name)) {
                item.img = TextUtil.getTextContent(child);
            } else if ("failed_record".equals(name)) {
                String v = TextUtil.getTextContent(child);
                // Only text exactly equal to "1" sets the flag; any other text or an absent
                // element leaves it false.
                item.failed_record = "1".equals(v);

            } else if ("metas".equals(name)) {
                MetaList a = parseMetaList(child, log);
                // Several <metas> blocks are joined in document order, and empty blocks create no
                // list, so list_meta stays null rather than empty.
                if (a != null && a.size() != 0) {
                    if (item.list_meta == null)
                        item.list_meta = a;
                    else
                        item.list_meta.addAll(a);
                }

            } else if ("tag".equals(name)) {
                // A later <tag> element replaces the list from an earlier one instead of merging
                // with it.
                TagList tagList = parseTagList(child);
                item.tagList = tagList;
            } else if ("genre".equals(name)) {
                ProgramGenre programgenre = parseProgramGenre(child);
                item.programGenre = programgenre;
            } else if ("imgs".equals(name)) {
            } else if ("links".equals(name)) {
            } else {
                log.d("parseItem: unknown node: %s", name);
            }
        }
        // Runs after the attribute loop has set ft and to.
        item.calcUnixTime();
        return item;
    }


    /**
     * Adds programs to the station passed in instead of returning a list. <prog> elements that
     * parseItem cannot read are skipped.
     */
    static void parseProgs(Station station, Node node, String station_id, LogCategory log) {
        NodeList list = node.getChildNodes();
        if (list == null) {
            log.e("parseProgs: missing child nodes.");
            return;
        }

        for (int i = 0, size = list.getLength(); i < size; i++) {
            Node child = list.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            String name = child.getNodeName();

            if ("date".equals(name)) {
                station.program_date = TextUtil.getTextContent(child, true);
            } else if ("prog".equals(name)) {
                Item item = parseItem(child, station_id, log);
                if (item != null) {
                    station.add(item);
                }
            }
        }
    }

    /**
     * Returns a Station even when it has no programs; parseStations leaves such stations out. The
     * id is passed to parseProgs so every Item carries it.
     */
    static Station parseStation(Node node, LogCategory log) {
        NodeList list = node.getChildNodes();
        if (list == null) {
            log.e("parseStation: missing child nodes.");
            return null;
        }
        Station o = new Station();
        o.station_id = TextUtil.getAttrValue(node.getAttributes(), "id");

        for (int i = 0, size = list.getLength(); i < size; i++) {
            Node child = list.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            String name = child.getNodeName();

            if ("name".equals(name)) {
                o.station_name = TextUtil.getTextContent(child);
            } else if ("progs".equals(name)) {
                parseProgs(o, child, o.station_id, log);
            }
        }
        return o;
    }

    /**
     * Fills the caller's map instead of returning one, so stations from several <stations> blocks
     * end up in the same map.
     */
    public static void parseStations(StationList list, Node node, LogCategory log) {
        NodeList child_nodes = node.getChildNodes();
        if (child_nodes == null) {
            log.e("parseStations: missing child nodes.");
            return;
        }

        for (int i = 0, size = child_nodes.getLength(); i < size; i++) {
            Node child = child_nodes.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;

            String nodeName = child.getNodeName();


            if ("station".equals(nodeName)) {
                Station station = parseStation(child, log);
                // size() counts parsed Items, so a station without any readable <prog> never
                // enters the map.
                if (station != null && station.size() > 0) {
                    list.put(station.station_id, station);
                }
            }
        }
    }

    /**
     * <solvolor>を取り出す。
     */
    public static StationList parseRoot(Node node, LogCategory log) {
        // Returns null only for a missing root, a root not named "solvolor", or no child list.
        // Otherwise the result may be empty.
        if (node == null) {
            log.e("parseRoot: root node is null.");
            return null;
        }
        String nodeName = node.getNodeName();//solvolor
        if (!"solvolor".equals(nodeName)) {
            log.e("parseRoot: root node name not match: %s", nodeName);
            return null;
        }

        NodeList child_nodes = node.getChildNodes();
        if (child_nodes == null) {
            log.e("parseRoot: missing child nodes.");
            return null;
        }

        StationList list = new StationList();

        // Only <ttl> and <stations> children are used; other elements are ignored.
        for (int i = 0, size = child_nodes.getLength(); i < size; i++) {
            Node child = child_nodes.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;

            String name = child.getNodeName();
            if ("ttl".equals(name)) {
                list.ttl = TextUtil.getTextContent(child);
            } else if ("stations".equals(name)) {
                parseStations(list, child, log);
            }

        }

        return list;
    }


    /**
     * Copies the non-empty strings of a JSON array: ["a","","b"] gives [a, b]. It returns null
     * both when the key is missing and when every entry is empty, as with ["",""], so callers
     * never see an empty list.
     */
    private static ArrayList<String> decodeStringArray(JSONObject o, String name) {
        JSONArray a = o.optJSONArray(name);
        if (a == null) return null;
        ArrayList<String> list = new ArrayList<>(a.length());
        for (int j = 0, size2 = a.length(); j < size2; j++) {
            String s = TextUtil.optString(a, j);
            if (TextUtils.isEmpty(s)) continue;
            list.add(s);
        }
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * A decoding or top-level JSON failure makes the whole call return null. A failure inside one
     * row is printed and drops only that row.
     */
    public static SearchList parseSearchResult(byte[] data, LogCategory log) {
        String response = null;
        try {
            response = TextUtil.decodeUTF8(data);
            JSONObject r = new JSONObject(response);
            SearchList o = new SearchList();
            JSONObject meta = r.optJSONObject("meta");
            if (meta != null) {

                o.result_count = meta.optInt("result_count");
                o.page_idx = meta.optInt("page_idx");

                o.key = decodeStringArray(meta, "key");
                o.kakuchou = decodeStringArray(meta, "kakuchou");
                o.suisengo = TextUtil.optString(meta, "suisengo");
            }

            JSONArray programs = r.optJSONArray("data");
            // With no "data" array the result has only the meta fields and no rows.
            if (programs == null) return o;
            for (int i = 0, size = programs.length(); i < size; i++) {
                // The per-row try keeps the rows already added when a later row fails partway.
                try {
                    JSONObject row = programs.optJSONObject(i);
                    if (row == null) continue;
                    Item item = new Item();
                    item.title = TextUtil.optString(row, "title");

                    item.pfm = TextUtil.optString(row, "performer");
                    item.info = TextUtil.optString(row, "info");

                    item.desc = TextUtil.optString(row, "description");

                    item.station_id = TextUtil.optString(row, "station_id");
                    item.url = TextUtil.optString(row, "program_url");
                    item.img = TextUtil.optString(row, "img");
                    item.status = TextUtil.optString(row, "status");

                    JSONArray meta_list = row.optJSONArray("metas");
                    // list_meta is created only when "metas" has entries, and entries that are not
                    // JSON objects are skipped.
                    if (meta_list != null && meta_list.length() > 0) {

                        item.list_meta = new MetaList();

                        for (int i2 = 0, size2 = meta_list.length(); i2 < size2; i2++) {
                            JSONObject j = meta_list.optJSONObject(i2);
                            if (j != null) {
                                Meta meta2 = new Meta();
                                meta2.name = TextUtil.optString(j, "name");
                                meta2.value = TextUtil.optString(j, "value");
                                item.list_meta.add(meta2);
                            }
                        }
                    }
                    // The start and end strings for the file link are copied unchanged, unlike ft
                    // and to below.
                    item.ftl = TextUtil.optString(row, "start_time_s");
                    item.tol = TextUtil.optString(row, "end_time_s");
                    // Removing every non-digit turns a separated form such as "yyyy-MM-dd
                    // HH:mm:ss" into the 14-digit yyyyMMddHHmmss that calcUnixTime reads; an
                    // exception here is caught by the row handler.
                    item.ft = TextUtil.optString(row, "start_time").replaceAll("\\D", "");
                    item.to = TextUtil.optString(row, "end_time").replaceAll("\\D", "");

                    JSONObject genre = row.optJSONObject("genre");

                    // Search items always get a ProgramGenre, whereas XML items leave it null when
                    // there is no <genre> element.
                    item.programGenre = new ProgramGenre();

                    if (genre != null) {

                        JSONObject personality = genre.optJSONObject("personality");

                        // Both Genre objects are created whenever "genre" exists, even when their
                        // objects are missing, in which case id and name stay null.
                        item.programGenre.setPersonality(new Genre());

                        if (personality != null) {
                            item.programGenre.getPersonality().id = TextUtil.optString(personality, "id");
                            item.programGenre.getPersonality().name = TextUtil.optString(personality, "name");
                        }

                        JSONObject program = genre.optJSONObject("program");

                        item.programGenre.setProgram(new Genre());

                        if (program != null) {
                            item.programGenre.getProgram().id = TextUtil.optString(program, "id");
                            item.programGenre.getProgram().name = TextUtil.optString(program, "name");
                        }

                    }
                    // Runs after ft and to have been set from the row.
                    item.calcUnixTime();
                    o.add(item);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return o;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Callers must tell this null, which means the response could not be read at all, apart
        // from an empty SearchList, which means no rows.
        return null;

    }

}
