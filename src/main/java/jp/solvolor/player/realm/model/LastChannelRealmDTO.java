/*
 * Keeps one station and one program item in a single Realm row and turns them back into new
 * SolvolorStation and SolvolorProgram.Item objects. The two-argument constructor and copy fill the
 * flat fields, and getSolvolorStationItem and getSolvolorProgramItem read them back. Tags are kept
 * as one RealmList of strings: toRealmTagList merges Twitter hashtags from the item's metadata
 * with its tag list, and toSolvolorProgramTagList turns each stored string back into a tag. The
 * realmGet$/realmSet$ pairs read and write the same fields directly to satisfy the interface the
 * class implements.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxyInterface;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;

/**
 * Realm row that flattens one station and one program item into plain fields, so that both can be
 * rebuilt later by getSolvolorStationItem and getSolvolorProgramItem.
 */
public class LastChannelRealmDTO extends RealmObject
        implements jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxyInterface {
	/**
	 * Overwrites only the program fields, station_id and tag_list from item. id, isLive, the other
	 * station_* fields and time_start/time_end keep their values. tag_list is replaced by a new
	 * list, so tags from an earlier copy do not pile up. A null item throws NullPointerException
	 * at the first field read.
	 */
	public void copy(SolvolorProgram.Item item){
        ftl=item.ftl;//start
        tol=item.tol;//end
        ft=item.ft;
        to=item.to;

        title=item.title;//program name
        pfm=item.pfm;//cast name

        url=item.url;
        desc=item.desc;//description
        info=item.info;
        station_id=item.station_id;
        status=item.status;

        ts_in_ng=item.ts_in_ng;
        ts_out_ng=item.ts_out_ng;
        img=item.img;

        tag_list=toRealmTagList(item.tagList,item.list_meta);
	}

    /**
     * The context injection runs only when the object is a RealmObjectProxy instance, so a plain
     * new LastChannelRealmDTO() just has default field values.
     */
    public LastChannelRealmDTO() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Either argument may be null, and each one fills only its own group of fields. Here
     * station_id comes from station, not from item as in copy, so with station null it stays null
     * even when item has one. Unlike copy, this constructor also stores time_start and time_end.
     */
    public LastChannelRealmDTO(boolean isLive,SolvolorStation station, SolvolorProgram.Item item) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every row built here gets primary key 0, so under that key Realm holds at most one such
        // row.
        this.id=0;

        this.isLive=isLive;
        // With item null, tag_list stays null, and getSolvolorProgramItem cannot run until tag_list
        // is set.
        if(item!=null) {
            this.ftl=item.ftl;//start
            this.tol=item.tol;//end
            this.ft=item.ft;
            this.to=item.to;

            this.title=item.title;//program name
            this.pfm=item.pfm;//cast name

            this.url=item.url;
            this.desc=item.desc;//description
            this.info=item.info;
            this.status=item.status;

            this.ts_in_ng=item.ts_in_ng;
            this.ts_out_ng=item.ts_out_ng;
            this.img=item.img;

            this.tag_list=toRealmTagList(item.tagList,item.list_meta);
            // These two are filled only here and through realmSet$, and getSolvolorProgramItem
            // does not read them back.
            this.time_start=item.time_start;
            this.time_end=item.time_end;
        }
        if(station!=null) {
            this.station_id = station.id;
            this.station_name = station.name;
            this.station_ascii = station.ascii;
            this.station_href = station.href;
            this.station_area_id = station.area_id;
            this.station_area_free = station.areafree;
            this.station_time_free = station.timefree;
            this.station_delay = station.delay;
        }

    }


    /**
     * Primary key; the two-argument constructor sets it to 0, and realmSet$id can change it.
     */
    @PrimaryKey
    private int id;

    /**
     * Returns a new SolvolorStation on each call, built only from the station_* fields, so edits
     * to it do not reach this row.
     */
    public SolvolorStation getSolvolorStationItem(){
        SolvolorStation rtn=new SolvolorStation();
        rtn.id=this.station_id;
        rtn.name=this.station_name;
        rtn.ascii=this.station_ascii;
        rtn.href=this.station_href;
        rtn.area_id=this.station_area_id;
        rtn.areafree=this.station_area_free;
        rtn.timefree=this.station_time_free;
        rtn.delay=this.station_delay;
        return rtn;
    }
    /**
     * Builds a new item from the stored strings, with station_id taken from this row. The tags
     * come back as plain tags, so hashtags taken from metadata now sit among them and list_meta is
     * not set. time_start and time_end are not copied.
     */
    public SolvolorProgram.Item getSolvolorProgramItem(){
        SolvolorProgram.Item rtn=new SolvolorProgram.Item();
        rtn.ftl=this.ftl;//start
        rtn.tol=this.tol;//end
        rtn.ft=this.ft;
        rtn.to=this.to;

        rtn.title=this.title;//program name
        rtn.pfm=this.pfm;//cast name

        rtn.url=this.url;
        rtn.desc=this.desc;//description
        rtn.info=this.info;
        rtn.station_id=this.station_id;
        rtn.status=this.status;

        rtn.ts_in_ng=this.ts_in_ng;
        rtn.ts_out_ng=this.ts_out_ng;
        rtn.img=this.img;

        rtn.tagList=toSolvolorProgramTagList();
        rtn.calcUnixTime();//To set unixtime_start/end.
        return rtn;
    }

    private String ftl;//start
    private String tol;//end
    private String ft;
    private String to;

    private String title;//program name
    private String pfm;//cast name

    private String url;
    private String desc;//description
    private String info;

    /**
     * Set from item by copy but from station by the two-argument constructor, and read by both
     * getSolvolorStationItem and getSolvolorProgramItem.
     */
    private String station_id;
    private String station_name;
    private String station_ascii;
    private String station_href;
    private boolean station_area_free;
    private boolean station_time_free;
    private String station_area_id;
    private long station_delay;

    private String status;
    private boolean isLive;

    private String ts_in_ng;
    private String ts_out_ng;
    private String img;
    /**
     * Holds the merged hashtags and tags in insertion order; it is null until the two-argument
     * constructor with an item, copy or realmSet$tag_list sets it.
     */
    private RealmList<String> tag_list;

    private long time_start;
    private long time_end;

    /**
     * Each stored string becomes one Tag named by that string, in list order: ["abc", "news"]
     * gives tags abc then news. An empty list gives an empty TagList.
     */
    private SolvolorProgram.TagList toSolvolorProgramTagList(){
        SolvolorProgram.TagList rtn=new SolvolorProgram.TagList();
        ArrayList<SolvolorProgram.Tag> items= new ArrayList<SolvolorProgram.Tag>();
        for(String tag:this.tag_list){
            SolvolorProgram.Tag t=new SolvolorProgram.Tag();
            t.setName(tag);
            items.add(t);
        }
        rtn.setItems(items);
        return rtn;
    }
    /**
     * Builds a new list from qualifying Twitter hashtags in listMeta first, then every tag name
     * from tagList. A null argument adds nothing, and duplicates are kept.
     */
    private RealmList<String> toRealmTagList(SolvolorProgram.TagList tagList, SolvolorProgram.MetaList listMeta){
        RealmList<String> tag_list = new RealmList<String>();
        if(listMeta!=null){
            for(SolvolorProgram.Meta meta :listMeta ){
                if(meta.name.equals("twitter") ){//Twitter hashtags without '#', except #solvolor.
                    // Only values that start with '#' are kept, with the '#' removed: "#abc"
                    // becomes "abc" and "abc" is dropped. The length check comes first so that
                    // charAt never runs on an empty value.
                    if(meta.value.length()>0 && meta.value.charAt(0)=='#'){
                        // The comparison is case-sensitive, so "#Solvolor" is kept and stored as
                        // "Solvolor".
                        if(!meta.value.equals("#solvolor"))
                            tag_list.add(meta.value.substring(1));
                    }
                }
            }
        }
        if(tagList!=null){
            // Tag names go in unchanged after the hashtags: a twitter meta "#abc" and a tag "news"
            // give ["abc", "news"].
            for(SolvolorProgram.Tag tag : tagList.getItems() ){
                tag_list.add(tag.getName());
            }
        }
        return tag_list;

    }

    public boolean getIsLive(){return isLive;}



    /**
     * The realmGet$ methods return the fields as they are, with no conversion.
     */
    public String realmGet$desc() {
		return this.desc;
	}

	public String realmGet$ft() {
		return this.ft;
	}

	public String realmGet$ftl() {
		return this.ftl;
	}

	public int realmGet$id() {
		return this.id;
	}

	public String realmGet$img() {
		return this.img;
	}

	public String realmGet$info() {
		return this.info;
	}

	public boolean realmGet$isLive() {
		return this.isLive;
	}

	public String realmGet$pfm() {
		return this.pfm;
	}

	public boolean realmGet$station_area_free() {
		return this.station_area_free;
	}

	public String realmGet$station_area_id() {
		return this.station_area_id;
	}

	public String realmGet$station_ascii() {
		return this.station_ascii;
	}

	public long realmGet$station_delay() {
		return this.station_delay;
	}

	public String realmGet$station_href() {
		return this.station_href;
	}

	public String realmGet$station_id() {
		return this.station_id;
	}

	public String realmGet$station_name() {
		return this.station_name;
	}

	public boolean realmGet$station_time_free() {
		return this.station_time_free;
	}

	public String realmGet$status() {
		return this.status;
	}

	/**
	 * Uses the raw RealmList type and returns the same list object held in tag_list.
	 */
	public RealmList realmGet$tag_list() {
		return this.tag_list;
	}

	public long realmGet$time_end() {
		return this.time_end;
	}

	public long realmGet$time_start() {
		return this.time_start;
	}

	public String realmGet$title() {
		return this.title;
	}

	public String realmGet$to() {
		return this.to;
	}

	public String realmGet$tol() {
		return this.tol;
	}

	public String realmGet$ts_in_ng() {
		return this.ts_in_ng;
	}

	public String realmGet$ts_out_ng() {
		return this.ts_out_ng;
	}

	public String realmGet$url() {
		return this.url;
	}

	/**
	 * The realmSet$ methods assign fields directly, with no checks.
	 */
	public void realmSet$desc(String desc) {
		this.desc = desc;
	}

	public void realmSet$ft(String ft) {
		this.ft = ft;
	}

	public void realmSet$ftl(String ftl) {
		this.ftl = ftl;
	}

	public void realmSet$id(int id) {
		this.id = id;
	}

	public void realmSet$img(String img) {
		this.img = img;
	}

	public void realmSet$info(String info) {
		this.info = info;
	}

	public void realmSet$isLive(boolean isLive) {
		this.isLive = isLive;
	}

	public void realmSet$pfm(String pfm) {
		this.pfm = pfm;
	}

	public void realmSet$station_area_free(boolean station_area_free) {
		this.station_area_free = station_area_free;
	}

	public void realmSet$station_area_id(String station_area_id) {
		this.station_area_id = station_area_id;
	}

	public void realmSet$station_ascii(String station_ascii) {
		this.station_ascii = station_ascii;
	}

	public void realmSet$station_delay(long station_delay) {
		this.station_delay = station_delay;
	}

	public void realmSet$station_href(String station_href) {
		this.station_href = station_href;
	}

	public void realmSet$station_id(String station_id) {
		this.station_id = station_id;
	}

	public void realmSet$station_name(String station_name) {
		this.station_name = station_name;
	}

	public void realmSet$station_time_free(boolean station_time_free) {
		this.station_time_free = station_time_free;
	}

	public void realmSet$status(String status) {
		this.status = status;
	}

	/**
	 * Replaces the whole list rather than adding to it.
	 */
	public void realmSet$tag_list(RealmList tag_list) {
		this.tag_list = tag_list;
	}

	public void realmSet$time_end(long time_end) {
		this.time_end = time_end;
	}

	public void realmSet$time_start(long time_start) {
		this.time_start = time_start;
	}

	public void realmSet$title(String title) {
		this.title = title;
	}

	public void realmSet$to(String to) {
		this.to = to;
	}

	public void realmSet$tol(String tol) {
		this.tol = tol;
	}

	public void realmSet$ts_in_ng(String ts_in_ng) {
		this.ts_in_ng = ts_in_ng;
	}

	public void realmSet$ts_out_ng(String ts_out_ng) {
		this.ts_out_ng = ts_out_ng;
	}

	public void realmSet$url(String url) {
		this.url = url;
	}
}
