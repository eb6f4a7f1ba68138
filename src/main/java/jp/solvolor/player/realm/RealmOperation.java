/*
 * Wraps every local Realm read and write the player needs in static methods. These cover popular
 * and recommended programs, favorite programs and favorite on-air songs kept in my-lists, the last
 * channel and area, topic notices, banners and campaigns, search history, genres, read-notice
 * tracking and the user profile. initRealm must run first, because every other method opens the
 * default instance, works on it on the calling thread and closes it. Favorites form a three-level
 * tree: one owner row with a fixed id holds lists keyed by an int id. Each list holds entries
 * whose id is the list id, an underscore and a key, and each entry points to a body row. Lookups
 * for the app's current item use the list with the lowest id, and sync methods stamp versions with
 * a fourteen-digit local time string.
 */
package jp.solvolor.player.realm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.RealmModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.model.LastAreaDTO;
import jp.solvolor.player.model.LastChannelDTO;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.station.ProgramDTO;
import jp.solvolor.player.model.station.StationLogo;
import jp.solvolor.player.model.station.UserRecommendDTO;
import jp.solvolor.player.model.station.UserRecommendResponse;
import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.CampaignItem;
import jp.solvolor.player.model.topic.Info;
import jp.solvolor.player.model.topic.TopicLastModified;
import jp.solvolor.player.realm.model.FavoriteProgramRealmDTO;
import jp.solvolor.player.realm.model.GenrePersonalityRealmDTO;
import jp.solvolor.player.realm.model.GenreProgramRealmDTO;
import jp.solvolor.player.realm.model.GenreSelectedRealmDTO;
import jp.solvolor.player.realm.model.LastAreaRealmDTO;
import jp.solvolor.player.realm.model.LastChannelRealmDTO;
import jp.solvolor.player.realm.model.MyListAPINoaDTO;
import jp.solvolor.player.realm.model.MyListAPIProgramDTO;
import jp.solvolor.player.realm.model.MyListNoaDTO;
import jp.solvolor.player.realm.model.MyListNoaListDTO;
import jp.solvolor.player.realm.model.MyListNoaOwnerDTO;
import jp.solvolor.player.realm.model.MyListProgramDTO;
import jp.solvolor.player.realm.model.MyListProgramListDTO;
import jp.solvolor.player.realm.model.MyListProgramOwnerDTO;
import jp.solvolor.player.realm.model.OnAirSongRealmDTO;
import jp.solvolor.player.realm.model.PopularProgramRealmDTO;
import jp.solvolor.player.realm.model.ProgramGenreRealmDTO;
import jp.solvolor.player.realm.model.ProgramRealmDTO;
import jp.solvolor.player.realm.model.ReadInformationRealmDTO;
import jp.solvolor.player.realm.model.SearchHistoryRealmDTO;
import jp.solvolor.player.realm.model.TopicBannerRealmDTO;
import jp.solvolor.player.realm.model.TopicCampaignRealmDTO;
import jp.solvolor.player.realm.model.TopicInformationRealmDTO;
import jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO;
import jp.solvolor.player.realm.model.UserProfileRealmDTO;
import jp.solvolor.player.util.ConvertUtils;

/**
 * All members are static and hold no instance state; each method opens its own default Realm
 * instance from the configuration that initRealm installs.
 */
public class RealmOperation {

    /**
     * Passed to the Realm configuration. When a class registered in SolvolorRealmModule changes
     * its fields, this value has to rise and Migration has to handle the step, or opening the
     * default Realm fails.
     */
    public static final int SCHEMA_VERSION = 11;

    /**
     * Orders offered by getFavoritePrograms; the int values let a choice be mapped to and from a
     * plain number through getInt and getTypeByInt.
     */
    public enum FavoriteProgramSortType {
        ADDED_DATE_DESC(0),
        ADDED_DATE_ASC(1),
        WEEKDAY_ASC(2),
        WEEKDAY_DESC(3),
        ;

        private final int type;

        FavoriteProgramSortType(int type) {
            this.type = type;
        }

        public int getInt() {
            return type;
        }

        /**
         * Linear search over values(). An int that matches no constant, such as 7 or -1, yields
         * ADDED_DATE_DESC, so the result is never null.
         */
        public static @NonNull
        FavoriteProgramSortType getTypeByInt(int num) {
            for (FavoriteProgramSortType sortType : FavoriteProgramSortType.values()) {
                if (sortType.getInt() == num) {
                    return sortType;
                }
            }
            return ADDED_DATE_DESC;
        }
    }

    /**
     * Realmの初期化
     * @param context Context
     */
    public static void initRealm(Context context) {
        // Realm.init has to come before the configuration is built. The configuration becomes the
        // default one that every Realm.getDefaultInstance call in this class opens. Writes on the
        // UI thread are allowed because the methods here run their transactions synchronously on
        // whatever thread calls them.
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .modules(new SolvolorRealmModule())
                .schemaVersion(SCHEMA_VERSION)
                .allowWritesOnUiThread(true)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    /*
    人気番組関連
    */

    //番組表の人気番組保存
    public static void insertOrUpdatePopularPrograms(final PopularProgramResponse popularProgramResponse) {
        // The whole response is wrapped as one row with the fixed id POPULAR_PROGRAM_ID, so each
        // save stands for a single current response.
        List<PopularProgramRealmDTO> popularProgramRealmDTOList = new ArrayList<>();
        popularProgramRealmDTOList.add(ConvertUtils.convertNormalToRealmPopularProgram("POPULAR_PROGRAM_ID", popularProgramResponse));
        insertOrUpdatePopularPrograms(popularProgramRealmDTOList);
    }

    //番組表の人気番組保存
    private static void insertOrUpdatePopularPrograms(final List<PopularProgramRealmDTO> popularProgramRealmDTOList) {
        Realm realm = Realm.getDefaultInstance();
        // Both the popular-program rows and every ProgramRealmDTO row are wiped in the same
        // transaction before the insert. After a save only the new data remains, and no reader
        // sees a half-replaced state.
        realm.executeTransaction(r -> {
            realm.where(PopularProgramRealmDTO.class).findAll().deleteAllFromRealm();
            realm.where(ProgramRealmDTO.class).findAll().deleteAllFromRealm();
            r.insertOrUpdate(popularProgramRealmDTOList);

        });
        realm.close();
    }

    //番組表の人気番組取得
    @NonNull
    public static List<PopularProgramResponse> getPopularPrograms() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PopularProgramRealmDTO> popularProgramRealmDTOList = realm.where(PopularProgramRealmDTO.class).findAll();

        // Each row is converted through ConvertUtils while the instance is still open; an empty
        // table gives an empty list, never null.
        final List<PopularProgramResponse> popularProgramResponseList = new ArrayList<>(popularProgramRealmDTOList.size());
        for (PopularProgramRealmDTO popularProgramDTO : popularProgramRealmDTOList) {
            PopularProgramResponse popularProgramResponse = ConvertUtils.convertRealmPopularProgramToNormal(popularProgramDTO);
            popularProgramResponseList.add(popularProgramResponse);
        }

        realm.close();

        return popularProgramResponseList;
    }

    /*
    おすすめ番組関連
    */

    //レコメンド番組保存
    public static void insertOrUpdateRecommendPrograms(final String stationId, final UserRecommendResponse userRecommendResponse) {
        // The station id becomes the row id, which getUserRecommendPrograms later matches with
        // endsWith.
        userRecommendResponse.setId(stationId);

        Realm realm = Realm.getDefaultInstance();
        // Responses, their recommend entries and their program rows are all deleted first, so
        // whatever station was cached before, only the response given here is kept afterwards.
        realm.executeTransaction(r -> {
            realm.where(UserRecommendResponse.class).findAll().deleteAllFromRealm();
            realm.where(UserRecommendDTO.class).findAll().deleteAllFromRealm();
            realm.where(ProgramDTO.class).findAll().deleteAllFromRealm();
            r.insertOrUpdate(userRecommendResponse);
        });
        realm.close();

    }

    //レコメンド番組取得
    @Nullable
    public static UserRecommendResponse getUserRecommendPrograms(final String stationId) {
        UserRecommendResponse response = null;
        Realm realm = Realm.getDefaultInstance();
        // endsWith rather than equalTo, so any stored id whose tail is the given station id
        // matches. copyFromRealm detaches the result so it stays readable after the instance
        // closes; null when nothing matches.
        UserRecommendResponse realmObject = realm.where(UserRecommendResponse.class).endsWith("id", stationId).findFirst();
        if (realmObject != null) {
            response = realm.copyFromRealm(realmObject);
        }
        realm.close();
        return response;
    }

    /**
     * Clears the same three classes that insertOrUpdateRecommendPrograms replaces, leaving no
     * cached recommendation at all.
     */
    public static void deleteRecommendPrograms() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            realm.where(UserRecommendResponse.class).findAll().deleteAllFromRealm();
            realm.where(UserRecommendDTO.class).findAll().deleteAllFromRealm();
            realm.where(ProgramDTO.class).findAll().deleteAllFromRealm();
        });
        realm.close();
    }

    // [old-solvolor - player] お気に入り番組関連
    // お気に入り番組を保存する
    public static void insertOrUpdateOldMyFavoriteProgram(final SolvolorProgram.Item searchItem) {
        // copy fills the new row from the search item; an id of -1 after copying marks a row that
        // still needs an id, assigned inside the transaction.
        final FavoriteProgramRealmDTO favoriteProgramRealmDTO = new FavoriteProgramRealmDTO();
        favoriteProgramRealmDTO.copy(searchItem);
        final Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(r -> {
            // IDが未採番なら最大値+1を割り当てる
            if (favoriteProgramRealmDTO.getId() == -1) {
                // Reading the maximum and inserting inside one write transaction keeps two saves
                // from taking the same id. Example: ids 1 to 4 stored gives 5; an empty table
                // makes max return null and gives 1.
                Number num = realm.where(FavoriteProgramRealmDTO.class).max("id");
                if (num == null) {
                    favoriteProgramRealmDTO.setId(1L);
                } else {
                    favoriteProgramRealmDTO.setId(num.longValue() + 1);
                }
            }
            r.insertOrUpdate(favoriteProgramRealmDTO);
        });
        realm.close();
    }

    // [new-solvolor - player] お気に入り番組を保存する
    public static void insertOrUpdateMyFavoriteProgram(@NonNull final SolvolorProgram.Item searchItem, @NonNull final MyListAPIProgramDTO solvolorProgram) {
        // Targets list id 1 when the caller names no list.
        insertOrUpdateMyFavoriteProgram(1, searchItem, solvolorProgram);
    }

    /**
     * Adds or refreshes one favorite program in list myListId from a program-table item and an API
     * body. The owner row, the list and the entry are each created when missing, so the call also
     * works on an empty database. addedAt is set only when the entry is created, so saving again
     * keeps its place in added-date order, while version changes on every call.
     */
    public static void insertOrUpdateMyFavoriteProgram(final int myListId, @NonNull final SolvolorProgram.Item searchItem, @NonNull final MyListAPIProgramDTO solvolorProgram) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            //なければ新規作成
            if(myListProgramOwnerDTO == null){
                myListProgramOwnerDTO = realm.createObject(MyListProgramOwnerDTO.class, "MYLIST_PROGRAM_OWNER");
            }

            //リスト取得
            RealmList<MyListProgramListDTO> myLists = myListProgramOwnerDTO.getMyLists();
            //myListsが空の場合、デフォルトリストを追加
            MyListProgramListDTO myListItem;
            // An empty set of lists gets a new list with myListId right away. Otherwise the list
            // is searched by id and, when absent, created in the next step, so myListItem is
            // non-null from there on.
            if(myLists.isEmpty()){
                myListItem = realm.createObject(MyListProgramListDTO.class, myListId);
                myLists.add(myListItem);
            } else {
                myListItem = myLists.where().equalTo("id", myListId).findFirst();
            }

            if(myListItem == null){
                myListItem = realm.createObject(MyListProgramListDTO.class, myListId);
                myLists.add(myListItem);
            }

            //リストからお気に入り一覧を取得
            RealmList<MyListProgramDTO> programs = myListItem.getPrograms();
            // A null programs field is replaced by a fresh RealmList before entries are searched
            // or added.
            if (programs == null) {
                programs = new RealmList<>();
                myListItem.setPrograms(programs);
            }

            //keyを作成
            String key = searchItem.myListKey != null && !searchItem.myListKey.isEmpty() ? searchItem.myListKey : searchItem.station_id + "_" + searchItem.ft;
            String id = myListItem.getId() + "_" + key;

            // Fourteen digits from year down to second, so comparing these strings as text orders
            // them by time, which the addedAt sorts rely on. If formatting throws, the stamp stays
            // empty.
            String timeStamp = "";
            try {
                Date now = new Date();
                // The pattern has no Locale or time zone argument, so it uses the device defaults,
                // not SolvolorTime.tz_tokyo.
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                timeStamp = s.format(now);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //対象IDがなければ新規作成
            MyListProgramDTO favoriteProgram = programs.where().equalTo("id", id).findFirst();
            if (favoriteProgram == null) {
                favoriteProgram = realm.createObject(MyListProgramDTO.class, id);
                favoriteProgram.setAddedAt(timeStamp);
                programs.add(favoriteProgram);
            }

            //放送開始日の曜日を計算（5時前は前日扱い）
            Calendar cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
            // The start instant is read in Tokyo time, and a start before 05:00 counts as the
            // previous day, matching a broadcast day that runs past midnight. Example: a program
            // starting Tuesday 02:30 is filed under Monday.
            cal.setTimeInMillis(searchItem.time_start);
            if (cal.get(Calendar.HOUR_OF_DAY) < 5) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            //月曜日始まりにする
            int mondayWeek = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;

            favoriteProgram.setWeek(mondayWeek);
            favoriteProgram.setKey(key);
            favoriteProgram.setVersion(timeStamp);

            //本体を取得
            MyListAPIProgramDTO favoriteAPIProgram = favoriteProgram.getProgram();
            // A first save copies the whole API body into Realm, alarm settings included; later
            // saves keep the stored body and overwrite its fields instead.
            if(favoriteAPIProgram == null){
                favoriteAPIProgram = r.copyToRealm(solvolorProgram);
                favoriteProgram.setProgram(favoriteAPIProgram);
            } else {
                // For an existing body, every alarm field is overwritten from solvolorProgram, but
                // alarmEnabled is taken from searchItem.
                favoriteAPIProgram.setDate(solvolorProgram.getDate());
                //渡された番組情報からアラームの各種情報をセットする
                favoriteAPIProgram.setMyListTitle(solvolorProgram.getMyListTitle());
                favoriteAPIProgram.setStationName(solvolorProgram.getStationName());
                favoriteAPIProgram.setAlarmLast(solvolorProgram.getAlarmLast());
                favoriteAPIProgram.setAlarmRepeat(solvolorProgram.getAlarmRepeat());
                favoriteAPIProgram.setAlarmHour(solvolorProgram.getAlarmHour());
                favoriteAPIProgram.setAlarmMinute(solvolorProgram.getAlarmMinute());
                favoriteAPIProgram.setAlarmYear(solvolorProgram.getAlarmYear());
                favoriteAPIProgram.setAlarmMonth(solvolorProgram.getAlarmMonth());
                favoriteAPIProgram.setAlarmDay(solvolorProgram.getAlarmDay());
                favoriteAPIProgram.setAlarmWeek(solvolorProgram.getAlarmWeek());
                favoriteAPIProgram.setAlarmPrior(solvolorProgram.getAlarmPrior());
                favoriteAPIProgram.setAlarmSound(solvolorProgram.getAlarmSound());
                favoriteAPIProgram.setAlarmAutoPlay(solvolorProgram.getAlarmAutoPlay());
                favoriteAPIProgram.setAlarmNoise(solvolorProgram.getAlarmNoise());
                favoriteAPIProgram.setAlarmEnabled(searchItem.alarm_enabled);
            }
            //新しく取得した情報もセットする
            favoriteAPIProgram.setStartTimeLabel(searchItem.ftl);
            favoriteAPIProgram.setEndTimeLabel(searchItem.tol);
            favoriteAPIProgram.setStartTime(searchItem.ft);
            favoriteAPIProgram.setEndTime(searchItem.to);
            favoriteAPIProgram.setPerformer(searchItem.pfm);
            favoriteAPIProgram.setUrl(searchItem.url);
            favoriteAPIProgram.setDesc(searchItem.desc);
            favoriteAPIProgram.setInfo(searchItem.info);
            favoriteAPIProgram.setStationId(searchItem.station_id);
            favoriteAPIProgram.setStatus(searchItem.status);
            favoriteAPIProgram.setTimeShiftInNg(searchItem.ts_in_ng);
            favoriteAPIProgram.setTimeShiftOutNg(searchItem.ts_out_ng);
            favoriteAPIProgram.setImageURL(searchItem.img);

            // The owner is already managed; insertOrUpdate writes it again together with the
            // objects reachable from it.
            r.insertOrUpdate(myListProgramOwnerDTO);
        });
        realm.close();
    }

    //マイリストでお気に入りした番組をデータ更新する
    public static void insertOrUpdateMyFavoriteProgram(final int myListId, @NonNull final MyListProgramDTO myListProgramDTO, @NonNull final SolvolorManager solvolorManager) {
        final Realm realm = Realm.getDefaultInstance();
        final MyListAPIProgramDTO solvolorProgram = myListProgramDTO.getProgram();

        realm.executeTransaction(r -> {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            //なければ新規作成
            if(myListProgramOwnerDTO == null){
                myListProgramOwnerDTO = realm.createObject(MyListProgramOwnerDTO.class, "MYLIST_PROGRAM_OWNER");
            }

            //リスト取得
            RealmList<MyListProgramListDTO> myLists = myListProgramOwnerDTO.getMyLists();
            //myListsが空の場合、デフォルトリストを追加
            MyListProgramListDTO myListItem;
            if(myLists.isEmpty()){
                myListItem = realm.createObject(MyListProgramListDTO.class, myListId);
                myLists.add(myListItem);
            } else {
                //それ以外は取得
                myListItem = myLists.where().equalTo("id", myListId).findFirst();
            }

            if(myListItem == null){
                myListItem = realm.createObject(MyListProgramListDTO.class, myListId);
                myLists.add(myListItem);
            }

            //リストからお気に入り一覧を取得
            RealmList<MyListProgramDTO> programs = myListItem.getPrograms();
            if (programs == null) {
                programs = new RealmList<>();
                myListItem.setPrograms(programs);
            }

            // id is myListId, an underscore and the record's key, the same scheme the other
            // overloads use.
            String id = myListItem.getId() + "_" + myListProgramDTO.getKey();
            //対象IDを取得
            MyListProgramDTO favoriteProgram = programs.where().equalTo("id", id).findFirst();

            String timeStamp = "";
            try {
                Date now = new Date();
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                timeStamp = s.format(now);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //対象番組がデータベースになければ、新規作成
            if (favoriteProgram == null) {
                favoriteProgram = realm.createObject(MyListProgramDTO.class, id);
                //マイリストに追加された日時
                favoriteProgram.setAddedAt(timeStamp);
                programs.add(favoriteProgram);
            }

            //放送開始日の曜日を計算（5時前は前日扱い）
            Calendar cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
            // The start comes from the stored EPG spec. For early-morning starts hour is pushed
            // past 24 so the alarm keeps the broadcast-day clock: 01:30 becomes hour 25, and with
            // the calendar moved back a day the alarm's year, month, day and weekday all name the
            // previous day.
            cal.setTimeInMillis(SolvolorTime.parseEPGTimeSpec(solvolorProgram.getStartTime()));
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if (hour < 5) {
                hour += 24;
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }

            //月曜日始まりにする
            int mondayWeek = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;

            //新しく取得したデータの情報に更新（マイリストに追加された当時はそのまま）
            favoriteProgram.setWeek(mondayWeek);
            favoriteProgram.setKey(myListProgramDTO.getKey());
            favoriteProgram.setSynced(myListProgramDTO.isSynced());
            favoriteProgram.setVersion(timeStamp);
            //マイリストのバージョンも更新されることに注意
            myListItem.setVersion(timeStamp);

            //本体を取得
            MyListAPIProgramDTO favoriteAPIProgram = favoriteProgram.getProgram();
            // A new body starts from default alarm settings derived from the broadcast start:
            // enabled, repeat 1, prior 10, auto-play 0, alarmLast set to now and a noise value
            // drawn from 0 up to but excluding Integer.MAX_VALUE.
            if(favoriteAPIProgram == null){
                favoriteAPIProgram = realm.copyToRealm(solvolorProgram);
                Random rd = new Random();

                //アラームの初期値をセット
                favoriteAPIProgram.setDate(new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(cal.getTime()));
                favoriteAPIProgram.setAlarmEnabled(true);
                favoriteAPIProgram.setAlarmLast(System.currentTimeMillis());
                favoriteAPIProgram.setAlarmRepeat(1);
                favoriteAPIProgram.setAlarmHour(hour);
                favoriteAPIProgram.setAlarmMinute(cal.get(Calendar.MINUTE));
                favoriteAPIProgram.setAlarmYear(cal.get(Calendar.YEAR));
                favoriteAPIProgram.setAlarmMonth(cal.get(Calendar.MONTH) + 1);
                favoriteAPIProgram.setAlarmDay(cal.get(Calendar.DAY_OF_MONTH));
                // The weekday becomes one bit: Sunday (1) gives 1, Monday (2) gives 2, Saturday
                // (7) gives 64. Math.pow returns a double, which is cast back to int.
                favoriteAPIProgram.setAlarmWeek((int) Math.pow(2, cal.get(Calendar.DAY_OF_WEEK) - 1));
                favoriteAPIProgram.setAlarmPrior(10);
                favoriteAPIProgram.setAlarmSound("チャイム/vibe");
                favoriteAPIProgram.setAlarmAutoPlay(0);
                favoriteAPIProgram.setAlarmNoise(rd.nextInt(Integer.MAX_VALUE));
                //マイリストでお気に入りしたときのタイトルを保存
                favoriteAPIProgram.setMyListTitle(solvolorProgram.getTitle());

                favoriteProgram.setProgram(favoriteAPIProgram);
            } else {
                //solvolorProgramのデータ更新（アラームの情報はalarmLastが設定されている時だけ更新）
                favoriteAPIProgram.setDate(solvolorProgram.getDate());
                favoriteAPIProgram.setTitle(solvolorProgram.getTitle());
                // Only a non-zero alarmLast in the incoming record lets its alarm fields,
                // alarmEnabled and myListTitle replace the stored ones; with 0 the stored alarm
                // stays as it is, while date and title are refreshed either way.
                if(solvolorProgram.getAlarmLast() != 0) {
                    favoriteAPIProgram.setAlarmEnabled(solvolorProgram.isAlarmEnabled());
                    favoriteAPIProgram.setAlarmLast(solvolorProgram.getAlarmLast());
                    favoriteAPIProgram.setAlarmRepeat(solvolorProgram.getAlarmRepeat());
                    favoriteAPIProgram.setAlarmHour(solvolorProgram.getAlarmHour());
                    favoriteAPIProgram.setAlarmMinute(solvolorProgram.getAlarmMinute());
                    favoriteAPIProgram.setAlarmYear(solvolorProgram.getAlarmYear());
                    favoriteAPIProgram.setAlarmMonth(solvolorProgram.getAlarmMonth());
                    favoriteAPIProgram.setAlarmDay(solvolorProgram.getAlarmDay());
                    favoriteAPIProgram.setAlarmWeek(solvolorProgram.getAlarmWeek());
                    favoriteAPIProgram.setAlarmPrior(solvolorProgram.getAlarmPrior());
                    favoriteAPIProgram.setAlarmSound(solvolorProgram.getAlarmSound());
                    favoriteAPIProgram.setAlarmAutoPlay(solvolorProgram.getAlarmAutoPlay());
                    favoriteAPIProgram.setAlarmNoise(solvolorProgram.getAlarmNoise());
                    favoriteAPIProgram.setMyListTitle(solvolorProgram.getMyListTitle());
                }
            }

            //放送局名は別途取得してセットする
            SolvolorStation station = solvolorManager.findStationFromID(solvolorProgram.getStationId());
            if(station != null){
                favoriteAPIProgram.setStationName(station.name);
            } else {
                favoriteAPIProgram.setStationName("");
            }

            //新しく取得した情報もセットする
            favoriteAPIProgram.setStartTimeLabel(solvolorProgram.getStartTimeLabel());
            favoriteAPIProgram.setEndTimeLabel(solvolorProgram.getEndTimeLabel());
            favoriteAPIProgram.setStartTime(solvolorProgram.getStartTime());
            favoriteAPIProgram.setEndTime(solvolorProgram.getEndTime());
            favoriteAPIProgram.setPerformer(solvolorProgram.getPerformer());
            favoriteAPIProgram.setUrl(solvolorProgram.getUrl());
            favoriteAPIProgram.setDesc(solvolorProgram.getDesc());
            favoriteAPIProgram.setInfo(solvolorProgram.getInfo());
            favoriteAPIProgram.setStationId(solvolorProgram.getStationId());
            favoriteAPIProgram.setStatus(solvolorProgram.getStatus());
            favoriteAPIProgram.setTimeShiftInNg(solvolorProgram.getTimeShiftInNg());
            favoriteAPIProgram.setTimeShiftOutNg(solvolorProgram.getTimeShiftOutNg());
            favoriteAPIProgram.setImageURL(solvolorProgram.getImageURL());

            r.insertOrUpdate(myListProgramOwnerDTO);
        });
        realm.close();
    }

    //お気に入り番組を保存する
    public static void insertOrUpdateMyFavoriteProgram(@NonNull final SolvolorProgram.Item searchItem, @NonNull final SolvolorStation solvolorStation) {
        insertOrUpdateMyFavoriteProgram(searchItem, 1, solvolorStation);
    }

    /**
     * Saves a program-table item into list myListId when no API body is at hand. A missing body is
     * created with the entry's own id and seeded with default alarm values. On every call the
     * station name comes from solvolorStation, the title from searchTitle and myListTitle from
     * title. The key is written only when the entry is first created.
     */
    public static void insertOrUpdateMyFavoriteProgram(@NonNull final SolvolorProgram.Item searchItem, final int myListId, @NonNull final SolvolorStation solvolorStation) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            //なければ新規作成
            if(myListProgramOwnerDTO == null){
                myListProgramOwnerDTO = realm.createObject(MyListProgramOwnerDTO.class, "MYLIST_PROGRAM_OWNER");
            }

            //リスト取得
            RealmList<MyListProgramListDTO> myLists = myListProgramOwnerDTO.getMyLists();
            //myListsが空の場合、デフォルトリストを追加
            MyListProgramListDTO myListItem;
            if(myLists.isEmpty()){
                myListItem = realm.createObject(MyListProgramListDTO.class, myListId);
                myLists.add(myListItem);
            } else {
                myListItem = myLists.where().equalTo("id", myListId).findFirst();
            }

            if(myListItem == null){
                myListItem = realm.createObject(MyListProgramListDTO.class, myListId);
                myLists.add(myListItem);
            }

            //リストからお気に入り番組の取得
            RealmList<MyListProgramDTO> programs = myListItem.getPrograms();
            if (programs == null) {
                programs = new RealmList<>();
                myListItem.setPrograms(programs);
            }

            //keyを作成
            String key = searchItem.myListKey != null && !searchItem.myListKey.isEmpty() ? searchItem.myListKey : searchItem.station_id + "_" + searchItem.ft;
            String id = myListItem.getId() + "_" + key;

            String timeStamp = "";
            try {
                Date now = new Date();
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                timeStamp = s.format(now);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //対象番組がデータベースになければ、新規作成
            MyListProgramDTO favoriteProgram = programs.where().equalTo("id", id).findFirst();
            if (favoriteProgram == null) {
                favoriteProgram = realm.createObject(MyListProgramDTO.class, id);
                favoriteProgram.setKey(key);
                favoriteProgram.setAddedAt(timeStamp);
                programs.add(favoriteProgram);
            }

            //お気に入り番組アラームをセット
            Calendar cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
            cal.setTimeInMillis(searchItem.time_start);
            // The same early-morning rule as the API overload: a 03:10 start becomes alarm hour 27
            // on the previous day.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            if (hour < 5) {
                hour += 24;
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }

            //月曜日始まりにする
            int mondayWeek = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;

            favoriteProgram.setWeek(mondayWeek);
            favoriteProgram.setVersion(timeStamp);
            //マイリストのバージョンも更新されることに注意
            myListItem.setVersion(timeStamp);

            //本体を取得
            MyListAPIProgramDTO favoriteProgramRealmObject = favoriteProgram.getProgram();
            if(favoriteProgramRealmObject == null){
                // The body takes the entry's id as its primary key, for example 1_S_T for key S_T
                // in list 1.
                favoriteProgramRealmObject = realm.createObject(MyListAPIProgramDTO.class, id);
                Random rd = new Random();
                //日本時間をラジオ式で計算
                favoriteProgramRealmObject.setDate(new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(cal.getTime()));
                favoriteProgramRealmObject.setAlarmEnabled(true);
                favoriteProgramRealmObject.setAlarmLast(System.currentTimeMillis());
                favoriteProgramRealmObject.setAlarmRepeat(1);
                favoriteProgramRealmObject.setAlarmHour(hour);
                favoriteProgramRealmObject.setAlarmMinute(cal.get(Calendar.MINUTE));
                favoriteProgramRealmObject.setAlarmYear(cal.get(Calendar.YEAR));
                favoriteProgramRealmObject.setAlarmMonth(cal.get(Calendar.MONTH) + 1);
                favoriteProgramRealmObject.setAlarmDay(cal.get(Calendar.DAY_OF_MONTH));
                favoriteProgramRealmObject.setAlarmWeek((int)Math.pow(2, cal.get(Calendar.DAY_OF_WEEK) - 1));
                favoriteProgramRealmObject.setAlarmPrior(10);
                favoriteProgramRealmObject.setAlarmSound("チャイム/vibe");
                favoriteProgramRealmObject.setAlarmAutoPlay(0);
                favoriteProgramRealmObject.setAlarmNoise(rd.nextInt(Integer.MAX_VALUE));
                favoriteProgram.setProgram(favoriteProgramRealmObject);
            }

            favoriteProgramRealmObject.setStartTimeLabel(searchItem.ftl);
            favoriteProgramRealmObject.setEndTimeLabel(searchItem.tol);
            favoriteProgramRealmObject.setStartTime(searchItem.ft);
            favoriteProgramRealmObject.setEndTime(searchItem.to);
            favoriteProgramRealmObject.setTitle(searchItem.searchTitle);
            //マイリストでお気に入りしたときのタイトルを保存
            favoriteProgramRealmObject.setMyListTitle(searchItem.title);
            favoriteProgramRealmObject.setPerformer(searchItem.pfm);
            favoriteProgramRealmObject.setUrl(searchItem.url);
            favoriteProgramRealmObject.setDesc(searchItem.desc);
            favoriteProgramRealmObject.setInfo(searchItem.info);
            favoriteProgramRealmObject.setStationId(searchItem.station_id);
            favoriteProgramRealmObject.setStatus(searchItem.status);
            favoriteProgramRealmObject.setTimeShiftInNg(searchItem.ts_in_ng);
            favoriteProgramRealmObject.setTimeShiftOutNg(searchItem.ts_out_ng);
            favoriteProgramRealmObject.setImageURL(searchItem.img);
            favoriteProgramRealmObject.setStationName(solvolorStation.name);

            r.insertOrUpdate(myListProgramOwnerDTO);
        });
        realm.close();
    }

    // [new-solvolor - player] お気に入り番組を取得する(SolvolorProgram.Itemで返す)
    @Nullable
    public static SolvolorProgram.Item getFavoriteProgram(@NonNull final SolvolorProgram.Item playingItem) {
        // Looks the item up by key in the lowest-id list, using myListKey or else station_id and
        // ft, and builds a new Item from the stored body. Returns null when the owner, list, entry
        // or body is missing. All fields are copied before realm.close() runs in finally.
        SolvolorProgram.Item searchItem = null;
        MyListProgramDTO myListProgramDTO = null;
        MyListAPIProgramDTO myListAPIProgramDTO = null;
        final Realm realm = Realm.getDefaultInstance();
        try {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            if(myListProgramOwnerDTO != null){
                //先頭リストからお気に入り一覧を取得
                MyListProgramListDTO myListProgramListDTO = myListProgramOwnerDTO.getMyLists().sort("id", Sort.ASCENDING).first();
                if(myListProgramListDTO != null){
                    //keyを作成
                    String key = playingItem.myListKey != null && !playingItem.myListKey.isEmpty() ? playingItem.myListKey : playingItem.station_id + "_" + playingItem.ft;

                    //keyからお気に入り番組の取得
                    myListProgramDTO = myListProgramListDTO.getPrograms().where().equalTo("key", key).findFirst();
                    if(myListProgramDTO != null){
                        myListAPIProgramDTO = myListProgramDTO.getProgram();
                    }
                }
            }

            //お気に入り番組が見つかったときだけセットする
            if(myListAPIProgramDTO != null){
                searchItem = new SolvolorProgram.Item();
                searchItem.myListKey = myListProgramDTO.getKey();
                searchItem.ftl = myListAPIProgramDTO.getStartTimeLabel();
                searchItem.tol = myListAPIProgramDTO.getEndTimeLabel();
                searchItem.ft = myListAPIProgramDTO.getStartTime();
                searchItem.to = myListAPIProgramDTO.getEndTime();
                //マイリストでお気に入りしたときのタイトル
                searchItem.title = myListAPIProgramDTO.getMyListTitle();
                //番組表からお気に入りしたときのタイトル
                searchItem.searchTitle = myListAPIProgramDTO.getTitle();
                searchItem.pfm = myListAPIProgramDTO.getPerformer();
                searchItem.url = myListAPIProgramDTO.getUrl();
                searchItem.desc = myListAPIProgramDTO.getDesc();
                searchItem.info = myListAPIProgramDTO.getInfo();
                searchItem.station_id = myListAPIProgramDTO.getStationId();
                searchItem.status = myListAPIProgramDTO.getStatus();
                searchItem.ts_in_ng = myListAPIProgramDTO.getTimeShiftInNg();
                searchItem.ts_out_ng = myListAPIProgramDTO.getTimeShiftOutNg();
                searchItem.img = myListAPIProgramDTO.getImageURL();
                searchItem.alarm_enabled = myListAPIProgramDTO.isAlarmEnabled();
                // Called only after ft and to and every other field have been copied into the
                // item.
                searchItem.calcUnixTime();
            }
        } finally {
            realm.close();
        }
        return searchItem;
    }

    /**
     * Uses the same lowest-id list as getFavoriteProgram, but matches playingItem.myListKey
     * exactly with no station_id and ft fallback. It returns the stored body row itself rather
     * than a converted Item, or null when any step finds nothing.
     */
    public static MyListAPIProgramDTO getRealmFavoriteAPIProgram(final SolvolorProgram.Item playingItem){
        final Realm realm = Realm.getDefaultInstance();
        try {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            if(myListProgramOwnerDTO != null){
                //先頭リストからお気に入り一覧を取得
                MyListProgramListDTO myListProgramListDTO = myListProgramOwnerDTO.getMyLists().sort("id", Sort.ASCENDING).first();
                if(myListProgramListDTO != null){
                    //keyからお気に入り番組の取得
                    MyListProgramDTO favoriteProgram = myListProgramListDTO.getPrograms().where().equalTo("key", playingItem.myListKey).findFirst();
                    if(favoriteProgram != null){
                        return favoriteProgram.getProgram();
                    }
                }
            }
        } finally {
            realm.close();
        }

        return null;
    }

    /**
     * Finds the entry, not its body, in the lowest-id list, using the key with the station_id and
     * ft fallback; null when the owner, list or entry is missing.
     */
    public static MyListProgramDTO getRealmFavoriteProgram(final SolvolorProgram.Item playingItem) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            if(myListProgramOwnerDTO == null){
                return null;
            }
            //先頭リストからお気に入り一覧を取得
            MyListProgramListDTO myListProgramListDTO = myListProgramOwnerDTO.getMyLists().sort("id", Sort.ASCENDING).first();
            if(myListProgramListDTO == null){
                return null;
            }

            //keyを作成
            String key = playingItem.myListKey != null && !playingItem.myListKey.isEmpty() ? playingItem.myListKey : playingItem.station_id + "_" + playingItem.ft;

            //keyからお気に入り番組の取得
            MyListProgramDTO favoriteProgram = myListProgramListDTO.getPrograms().where().equalTo("key", key).findFirst();
            if(favoriteProgram == null){
                return null;
            } else {
                return favoriteProgram;
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Like the item overload, but picks the list by myListId instead of the lowest id and uses the
     * key exactly as given.
     */
    public static MyListProgramDTO getRealmFavoriteProgram(final int myListId, String key) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            if(myListProgramOwnerDTO == null){
                return null;
            }
            //対象リストからお気に入り一覧を取得
            MyListProgramListDTO myListProgramListDTO = myListProgramOwnerDTO.getMyLists().where().equalTo("id", myListId).findFirst();
            if(myListProgramListDTO == null){
                return null;
            }

            //keyからお気に入り番組の取得
            MyListProgramDTO favoriteProgram = myListProgramListDTO.getPrograms().where().equalTo("key", key).findFirst();
            if(favoriteProgram == null){
                return null;
            } else {
                return favoriteProgram;
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Recomputes the Monday-based weekday of every entry in every list from its stored start spec,
     * using the same before-05:00 rule as the insert methods. Returning early from the lambda ends
     * the transaction with nothing changed when there is no owner or no list.
     */
    public static void calcFavoriteProgramsWeekDay(){
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            if(myListProgramOwnerDTO == null){
                return;
            } else {
                //リスト取得
                RealmList<MyListProgramListDTO> myLists = myListProgramOwnerDTO.getMyLists();
                if(myLists.isEmpty()){
                    return;
                } else {
                    for(MyListProgramListDTO myListProgramList : myLists.where().findAll()){
                        //リストからお気に入り一覧を取得
                        RealmList<MyListProgramDTO> favoritePrograms = myListProgramList.getPrograms();
                        if(favoritePrograms == null){
                            continue;
                        }

                        //お気に入り番組すべての曜日を更新
                        for(MyListProgramDTO favoriteProgram : favoritePrograms){
                            if(favoriteProgram == null) continue;

                            Calendar cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
                            // Example: a stored start of Saturday 04:59 counts as Friday and gives
                            // week 4, while 05:00 stays Saturday and gives week 5.
                            cal.setTimeInMillis(SolvolorTime.parseEPGTimeSpec(favoriteProgram.getProgram().getStartTime()));
                            if (cal.get(Calendar.HOUR_OF_DAY) < 5) {
                                cal.add(Calendar.DAY_OF_MONTH, -1);
                            }

                            //月曜日始まりにする
                            int mondayWeek = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;

                            favoriteProgram.setWeek(mondayWeek);
                        }
                    }
                }
            }

            r.insertOrUpdate(myListProgramOwnerDTO);
        });
        realm.close();
    }

    /**
     * [new-solvolor - player] お気に入り番組を全て取得する
     *
     * @param callBack           RealmCallBack
     */
    public static void getFavoritePrograms(final RealmCallBack callBack) {
        getFavoritePrograms(callBack, FavoriteProgramSortType.ADDED_DATE_DESC);
    }

    /**
     * [new-solvolor - player] お気に入り番組を全て取得する
     *
     * @param callBack           RealmCallBack
     */
    public static void getFavoritePrograms(final RealmCallBack callBack, @NonNull final FavoriteProgramSortType sortType) {
        // Reads the entries of the lowest-id list, sorts them by sortType and converts each to a
        // plain Item. The list is handed to the callback synchronously, before the instance
        // closes. Entries without a body are skipped, and with no owner the callback gets an empty
        // list.
        final Realm realm = Realm.getDefaultInstance();
        MyListProgramOwnerDTO myListProgramOwner = realm.where(MyListProgramOwnerDTO.class).findFirst();
        String[] sortFields;
        Sort[] sort;
        switch (sortType) {
            // Weekday orders sort by week, then start-time label, then key, and the descending
            // variant reverses only week. Example: WEEKDAY_DESC lists Sunday (6) first, and a
            // Sunday 09:00 program still comes before a Sunday 21:00 one.
            case WEEKDAY_ASC:
                sortFields = new String[] {"week", "program.startTimeLabel", "key"};
                sort = new Sort[] {Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING};
                break;
            case WEEKDAY_DESC:
                sortFields = new String[] {"week", "program.startTimeLabel", "key"};
                sort = new Sort[] {Sort.DESCENDING, Sort.ASCENDING, Sort.ASCENDING};
                break;
            // addedAt holds the fourteen-digit stamp, so text order is time order. key breaks ties
            // between entries added in the same second, in the same direction as addedAt.
            case ADDED_DATE_ASC:
                sortFields = new String[] {"addedAt", "key"};
                sort = new Sort[] {Sort.ASCENDING, Sort.ASCENDING};
                break;
            case ADDED_DATE_DESC: default:
                sortFields = new String[] {"addedAt", "key"};
                sort = new Sort[] {Sort.DESCENDING, Sort.DESCENDING};
                break;
        }
        // When an owner exists, this chain needs it to hold at least one list, because first() is
        // taken on its sorted lists.
        RealmResults<MyListProgramDTO> programs = myListProgramOwner == null ? null : myListProgramOwner.getMyLists().sort("id", Sort.ASCENDING).first().getPrograms().sort(sortFields, sort);

        List<SolvolorProgram.Item> searchItems = new ArrayList<>();
        if (programs != null) {
            for (MyListProgramDTO program : programs) {
                MyListAPIProgramDTO myListAPIProgramDTO = program.getProgram();
                if (myListAPIProgramDTO == null) continue;
                SolvolorProgram.Item searchItem = new SolvolorProgram.Item();
                searchItem.myListKey = program.getKey();
                searchItem.ftl = myListAPIProgramDTO.getStartTimeLabel();
                searchItem.tol = myListAPIProgramDTO.getEndTimeLabel();
                searchItem.ft = myListAPIProgramDTO.getStartTime();
                searchItem.to = myListAPIProgramDTO.getEndTime();
                searchItem.title = myListAPIProgramDTO.getMyListTitle();
                searchItem.searchTitle = myListAPIProgramDTO.getTitle();
                searchItem.pfm = myListAPIProgramDTO.getPerformer();
                searchItem.url = myListAPIProgramDTO.getUrl();
                searchItem.desc = myListAPIProgramDTO.getDesc();
                searchItem.info = myListAPIProgramDTO.getInfo();
                searchItem.station_id = myListAPIProgramDTO.getStationId();
                searchItem.status = myListAPIProgramDTO.getStatus();
                searchItem.ts_in_ng = myListAPIProgramDTO.getTimeShiftInNg();
                searchItem.ts_out_ng = myListAPIProgramDTO.getTimeShiftOutNg();
                searchItem.img = myListAPIProgramDTO.getImageURL();
                searchItem.alarm_enabled = myListAPIProgramDTO.isAlarmEnabled();
                searchItem.calcUnixTime();
                searchItems.add(searchItem);
            }
        }

        callBack.onGetAllFavoriteProgramsSuccess(searchItems);
        realm.close();
    }

    //マイリスト情報を取得する。なければ新規に作成して返す。
    public static MyListProgramListDTO getMyListProgramList(final int myListId){
        // Find-or-create: returns the list with myListId, creating the owner under its fixed id
        // and then the list when they are missing. It uses beginTransaction and commitTransaction
        // directly rather than executeTransaction.
        final Realm realm = Realm.getDefaultInstance();
        MyListProgramListDTO myListProgramListDTO = null;
        MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).findFirst();
        if(myListProgramOwnerDTO != null){
            if(myListProgramOwnerDTO.getMyLists() != null){
                myListProgramListDTO = myListProgramOwnerDTO.getMyLists().where().equalTo("id", myListId).findFirst();
            }
        }
        if(myListProgramListDTO == null){
            realm.beginTransaction();
            if(myListProgramOwnerDTO == null){
                myListProgramOwnerDTO = realm.createObject(MyListProgramOwnerDTO.class, "MYLIST_PROGRAM_OWNER");
            }
            if(myListProgramOwnerDTO.getMyLists() == null){
                myListProgramOwnerDTO.setMyLists(new RealmList<>());
            }
            myListProgramListDTO = realm.createObject(MyListProgramListDTO.class, myListId);
            myListProgramOwnerDTO.getMyLists().add(myListProgramListDTO);
            realm.insertOrUpdate(myListProgramOwnerDTO);
            realm.commitTransaction();
        }
        realm.close();
        return myListProgramListDTO;
    }

    @NonNull
    public static int getCurrentMyListProgramId(){
        // Returns the lowest list id, the one the single-list lookups use, or -1 when there is no
        // owner.
        final Realm realm = Realm.getDefaultInstance();
        MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
        if(myListProgramOwnerDTO != null){
            //先頭リストからお気に入り一覧を取得
            MyListProgramListDTO myListProgramListDTO = myListProgramOwnerDTO.getMyLists().sort("id", Sort.ASCENDING).first();
            if(myListProgramListDTO != null){
                int id = myListProgramListDTO.getId();
                realm.close();
                return id;
            }
        }
        realm.close();
        return -1;
    }

    /**
     * Finds the list across all rows of the class rather than through the owner; an unknown id
     * leaves everything unchanged.
     */
    public static void updateMyFavoriteProgramListVersion(final int myListId, final String version){
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            MyListProgramListDTO myListProgramListDTO = realm.where(MyListProgramListDTO.class).equalTo("id", myListId).findFirst();
            if(myListProgramListDTO != null){
                myListProgramListDTO.setVersion(version);
                r.insertOrUpdate(myListProgramListDTO);
            }
        });
        realm.close();
    }

    public static void updateMyFavoriteProgramVersion(final int myListId, final String key, final String version, final String addedAt){
        // Records a sync result for one entry. A non-null version stamps the list and marks the
        // entry synced, while the entry's own version is set even when version is null. addedAt
        // replaces the stored value only when given. Nothing changes when list myListId is missing
        // or holds no entries.
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            MyListProgramListDTO myListProgramListDTO = realm.where(MyListProgramListDTO.class).equalTo("id", myListId).findFirst();
            if(myListProgramListDTO == null) return;
            if(myListProgramListDTO.getPrograms() != null && !myListProgramListDTO.getPrograms().isEmpty()){
                // The key lookup searches MyListProgramDTO rows across all lists, not just
                // myListId. It is attempted only when that list holds at least one program.
                MyListProgramDTO myListProgramDTO = realm.where(MyListProgramDTO.class).equalTo("key", key).findFirst();
                if(myListProgramDTO == null) return;
                if(version != null){
                    //マイリストのバージョン更新
                    myListProgramListDTO.setVersion(version);
                    //同期済み
                    myListProgramDTO.setSynced(true);
                }
                myListProgramDTO.setVersion(version);
                if(addedAt != null) myListProgramDTO.setAddedAt(addedAt);
                r.insertOrUpdate(myListProgramDTO);
                r.insertOrUpdate(myListProgramListDTO);
            }
        });
        realm.close();
    }

    /**
     * The setter runs inside the transaction so that a managed body may be changed; insertOrUpdate
     * then writes the object by its primary key.
     */
    public static void updateMyFavoriteProgramAlarmLast(@NonNull final MyListAPIProgramDTO myListAPIProgramDTO, final long last) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            myListAPIProgramDTO.setAlarmLast(last);
            r.insertOrUpdate(myListAPIProgramDTO);
        });
        realm.close();
    }

    public static void updateMyFavoriteProgramAlarmEnable(@NonNull final MyListAPIProgramDTO myListAPIProgramDTO, boolean enabled) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            myListAPIProgramDTO.setAlarmEnabled(enabled);
            r.insertOrUpdate(myListAPIProgramDTO);
        });
        realm.close();
    }

    /**
     * Toggles the alarm of the entry matching the item's key, myListKey or else station_id and ft,
     * once list myListId exists and holds entries. The key search covers all lists, and a missing
     * entry or body ends the transaction with nothing changed.
     */
    public static void updateMyFavoriteProgramAlarmEnable(final int myListId, @NonNull final SolvolorProgram.Item item, boolean enabled){
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            MyListProgramListDTO myListProgramListDTO = realm.where(MyListProgramListDTO.class).equalTo("id", myListId).findFirst();
            if(myListProgramListDTO == null) return;
            if(myListProgramListDTO.getPrograms() != null && !myListProgramListDTO.getPrograms().isEmpty()){
                //keyを作成
                String key = item.myListKey != null && !item.myListKey.isEmpty() ? item.myListKey : item.station_id + "_" + item.ft;

                MyListProgramDTO myListProgramDTO = realm.where(MyListProgramDTO.class).equalTo("key", key).findFirst();
                if(myListProgramDTO == null) return;
                if(myListProgramDTO.getProgram() == null) return;

                MyListAPIProgramDTO myListAPIProgramDTO = myListProgramDTO.getProgram();
                myListAPIProgramDTO.setAlarmEnabled(enabled);
                r.insertOrUpdate(myListAPIProgramDTO);
            }
        });
        realm.close();
    }

    // お気に入り番組データを削除する
    public static void deleteFavoriteProgram(@NonNull final SolvolorProgram.Item playingItem) {
        // The stamp is built before the transaction so the lambda can capture it through the final
        // version variable.
        String timeStamp = "";
        try {
            Date now = new Date();
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
            timeStamp = s.format(now);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Realm realm = Realm.getDefaultInstance();
        final String version = timeStamp;
        realm.executeTransaction(r -> {
            //マイリストオーナーを取得
            MyListProgramOwnerDTO myListProgramOwnerDTO = realm.where(MyListProgramOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_PROGRAM_OWNER").findFirst();
            if (myListProgramOwnerDTO != null) {
                //先頭リストからお気に入り一覧を取得
                MyListProgramListDTO myListProgramListDTO = myListProgramOwnerDTO.getMyLists().sort("id", Sort.ASCENDING).first();
                // The list's version is stamped even when no entry matches the key, so a delete
                // attempt always marks the list as changed.
                if (myListProgramListDTO != null) {
                    //keyを作成
                    String key = playingItem.myListKey != null && !playingItem.myListKey.isEmpty() ? playingItem.myListKey : playingItem.station_id + "_" + playingItem.ft;

                    //マイリストのバージョン更新
                    myListProgramListDTO.setVersion(version);

                    //keyからお気に入り番組の取得
                    MyListProgramDTO favoriteProgram = myListProgramListDTO.getPrograms().where().equalTo("key", key).findFirst();
                    // The body is deleted first because it is reached through the entry; once the
                    // entry row is deleted its link can no longer be read.
                    if (favoriteProgram != null) {
                        //本体削除
                        favoriteProgram.getProgram().deleteFromRealm();
                        //お気に入り情報削除
                        favoriteProgram.deleteFromRealm();
                    }
                    r.insertOrUpdate(myListProgramListDTO);
                }
            }
        });
        realm.close();
    }

    //マイリストからお気に入り番組を削除する
    public static void deleteFavoriteProgramFromList(@NonNull final RealmList<MyListProgramDTO> myListProgramDTOs){
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // copyFromRealm detaches the passed entries first, so deleting rows does not disturb
            // the collection being iterated. Each entry is then found again by id in this
            // instance, and ids no longer present are skipped.
            for (MyListProgramDTO program : realm.copyFromRealm(myListProgramDTOs)) {
                MyListProgramDTO myListProgramDTO = realm.where(MyListProgramDTO.class).equalTo("id", program.getId()).findFirst();
                if(myListProgramDTO != null) {
                    //本体削除
                    myListProgramDTO.getProgram().deleteFromRealm();
                    //お気に入り情報削除
                    myListProgramDTO.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    /**
     * Clears the whole program my-list tree: bodies, entries, lists and owner. The next insert
     * rebuilds the owner and a list from scratch.
     */
    public static void deleteAllFavoriteProgram() {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            realm.delete(MyListAPIProgramDTO.class);
            realm.delete(MyListProgramDTO.class);
            realm.delete(MyListProgramListDTO.class);
            realm.delete(MyListProgramOwnerDTO.class);
        });
        realm.close();
    }

    // 最後に聞いたラジオ局を保存する
    public static void insertOrUpdateLastChannel(final boolean isLive, final SolvolorStation solvolorStationItem, final SolvolorProgram.Item solvolorProgramItem) {
        // Readers look only at the row with id 0, so the stored last channel is whatever that row
        // holds after this write.
        final LastChannelRealmDTO lastChannelRealmDTO = new LastChannelRealmDTO(isLive, solvolorStationItem, solvolorProgramItem);
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(lastChannelRealmDTO));
        realm.close();
    }

    @Nullable
    public static LastChannelDTO getLastChannelRealmDTO() {
        LastChannelDTO lastChannelDTO = null;

        final Realm realm = Realm.getDefaultInstance();
        LastChannelRealmDTO lastChannelRealmDTO = realm.where(LastChannelRealmDTO.class).equalTo("id", 0).findFirst();
        if (lastChannelRealmDTO != null) {
            SolvolorStation solvolorStation = lastChannelRealmDTO.getSolvolorStationItem();
            SolvolorProgram.Item program = lastChannelRealmDTO.getSolvolorProgramItem();
            // The stored station and program are wrapped in a LastChannelDTO; the result is null
            // when no row with id 0 exists.
            lastChannelDTO = new LastChannelDTO(lastChannelRealmDTO.getIsLive(), solvolorStation, program);
        }
        realm.close();

        return lastChannelDTO;
    }

    // 最後のエリア情報を保存する
    public static void insertLastArea(final String areaId, final boolean isGetLastArea) {
        // As with the last channel, getLastAreaDTO and deleteLastArea address only the row with id
        // 0.
        final LastAreaRealmDTO lastAreaRealmDTO = new LastAreaRealmDTO(areaId, isGetLastArea);
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(lastAreaRealmDTO));
        realm.close();
    }

    @Nullable
    public static LastAreaDTO getLastAreaDTO() {
        LastAreaDTO lastAreaDTO = null;

        final Realm realm = Realm.getDefaultInstance();
        // Null when no area row with id 0 is stored.
        LastAreaRealmDTO lastAreaRealmDTO = realm.where(LastAreaRealmDTO.class).equalTo("id", 0).findFirst();
        if (lastAreaRealmDTO != null) {
            lastAreaDTO = new LastAreaDTO(lastAreaRealmDTO);
        }
        realm.close();
        return lastAreaDTO;
    }

    public static void deleteLastArea() {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> realm.where(LastAreaRealmDTO.class).equalTo("id", 0).findAll().deleteAllFromRealm());
        realm.close();
    }

    // NOA関連
    public static void insertOrUpdateMyFavoriteOnAirSong(@NonNull final SolvolorFeed feed) {
        // Targets list id 1 when the caller names no list.
        insertOrUpdateMyFavoriteOnAirSong(1, feed);
    }

    //From MyListAPI
    public static void insertOrUpdateMyFavoriteOnAirSong(final int myListId, @NonNull final MyListNoaDTO myListNoaDTO) {
        // Stores a song record coming from the my-list API. The entry is found by key within the
        // list rather than by id, and a new entry gets id myListId and key joined by an
        // underscore. Both the entry and the list get a fresh version, and a missing body is
        // created under the same id before being filled from the record's body.
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            //マイリストオーナーを取得
            MyListNoaOwnerDTO myListNoaOwnerDTO = realm.where(MyListNoaOwnerDTO.class).equalTo("id", "MYLIST_NOA_OWNER").findFirst();
            if(myListNoaOwnerDTO == null){
                myListNoaOwnerDTO = realm.createObject(MyListNoaOwnerDTO.class, "MYLIST_NOA_OWNER");
            }

            //リスト取得
            RealmList<MyListNoaListDTO> myLists = myListNoaOwnerDTO.getMylists();
            //myListsが空の場合、デフォルトリストを追加
            MyListNoaListDTO myListItem;
            if(myLists.isEmpty()){
                myListItem = realm.createObject(MyListNoaListDTO.class, myListId);
                myLists.add(myListItem);
            } else {
                myListItem = myLists.where().equalTo("id", myListId).findFirst();
            }

            if(myListItem == null){
                myListItem = realm.createObject(MyListNoaListDTO.class, myListId);
                myLists.add(myListItem);
            }

            //リストからお気に入り曲を取得
            RealmList<MyListNoaDTO> noas = myListItem.getNoas();
            if (noas == null) {
                noas = new RealmList<>();
                myListItem.setNoas(noas);
            }
            String key = myListNoaDTO.getKey();
            String id = myListItem.getId() + "_" + key;

            String timeStamp = "";
            try {
                Date now = new Date();
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                timeStamp = s.format(now);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //対象keyを検索
            MyListNoaDTO favoriteOnAirSong = noas.where().equalTo("key", key).findFirst();
            //対象がなければ新規作成
            if (favoriteOnAirSong == null) {
                favoriteOnAirSong = realm.createObject(MyListNoaDTO.class, id);
                favoriteOnAirSong.setAddedAt(timeStamp);
                noas.add(favoriteOnAirSong);
            }

            // Key and synced flag are refreshed from the record on every call; the feed overload
            // sets the key only when it creates the entry.
            favoriteOnAirSong.setKey(myListNoaDTO.getKey());
            favoriteOnAirSong.setSynced(myListNoaDTO.isSynced());
            favoriteOnAirSong.setVersion(timeStamp);
            myListItem.setVersion(timeStamp);

            //本体を取得
            MyListAPINoaDTO favoriteSongRealmObject = favoriteOnAirSong.getNoa();
            if(favoriteSongRealmObject == null){
                favoriteSongRealmObject = realm.createObject(MyListAPINoaDTO.class, id);
                favoriteOnAirSong.setNoa(favoriteSongRealmObject);
            }

            MyListAPINoaDTO source = myListNoaDTO.getNoa();
            favoriteSongRealmObject.copy(source);

            r.insertOrUpdate(myListNoaOwnerDTO);
        });
        realm.close();
    }

    //From SolvolorFeeds
    public static void insertOrUpdateMyFavoriteOnAirSong(final int myListId, @NonNull final SolvolorFeed feed) {
        // Stores a song taken from a feed. The key is feed.itemid, and the entry is looked up by
        // its id, not by key. Example: itemid X in list 1 gives entry id and body id 1_X. Key and
        // addedAt are set only when the entry is new.
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            //マイリストオーナーを取得
            MyListNoaOwnerDTO myListNoaOwnerDTO = realm.where(MyListNoaOwnerDTO.class).equalTo("id", "MYLIST_NOA_OWNER").findFirst();
            if(myListNoaOwnerDTO == null){
                myListNoaOwnerDTO = realm.createObject(MyListNoaOwnerDTO.class, "MYLIST_NOA_OWNER");
            }

            //リスト取得
            RealmList<MyListNoaListDTO> myLists = myListNoaOwnerDTO.getMylists();
            //myListsが空の場合、デフォルトリストを追加
            MyListNoaListDTO myListItem;
            if(myLists.isEmpty()){
                myListItem = realm.createObject(MyListNoaListDTO.class, myListId);
                myLists.add(myListItem);
            } else {
                myListItem = myLists.where().equalTo("id", myListId).findFirst();
            }

            if(myListItem == null){
                myListItem = realm.createObject(MyListNoaListDTO.class, myListId);
                myLists.add(myListItem);
            }

            //リストからお気に入り曲を取得
            RealmList<MyListNoaDTO> noas = myListItem.getNoas();
            if (noas == null) {
                noas = new RealmList<>();
                myListItem.setNoas(noas);
            }
            String key = feed.itemid;
            String id = myListItem.getId() + "_" + key;

            String timeStamp = "";
            try {
                Date now = new Date();
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                timeStamp = s.format(now);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //対象IDを検索
            MyListNoaDTO favoriteOnAirSong = noas.where().equalTo("id", id).findFirst();
            //対象IDがなければ新規作成
            if (favoriteOnAirSong == null) {
                favoriteOnAirSong = realm.createObject(MyListNoaDTO.class, id);
                favoriteOnAirSong.setKey(key);
                favoriteOnAirSong.setAddedAt(timeStamp);
                noas.add(favoriteOnAirSong);
            }

            favoriteOnAirSong.setVersion(timeStamp);
            myListItem.setVersion(timeStamp);

            //本体を取得
            MyListAPINoaDTO favoriteSongRealmObject = favoriteOnAirSong.getNoa();
            if(favoriteSongRealmObject == null){
                favoriteSongRealmObject = realm.createObject(MyListAPINoaDTO.class, id);
                favoriteOnAirSong.setNoa(favoriteSongRealmObject);
            }

            // The body is refreshed from the feed on every call, whether it was just created or
            // already existed.
            favoriteSongRealmObject.copy(feed);

            r.insertOrUpdate(myListNoaOwnerDTO);
        });
        realm.close();
    }

    //keyからSolvolorFeedとして取得
    @Nullable
    public static SolvolorFeed getFavoriteOnAirSong(@NonNull final String key) {
        // Converts the matched body from the lowest-id song list to a feed before closing; null
        // when the owner, list, entry or body is missing.
        SolvolorFeed feed = null;
        MyListAPINoaDTO myListAPINoaDTO = null;
        final Realm realm = Realm.getDefaultInstance();
        try {
            //マイリストオーナーを取得
            MyListNoaOwnerDTO myListNoaOwnerDTO = realm.where(MyListNoaOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_NOA_OWNER").findFirst();
            if(myListNoaOwnerDTO != null){
                //先頭リストからお気に入り一覧を取得
                MyListNoaListDTO myListNoaListDTO = myListNoaOwnerDTO.getMylists().sort("id", Sort.ASCENDING).first();
                if(myListNoaListDTO != null){
                    //keyからお気に入り楽曲を検索して取得
                    MyListNoaDTO favoriteOnAirSong = myListNoaListDTO.getNoas().where().equalTo("key", key).findFirst();
                    if(favoriteOnAirSong != null){
                        myListAPINoaDTO = favoriteOnAirSong.getNoa();
                    }
                }
            }
            //お気に入り楽曲が見つかったときだけSolvolorFeed形式に変換する
            if (myListAPINoaDTO != null) {
                feed = myListAPINoaDTO.toSolvolorFeed();
            }
        } finally {
            realm.close();
        }
        return feed;
    }

    @Nullable
    public static MyListNoaDTO getRealmFavoriteOnAirSong(@NonNull final String key){
        // Returns the entry itself, unconverted, found by key in the lowest-id list; null when any
        // step finds nothing.
        MyListNoaDTO myListNoaDTO = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            //マイリストオーナーを取得
            MyListNoaOwnerDTO myListNoaOwnerDTO = realm.where(MyListNoaOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_NOA_OWNER").findFirst();
            if(myListNoaOwnerDTO == null){
                return null;
            }
            //先頭リストからお気に入り一覧を取得
            MyListNoaListDTO myListNoaListDTO = myListNoaOwnerDTO.getMylists().sort("id", Sort.ASCENDING).first();
            if(myListNoaListDTO == null){
                return null;
            }
            //keyからお気に入り楽曲を検索して取得
            myListNoaDTO = myListNoaListDTO.getNoas().where().equalTo("key", key).findFirst();
            if(myListNoaDTO == null){
                return null;
            }
        } finally {
            realm.close();
        }
        return myListNoaDTO;
    }


    // お気に入りに保存したOnAir情報（曲）を全て取得する
    public static void getFavoriteOnAirSong(final RealmCallBack callBack) {
        // Songs of the lowest-id list come newest addedAt first, with key descending on ties. Each
        // is converted to a feed and passed to the callback before the instance closes; no owner
        // gives an empty list.
        final Realm realm = Realm.getDefaultInstance();
        MyListNoaOwnerDTO myListNoaOwnerDTO = realm.where(MyListNoaOwnerDTO.class).findFirst();
        String[] sortFields = {"addedAt", "key"};
        Sort[] sort = {Sort.DESCENDING, Sort.DESCENDING};
        RealmResults<MyListNoaDTO> songs = myListNoaOwnerDTO == null ? null : myListNoaOwnerDTO.getMylists().sort("id", Sort.ASCENDING).first().getNoas().sort(sortFields, sort);
        List<SolvolorFeed> onAirSongItems = new ArrayList<>();
        if (songs != null) {
            for (MyListNoaDTO song : songs) {
                SolvolorFeed onAirSongItem = song.getNoa().toSolvolorFeed();
                onAirSongItems.add(onAirSongItem);
            }
        }

        callBack.onGetAllOnAirSongsSuccess(onAirSongItems);
        realm.close();
    }

    //マイリスト情報を取得する。なければ新規に作成して返す。
    public static MyListNoaListDTO getMyListOnAirSongList(final int myListId){
        // Find-or-create for song lists, mirroring getMyListProgramList with the owner id
        // MYLIST_NOA_OWNER.
        final Realm realm = Realm.getDefaultInstance();
        MyListNoaListDTO myListNoaListDTO = null;
        MyListNoaOwnerDTO myListNoaOwnerDTO = realm.where(MyListNoaOwnerDTO.class).findFirst();
        if(myListNoaOwnerDTO != null){
            if(myListNoaOwnerDTO.getMylists() != null){
                myListNoaListDTO = myListNoaOwnerDTO.getMylists().where().equalTo("id", myListId).findFirst();
            }
        }
        if(myListNoaListDTO == null){
            realm.beginTransaction();
            if(myListNoaOwnerDTO == null){
                myListNoaOwnerDTO = realm.createObject(MyListNoaOwnerDTO.class, "MYLIST_NOA_OWNER");
            }
            if(myListNoaOwnerDTO.getMylists() == null){
                myListNoaOwnerDTO.setMylists(new RealmList<>());
            }
            myListNoaListDTO = realm.createObject(MyListNoaListDTO.class, myListId);
            myListNoaOwnerDTO.getMylists().add(myListNoaListDTO);
            realm.insertOrUpdate(myListNoaOwnerDTO);
            realm.commitTransaction();
        }
        realm.close();
        return myListNoaListDTO;
    }

    @NonNull
    public static int getCurrentMyListOnAirSongId(){
        // Returns the lowest song-list id, or -1 when there is no owner.
        final Realm realm = Realm.getDefaultInstance();
        MyListNoaOwnerDTO myListNoaOwnerDTO = realm.where(MyListNoaOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_NOA_OWNER").findFirst();
        if(myListNoaOwnerDTO != null){
            //先頭リストからお気に入り一覧を取得
            MyListNoaListDTO myListNoaListDTO = myListNoaOwnerDTO.getMylists().sort("id", Sort.ASCENDING).first();
            if(myListNoaListDTO != null){
                int id = myListNoaListDTO.getId();
                realm.close();
                return id;
            }
        }
        realm.close();
        return -1;
    }

    /**
     * Sets one song list's version, found by id across all lists; unknown ids change nothing.
     */
    public static void updateMyFavoriteOnAirSongListVersion(final int myListId, final String version){
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            MyListNoaListDTO myListNoaListDTO = realm.where(MyListNoaListDTO.class).equalTo("id", myListId).findFirst();
            if(myListNoaListDTO != null){
                myListNoaListDTO.setVersion(version);
                r.insertOrUpdate(myListNoaListDTO);
            }
        });
        realm.close();
    }

    /**
     * Follows the same sync rules as updateMyFavoriteProgramVersion. A non-null version stamps the
     * list and marks the entry synced, while the entry's version is always overwritten. addedAt
     * changes only when non-null, and the key is searched across all song lists once list myListId
     * holds entries.
     */
    public static void updateMyFavoriteOnAirSongVersion(final int myListId, final String key, final String version, final String addedAt){
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            MyListNoaListDTO myListNoaListDTO = realm.where(MyListNoaListDTO.class).equalTo("id", myListId).findFirst();
            if(myListNoaListDTO == null) return;
            if(myListNoaListDTO.getNoas() != null && !myListNoaListDTO.getNoas().isEmpty()){
                MyListNoaDTO myListNoaDTO = realm.where(MyListNoaDTO.class).equalTo("key", key).findFirst();
                if(myListNoaDTO == null) return;

                if(version != null){
                    //マイリストのバージョン更新
                    myListNoaListDTO.setVersion(version);
                    //同期済み
                    myListNoaDTO.setSynced(true);
                }
                myListNoaDTO.setVersion(version);
                if(addedAt != null) myListNoaDTO.setAddedAt(addedAt);
                r.insertOrUpdate(myListNoaDTO);
                r.insertOrUpdate(myListNoaListDTO);
            }
        });
        realm.close();
    }

    public static void deleteFavoriteNowOnAir(@NonNull final String id) {
        String timeStamp = "";
        try {
            Date now = new Date();
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
            timeStamp = s.format(now);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Realm realm = Realm.getDefaultInstance();
        final String version = timeStamp;
        realm.executeTransaction(r -> {
            //マイリストオーナーを取得
            MyListNoaOwnerDTO myListNoaOwnerDTO = realm.where(MyListNoaOwnerDTO.class).findAll().where().equalTo("id", "MYLIST_NOA_OWNER").findFirst();
            if (myListNoaOwnerDTO != null) {
                //先頭リストからお気に入り一覧を取得
                MyListNoaListDTO myListNoaListDTO = myListNoaOwnerDTO.getMylists().sort("id", Sort.ASCENDING).first();
                // The id argument is the song's key; prefixing it with the lowest list id forms
                // the entry id, so X in list 1 becomes 1_X, the same naming the feed overload
                // uses. The list version is stamped even when no entry matches.
                if (myListNoaListDTO != null) {
                    //keyを作成
                    String key = myListNoaListDTO.getId() + "_" + id;

                    //マイリストのバージョン更新
                    myListNoaListDTO.setVersion(version);

                    MyListNoaDTO favoriteNowOnAir = myListNoaListDTO.getNoas().where().equalTo("id", key).findFirst();
                    if(favoriteNowOnAir != null){
                        //本体削除
                        favoriteNowOnAir.getNoa().deleteFromRealm();
                        //お気に入り情報削除
                        favoriteNowOnAir.deleteFromRealm();
                    }
                    r.insertOrUpdate(myListNoaListDTO);
                }
            }
        });
        realm.close();
    }

    //マイリストからお気に入り曲を削除する
    public static void deleteFavoriteNowOnAirFromList(@NonNull final RealmList<MyListNoaDTO> myListNoaDTOs){
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Uses the same detach-then-refetch pattern as deleteFavoriteProgramFromList, here for
            // song entries and their bodies.
            for (MyListNoaDTO noa : realm.copyFromRealm(myListNoaDTOs)) {
                MyListNoaDTO myListNoaDTO = realm.where(MyListNoaDTO.class).equalTo("id", noa.getId()).findFirst();
                if(myListNoaDTO != null) {
                    //本体　削除
                    myListNoaDTO.getNoa().deleteFromRealm();
                    //お気に入り情報削除
                    myListNoaDTO.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    /**
     * Clears bodies, entries, lists and owner of the song my-list tree in one transaction.
     */
    public static void deleteAllFavoriteNowOnAir() {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            realm.delete(MyListAPINoaDTO.class);
            realm.delete(MyListNoaDTO.class);
            realm.delete(MyListNoaListDTO.class);
            realm.delete(MyListNoaOwnerDTO.class);
        });
        realm.close();
    }

    // お知らせのデータ
    public static void insertOrUpdateTopicInformation(final List<TopicInformationRealmDTO> infoItems) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Full replacement: old notices are deleted and the given list inserted in one
            // transaction, so notices absent from the new list disappear.
            realm.where(TopicInformationRealmDTO.class).findAll().deleteAllFromRealm();
            r.insertOrUpdate(infoItems);
        });
        realm.close();
    }

    @NonNull
    public static List<Info> getTopicInformation() {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<TopicInformationRealmDTO> infoItemRealmDTOS = realm.where(TopicInformationRealmDTO.class).findAll();
        // Each row is copied into a new Info while the instance is open; an empty table gives an
        // empty list, never null.
        List<Info> infoItems = new ArrayList<>(infoItemRealmDTOS.size());
        for (TopicInformationRealmDTO infoRealmDTO : infoItemRealmDTOS) {
            Info info = new Info();
            info.copy(infoRealmDTO);
            infoItems.add(info);
        }
        realm.close();
        return infoItems;
    }

    // 上部のbannerのデータ
    public static void insertOrUpdateTopicBanner(final List<TopicBannerRealmDTO> bannerItems) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Banners use the same delete-then-insert replacement as notices.
            realm.where(TopicBannerRealmDTO.class).findAll().deleteAllFromRealm();
            r.insertOrUpdate(bannerItems);
        });
        realm.close();
    }

    @NonNull
    public static List<BannerItem> getTopicBanner() {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<TopicBannerRealmDTO> bannerRealmDTOS = realm.where(TopicBannerRealmDTO.class).findAll();
        List<BannerItem> bannerItems = new ArrayList<>(bannerRealmDTOS.size());
        for (TopicBannerRealmDTO bannerRealmDTO : bannerRealmDTOS) {
            BannerItem bannerItem = new BannerItem();
            bannerItem.copy(bannerRealmDTO);
            bannerItems.add(bannerItem);
        }
        realm.close();
        return bannerItems;
    }

    // キャンペーンのデータ
    public static void insertOrUpdateTopicCampaign(final List<TopicCampaignRealmDTO> campaignItems) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Campaigns are replaced wholesale in the same way as notices and banners.
            realm.where(TopicCampaignRealmDTO.class).findAll().deleteAllFromRealm();
            r.insertOrUpdate(campaignItems);
        });
        realm.close();
    }

    @NonNull
    public static List<CampaignItem> getTopicCampaign() {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<TopicCampaignRealmDTO> campaignRealmDTOS = realm.where(TopicCampaignRealmDTO.class).findAll();
        List<CampaignItem> campaignItems = new ArrayList<>(campaignRealmDTOS.size());
        for (TopicCampaignRealmDTO campaignRealmDTO : campaignRealmDTOS) {
            CampaignItem campaignItem = new CampaignItem();
            campaignItem.copy(campaignRealmDTO);
            campaignItems.add(campaignItem);
        }
        realm.close();
        return campaignItems;
    }

    // トピックの最終更新日時のデータ
    public static void insertOrUpdateLastModified(final TopicLastModifiedRealmDTO lastModified) {
        final Realm realm = Realm.getDefaultInstance();
        // insertOrUpdate replaces a row with the same primary key; getLastModified reads whichever
        // row comes first.
        realm.executeTransaction(r -> r.insertOrUpdate(lastModified));
        realm.close();
    }

    @Nullable
    public static TopicLastModified getLastModified() {
        final Realm realm = Realm.getDefaultInstance();
        TopicLastModifiedRealmDTO lastModifiedRealmDTO = realm.where(TopicLastModifiedRealmDTO.class).findFirst();
        // Returns null when nothing is stored, closing the instance on this path too.
        if (lastModifiedRealmDTO == null) {
            realm.close();
            return null;
        }

        TopicLastModified topicLastModified = new TopicLastModified();
        topicLastModified.copy(lastModifiedRealmDTO);
        realm.close();
        return topicLastModified;
    }

    // 検索履歴
    public static void insertSearchHistory(@NonNull final String keyword) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realmTransaction -> {
            // History is a single row holding an ordered keyword list, newest first and capped at
            // three entries.
            SearchHistoryRealmDTO searchHistoryRealmDTO = realm.where(SearchHistoryRealmDTO.class).findFirst();
            //データ保存なければ作成
            if (searchHistoryRealmDTO == null) {
                searchHistoryRealmDTO = new SearchHistoryRealmDTO();
            } else {
                //同じ検索履歴がある場合は、一旦削除
                searchHistoryRealmDTO.getList().remove(keyword);
                //3個目以降の履歴は削除
                if (searchHistoryRealmDTO.getList().size() >= 3) {
                    // After any duplicate is removed, trimming to two entries leaves room for the
                    // new head. Example: [a, b, c] plus d becomes [d, a, b]; [a, b, c] plus b
                    // first drops b to [a, c], then becomes [b, a, c].
                    searchHistoryRealmDTO.getList().subList(2, searchHistoryRealmDTO.getList().size()).clear();
                }
            }
            //先頭に検索キーワードを追加して保存
            searchHistoryRealmDTO.getList().add(0, keyword);
            // Writes either the new unmanaged row or the managed one edited above.
            realmTransaction.insertOrUpdate(searchHistoryRealmDTO);
        });
        realm.close();
    }

    @NonNull
    public static SearchHistoryRealmDTO getSearchHistory() {
        final Realm realm = Realm.getDefaultInstance();
        final SearchHistoryRealmDTO searchHistoryRealmDTO = realm.where(SearchHistoryRealmDTO.class).findFirst();
        //データ保存なければ作成
        if (searchHistoryRealmDTO == null) {
            realm.close();
            return new SearchHistoryRealmDTO();
        } else {
            // copyFromRealm detaches the history so it stays readable after close. With nothing
            // stored, a new empty row is returned instead, so the result is never null.
            SearchHistoryRealmDTO searchHistoryCopy = realm.copyFromRealm(searchHistoryRealmDTO);
            realm.close();
            return searchHistoryCopy;
        }
    }

    public static void deleteSearchHistory() {
        final Realm realm = Realm.getDefaultInstance();
        // Once the row is gone, getSearchHistory returns a new empty one.
        realm.executeTransaction(r -> realm.delete(SearchHistoryRealmDTO.class));
        realm.close();
    }

    /**
     * Writes one genre row; a row with the same primary key is replaced.
     */
    public static void insertOrUpdateProgramGenre(final GenreProgramRealmDTO genreDTO) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(genreDTO));
        realm.close();
    }

    public static List<GenreProgramRealmDTO> getProgramGenre() {
        final Realm realm = Realm.getDefaultInstance();
        ArrayList<GenreProgramRealmDTO> list = new ArrayList<>();
        // All program genres are copied into an ArrayList and then sorted by ascending index.
        list.addAll(realm.where(GenreProgramRealmDTO.class).findAll());
        //indexで昇順ソートにする
        Collections.sort(list, (t1, t2) -> t1.getIndex() < t2.getIndex() ? -1 : 1);
        return list;
    }

    public static void insertOrUpdatePersonalityGenre(final GenrePersonalityRealmDTO genreDTO) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(genreDTO));
        realm.close();
    }

    public static List<GenrePersonalityRealmDTO> getPersonalityGenre(){
        // Personality genres, ordered by ascending index in the same way as getProgramGenre.
        final Realm realm = Realm.getDefaultInstance();
        ArrayList<GenrePersonalityRealmDTO> list = new ArrayList<>();
        list.addAll(realm.where(GenrePersonalityRealmDTO.class).findAll());
        Collections.sort(list, (t1, t2) -> t1.getIndex() < t2.getIndex() ? -1 : 1);
        return list;
    }

    public static GenreProgramRealmDTO getGenreProgramRealmDTO(final String id) {
        final Realm realm = Realm.getDefaultInstance();
        // Only ids starting with P are looked up as program genres; any other id returns null
        // without a query.
        if (id.startsWith("P")) {
            return realm.where(GenreProgramRealmDTO.class).equalTo("id", id).findFirst();
        }
        return null;
    }

    public static GenrePersonalityRealmDTO getGenrePersonalityRealmDTO(final String id) {
        final Realm realm = Realm.getDefaultInstance();
        // Personality genres are looked up only for ids starting with C.
        if (id.startsWith("C")) {
            return realm.where(GenrePersonalityRealmDTO.class).equalTo("id", id).findFirst();
        }
        return null;
    }

    /**
     * Dispatches on the id prefix: P goes to program genres, C to personality genres, and anything
     * else yields null. A known prefix with no stored row also yields null. Example: P1 is
     * searched among program genres only.
     */
    public static Genre getGenreWithId(@NonNull String id) {
        if (id.startsWith("P")) {
            GenreProgramRealmDTO genreProgramRealmDTO = RealmOperation.getGenreProgramRealmDTO(id);
            return genreProgramRealmDTO != null ? genreProgramRealmDTO.toGenre() : null;
        } else if (id.startsWith("C")) {
            GenrePersonalityRealmDTO genrePersonalityRealmDTO = RealmOperation.getGenrePersonalityRealmDTO(id);
            return genrePersonalityRealmDTO != null ? genrePersonalityRealmDTO.toGenre() : null;
        }
        return null;
    }

    /**
     * Removes both genre kinds together; selected genres are kept and cleared only by
     * deleteSelectedGenre.
     */
    public static void deleteGenreList() {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            realm.delete(GenreProgramRealmDTO.class);
            realm.delete(GenrePersonalityRealmDTO.class);
        });
        realm.close();
    }

    public static void insertOrUpdateSelectedGenre(final GenreSelectedRealmDTO genreDTO) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(genreDTO));
        realm.close();
    }

    @NonNull
    public static List<GenreSelectedRealmDTO> getSelectedGenre() {
        final Realm realm = Realm.getDefaultInstance();
        // Returns the query results themselves rather than a copied list.
        RealmResults<GenreSelectedRealmDTO> realmResults = realm.where(GenreSelectedRealmDTO.class).findAll();
        return realmResults;
    }

    public static void deleteSelectedGenre(){
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> realm.delete(GenreSelectedRealmDTO.class));
        realm.close();
    }

    @NonNull
    public static ReadInformationRealmDTO getReadInformationRealmDTO() {
        // Returns the stored row when there is one, otherwise a new unmanaged row. The methods
        // below modify whichever they get and write it back with insertOrUpdate.
        ReadInformationRealmDTO dto = Realm.getDefaultInstance().where(ReadInformationRealmDTO.class).findFirst();
        if (dto == null) {
            dto = new ReadInformationRealmDTO();
        }
        return dto;
    }

    public static void forceReadAllInformation(@NonNull final ArrayList<SolvolorInformation> informationList) {
        final Realm realm = Realm.getDefaultInstance();
        // Every given notice id is appended to the read list and the unread count is set to 0, so
        // all current notices count as read.
        final ReadInformationRealmDTO dto = getReadInformationRealmDTO();
        final RealmList<String> idList = dto.getReadInformationIdList();
        realm.executeTransaction(r -> {
            for (int i = 0; i < informationList.size(); i++) {
                idList.add(informationList.get(i).id);
            }
            dto.setUnreadInformationNum(0);
            r.insertOrUpdate(dto);
        });
    }

    public static void updateUnreadInformationNum(@NonNull final ArrayList<SolvolorInformation> informationList) {
        final Realm realm = Realm.getDefaultInstance();
        final ReadInformationRealmDTO dto = getReadInformationRealmDTO();
        final RealmList<String> idList = dto.getReadInformationIdList();

        realm.executeTransaction(r -> {
            // Unread means absent from the read list. Example: notices [a, b, c] with read list
            // [a, x] give a count of 2.
            int unreadCount = 0;
            for (int i = 0; i < informationList.size(); i++) {
                if (!idList.contains(informationList.get(i).id)) {
                    unreadCount++;
                }
            }

            dto.setUnreadInformationNum(unreadCount);

            // 現在のお知らせリストにない情報をIDListから除く
            for (int i = 0; i < idList.size(); i++) {
                boolean isRemain = false;
                for (int j = 0; j < informationList.size(); j++) {
                    if (informationList.get(j).id.equals(idList.get(i))) {
                        isRemain = true;
                        break;
                    }
                }
                if (!isRemain) {
                    idList.remove(i);
                    i--;
                }
            }
            r.insertOrUpdate(dto);
        });
    }

    public static void insertReadInformationId(@NonNull final String id) {
        final Realm realm = Realm.getDefaultInstance();
        final ReadInformationRealmDTO dto = getReadInformationRealmDTO();
        final RealmList<String> idList = dto.getReadInformationIdList();
        realm.executeTransaction(r -> {
            // The unread count drops by one but never below 0. The id is appended without checking
            // whether it is already in the list.
            int unreadNum = dto.getUnreadInformationNum();
            if (unreadNum > 0) {
                unreadNum--;
                dto.setUnreadInformationNum(unreadNum);
            }
            idList.add(id);
            r.insertOrUpdate(dto);
        });
    }

    public static void deleteReadInformationId() {
        final Realm realm = Realm.getDefaultInstance();
        // After the row is deleted, getReadInformationRealmDTO hands out a new empty row.
        realm.executeTransaction(r -> {
            realm.delete(ReadInformationRealmDTO.class);
        });
        realm.close();
    }

    public static int getUnreadInformationNum() {
        // Reads the count from the stored row, or from a new row when none is stored.
        final ReadInformationRealmDTO dto = getReadInformationRealmDTO();
        return dto.getUnreadInformationNum();
    }

    public static void insertOrUpdateUserProfile(final int genderType, final String birthMonth) {
        // A new row is built from the two values on each call, and insertOrUpdate writes it over
        // any row with the same primary key.
        final UserProfileRealmDTO dto = new UserProfileRealmDTO();
        dto.setGender(genderType);
        dto.setBirthMonth(birthMonth);
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(dto));
        realm.close();
    }

    @NonNull
    public static UserProfileRealmDTO getUserProfile() {
        // Returns the stored profile, or a new unmanaged one when none exists.
        UserProfileRealmDTO dto = Realm.getDefaultInstance().where(UserProfileRealmDTO.class).findFirst();
        if (dto == null) {
           dto = new UserProfileRealmDTO();
        }
        return dto;
    }

    /**
     * Lists every model class the default configuration may hold. A model class missing here
     * cannot be used with the default Realm, and changing the fields of a listed one calls for a
     * higher SCHEMA_VERSION and a Migration step.
     */
    @RealmModule(
            classes = {
                    OnAirSongRealmDTO.class,
                    PopularProgramRealmDTO.class,
                    FavoriteProgramRealmDTO.class,
                    TopicLastModifiedRealmDTO.class,
                    ProgramRealmDTO.class,
                    TopicInformationRealmDTO.class,
                    LastAreaRealmDTO.class,
                    TopicCampaignRealmDTO.class,
                    LastChannelRealmDTO.class,
                    TopicBannerRealmDTO.class,
                    UserRecommendDTO.class,
                    StationLogo.class,
                    ProgramDTO.class,
                    UserRecommendResponse.class,
                    SearchHistoryRealmDTO.class,
                    MyListProgramOwnerDTO.class,
                    MyListProgramListDTO.class,
                    MyListProgramDTO.class,
                    MyListAPIProgramDTO.class,
                    MyListNoaOwnerDTO.class,
                    MyListNoaListDTO.class,
                    MyListNoaDTO.class,
                    MyListAPINoaDTO.class,
                    GenreProgramRealmDTO.class,
                    GenrePersonalityRealmDTO.class,
                    GenreSelectedRealmDTO.class,
                    ProgramGenreRealmDTO.class,
                    ReadInformationRealmDTO.class,
                    UserProfileRealmDTO.class,
            })
    private static class SolvolorRealmModule {}

}
