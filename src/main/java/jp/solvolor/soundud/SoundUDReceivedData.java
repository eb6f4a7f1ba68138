/*
 * Serializable record of one received spot and its announcement, built from the receiver library's
 * SUDSpot, SUDMeta and announcement objects. The constructor fills the spot part with a random
 * uuid and a timestamp, and writes each available bitmap (spot icon, link icons, Wi-Fi icon) to a
 * PNG file under the app's files directory, keeping only the absolute path. One of the two
 * set…AnnounceData methods then fills the content part and its image file. deleteFiles() removes
 * every image path the object holds. WifiData and LinkData are nested value types whose fields
 * carry Gson serialized names.
 */
package jp.solvolor.soundud;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDAnnounce;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDAsset;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDEmergencyAnnounce;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDLinkData;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDMeta;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDSpot;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDWifiData;

/**
 * サウンドFUDで受信したデータを格納するためのクラス
 *
 */
public class SoundUDReceivedData implements Serializable {

    /**
     * Values for contentType, set by whichever set…AnnounceData method ran last; contentType stays
     * null until one of them is called.
     */
    public final static String CONTENT_TYPE_ANNOUNCE = "CONTENT_TYPE_ANNOUNCE";
    public final static String CONTENT_TYPE_EMERGENCY_ANNOUNCE = "CONTENT_TYPE_EMERGENCY_ANNOUNCE";

    // 共通
    private String uuid;
    private String spotUuid;
    private String spotTitle;
    private String spotIconPath;
    private String spotCategory;
    /**
     * Boxed so they may hold null; without SUDMeta the constructor stores 0.0 in both.
     */
    private Double spotGeoLatitude;
    private Double spotGeoLongitude;
    /**
     * Null when the spot has no link list, and an empty list when that list is empty.
     */
    private List<LinkData> spotFreeLink;
    private WifiData spotWifiData;

    private String contentType;

    /**
     * Matches contentType: true only after setEmergencyAnnounceData.
     */
    private boolean emergency;
    private String contentUuid;
    private String contentText;
    private String contentImagePath;

    // アプリ用データ
    private Date receivedAt;
    /**
     * Starts false in the full constructor.
     */
    private boolean readFlag;

    /**
     * Leaves every field at its default, for building an instance through the setters.
     */
    public SoundUDReceivedData() {
    }

    /**
     * sudSpot must be non-null, while sudMeta may be null; every image asset is written to disk
     * during construction, on the calling thread.
     */
    public SoundUDReceivedData(Context context, SUDSpot sudSpot, SUDMeta sudMeta) {
        // A fresh random id each time, so receiving the same spot twice gives two objects with
        // different uuids.
        uuid = UUID.randomUUID().toString();
        spotUuid = sudSpot.getUuid();
        spotTitle = sudSpot.getTitle();
        spotIconPath = getBitmapFromAsset(context, sudSpot.getIcon());
        if (sudSpot.getFreeLinkList() != null) {
            // blockingGet runs the mapping synchronously and keeps list order, and each LinkData
            // writes its own icon file.
            spotFreeLink = Observable.fromIterable(sudSpot.getFreeLinkList()).map(sudLinkData -> new LinkData(context, sudLinkData)).toList().blockingGet();
        }
        if (sudSpot.getWifiData() != null) {
            spotWifiData = new WifiData(context, sudSpot.getWifiData());
        }
        if (sudMeta != null) {
            spotGeoLatitude = sudMeta.getGeoLatitude();
            spotGeoLongitude = sudMeta.getGeoLongitude();
            spotCategory = sudMeta.getSpotCategory();
        } else {
            // Missing metadata gives coordinates 0.0, 0.0 rather than null.
            spotGeoLatitude = 0D;
            spotGeoLongitude = 0D;
            spotCategory = null;
        }
        receivedAt = new Date();
        readFlag = false;
    }

    /**
     * Call after the constructor; it overwrites the content fields, so when both set methods are
     * called the last one's values remain.
     */
    public void setAnnounceData(Context context, SUDAnnounce sudAnnounce) {
        contentType = CONTENT_TYPE_ANNOUNCE;
        contentUuid = sudAnnounce.getUuid();
        contentText = sudAnnounce.getText();
        contentImagePath = getBitmapFromAsset(context, sudAnnounce.getImage());
        emergency = false;
    }

    public void setEmergencyAnnounceData(Context context, SUDEmergencyAnnounce sudEmergencyAnnounce) {
        contentType = CONTENT_TYPE_EMERGENCY_ANNOUNCE;
        contentUuid = sudEmergencyAnnounce.getUuid();
        contentText = sudEmergencyAnnounce.getText();
        contentImagePath = getBitmapFromAsset(context, sudEmergencyAnnounce.getImage());
        emergency = true;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSpotUuid() {
        return spotUuid;
    }

    public void setSpotUuid(String spotUuid) {
        this.spotUuid = spotUuid;
    }

    public String getSpotTitle() {
        return spotTitle;
    }

    public void setSpotTitle(String spotTitle) {
        this.spotTitle = spotTitle;
    }

    public String getSpotIconPath() {
        return spotIconPath;
    }

    public void setSpotIconPath(String spotIconPath) {
        this.spotIconPath = spotIconPath;
    }

    public Double getSpotGeoLatitude() {
        return spotGeoLatitude;
    }

    public void setSpotGeoLatitude(Double spotGeoLatitude) {
        this.spotGeoLatitude = spotGeoLatitude;
    }

    public Double getSpotGeoLongitude() {
        return spotGeoLongitude;
    }

    public void setSpotGeoLongitude(Double spotGeoLongitude) {
        this.spotGeoLongitude = spotGeoLongitude;
    }

    public List<LinkData> getSpotFreeLink() {
        return spotFreeLink;
    }

    public void setSpotFreeLink(List<LinkData> spotFreeLink) {
        this.spotFreeLink = spotFreeLink;
    }

    public WifiData getSpotWifiData() {
        return spotWifiData;
    }

    public void setSpotWifiData(WifiData spotWifiData) {
        this.spotWifiData = spotWifiData;
    }

    public String getContentUuid() {
        return contentUuid;
    }

    public void setContentUuid(String contentUuid) {
        this.contentUuid = contentUuid;
    }

    public boolean isEmergency() {
        return emergency;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
    }

    public String getSpotCategory() {
        return spotCategory;
    }

    public void setSpotCategory(String spotCategory) {
        this.spotCategory = spotCategory;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getContentImagePath() {
        return contentImagePath;
    }

    public void setContentImagePath(String contentImagePath) {
        this.contentImagePath = contentImagePath;
    }

    public Date getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    public boolean isReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * Each path is passed through deleteFile, which skips nulls, so images that were never written
     * cause no error.
     */
    public void deleteFiles() {
        deleteFile(spotIconPath);
        deleteFile(contentImagePath);
        if (spotFreeLink != null) {
            for (LinkData linkData : spotFreeLink) {
                deleteFile(linkData.iconPath);
            }
        }
        if (spotWifiData != null) {
            deleteFile(spotWifiData.iconPath);
        }
    }

    private void deleteFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            // The result of delete() is not checked, so the log line below is written for every
            // non-null path.
            file.delete();
            SoundUDManager.log.v("delete file:" + filePath);
        }
    }

    /**
     * Returns null when the asset or its bitmap is null, when compression fails, or when writing
     * throws; otherwise it returns the absolute path of a new file named by a random UUID plus
     * .png inside files/SoundUD.
     */
    private static String getBitmapFromAsset(Context context, SUDAsset sudAsset) {
        String filePath = null;
        if (sudAsset != null) {
            Bitmap bitmap = sudAsset.getImage();
            if (bitmap != null) {
                File file = new File(context.getFilesDir(), "SoundUD");
                // The mkdir result is not checked; if the folder is still missing, the stream
                // constructor throws FileNotFoundException, which the IOException catch turns into
                // a null result.
                if (!file.exists()) {
                    file.mkdir();
                }
                File imgFile = new File(file, UUID.randomUUID().toString() + ".png");
                // try-with-resources closes the stream on every path, including after an
                // exception.
                try (FileOutputStream out = new FileOutputStream(imgFile)) {
                    // PNG is lossless, so the quality value 100 has no effect; the path is kept
                    // only when compress reports success.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        filePath = imgFile.getAbsolutePath();
                    }
                } catch (IOException e) {
                    SoundUDManager.log.w(e.getMessage());
                }
            }
        }
        return filePath;
    }

    /**
     * Only the icon is written to disk, while the title, SSID and password are copied as plain
     * strings; the serialized names equal the field names, so the JSON keys stay fixed if the
     * fields are renamed.
     */
    public static class WifiData implements Serializable {
        @SerializedName("iconPath")
        String iconPath;
        @SerializedName("iconTitle")
        String iconTitle;
        @SerializedName("ssid")
        String ssid;
        @SerializedName("password")
        String password;

        /**
         * Created by the outer constructor when the spot has Wi-Fi data; its icon follows the same
         * null rules as getBitmapFromAsset.
         */
        WifiData(Context context, SUDWifiData sudWifiData) {
            this.iconPath = SoundUDReceivedData.getBitmapFromAsset(context, sudWifiData.getIcon());
            this.iconTitle = sudWifiData.getIconTitle();
            this.ssid = sudWifiData.getSsid();
            this.password = sudWifiData.getPassword();
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getIconTitle() {
            return iconTitle;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class LinkData implements Serializable {
        @SerializedName("iconPath")
        String iconPath;
        @SerializedName("url")
        String url;
        @SerializedName("title")
        String title;

        /**
         * url is taken from the library's getUri(), and a null icon gives a null iconPath.
         */
        LinkData(Context context, SUDLinkData sudLinkData) {
            this.iconPath = SoundUDReceivedData.getBitmapFromAsset(context, sudLinkData.getIcon());
            this.url = sudLinkData.getUri();
            this.title = sudLinkData.getTitle();
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
