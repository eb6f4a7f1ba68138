/*
 * Realm calls into this mediator for every step that needs a concrete model type: building the
 * expected schema and column info, constructing objects for stored rows, copying and inserting
 * objects, importing JSON and making detached copies. Each method first settles on one model
 * class, either from its Class argument or from an object's runtime class, stepping up from a
 * proxy subclass to the model it extends. It then hands off to the static method of the same name
 * on that class's proxy. Apart from the per-thread object context that newInstance sets and
 * clears, the mediator keeps no mutable state.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.solvolor.player.model.station.UserRecommendResponse;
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
import jp.solvolor.player.realm.model.PopularProgramRealmDTO;
import jp.solvolor.player.realm.model.ReadInformationRealmDTO;
import jp.solvolor.player.realm.model.SearchHistoryRealmDTO;
import jp.solvolor.player.realm.model.TopicInformationRealmDTO;
import jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO;
import jp.solvolor.player.realm.model.UserProfileRealmDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes every schema and object operation for this module's 29 model classes to the matching
 * per-class RealmProxy by exact class comparison. The classes come from two packages,
 * jp.solvolor.player.realm.model and jp.solvolor.player.model.station, but they share one flat set of
 * simple names through getSimpleClassNameImpl and getClazzImpl. No two of them may have the same
 * simple name, or the name lookup could only ever return the first.
 */
@RealmModule
class SolvolorRealmModuleMediator extends RealmProxyMediator {

    /**
     * Holds the 29 model classes of this module; the static block below builds it once and
     * getModelClasses returns it unchanged. Every class added here needs a branch in each dispatch
     * chain of this class. A class that is listed but has no branch would still appear in
     * getModelClasses, yet it would reach getMissingProxyClassException in createColumnInfo,
     * newInstance, copyOrUpdate and the rest. A HashSet keeps no order, so nothing may depend on
     * the order of the add calls.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The capacity of 29 only sizes the backing table for the entries that follow. The local
        // stays modifiable until it is wrapped at the end of the block, and no other reference to
        // it leaves the block.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(29);
        // Entries are written fully qualified even when the type is imported, so classes from the
        // realm.model and station packages read alike. Adding the same class twice would leave the
        // set size unchanged, because HashSet ignores the repeat.
        modelClasses.add(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.MyListNoaListDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.LastChannelRealmDTO.class);
        // TopicCampaignRealmDTO is the first entry that hasPrimaryKeyImpl does not name. That
        // method reports false for it and for seven others here: OnAirSongRealmDTO,
        // ProgramGenreRealmDTO, TopicBannerRealmDTO, ProgramDTO, ProgramRealmDTO, StationLogo and
        // UserRecommendDTO.
        modelClasses.add(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class);
        // UserRecommendResponse is one of four entries from the station package, with ProgramDTO,
        // StationLogo and UserRecommendDTO; the other 25 come from realm.model. Their proxies
        // follow the same naming pattern with that package in the name, for example
        // io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.
        modelClasses.add(jp.solvolor.player.model.station.UserRecommendResponse.class);
        modelClasses.add(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.MyListProgramDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.UserProfileRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.LastAreaRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.MyListNoaDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class);
        // ProgramDTO and ProgramRealmDTO are separate entries with separate proxies and separate
        // column info types. The name lookups can tell them apart only because String.equals
        // compares whole strings.
        modelClasses.add(jp.solvolor.player.model.station.ProgramDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.MyListAPINoaDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.ProgramRealmDTO.class);
        modelClasses.add(jp.solvolor.player.model.station.StationLogo.class);
        modelClasses.add(jp.solvolor.player.realm.model.MyListProgramListDTO.class);
        modelClasses.add(jp.solvolor.player.model.station.UserRecommendDTO.class);
        modelClasses.add(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class);
        // Wrapping with Collections.unmodifiableSet makes add, remove and clear on the stored view
        // throw UnsupportedOperationException. Every caller of getModelClasses can therefore share
        // this one instance without being able to change which classes the module registers.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on every call. The keys are the model classes, not their proxies, and each
     * value comes from that proxy's static getExpectedObjectSchemaInfo. Because the map is fresh
     * each time, a caller that edits it changes only its own copy. The key set has to match
     * MODEL_CLASSES: a class added there but not here gets no entry in the map this method
     * returns.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // 29 is only an initial capacity. The HashMap grows if more entries are put, so the number
        // does not cap how many classes the map can hold.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(29);
        // Each put is independent, so the order of the puts has no effect. A repeated key would
        // overwrite the earlier value and leave fewer than 29 entries.
        infoMap.put(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class, io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class, io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class, io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.MyListNoaListDTO.class, io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class, io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.LastChannelRealmDTO.class, io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class, io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        // Keys from the station package share the map with the realm.model keys. HashMap tells
        // them apart by Class identity, not by name, so two classes with the same simple name
        // could both be keys here. Only the name-based lookups further down cannot tell such
        // classes apart.
        infoMap.put(jp.solvolor.player.model.station.UserRecommendResponse.class, io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class, io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class, io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class, io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.MyListProgramDTO.class, io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.UserProfileRealmDTO.class, io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.LastAreaRealmDTO.class, io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class, io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.MyListNoaDTO.class, io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class, io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class, io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class, io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class, io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class, io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class, io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.model.station.ProgramDTO.class, io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.MyListAPINoaDTO.class, io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.ProgramRealmDTO.class, io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.model.station.StationLogo.class, io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.MyListProgramListDTO.class, io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.model.station.UserRecommendDTO.class, io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class, io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.getExpectedObjectSchemaInfo());
        // The 29 puts above use 29 distinct keys, so the returned map holds exactly 29 entries,
        // one for each class in MODEL_CLASSES.
        return infoMap;
    }

    /**
     * Returns the column metadata for one model class. The proxy's static createColumnInfo builds
     * it from the schemaInfo passed in, and the mediator adds nothing of its own. The match uses
     * Class.equals, which is identity for Class objects, so the argument must be the model class
     * itself. A managed object's runtime class is a proxy subclass, matches no branch, and ends in
     * the exception at the end.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // The base mediator's check runs before any comparison, so anything it rejects fails here
        // and never reaches the chain below.
        checkClass(clazz);

        // Each test is a plain identity comparison, so at most 29 run before a match or the throw.
        // Since the 29 classes are distinct, at most one branch can match. The order of the tests
        // changes only how many comparisons run, never which proxy is chosen.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        // ProgramDTO from the station package and ProgramRealmDTO from realm.model each reach only
        // their own proxy here. Calling with one of them never returns the column info of the
        // other.
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.createColumnInfo(schemaInfo);
        }
        // Reached only when clazz equals none of the 29 classes, for example a proxy subclass or a
        // model from another module. The exception object comes from the base mediator and is
        // thrown here, so the method never returns null.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Maps a model class to the name the schema uses for it, which in every branch is the simple
     * class name without its package. Like createColumnInfo, it needs the exact model class. Its
     * literals must stay identical to the ones getClazzImpl tests, or the round trip from class to
     * name and back breaks for the class whose strings differ.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // Worked round trip: GenrePersonalityRealmDTO.class yields "GenrePersonalityRealmDTO"
        // here, and getClazzImpl turns that string back into GenrePersonalityRealmDTO.class. Each
        // literal equals the class's simple name, but it is written out by hand, so renaming a
        // model class leaves the string here as it was.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return "GenrePersonalityRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return "FavoriteProgramRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return "GenreSelectedRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return "MyListNoaListDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return "SearchHistoryRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return "LastChannelRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return "TopicCampaignRealmDTO";
        }
        // UserRecommendResponse loses its station package just as the realm.model classes lose
        // theirs. The returned name alone does not show which package a class came from.
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return "UserRecommendResponse";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return "MyListAPIProgramDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return "TopicLastModifiedRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return "TopicInformationRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return "MyListProgramDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return "UserProfileRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return "LastAreaRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return "ReadInformationRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return "MyListNoaDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return "PopularProgramRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return "MyListProgramOwnerDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return "OnAirSongRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return "GenreProgramRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return "ProgramGenreRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return "TopicBannerRealmDTO";
        }
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return "ProgramDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return "MyListAPINoaDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return "ProgramRealmDTO";
        }
        // StationLogo is returned as the bare "StationLogo", with no suffix like most realm.model
        // names carry. The name is taken exactly as the class is called, not built from a pattern.
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return "StationLogo";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return "MyListProgramListDTO";
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return "UserRecommendDTO";
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return "MyListNoaOwnerDTO";
        }
        // An unknown class or a proxy class ends here and does not get a name derived by
        // reflection. Only the 29 listed classes ever produce a name.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Does the reverse of getSimpleClassNameImpl: turns a schema name back into its model class by
     * exact, case-sensitive String.equals. Example: "StationLogo" returns
     * jp.solvolor.player.model.station.StationLogo.class. "stationlogo", "StationLogo " with a
     * trailing space, or the fully qualified name match no branch and reach the exception at the
     * end.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        // The name check from the base mediator runs before the first className.equals call below.
        // For any input it rejects, its failure is the one the caller sees.
        checkClassName(className);

        // Each test compares the whole string, so no name matches by prefix. "MyListNoaDTO",
        // "MyListNoaListDTO" and "MyListNoaOwnerDTO" each reach only their own branch, whatever
        // order the tests come in.
        if (className.equals("GenrePersonalityRealmDTO")) {
            return jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class;
        }
        if (className.equals("FavoriteProgramRealmDTO")) {
            return jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class;
        }
        if (className.equals("GenreSelectedRealmDTO")) {
            return jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class;
        }
        if (className.equals("MyListNoaListDTO")) {
            return jp.solvolor.player.realm.model.MyListNoaListDTO.class;
        }
        if (className.equals("SearchHistoryRealmDTO")) {
            return jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class;
        }
        if (className.equals("LastChannelRealmDTO")) {
            return jp.solvolor.player.realm.model.LastChannelRealmDTO.class;
        }
        if (className.equals("TopicCampaignRealmDTO")) {
            return jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class;
        }
        if (className.equals("UserRecommendResponse")) {
            return jp.solvolor.player.model.station.UserRecommendResponse.class;
        }
        if (className.equals("MyListAPIProgramDTO")) {
            return jp.solvolor.player.realm.model.MyListAPIProgramDTO.class;
        }
        if (className.equals("TopicLastModifiedRealmDTO")) {
            return jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class;
        }
        if (className.equals("TopicInformationRealmDTO")) {
            return jp.solvolor.player.realm.model.TopicInformationRealmDTO.class;
        }
        if (className.equals("MyListProgramDTO")) {
            return jp.solvolor.player.realm.model.MyListProgramDTO.class;
        }
        if (className.equals("UserProfileRealmDTO")) {
            return jp.solvolor.player.realm.model.UserProfileRealmDTO.class;
        }
        if (className.equals("LastAreaRealmDTO")) {
            return jp.solvolor.player.realm.model.LastAreaRealmDTO.class;
        }
        if (className.equals("ReadInformationRealmDTO")) {
            return jp.solvolor.player.realm.model.ReadInformationRealmDTO.class;
        }
        if (className.equals("MyListNoaDTO")) {
            return jp.solvolor.player.realm.model.MyListNoaDTO.class;
        }
        if (className.equals("PopularProgramRealmDTO")) {
            return jp.solvolor.player.realm.model.PopularProgramRealmDTO.class;
        }
        if (className.equals("MyListProgramOwnerDTO")) {
            return jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class;
        }
        if (className.equals("OnAirSongRealmDTO")) {
            return jp.solvolor.player.realm.model.OnAirSongRealmDTO.class;
        }
        if (className.equals("GenreProgramRealmDTO")) {
            return jp.solvolor.player.realm.model.GenreProgramRealmDTO.class;
        }
        if (className.equals("ProgramGenreRealmDTO")) {
            return jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class;
        }
        if (className.equals("TopicBannerRealmDTO")) {
            return jp.solvolor.player.realm.model.TopicBannerRealmDTO.class;
        }
        if (className.equals("ProgramDTO")) {
            return jp.solvolor.player.model.station.ProgramDTO.class;
        }
        if (className.equals("MyListAPINoaDTO")) {
            return jp.solvolor.player.realm.model.MyListAPINoaDTO.class;
        }
        if (className.equals("ProgramRealmDTO")) {
            return jp.solvolor.player.realm.model.ProgramRealmDTO.class;
        }
        if (className.equals("StationLogo")) {
            return jp.solvolor.player.model.station.StationLogo.class;
        }
        if (className.equals("MyListProgramListDTO")) {
            return jp.solvolor.player.realm.model.MyListProgramListDTO.class;
        }
        if (className.equals("UserRecommendDTO")) {
            return jp.solvolor.player.model.station.UserRecommendDTO.class;
        }
        if (className.equals("MyListNoaOwnerDTO")) {
            return jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class;
        }
        // Uses the String overload of getMissingProxyClassException, since there is no Class to
        // report. An unknown name never maps to null.
        throw getMissingProxyClassException(className);
    }

    /**
     * Unlike the other methods here, this one tests with isAssignableFrom. It is true for a listed
     * class and for any subclass of it, proxies included: the proxy class of a managed
     * FavoriteProgramRealmDTO gives true, just as FavoriteProgramRealmDTO.class does. A class
     * outside the module is not an error here. It simply yields false, where the exact-match
     * methods would throw.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        // 21 classes are listed. The other 8 of the 29, such as TopicCampaignRealmDTO,
        // OnAirSongRealmDTO and StationLogo, fail every test and get false. The || chain stops at
        // the first true, so GenrePersonalityRealmDTO costs one test, while a class without a
        // primary key runs all 21. These 21 are also the only model types imported, which is why
        // they alone appear unqualified.
        return GenrePersonalityRealmDTO.class.isAssignableFrom(clazz) ||
                FavoriteProgramRealmDTO.class.isAssignableFrom(clazz) ||
                GenreSelectedRealmDTO.class.isAssignableFrom(clazz) ||
                MyListNoaListDTO.class.isAssignableFrom(clazz) ||
                SearchHistoryRealmDTO.class.isAssignableFrom(clazz) ||
                LastChannelRealmDTO.class.isAssignableFrom(clazz) ||
                UserRecommendResponse.class.isAssignableFrom(clazz) ||
                MyListAPIProgramDTO.class.isAssignableFrom(clazz) ||
                TopicLastModifiedRealmDTO.class.isAssignableFrom(clazz) ||
                TopicInformationRealmDTO.class.isAssignableFrom(clazz) ||
                MyListProgramDTO.class.isAssignableFrom(clazz) ||
                UserProfileRealmDTO.class.isAssignableFrom(clazz) ||
                LastAreaRealmDTO.class.isAssignableFrom(clazz) ||
                ReadInformationRealmDTO.class.isAssignableFrom(clazz) ||
                MyListNoaDTO.class.isAssignableFrom(clazz) ||
                PopularProgramRealmDTO.class.isAssignableFrom(clazz) ||
                MyListProgramOwnerDTO.class.isAssignableFrom(clazz) ||
                GenreProgramRealmDTO.class.isAssignableFrom(clazz) ||
                MyListAPINoaDTO.class.isAssignableFrom(clazz) ||
                MyListProgramListDTO.class.isAssignableFrom(clazz) ||
                MyListNoaOwnerDTO.class.isAssignableFrom(clazz);
    }

    /**
     * Builds the Java object that stands for an existing row. The realm, row, column info,
     * default-value flag and excluded fields are not passed to the proxy constructor. They are
     * placed in the calling thread's object context first, and the no-argument constructor runs
     * while they are there. The try and finally keep that context from outliving this call on any
     * path, including the exception for an unknown class.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // BaseRealm.objectContext.get() returns the context of the current thread, so calls
        // running on different threads do not see each other's values.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm arrives typed as Object and is cast to BaseRealm here. This line is inside
            // the try, so the finally clause still runs if the cast fails. Setting the values
            // before any constructor call below means they are already in place when a proxy is
            // built.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // The class check comes after the context is filled. If it rejects a class, the
            // finally clause still clears the values just stored.
            checkClass(clazz);

            // clazz.cast returns the new proxy typed as E. The proxy extends
            // GenrePersonalityRealmDTO, which is why copyOrUpdate and the other methods can reach
            // the model class through getSuperclass, so the cast holds whenever this branch is
            // taken.
            if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy());
            }
            // Station-package classes get their proxies the same way. The proxy name carries
            // jp.solvolor.player.model.station, and that is the only difference from the
            // realm.model branches.
            if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy());
            }
            // ProgramRealmDTO gets a ProgramRealmDTO proxy, never the ProgramDTO one. The two
            // branches are far apart in the chain, and nothing here relates them.
            if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy());
            }
            if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
                return clazz.cast(new io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy());
            }
            // An unknown class throws from inside the try, so the finally below clears the context
            // before the exception leaves the method.
            throw getMissingProxyClassException(clazz);
        } finally {
            // Clearing on every exit matters because the context belongs to the thread. Values
            // left behind would still be present for later work on that same thread.
            objectContext.clear();
        }
    }

    /**
     * Returns the unmodifiable set built in the static block, the same instance on every call. No
     * copy is made, and the caller cannot change it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into the realm, or updates the stored object when update is set, by handing it to
     * the matching proxy along with that class's column info from the realm's schema. The class
     * comes from the object, not from an argument: a managed instance's runtime class is the
     * proxy, and getSuperclass yields the model class. update, cache and flags pass through
     * untouched, so their meaning is set by the proxy.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Trace for a managed GenrePersonalityRealmDTO: its runtime class is the proxy,
        // getSuperclass gives GenrePersonalityRealmDTO.class, and this branch matches.
        // realm.getSchema().getColumnInfo then looks up the column info for that class. The
        // downcast to GenrePersonalityRealmDTOColumnInfo expects the schema to hold what this
        // proxy's createColumnInfo produced. An unmanaged instance skips the superclass step and
        // lands on the same branch.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.GenrePersonalityRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class), (jp.solvolor.player.realm.model.GenrePersonalityRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.FavoriteProgramRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class), (jp.solvolor.player.realm.model.FavoriteProgramRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.GenreSelectedRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class), (jp.solvolor.player.realm.model.GenreSelectedRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.MyListNoaListDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.MyListNoaListDTO.class), (jp.solvolor.player.realm.model.MyListNoaListDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.SearchHistoryRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class), (jp.solvolor.player.realm.model.SearchHistoryRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.LastChannelRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.LastChannelRealmDTO.class), (jp.solvolor.player.realm.model.LastChannelRealmDTO) obj, update, cache, flags));
        }
        // hasPrimaryKeyImpl reports false for TopicCampaignRealmDTO, yet the update flag still
        // goes to its proxy unchanged. How that proxy treats the flag is decided there, not here.
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.TopicCampaignRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class), (jp.solvolor.player.realm.model.TopicCampaignRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.UserRecommendResponseColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.model.station.UserRecommendResponse.class), (jp.solvolor.player.model.station.UserRecommendResponse) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.MyListAPIProgramDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class), (jp.solvolor.player.realm.model.MyListAPIProgramDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.TopicLastModifiedRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class), (jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.TopicInformationRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class), (jp.solvolor.player.realm.model.TopicInformationRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.MyListProgramDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.MyListProgramDTO.class), (jp.solvolor.player.realm.model.MyListProgramDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.UserProfileRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.UserProfileRealmDTO.class), (jp.solvolor.player.realm.model.UserProfileRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.LastAreaRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.LastAreaRealmDTO.class), (jp.solvolor.player.realm.model.LastAreaRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.ReadInformationRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class), (jp.solvolor.player.realm.model.ReadInformationRealmDTO) obj, update, cache, flags));
        }
        // MyListNoaDTO, MyListNoaListDTO, MyListNoaOwnerDTO and MyListAPINoaDTO each have their
        // own branch, proxy and column info type. Similar names do not share a code path in this
        // method.
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.MyListNoaDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.MyListNoaDTO.class), (jp.solvolor.player.realm.model.MyListNoaDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.PopularProgramRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class), (jp.solvolor.player.realm.model.PopularProgramRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.MyListProgramOwnerDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class), (jp.solvolor.player.realm.model.MyListProgramOwnerDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.OnAirSongRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class), (jp.solvolor.player.realm.model.OnAirSongRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.GenreProgramRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class), (jp.solvolor.player.realm.model.GenreProgramRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.ProgramGenreRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class), (jp.solvolor.player.realm.model.ProgramGenreRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.TopicBannerRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class), (jp.solvolor.player.realm.model.TopicBannerRealmDTO) obj, update, cache, flags));
        }
        // The column info for ProgramDTO is cast to ProgramDTOColumnInfo, while ProgramRealmDTO
        // further down uses ProgramRealmDTOColumnInfo. Each is looked up under its own Class, so
        // the two never mix.
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.ProgramDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.model.station.ProgramDTO.class), (jp.solvolor.player.model.station.ProgramDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.MyListAPINoaDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.MyListAPINoaDTO.class), (jp.solvolor.player.realm.model.MyListAPINoaDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.ProgramRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.ProgramRealmDTO.class), (jp.solvolor.player.realm.model.ProgramRealmDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.StationLogoColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.model.station.StationLogo.class), (jp.solvolor.player.model.station.StationLogo) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.MyListProgramListDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.MyListProgramListDTO.class), (jp.solvolor.player.realm.model.MyListProgramListDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.UserRecommendDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.model.station.UserRecommendDTO.class), (jp.solvolor.player.model.station.UserRecommendDTO) obj, update, cache, flags));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.MyListNoaOwnerDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class), (jp.solvolor.player.realm.model.MyListNoaOwnerDTO) obj, update, cache, flags));
        }
        // A plain subclass of a model that is not a proxy keeps its own class from the instanceof
        // test. It equals none of the 29 and ends here, as does any class from outside the module.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Writes one object and returns the long that its proxy's static insert produces. The class is
     * found exactly as in copyOrUpdate. Here there is no column info lookup, and the cache maps
     * objects to longs. The proxy can use it to record the value for each object it writes, and
     * the caller's map receives those entries.
     */
    @Override
    public long insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // The cast to GenrePersonalityRealmDTO cannot fail once this branch is taken, because a
        // proxy of that class also extends it. The same reasoning holds for each branch below.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.GenrePersonalityRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.FavoriteProgramRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.GenreSelectedRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListNoaListDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.SearchHistoryRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.LastChannelRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.TopicCampaignRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insert(realm, (jp.solvolor.player.model.station.UserRecommendResponse) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListAPIProgramDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.TopicInformationRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListProgramDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.UserProfileRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.LastAreaRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.ReadInformationRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListNoaDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.PopularProgramRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListProgramOwnerDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.OnAirSongRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.GenreProgramRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.ProgramGenreRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.TopicBannerRealmDTO) object, cache);
        }
        // Station-package objects such as ProgramDTO are written through the proxy named after
        // their package. The long returned follows the same rule as for the realm.model classes.
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.insert(realm, (jp.solvolor.player.model.station.ProgramDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListAPINoaDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.ProgramRealmDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.insert(realm, (jp.solvolor.player.model.station.StationLogo) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListProgramListDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insert(realm, (jp.solvolor.player.model.station.UserRecommendDTO) object, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListNoaOwnerDTO) object, cache);
        }
        // Nothing has been written when this throws, since no proxy insert ran before the chain
        // was exhausted.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Inserts a whole collection through one proxy. Only the first element decides the class. That
     * element goes through the single-object insert, and then the iterator, already past it, goes
     * to the proxy's iterator overload for the rest. Both calls share one cache. No per-element
     * class test happens in this method, so the collection is expected to hold one model class.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // The iterator is kept, not re-created, because the proxy's bulk insert below must resume
        // after the element already taken.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Sized to the collection, the cache is created even for an empty input and then dropped
        // unused. It lives only for this call, so nothing carries over between separate insert
        // calls.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything: no class is resolved, nothing is written and no
        // exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());
            // Example with three FavoriteProgramRealmDTO objects: the first fails the
            // GenrePersonalityRealmDTO test, matches the next branch and is inserted on its own.
            // The iterator then still holds two elements, and the second chain hands both to the
            // FavoriteProgramRealmDTO proxy in one call.
            if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.GenrePersonalityRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.FavoriteProgramRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.GenreSelectedRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListNoaListDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.SearchHistoryRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.LastChannelRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.TopicCampaignRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
                io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insert(realm, (jp.solvolor.player.model.station.UserRecommendResponse) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListAPIProgramDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.TopicInformationRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListProgramDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.UserProfileRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.LastAreaRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.ReadInformationRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListNoaDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.PopularProgramRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListProgramOwnerDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.OnAirSongRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.GenreProgramRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.ProgramGenreRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.TopicBannerRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
                io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.insert(realm, (jp.solvolor.player.model.station.ProgramDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListAPINoaDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.ProgramRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
                io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.insert(realm, (jp.solvolor.player.model.station.StationLogo) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListProgramListDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
                io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insert(realm, (jp.solvolor.player.model.station.UserRecommendDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insert(realm, (jp.solvolor.player.realm.model.MyListNoaOwnerDTO) object, cache);
            } else {
                // An unknown first element throws before anything is written, so the collection is
                // rejected as a whole.
                throw getMissingProxyClassException(clazz);
            }
            // A one-element collection stops here: its element is already written and the iterator
            // is exhausted, so the proxy's bulk insert is not called.
            if (iterator.hasNext()) {
                // This chain repeats the tests of the first one with the same clazz. The first
                // chain already threw for any class outside the 29, so the final else below is
                // reached only if the two chains ever list different classes.
                if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
                    io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
                    io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
                    io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
                    io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Does for one object what insert does, but calls each proxy's insertOrUpdate and returns the
     * long it produces. Class resolution, the casts and the pass-through of the cache follow the
     * same rules as insert.
     */
    @Override
    public long insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Trace for an unmanaged GenrePersonalityRealmDTO: it is not a RealmObjectProxy, so its
        // own class is used, the first test matches, and its proxy's insertOrUpdate receives the
        // object with the caller's cache.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.GenrePersonalityRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.FavoriteProgramRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.GenreSelectedRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListNoaListDTO) obj, cache);
        }
        // SearchHistoryRealmDTO is one of the 21 classes for which hasPrimaryKeyImpl reports true.
        // This method treats it no differently from the 8 without.
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.SearchHistoryRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.LastChannelRealmDTO) obj, cache);
        }
        // TopicCampaignRealmDTO has no entry in hasPrimaryKeyImpl, yet this method routes it the
        // same way as the keyed classes. Any difference in outcome comes from its proxy.
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.TopicCampaignRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insertOrUpdate(realm, (jp.solvolor.player.model.station.UserRecommendResponse) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListAPIProgramDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.TopicInformationRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListProgramDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.UserProfileRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.LastAreaRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.ReadInformationRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListNoaDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.PopularProgramRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListProgramOwnerDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.OnAirSongRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.GenreProgramRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.ProgramGenreRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.TopicBannerRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.model.station.ProgramDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListAPINoaDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.ProgramRealmDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.insertOrUpdate(realm, (jp.solvolor.player.model.station.StationLogo) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListProgramListDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.model.station.UserRecommendDTO) obj, cache);
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListNoaOwnerDTO) obj, cache);
        }
        // Reached for classes outside the module or plain non-proxy subclasses. Nothing has been
        // written by then.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Collection form of insertOrUpdate, built like insert(Realm, Collection): the first element
     * fixes the class and is handled alone. The same proxy's iterator overload then takes the
     * rest, together with the shared cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // As in insert, one cache spans the whole collection, so the entry for the first element
        // is present when the proxy handles the remaining ones.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection returns without effect here as well, with no class check and no
        // exception.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // Example with two LastChannelRealmDTO objects: the first matches after five failed
            // tests and is written alone. One element remains, and the LastChannelRealmDTO proxy's
            // iterator overload receives it along with the cache that already holds the first.
            if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.GenrePersonalityRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.FavoriteProgramRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.GenreSelectedRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListNoaListDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.SearchHistoryRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.LastChannelRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.TopicCampaignRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
                io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insertOrUpdate(realm, (jp.solvolor.player.model.station.UserRecommendResponse) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListAPIProgramDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.TopicInformationRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListProgramDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.UserProfileRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.LastAreaRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.ReadInformationRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListNoaDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.PopularProgramRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListProgramOwnerDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.OnAirSongRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.GenreProgramRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.ProgramGenreRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.TopicBannerRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
                io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.model.station.ProgramDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListAPINoaDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.ProgramRealmDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
                io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.insertOrUpdate(realm, (jp.solvolor.player.model.station.StationLogo) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListProgramListDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
                io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.model.station.UserRecommendDTO) object, cache);
            } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
                io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.player.realm.model.MyListNoaOwnerDTO) object, cache);
            } else {
                // The first element of an unknown class throws here, before any row is touched.
                throw getMissingProxyClassException(clazz);
            }
            // When the first element was the only one, the iterator is exhausted and the chain
            // below is skipped.
            if (iterator.hasNext()) {
                if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
                    io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
                    io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
                    io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
                    io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
                    io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates an object of clazz from a JSONObject, or updates the stored one when update is set,
     * entirely inside that class's proxy. The mediator only picks the proxy and casts the result
     * to E. A JSONException raised while the proxy reads fields propagates to the caller
     * unchanged.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Unlike copyOrUpdate, the class comes from the caller, not from an object, so it is
        // checked first and must be the exact model class.
        checkClass(clazz);

        // The json object and the update flag reach the proxy as received. No field is read here,
        // so which keys each class needs is set by its proxy.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        // StationLogo from the station package is imported through its own proxy, like the
        // realm.model classes. The mediator treats the package difference as just another class.
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        // A proxy class or foreign class passed as clazz ends here without touching the JSON.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Reads one object of clazz from an android.util.JsonReader through that class's proxy. This
     * path has no update flag. The reader is handed on in whatever position the caller left it,
     * and an IOException from reading propagates unchanged.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        // Example: for StationLogo.class the tests run past 25 other classes before the
        // StationLogo proxy receives the realm and the reader. The chain reads nothing from the
        // reader itself.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        // An unknown class throws before the reader is passed anywhere, so its position is left as
        // the caller had it.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Produces a detached copy of a managed object, down to maxDepth, through the matching proxy's
     * createDetachedCopy. The class always comes from getSuperclass, with no instanceof test, so
     * realmObject is expected to be a managed proxy. For an unmanaged instance, getSuperclass
     * steps past the model class itself, so that model's own branch cannot match.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // The literal 0 is passed as the current depth, so each copy counts from this object, and
        // maxDepth and the cache go to the proxy unchanged.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.GenrePersonalityRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.FavoriteProgramRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.GenreSelectedRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.MyListNoaListDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.SearchHistoryRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.LastChannelRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.TopicCampaignRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.createDetachedCopy((jp.solvolor.player.model.station.UserRecommendResponse) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.MyListAPIProgramDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.TopicInformationRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.MyListProgramDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.UserProfileRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.LastAreaRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.ReadInformationRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.MyListNoaDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.PopularProgramRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.MyListProgramOwnerDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.OnAirSongRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.GenreProgramRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.ProgramGenreRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.TopicBannerRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_ProgramDTORealmProxy.createDetachedCopy((jp.solvolor.player.model.station.ProgramDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.MyListAPINoaDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.ProgramRealmDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_StationLogoRealmProxy.createDetachedCopy((jp.solvolor.player.model.station.StationLogo) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.MyListProgramListDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxy.createDetachedCopy((jp.solvolor.player.model.station.UserRecommendDTO) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return clazz.cast(io.realm.jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.createDetachedCopy((jp.solvolor.player.realm.model.MyListNoaOwnerDTO) realmObject, 0, maxDepth, cache));
        }
        // Reached for an object whose superclass is none of the 29 classes, for instance an
        // unmanaged model instance.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Reports whether a model class is embedded. Each of the 29 answers false, and a class outside
     * the module throws instead of answering. Like the other Class-based lookups it compares
     * exactly, so a proxy class gets the exception, not false.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        // Each branch returns the same constant. Separate branches keep the split between known
        // classes, which answer, and unknown ones, which throw; a single return false would lose
        // it.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            return false;
        }
        // UserRecommendResponse is stored as a standalone object like the rest, even though its
        // class sits in the station package.
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            return false;
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            return false;
        }
        // Only classes outside the 29 get here, since each listed class has already answered
        // false.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Matches isEmbedded answering false for all 29 classes: each branch throws the not-embedded
     * exception, so this method never returns normally. managedDest's class is read through
     * getSuperclass, which expects the managed proxy. unmanagedSrc, realm, cache and flags are not
     * read at all.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedSrc, E managedDest, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) managedDest.getClass().getSuperclass();

        // The message gets the fully qualified name, here
        // jp.solvolor.player.realm.model.GenrePersonalityRealmDTO, where getSimpleClassNameImpl
        // would give only the simple name.
        if (clazz.equals(jp.solvolor.player.realm.model.GenrePersonalityRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.GenrePersonalityRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.FavoriteProgramRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.FavoriteProgramRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreSelectedRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.GenreSelectedRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaListDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListNoaListDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.SearchHistoryRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.SearchHistoryRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastChannelRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.LastChannelRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicCampaignRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.TopicCampaignRealmDTO");
        }
        // For the station-package classes the string names that package, so the message still
        // tells the four station classes apart from the realm.model ones.
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendResponse.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.model.station.UserRecommendResponse");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPIProgramDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListAPIProgramDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicInformationRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.TopicInformationRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListProgramDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.UserProfileRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.UserProfileRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.LastAreaRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.LastAreaRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ReadInformationRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.ReadInformationRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListNoaDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.PopularProgramRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.PopularProgramRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramOwnerDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListProgramOwnerDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.OnAirSongRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.OnAirSongRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.GenreProgramRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.GenreProgramRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramGenreRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.ProgramGenreRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.TopicBannerRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.TopicBannerRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.model.station.ProgramDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.model.station.ProgramDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListAPINoaDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListAPINoaDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.ProgramRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.ProgramRealmDTO");
        }
        if (clazz.equals(jp.solvolor.player.model.station.StationLogo.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.model.station.StationLogo");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListProgramListDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListProgramListDTO");
        }
        if (clazz.equals(jp.solvolor.player.model.station.UserRecommendDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.model.station.UserRecommendDTO");
        }
        if (clazz.equals(jp.solvolor.player.realm.model.MyListNoaOwnerDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListNoaOwnerDTO");
        }
        // Reached for classes outside the module, or when managedDest is not a proxy and
        // getSuperclass stepped past its model class.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns a constant true for this module, whatever classes it holds or whatever state the
     * realm is in.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
