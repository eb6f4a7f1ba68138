/*
 * Realm record for one received SoundUD item, keyed by uuid. copy flattens a SoundUDReceivedData
 * into the fields, storing the link list and Wi-Fi data as Gson JSON text and stamping the receive
 * time; getSoundUDReceivedData rebuilds a detached data object, parsing the JSON back. setReadFlag
 * is the only field setter and is used to mark records read.
 */
package jp.solvolor.soundud.realm.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;

import jp.solvolor.soundud.SoundUDReceivedData;

/**
 * 受信コンテンツデータ格納用クラス
 */
public class SoundUDReceivedHistoryRealmDTO extends RealmObject {
    /**
     * As the primary key, a second insertOrUpdate with the same uuid overwrites the stored record
     * instead of adding another.
     */
    @PrimaryKey
    private String uuid;
    private String spotUuid;
    private String spotTitle;
    private String spotIconPath;
    private Double spotGeoLatitude;
    private Double spotGeoLongitude;
    private String spotCategory;
    private String spotFreeLink;
    /**
     * Holds JSON text rather than the object, since copy serializes it with Gson.
     */
    private String spotWifiData;
    private String contentUuid;
    private String contentType;
    private String contentText;
    private String contentImagePath;
    private boolean emergency;
    private Date receivedAt;
    /**
     * Copied from the source on insert and afterwards changed only through setReadFlag.
     */
    private boolean readFlag;

    /**
     * SoundUD受信データ(SoundUDReceivedData)をRealm用表現に変換
     * @param soundUDReceivedData SoundUD受信データ
     */
    public void copy(SoundUDReceivedData soundUDReceivedData){
        this.uuid = soundUDReceivedData.getUuid();
        this.spotUuid = soundUDReceivedData.getSpotUuid();
        this.spotTitle = soundUDReceivedData.getSpotTitle();
        this.spotIconPath = soundUDReceivedData.getSpotIconPath();
        this.spotGeoLatitude = soundUDReceivedData.getSpotGeoLatitude();
        this.spotGeoLongitude = soundUDReceivedData.getSpotGeoLongitude();
        this.spotCategory = soundUDReceivedData.getSpotCategory();
        this.contentUuid = soundUDReceivedData.getContentUuid();
        this.contentType = soundUDReceivedData.getContentType();
        this.contentText = soundUDReceivedData.getContentText();
        this.contentImagePath = soundUDReceivedData.getContentImagePath();
        this.emergency = soundUDReceivedData.isEmergency();
        // The receive time comes from the clock when copy runs, not from the source object, so
        // each insert records the moment it was stored.
        this.receivedAt = new Date(System.currentTimeMillis());
        this.readFlag = soundUDReceivedData.isReadFlag();
        Gson gson = new GsonBuilder().create();
        // Gson turns a null value into the text null, which fromJson later reads back as null.
        this.spotFreeLink = gson.toJson(soundUDReceivedData.getSpotFreeLink());
        this.spotWifiData = gson.toJson(soundUDReceivedData.getSpotWifiData());
    }

    /**
     * Realm用表現からSoundUD受信データへの変換処理
     * @return SoundUD受信データ(SoundUDReceivedData)
     */
    public SoundUDReceivedData getSoundUDReceivedData(){
        SoundUDReceivedData data = new SoundUDReceivedData();
        data.setUuid(this.uuid);
        data.setSpotUuid(this.spotUuid);
        data.setSpotTitle(this.spotTitle);
        data.setSpotIconPath(this.spotIconPath);
        data.setSpotGeoLatitude(this.spotGeoLatitude);
        data.setSpotGeoLongitude(this.spotGeoLongitude);
        data.setSpotCategory(this.spotCategory);
        data.setContentUuid(this.contentUuid);
        data.setContentType(this.contentType);
        data.setContentText(this.contentText);
        data.setContentImagePath(this.contentImagePath);
        data.setEmergency(this.emergency);
        data.setReceivedAt(this.receivedAt);
        data.setReadFlag(this.readFlag);
        Gson gson = new GsonBuilder().create();
        // The TypeToken keeps the generic element type so Gson builds LinkData elements instead of
        // generic maps.
        data.setSpotFreeLink(gson.fromJson(this.spotFreeLink,
                new TypeToken<List<SoundUDReceivedData.LinkData>>() {
        }.getType()));
        data.setSpotWifiData(gson.fromJson(this.spotWifiData, SoundUDReceivedData.WifiData.class));
        return data;
    }

    /**
     * コンテンツデータ既読設定
     * @param readFlag 既読フラグ
     */
    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }
}
