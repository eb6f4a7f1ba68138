/*
 * Holds one list entry as a key plus a nested BodyNoa record with the item details. Gson maps JSON
 * keys onto the nested fields, using the annotated names where they differ and the field names
 * elsewhere. Both levels are plain getters and setters with no checks, so any field missing from
 * the input stays null.
 */
package jp.solvolor.player.model.myList;

import com.google.gson.annotations.SerializedName;

public class BodyMyListNoa {
    private String key;
    private BodyNoa noa;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public BodyNoa getNoa() {
        return noa;
    }

    public void setNoa(BodyNoa noa) {
        this.noa = noa;
    }

    /**
     * Static, so Gson can build it without an enclosing BodyMyListNoa instance.
     */
    public static class BodyNoa{

        @SerializedName("itemid")
        private String itemId;
        private String title;
        private String artist;
        @SerializedName("img")
        private String imgUrl;
        /**
         * Kept as the raw string sent under "stamp". Nothing here parses it, so callers must
         * convert it themselves.
         */
        @SerializedName("stamp")
        private String timestmp;
        /**
         * The amazon and recochoku fields have no SerializedName, so their JSON keys must match
         * these field names exactly. Renaming either field changes the key that is read.
         */
        private String amazon;
        private String recochoku;
        @SerializedName("program_title")
        private String programTitle;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getTimestmp() {
            return timestmp;
        }

        public void setTimestmp(String timestmp) {
            this.timestmp = timestmp;
        }

        public String getAmazon() {
            return amazon;
        }

        public void setAmazon(String amazon) {
            this.amazon = amazon;
        }

        public String getRecochoku() {
            return recochoku;
        }

        public void setRecochoku(String recochoku) {
            this.recochoku = recochoku;
        }

        public String getProgramTitle() {
            return programTitle;
        }

        public void setProgramTitle(String programTitle) {
            this.programTitle = programTitle;
        }
    }
}
