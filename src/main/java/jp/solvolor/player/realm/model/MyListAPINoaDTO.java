/*
 * Keeps one feed entry in a Realm row (item id, title, artist, image URL, timestamp, program title
 * and two more strings) and converts it to and from SolvolorFeed. copy fills the row from a
 * SolvolorFeed or from another row of this type, and toSolvolorFeed builds a new SolvolorFeed from
 * it. The primary key id lies outside all three and is set only through setId or realmSet$id.
 * @SerializedName gives Gson the JSON key names for four fields, and the rest use their field
 * names.
 */
package jp.solvolor.player.realm.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxyInterface;

import jp.solvolor.LibClient.SolvolorFeed;

/*
DAO(DataAccess Object)に相当するtableでGetter/Setterを持つVO(ValueObject)やDTO(DataTransferObject)として扱う
*/

public class MyListAPINoaDTO extends RealmObject
        implements jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxyInterface {
    /**
     * Copies every feed field, renaming img to imageURL, stamp to timestamp and program_title to
     * programTitle, and leaves id alone. A null item throws NullPointerException on the first
     * read.
     */
    public void copy(SolvolorFeed item) {
        this.itemId = item.itemid;
        this.title = item.title;
        this.artist = item.artist;
        this.imageURL = item.img;
        this.timestamp = item.stamp;
        this.amazon = item.amazon;
        this.recochoku = item.recochoku;
        this.programTitle = item.program_title;
    }
    /**
     * Reads through item's getters and leaves this row's id unchanged, so the copy keeps its own
     * primary key instead of taking item's.
     */
    public void copy(MyListAPINoaDTO item) {
        this.itemId = item.getItemId();
        this.title = item.getTitle();
        this.artist = item.getArtist();
        this.imageURL = item.getImageURL();
        this.timestamp = item.getTimestamp();
        this.amazon = item.getAmazon();
        this.recochoku = item.getRecochoku();
        this.programTitle = item.getProgramTitle();
    }
    /**
     * Returns a new SolvolorFeed on each call; id has no counterpart there and is not carried
     * over.
     */
    public SolvolorFeed toSolvolorFeed() {
        SolvolorFeed rtn = new SolvolorFeed();
        rtn.itemid = getItemId();
        rtn.stamp = getTimestamp();
        rtn.title = getTitle();
        rtn.artist = getArtist();
        rtn.img = getImageURL();
        rtn.program_title = getProgramTitle();
        rtn.amazon = getAmazon();
        rtn.recochoku = getRecochoku();
        return rtn;
    }

    /**
     * The context injection runs only for RealmObjectProxy instances, so a plain new
     * MyListAPINoaDTO() starts with every field null.
     */
    public MyListAPINoaDTO() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    @PrimaryKey
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    /**
     * Gson maps the JSON key "itemid" to this field. The "img", "stamp" and "program_title" keys
     * below work the same way, and all four match SolvolorFeed's own field names.
     */
    @SerializedName("itemid")
    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }


    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    private String artist;

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }


    @SerializedName("img")
    private String imageURL;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }


    /**
     * Kept as a raw string; nothing here parses it.
     */
    @SerializedName("stamp")
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    private String amazon;

    public String getAmazon() {
        return amazon;
    }

    public void setAmazon(String amazon) {
        this.amazon = amazon;
    }


    private String recochoku;

    public String getRecochoku() {
        return recochoku;
    }

    public void setRecochoku(String recochoku) {
        this.recochoku = recochoku;
    }


    @SerializedName("program_title")
    private String programTitle;

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    /**
     * The realmGet$ and realmSet$ methods read and write the same fields as the plain getters and
     * setters, directly and with no checks or conversion.
     */
    public String realmGet$amazon() {
        return this.amazon;
    }

    public String realmGet$artist() {
        return this.artist;
    }

    public String realmGet$id() {
        return this.id;
    }

    public String realmGet$imageURL() {
        return this.imageURL;
    }

    public String realmGet$itemId() {
        return this.itemId;
    }

    public String realmGet$programTitle() {
        return this.programTitle;
    }

    public String realmGet$recochoku() {
        return this.recochoku;
    }

    public String realmGet$timestamp() {
        return this.timestamp;
    }

    public String realmGet$title() {
        return this.title;
    }

    public void realmSet$amazon(String amazon) {
        this.amazon = amazon;
    }

    public void realmSet$artist(String artist) {
        this.artist = artist;
    }

    /**
     * With setId, this is the only way the primary key changes.
     */
    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$imageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void realmSet$itemId(String itemId) {
        this.itemId = itemId;
    }

    public void realmSet$programTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public void realmSet$recochoku(String recochoku) {
        this.recochoku = recochoku;
    }

    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }
}
