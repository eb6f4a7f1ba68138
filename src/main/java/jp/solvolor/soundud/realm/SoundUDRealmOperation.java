/*
 * Stores received SoundUD data in a local Realm database and reads, marks and deletes it again.
 * Writes go through execute, which opens an instance from the shared static configuration, runs
 * one transaction and closes it. Reads open their own instance the same way and convert records to
 * plain SoundUDReceivedData before closing. History is capped at HISTORY_MAX records, evicting the
 * oldest by receivedAt together with its files.
 */
package jp.solvolor.soundud.realm;

import android.content.Context;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.RealmModule;

import java.util.List;

import jp.solvolor.soundud.SoundUDManager;
import jp.solvolor.soundud.SoundUDReceivedData;
import jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO;

/**
 * RealmDB操作用の実装クラス
 */
public class SoundUDRealmOperation {
    //履歴保持件数
    private static final int HISTORY_MAX = 30;
    //スキーマバージョン
    private static final int SCHEMA_VERSION = 1;

    //RealmDB設定
    private static RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
            .name("SoundUD.realm")
            .modules(new SoundUDRealmModule())
            .schemaVersion(SCHEMA_VERSION)
            .migration(new SoundUDMigration())
            .allowWritesOnUiThread(true)
            .build();

    /**
     * RealmDB初期化処理
     */
    public static void initRealm(Context context) {
        // Realm.init registers the application context, which Realm needs before any instance can
        // be opened.
        Realm.init(context);
    }

    /**
     * コンテンツデータDB挿入
     * @param receivedData コンテンツデータ
     */
    public static void insertReceivedData(SoundUDReceivedData receivedData) {
        SoundUDRealmOperation.execute(realm -> {
            // Sorting oldest first makes findFirst below return the record with the earliest
            // receivedAt.
            RealmQuery<SoundUDReceivedHistoryRealmDTO> query = realm.where(SoundUDReceivedHistoryRealmDTO.class).sort("receivedAt", Sort.ASCENDING);

            //上限履歴数を上回らないように古いレコードを削除
            if (query.count() >= HISTORY_MAX){
                SoundUDReceivedHistoryRealmDTO deleteDto = query.findFirst();
                if (deleteDto != null) {
                    //受信コンテンツ削除
                    deleteDto.getSoundUDReceivedData().deleteFiles();
                    deleteDto.deleteFromRealm();
                }
            }

            //受信コンテンツ格納
            SoundUDReceivedHistoryRealmDTO dto = new SoundUDReceivedHistoryRealmDTO();
            // copy stamps the current time as receivedAt, which drives both the eviction order and
            // the newest-first listing.
            dto.copy(receivedData);
            realm.insertOrUpdate(dto);
        });
    }

    /**
     * コンテンツデータDB取得
     * @param rte コンテンツデータ検索条件
     * @return コンテンツデータリスト
     */
    public static List<SoundUDReceivedData> getReceivedData(SoundUDManager.ReadTypeEnum rte) {
        try (Realm realm = Realm.getInstance(realmConfiguration)) {
            RealmQuery<SoundUDReceivedHistoryRealmDTO> baseQuery = realm.where(SoundUDReceivedHistoryRealmDTO.class);

            // Any value other than Read or Unread adds no filter, so every record is returned.
            switch (rte){
                case Read:
                    baseQuery = baseQuery.equalTo("readFlag", true);
                    break;
                case Unread:
                    baseQuery = baseQuery.equalTo("readFlag", false);
                    break;
                default:
                    break;
            }

            // Results are mapped to plain objects and collected with blockingGet inside the try
            // block, because live results stop being readable once the instance closes.
            return Observable.fromIterable(baseQuery.sort("receivedAt", Sort.DESCENDING).findAll())
                    .map(SoundUDReceivedHistoryRealmDTO::getSoundUDReceivedData)
                    .toList()
                    .blockingGet();
        }
    }

    /**
     * コンテンツデータ既読更新
     * @param uuidList 既読化コンテンツデータUUID配列
     */
    public static void makeReadReceivedData(List<String> uuidList) {
        SoundUDRealmOperation.execute(realm -> {
            RealmQuery<SoundUDReceivedHistoryRealmDTO> query = realm.where(SoundUDReceivedHistoryRealmDTO.class);
            boolean isFirst = true;

            //UUID配列からクエリを組み立てる
            for (String uuid : uuidList){
                if (!isFirst){
                    query = query.or();
                }
                query = query.equalTo("uuid", uuid);
                isFirst = false;
            }

            //該当コンテンツの既読フラグを更新
            RealmResults<SoundUDReceivedHistoryRealmDTO> dtoList = query.findAll();
            for (SoundUDReceivedHistoryRealmDTO dto : dtoList) {
                dto.setReadFlag(true);
            }

            realm.insertOrUpdate(dtoList);
        });
    }

    /**
     * 受信コンテンツデータ削除
     * @param uuidList 削除コンテンツデータUUID配列
     */
    public static void deleteReceivedData(List<String> uuidList) {
        SoundUDRealmOperation.execute(realm -> {
            RealmQuery<SoundUDReceivedHistoryRealmDTO> query = realm.where(SoundUDReceivedHistoryRealmDTO.class);
            boolean isFirst = true;

            for (String uuid : uuidList){
                if (!isFirst){
                    query = query.or();
                }
                query = query.equalTo("uuid", uuid);
                isFirst = false;
            }

            // Same OR query as in makeReadReceivedData; each match's files are removed before the
            // rows are deleted, while the records can still be read.
            RealmResults<SoundUDReceivedHistoryRealmDTO> dtoList = query.findAll();
            for (SoundUDReceivedHistoryRealmDTO dto : dtoList) {
                //受信コンテンツ削除
                dto.getSoundUDReceivedData().deleteFiles();
            }

            dtoList.deleteAllFromRealm();
        });
    }

    /**
     * RealmDB操作
     * @param transaction RealmDB操作
     */
    private static void execute(Realm.Transaction transaction){
        // executeTransaction commits when the lambda returns and cancels the transaction if it
        // throws; try-with-resources closes the instance either way.
        try (Realm realm = Realm.getInstance(realmConfiguration)){
            realm.executeTransaction(transaction);
        }
    }

    /**
     * 受信コンテンツ格納用RealmDBモジュール
     */
    @RealmModule(classes= { SoundUDReceivedHistoryRealmDTO.class })
    private static class SoundUDRealmModule {}
}
