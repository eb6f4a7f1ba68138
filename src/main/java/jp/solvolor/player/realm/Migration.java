/*
 * Upgrades the on-disk Realm schema step by step through a DynamicRealm, with one block per stored
 * schema version from 0 to 10. Each block that ends in oldVersion++ hands control to the next, so
 * a single migrate call applies every step from the stored version upward. For example, a stored
 * version of 7 runs the blocks for 7, 8, 9 and 10 in turn. Later steps rely on classes that
 * earlier steps created, and from version 7 on most steps check get() for null or hasField before
 * changing anything. newVersion is not read.
 */
package jp.solvolor.player.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Realm calls migrate when the schema version stored in the file is lower than the configured one,
 * and the schema obtained here is changed in place.
 */
public class Migration implements RealmMigration {
    @Override
    @ParametersAreNonnullByDefault
    public void migrate(final DynamicRealm realm, long oldVersion, final long newVersion) {
        // Every step reads and changes this one schema, so a class created in one block is visible
        // to get() in the blocks after it.
        final RealmSchema schema = realm.getSchema();
        // Realm版　0
        if (oldVersion == 0) {
            // フィールドを追加する場合の書き方
            schema.get("FavoriteProgramRealmDTO")
                    .addField("searchTitle", String.class);

            // Incrementing instead of returning lets the version-1 block run next in the same
            // call. The version-0 step requires FavoriteProgramRealmDTO to exist, since get() is
            // used without a null check.
            oldVersion++;
        }
        // Realm版 1
        if (oldVersion == 1) {
            // The class is created only when absent, so a file that already has LastAreaRealmDTO
            // keeps its existing fields and gets none of the ones below.
            if (schema.get("LastAreaRealmDTO") == null) {
                RealmObjectSchema lastAreaSchema = schema.create("LastAreaRealmDTO");
                // id is the primary key, so every LastAreaRealmDTO row must carry a distinct id
                // value.
                lastAreaSchema.addField("id", int.class, FieldAttribute.PRIMARY_KEY);
                lastAreaSchema.addField("lastAreaId", String.class);
                if (lastAreaSchema.hasField("isSaveArea")) {
                    lastAreaSchema.removeField("isSaveArea");
                }
                // Boolean.class yields a nullable field; setNullable(false) on the next line turns
                // it into a required one, so every row must hold true or false.
                lastAreaSchema.addField("isSaveArea", Boolean.class);
                lastAreaSchema.setNullable("isSaveArea", false);
            }
            // The increment sits outside the guard, so control passes to the version-2 block
            // whether or not the class was created.
            oldVersion++;
        }
        // Realm 2 最後に選択したチャンネルのテーブル
        if (oldVersion == 2) {
            // Guarded like the version-1 step: an existing LastChannelRealmDTO is left as it is,
            // and none of the fields below are added to it.
            if (schema.get("LastChannelRealmDTO") == null) {
                RealmObjectSchema lastChannelSchema = schema.create("LastChannelRealmDTO");
                lastChannelSchema.addField("id", int.class, FieldAttribute.PRIMARY_KEY);
                // Primitive types here (boolean, long) create required fields, while String fields
                // are nullable, so a row may hold null in any text column but not in the flags or
                // times.
                lastChannelSchema.addField("isLive", boolean.class);
                lastChannelSchema.addField("ftl", String.class);
                lastChannelSchema.addField("tol", String.class);
                lastChannelSchema.addField("ft", String.class);
                lastChannelSchema.addField("to", String.class);
                lastChannelSchema.addField("title", String.class);
                lastChannelSchema.addField("pfm", String.class);
                lastChannelSchema.addField("url", String.class);
                lastChannelSchema.addField("desc", String.class);
                lastChannelSchema.addField("info", String.class);
                lastChannelSchema.addField("status", String.class);
                lastChannelSchema.addField("ts_in_ng", String.class);
                lastChannelSchema.addField("ts_out_ng", String.class);
                lastChannelSchema.addField("img", String.class);
                lastChannelSchema.addField("time_start", long.class);
                lastChannelSchema.addField("time_end", long.class);
                // Channel
                lastChannelSchema.addField("station_id", String.class);
                // The station_ prefixed fields keep the channel's station data flat in the same
                // row rather than linking to a separate class.
                lastChannelSchema.addField("station_name", String.class);
                lastChannelSchema.addField("station_ascii", String.class);
                lastChannelSchema.addField("station_href", String.class);
                lastChannelSchema.addField("station_area_id", String.class);
                lastChannelSchema.addField("station_area_free", boolean.class);
                lastChannelSchema.addField("station_time_free", boolean.class);
            }
            oldVersion++;
        }
        // Realm 3 検索履歴に必要なテーブル
        if (oldVersion == 3) {
            // 検索履歴Realmテーブル
            RealmObjectSchema searchKeywordSchema = schema.create("SearchHistoryRealmDTO");
            // SearchHistoryRealmDTO is created with no prior get() check, so this step expects the
            // class to be absent.
            searchKeywordSchema.addField("primaryKey", int.class, FieldAttribute.PRIMARY_KEY);
            // addRealmListField with String.class makes a list of plain strings rather than a list
            // of links to other objects.
            searchKeywordSchema.addRealmListField("list", String.class);

            // Realm版 3
            RealmObjectSchema programRealmDTO = schema.get("ProgramRealmDTO");
            // ProgramRealmDTO is fetched or else created, so the additions below always run
            // against a class that exists.
            if (programRealmDTO == null) {
                programRealmDTO = schema.create("ProgramRealmDTO");
            }
            // These fields are added without hasField checks, so this step expects ProgramRealmDTO
            // to lack every one of them.
            programRealmDTO.addField("performer", String.class);
            programRealmDTO.addField("tol", String.class);
            programRealmDTO.addField("ftl", String.class);
            programRealmDTO.addField("ts_in_ng", String.class);
            programRealmDTO.addField("ts_out_ng", String.class);
            programRealmDTO.addField("url", String.class);
            programRealmDTO.addField("dur", String.class);
            programRealmDTO.addField("desc", String.class);
            programRealmDTO.addField("failed_record", String.class);
            programRealmDTO.addField("info", String.class);

            // ProgramDTO 用
            RealmObjectSchema programDTO = schema.get("ProgramDTO");
            // ProgramDTO follows the same get-or-create pattern; the version-8 step later relies
            // on it existing when it adds genre.
            if (programDTO == null) {
                programDTO = schema.create("ProgramDTO");
            }
            programDTO.addField("pfm", String.class);
            programDTO.addField("dur", String.class);
            programDTO.addField("desc", String.class);
            programDTO.addField("url", String.class);
            programDTO.addField("ts_in_ng", String.class);
            programDTO.addField("ts_out_ng", String.class);
            programDTO.addField("failed_record", String.class);
            programDTO.addField("info", String.class);

            oldVersion++;
        }
        // Realm 4 放送局の遅延時間を追加
        if (oldVersion == 4) {
            // There is no null check here, so LastChannelRealmDTO must already exist; the
            // version-2 step creates it when that step runs. station_delay is a primitive long and
            // therefore required.
            schema.get("LastChannelRealmDTO")
                    .addField("station_delay", long.class);

            oldVersion++;
        }
        // Realm 5 トピックバナー用のフィールドを追加
        if (oldVersion == 5) {
            // No step in this method creates TopicBannerRealmDTO, so the class must already be in
            // the file; sortIndex and randIndex are primitive ints and therefore required.
            final RealmObjectSchema topicBannerSchema = schema.get("TopicBannerRealmDTO");
            topicBannerSchema.addField("sortIndex", int.class);
            topicBannerSchema.addField("randIndex", int.class);

            oldVersion++;
        }
        // Builds two parallel groups of classes, one for programs and one for NOA items, each in
        // four levels: API payload, list entry, list and owner. Each class is created before any
        // class that links to it, because addRealmObjectField and addRealmListField take the
        // target's schema object. Every create here is unguarded.
        if (oldVersion == 6) {
            ////////////////////////////////////
            // APIマイリスト系モデル群の追加
            ////////////////////////////////////
            // mylist api用
            RealmObjectSchema myListAPIProgramDTO = schema.create("MyListAPIProgramDTO");
            // The API payload is keyed by a String id, unlike the int keys of the list classes
            // created further down.
            myListAPIProgramDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            myListAPIProgramDTO.addField("stationId", String.class);
            myListAPIProgramDTO.addField("startTime", String.class);
            myListAPIProgramDTO.addField("endTime", String.class);
            myListAPIProgramDTO.addField("title", String.class);
            myListAPIProgramDTO.addField("date", String.class);
            myListAPIProgramDTO.addField("startTimeLabel", String.class);
            myListAPIProgramDTO.addField("endTimeLabel", String.class);
            myListAPIProgramDTO.addField("imageURL", String.class);
            myListAPIProgramDTO.addField("performer", String.class);
            myListAPIProgramDTO.addField("myListTitle", String.class);
            myListAPIProgramDTO.addField("url", String.class);
            myListAPIProgramDTO.addField("desc", String.class);
            myListAPIProgramDTO.addField("info", String.class);
            myListAPIProgramDTO.addField("status", String.class);
            myListAPIProgramDTO.addField("timeShiftInNg", String.class);
            myListAPIProgramDTO.addField("timeShiftOutNg", String.class);
            myListAPIProgramDTO.addField("stationName", String.class);
            // **** 以降、端末用 ****
            myListAPIProgramDTO.addField("alarmEnabled", boolean.class);
            // All of the alarm fields except alarmSound are primitives and so required; alarmSound
            // is a nullable String.
            myListAPIProgramDTO.addField("alarmLast", long.class);
            myListAPIProgramDTO.addField("alarmRepeat", int.class);
            myListAPIProgramDTO.addField("alarmHour", int.class);
            myListAPIProgramDTO.addField("alarmMinute", int.class);
            myListAPIProgramDTO.addField("alarmYear", int.class);
            myListAPIProgramDTO.addField("alarmMonth", int.class);
            myListAPIProgramDTO.addField("alarmDay", int.class);
            myListAPIProgramDTO.addField("alarmWeek", int.class);
            myListAPIProgramDTO.addField("alarmPrior", int.class);
            myListAPIProgramDTO.addField("alarmSound", String.class);
            myListAPIProgramDTO.addField("alarmAutoPlay", int.class);
            myListAPIProgramDTO.addField("alarmNoise", int.class);

            ///////////////////////
            // Program
            ///////////////////////
            RealmObjectSchema myListProgramDTO = schema.create("MyListProgramDTO");
            // A MyListProgramDTO row links to at most one MyListAPIProgramDTO through program, and
            // that object link may be null.
            myListProgramDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            myListProgramDTO.addField("version", String.class);
            myListProgramDTO.addField("key", String.class);
            myListProgramDTO.addField("addedAt", String.class);
            // 同期判断
            myListProgramDTO.addField("isSynced", boolean.class);
            // Programデータ
            myListProgramDTO.addRealmObjectField("program", myListAPIProgramDTO);
            ////////////////////////
            // プログラムリスト
            ////////////////////////
            RealmObjectSchema myListProgramListDTO = schema.create("MyListProgramListDTO");
            // MyListProgramListDTO holds an ordered programs list of MyListProgramDTO rows under
            // an int primary key.
            myListProgramListDTO.addField("id", int.class, FieldAttribute.PRIMARY_KEY);
            myListProgramListDTO.addField("label", String.class);
            myListProgramListDTO.addField("version", String.class);
            // プログラム関連
            myListProgramListDTO.addRealmListField("programs", myListProgramDTO);

            ////////////////////////
            // マイリストのオーナー
            ////////////////////////
            RealmObjectSchema myListProgramOwnerDTO = schema.create("MyListProgramOwnerDTO");
            myListProgramOwnerDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            // The field is spelled myLists here and mylists on MyListNoaOwnerDTO; Realm field
            // names are case-sensitive, so each spelling stands as written.
            myListProgramOwnerDTO.addRealmListField("myLists", myListProgramListDTO);

            ////////////////////////////////////////////////////////////////////
            // NOA リスト系モデル群
            ///////////////////////////////////////////////////////////////////
            RealmObjectSchema myListAPINoaDTO = schema.create("MyListAPINoaDTO");
            // The NOA group repeats the program group's shape: API payload, entry with isSynced,
            // list and owner.
            myListAPINoaDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            myListAPINoaDTO.addField("itemId", String.class);
            myListAPINoaDTO.addField("title", String.class);
            myListAPINoaDTO.addField("artist", String.class);
            myListAPINoaDTO.addField("imageURL", String.class);
            myListAPINoaDTO.addField("timestamp", String.class);
            myListAPINoaDTO.addField("amazon", String.class);
            myListAPINoaDTO.addField("recochoku", String.class);
            myListAPINoaDTO.addField("programTitle", String.class);

            ///////////////////////
            // NOA
            ///////////////////////
            RealmObjectSchema myListNoaDTO = schema.create("MyListNoaDTO");
            myListNoaDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            myListNoaDTO.addField("version", String.class);
            myListNoaDTO.addField("key", String.class);
            myListNoaDTO.addField("addedAt", String.class);
            // 同期判断
            myListNoaDTO.addField("isSynced", boolean.class);
            // Noaデータ
            myListNoaDTO.addRealmObjectField("noa", myListAPINoaDTO);
            ////////////////////////
            // NOAリスト
            ////////////////////////
            RealmObjectSchema myListNoaListDTO = schema.create("MyListNoaListDTO");
            myListNoaListDTO.addField("id", int.class, FieldAttribute.PRIMARY_KEY);
            myListNoaListDTO.addField("label", String.class);
            myListNoaListDTO.addField("version", String.class);
            // NOA
            myListNoaListDTO.addRealmListField("noas", myListNoaDTO);

            ////////////////////////
            // マイリストのオーナー
            ////////////////////////
            RealmObjectSchema myListNoaOwnerDTO = schema.create("MyListNoaOwnerDTO");
            myListNoaOwnerDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            myListNoaOwnerDTO.addRealmListField("mylists", myListNoaListDTO);

            // Because step 6 increments, a file at version 6 also runs step 7, which then finds
            // every class present and skips all of its creation.
            oldVersion++;
        }
        // Realm 7 再編 (テーブルが存在しないことがあるため、無い場合のみ作成する)
        if (oldVersion == 7) {
            ////////////////////////////////////
            // APIマイリスト系モデル群の追加
            ////////////////////////////////////
            // mylist api用
            RealmObjectSchema myListAPIProgramDTO = schema.get("MyListAPIProgramDTO");
            // Each class from step 6 is created only when get() returns null. An existing class is
            // kept as it is and reused as the link target, without its fields being checked.
            if (myListAPIProgramDTO == null) {
                myListAPIProgramDTO = schema.create("MyListAPIProgramDTO");
                myListAPIProgramDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                myListAPIProgramDTO.addField("stationId", String.class);
                myListAPIProgramDTO.addField("startTime", String.class);
                myListAPIProgramDTO.addField("endTime", String.class);
                myListAPIProgramDTO.addField("title", String.class);
                myListAPIProgramDTO.addField("date", String.class);
                myListAPIProgramDTO.addField("startTimeLabel", String.class);
                myListAPIProgramDTO.addField("endTimeLabel", String.class);
                myListAPIProgramDTO.addField("imageURL", String.class);
                myListAPIProgramDTO.addField("performer", String.class);
                myListAPIProgramDTO.addField("myListTitle", String.class);
                myListAPIProgramDTO.addField("url", String.class);
                myListAPIProgramDTO.addField("desc", String.class);
                myListAPIProgramDTO.addField("info", String.class);
                myListAPIProgramDTO.addField("status", String.class);
                myListAPIProgramDTO.addField("timeShiftInNg", String.class);
                myListAPIProgramDTO.addField("timeShiftOutNg", String.class);
                myListAPIProgramDTO.addField("stationName", String.class);
                // **** 以降、端末用 ****
                myListAPIProgramDTO.addField("alarmEnabled", boolean.class);
                myListAPIProgramDTO.addField("alarmLast", long.class);
                myListAPIProgramDTO.addField("alarmRepeat", int.class);
                myListAPIProgramDTO.addField("alarmHour", int.class);
                myListAPIProgramDTO.addField("alarmMinute", int.class);
                myListAPIProgramDTO.addField("alarmYear", int.class);
                myListAPIProgramDTO.addField("alarmMonth", int.class);
                myListAPIProgramDTO.addField("alarmDay", int.class);
                myListAPIProgramDTO.addField("alarmWeek", int.class);
                myListAPIProgramDTO.addField("alarmPrior", int.class);
                myListAPIProgramDTO.addField("alarmSound", String.class);
                myListAPIProgramDTO.addField("alarmAutoPlay", int.class);
                myListAPIProgramDTO.addField("alarmNoise", int.class);
            }

            ///////////////////////
            // Program
            ///////////////////////
            RealmObjectSchema myListProgramDTO = schema.get("MyListProgramDTO");
            // If MyListAPIProgramDTO already existed, myListAPIProgramDTO holds the fetched
            // schema, so the program link still points at that class.
            if (myListProgramDTO == null) {
                myListProgramDTO = schema.create("MyListProgramDTO");
                myListProgramDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                myListProgramDTO.addField("version", String.class);
                myListProgramDTO.addField("key", String.class);
                myListProgramDTO.addField("addedAt", String.class);
                // 同期判断
                myListProgramDTO.addField("isSynced", boolean.class);
                // Programデータ
                myListProgramDTO.addRealmObjectField("program", myListAPIProgramDTO);
            }
            ////////////////////////
            // プログラムリスト
            ////////////////////////
            RealmObjectSchema myListProgramListDTO = schema.get("MyListProgramListDTO");
            // MyListProgramListDTO is checked only after MyListProgramDTO, so its programs list
            // always has a target schema to point at.
            if (myListProgramListDTO == null) {
                myListProgramListDTO = schema.create("MyListProgramListDTO");
                myListProgramListDTO.addField("id", int.class, FieldAttribute.PRIMARY_KEY);
                myListProgramListDTO.addField("label", String.class);
                myListProgramListDTO.addField("version", String.class);
                // プログラム関連
                myListProgramListDTO.addRealmListField("programs", myListProgramDTO);
            }
            ////////////////////////
            // マイリストのオーナー
            ////////////////////////
            RealmObjectSchema myListProgramOwnerDTO = schema.get("MyListProgramOwnerDTO");
            // The owner is handled last because its myLists field needs the list class fetched or
            // created just above.
            if (myListProgramOwnerDTO == null) {
                myListProgramOwnerDTO = schema.create("MyListProgramOwnerDTO");
                myListProgramOwnerDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                myListProgramOwnerDTO.addRealmListField("myLists", myListProgramListDTO);
            }

            ////////////////////////////////////////////////////////////////////
            // NOA リスト系モデル群
            ///////////////////////////////////////////////////////////////////
            RealmObjectSchema myListAPINoaDTO = schema.get("MyListAPINoaDTO");
            // The NOA group is re-checked in the same order, with target classes handled before
            // the classes that link to them.
            if (myListAPINoaDTO == null) {
                myListAPINoaDTO = schema.create("MyListAPINoaDTO");
                myListAPINoaDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                myListAPINoaDTO.addField("itemId", String.class);
                myListAPINoaDTO.addField("title", String.class);
                myListAPINoaDTO.addField("artist", String.class);
                myListAPINoaDTO.addField("imageURL", String.class);
                myListAPINoaDTO.addField("timestamp", String.class);
                myListAPINoaDTO.addField("amazon", String.class);
                myListAPINoaDTO.addField("recochoku", String.class);
                myListAPINoaDTO.addField("programTitle", String.class);
            }

            ///////////////////////
            // NOA
            ///////////////////////
            RealmObjectSchema myListNoaDTO = schema.get("MyListNoaDTO");
            if (myListNoaDTO == null) {
                myListNoaDTO = schema.create("MyListNoaDTO");
                myListNoaDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                myListNoaDTO.addField("version", String.class);
                myListNoaDTO.addField("key", String.class);
                myListNoaDTO.addField("addedAt", String.class);
                // 同期判断
                myListNoaDTO.addField("isSynced", boolean.class);
                // Noaデータ
                myListNoaDTO.addRealmObjectField("noa", myListAPINoaDTO);
            }
            ////////////////////////
            // NOAリスト
            ////////////////////////
            RealmObjectSchema myListNoaListDTO = schema.get("MyListNoaListDTO");
            if (myListNoaListDTO == null) {
                myListNoaListDTO = schema.create("MyListNoaListDTO");
                myListNoaListDTO.addField("id", int.class, FieldAttribute.PRIMARY_KEY);
                myListNoaListDTO.addField("label", String.class);
                myListNoaListDTO.addField("version", String.class);
                // NOA
                myListNoaListDTO.addRealmListField("noas", myListNoaDTO);
            }

            ////////////////////////
            // マイリストのオーナー
            ////////////////////////
            RealmObjectSchema myListNoaOwnerDTO = schema.get("MyListNoaOwnerDTO");
            if (myListNoaOwnerDTO == null) {
                myListNoaOwnerDTO = schema.create("MyListNoaOwnerDTO");
                myListNoaOwnerDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                myListNoaOwnerDTO.addRealmListField("mylists", myListNoaListDTO);
            }

            // Control then moves on to the genre step for version 8.
            oldVersion++;
        }
        // Realm 8 ジャンル (テーブルが存在しないことがあるため、無い場合のみ作成する)
        if (oldVersion == 8) {
            // ジャンルデータ
            RealmObjectSchema genrePersonalityRealmDTO = schema.get("GenrePersonalityRealmDTO");
            // The genre classes are handled first because ProgramGenreRealmDTO below links to
            // GenreProgramRealmDTO and GenrePersonalityRealmDTO.
            if (genrePersonalityRealmDTO == null) {
                genrePersonalityRealmDTO = schema.create("GenrePersonalityRealmDTO");
                genrePersonalityRealmDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                genrePersonalityRealmDTO.addField("name", String.class);
                genrePersonalityRealmDTO.addField("index", int.class);
            }
            RealmObjectSchema genreProgramRealmDTO = schema.get("GenreProgramRealmDTO");
            if (genreProgramRealmDTO == null) {
                genreProgramRealmDTO = schema.create("GenreProgramRealmDTO");
                genreProgramRealmDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                genreProgramRealmDTO.addField("name", String.class);
                genreProgramRealmDTO.addField("index", int.class);
            }
            RealmObjectSchema genreSelectedRealmDTO = schema.get("GenreSelectedRealmDTO");
            // GenreSelectedRealmDTO has no index field, unlike the other two genre classes, and no
            // other class links to it here.
            if (genreSelectedRealmDTO == null) {
                genreSelectedRealmDTO = schema.create("GenreSelectedRealmDTO");
                genreSelectedRealmDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                genreSelectedRealmDTO.addField("name", String.class);
            }
            RealmObjectSchema programGenreRealmDTO = schema.get("ProgramGenreRealmDTO");
            // ProgramGenreRealmDTO has no primary key and holds only two object links. If it
            // already existed, the fetched schema is still what the genre fields below point at.
            if (programGenreRealmDTO == null) {
                programGenreRealmDTO = schema.create("ProgramGenreRealmDTO");
                programGenreRealmDTO.addRealmObjectField("genreProgram", genreProgramRealmDTO);
                programGenreRealmDTO.addRealmObjectField("genrePersonality", genrePersonalityRealmDTO);
            }

            // 番組系のテーブルにジャンルを追加
            final RealmObjectSchema programDTO = schema.get("ProgramDTO");
            // ProgramDTO and ProgramRealmDTO are used without null checks, so both must exist;
            // step 3 creates either one when it is missing. The hasField guard keeps genre from
            // being added a second time.
            if (!programDTO.hasField("genre")) {
                programDTO.addRealmObjectField("genre", programGenreRealmDTO);
            }
            final RealmObjectSchema programRealmDTO = schema.get("ProgramRealmDTO");
            if (!programRealmDTO.hasField("genre")) {
                programRealmDTO.addRealmObjectField("genre", programGenreRealmDTO);
            }
            final RealmObjectSchema lastChannelRealmDTO = schema.get("LastChannelRealmDTO");
            // tag_list is a list of plain strings on LastChannelRealmDTO, added only when the
            // field is missing.
            if (!lastChannelRealmDTO.hasField("tag_list")) {
                lastChannelRealmDTO.addRealmListField("tag_list", String.class);
            }

            oldVersion++;
        }
        if (oldVersion == 9) {
            // お知らせ既読情報のテーブル
            RealmObjectSchema readInfoRealmDTO = schema.get("ReadInformationRealmDTO");
            // ReadInformationRealmDTO pairs an int key with a required unread count and a list of
            // String ids.
            if (readInfoRealmDTO == null) {
                readInfoRealmDTO = schema.create("ReadInformationRealmDTO");
                readInfoRealmDTO.addField("id", int.class, FieldAttribute.PRIMARY_KEY);
                readInfoRealmDTO.addField("unreadInformationNum", int.class);
                readInfoRealmDTO.addRealmListField("readInformationIdList", String.class);
            }
            final RealmObjectSchema myListProgramDTO = schema.get("MyListProgramDTO");
            // week is a required int on MyListProgramDTO, which step 6 or step 7 creates; hasField
            // skips the addition when the field is already present.
            if (!myListProgramDTO.hasField("week")) {
                myListProgramDTO.addField("week", int.class);
            }
            oldVersion++;
        }

        // This is the last step in the chain and has no oldVersion++, so control leaves migrate
        // once UserProfileRealmDTO is in place.
        if (oldVersion == 10) {
            // ユーザー情報のRealmテーブル
            RealmObjectSchema userProfileRealmDTO = schema.get("UserProfileRealmDTO");
            if (userProfileRealmDTO == null) {
                userProfileRealmDTO = schema.create("UserProfileRealmDTO");
                // The profile is keyed by a String id; gender is a required int, while birthMonth
                // is a nullable String.
                userProfileRealmDTO.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                userProfileRealmDTO.addField("gender", int.class);
                userProfileRealmDTO.addField("birthMonth", String.class);
            }
        }
    }
}
