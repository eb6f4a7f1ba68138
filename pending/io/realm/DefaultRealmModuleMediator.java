/*
 * Routes per-model operations of the Realm persistence library to the generated proxy class of the
 * matching model, for the thirty model classes listed in MODEL_CLASSES. Each method compares the
 * requested Class, or a class-name string, against each model in a fixed if/else chain and calls
 * that proxy's static method of the same purpose. Schema setup goes through
 * getExpectedObjectSchemaInfoMap and createColumnInfo, and turning a stored row into an object
 * goes through newInstance. Writes use copyOrUpdate, insert and insertOrUpdate, JSON import uses
 * the two create methods, and unmanaged copies come from createDetachedCopy. The only shared state
 * is the read-only MODEL_CLASSES set, plus the BaseRealm object context that newInstance fills
 * before building a proxy and clears afterwards. The chains all list the same thirty classes in
 * the same order, so adding or removing a model means editing every chain, the set, the schema
 * map, both name mappings and the primary-key list together.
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

import jp.solvolor.player.model.station.ProgramDTO;
import jp.solvolor.player.model.station.StationLogo;
import jp.solvolor.player.model.station.UserRecommendDTO;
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
import jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private RealmProxyMediator subclass with no instance fields, so each method depends only
 * on its arguments and the static MODEL_CLASSES set. The helpers it calls without defining them,
 * namely checkClass, checkClassName, getMissingProxyClassException and
 * getNotEmbeddedClassException, are inherited from RealmProxyMediator. Lookups test classes one
 * after another, so cost grows with position in the chain: SoundUDReceivedHistoryRealmDTO is found
 * after one comparison and GenrePersonalityRealmDTO after thirty. A class that matches no branch
 * ends in an exception rather than a default value, except in hasPrimaryKeyImpl.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Read-only set of the thirty model classes this mediator serves, built once when the class is
     * loaded. getModelClasses returns this same instance on every call, and because it is wrapped
     * by Collections.unmodifiableSet, any attempt by a caller to add or remove entries fails with
     * UnsupportedOperationException instead of changing what the mediator reports.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A requested capacity of 30 gives the backing HashMap a 32-bucket table with a threshold
        // of 24 at the default load factor of 0.75. Adding the 25th class therefore triggers one
        // resize to 64 buckets during static initialisation; this affects only start-up cost, not
        // the contents.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(30);
        // HashSet keeps no insertion order, so iterating MODEL_CLASSES can yield the classes in a
        // different order from the one written here. The dispatch chains below test classes in
        // this written order, and that order only decides how many comparisons a lookup needs, not
        // which branch wins, because the thirty classes are distinct.
        modelClasses.add(SoundUDReceivedHistoryRealmDTO.class);
        // UserRecommendResponse, UserRecommendDTO, StationLogo and ProgramDTO come from the
        // station model package rather than the realm.model package. They are registered and
        // dispatched exactly like the others, so package location plays no part in how this
        // mediator treats a model.
        modelClasses.add(UserRecommendResponse.class);
        modelClasses.add(UserRecommendDTO.class);
        modelClasses.add(StationLogo.class);
        modelClasses.add(ProgramDTO.class);
        modelClasses.add(MyListNoaListDTO.class);
        modelClasses.add(MyListAPIProgramDTO.class);
        modelClasses.add(MyListProgramDTO.class);
        modelClasses.add(GenreProgramRealmDTO.class);
        modelClasses.add(SearchHistoryRealmDTO.class);
        modelClasses.add(MyListProgramOwnerDTO.class);
        // ProgramRealmDTO and ProgramDTO are separate entries from different packages. Every chain
        // tells them apart by exact Class equality, so a change made for one never reaches the
        // other.
        modelClasses.add(ProgramRealmDTO.class);
        modelClasses.add(TopicLastModifiedRealmDTO.class);
        modelClasses.add(LastChannelRealmDTO.class);
        modelClasses.add(GenreSelectedRealmDTO.class);
        modelClasses.add(TopicInformationRealmDTO.class);
        modelClasses.add(MyListNoaOwnerDTO.class);
        modelClasses.add(OnAirSongRealmDTO.class);
        modelClasses.add(TopicCampaignRealmDTO.class);
        modelClasses.add(FavoriteProgramRealmDTO.class);
        modelClasses.add(MyListAPINoaDTO.class);
        modelClasses.add(ProgramGenreRealmDTO.class);
        modelClasses.add(LastAreaRealmDTO.class);
        modelClasses.add(MyListNoaDTO.class);
        modelClasses.add(UserProfileRealmDTO.class);
        modelClasses.add(TopicBannerRealmDTO.class);
        modelClasses.add(MyListProgramListDTO.class);
        modelClasses.add(PopularProgramRealmDTO.class);
        modelClasses.add(ReadInformationRealmDTO.class);
        modelClasses.add(GenrePersonalityRealmDTO.class);
        // The set is wrapped only after all thirty adds are done, and the mutable modelClasses
        // reference never leaves this block. As a result, MODEL_CLASSES only ever exposes the
        // finished, read-only view.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on each call, asking each proxy for its static expected schema description.
     * The keys are the same thirty classes as MODEL_CLASSES. A model added to the set but not here
     * would be known to the mediator while having no expected schema, so the two must be changed
     * together.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Sized like the set above, with the same single resize past 24 entries. Because a new
        // HashMap is created on every call, a caller that modifies the returned map does not
        // affect what later calls return.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(30);
        // Proxy class names follow one pattern: the model's package with dots replaced by
        // underscores, then the simple class name, then RealmProxy. For example,
        // jp.solvolor.soundud.realm.model plus SoundUDReceivedHistoryRealmDTO gives the name used
        // on this line.
        map.put(SoundUDReceivedHistoryRealmDTO.class, jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(UserRecommendResponse.class, jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.getExpectedObjectSchemaInfo());
        map.put(UserRecommendDTO.class, jp_solvolor_player_model_station_UserRecommendDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(StationLogo.class, jp_solvolor_player_model_station_StationLogoRealmProxy.getExpectedObjectSchemaInfo());
        // Station-package entries sit between realm.model entries in the same map. Nothing here
        // groups or orders keys by package, and HashMap iteration order is unrelated to the order
        // of these put calls.
        map.put(ProgramDTO.class, jp_solvolor_player_model_station_ProgramDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(MyListNoaListDTO.class, jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(MyListAPIProgramDTO.class, jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(MyListProgramDTO.class, jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(GenreProgramRealmDTO.class, jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(SearchHistoryRealmDTO.class, jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(MyListProgramOwnerDTO.class, jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(ProgramRealmDTO.class, jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(TopicLastModifiedRealmDTO.class, jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(LastChannelRealmDTO.class, jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(GenreSelectedRealmDTO.class, jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(TopicInformationRealmDTO.class, jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(MyListNoaOwnerDTO.class, jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(OnAirSongRealmDTO.class, jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(TopicCampaignRealmDTO.class, jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(FavoriteProgramRealmDTO.class, jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(MyListAPINoaDTO.class, jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(ProgramGenreRealmDTO.class, jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(LastAreaRealmDTO.class, jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(MyListNoaDTO.class, jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(UserProfileRealmDTO.class, jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(TopicBannerRealmDTO.class, jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(MyListProgramListDTO.class, jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(PopularProgramRealmDTO.class, jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(ReadInformationRealmDTO.class, jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        map.put(GenrePersonalityRealmDTO.class, jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        // Returns the mutable HashMap itself, not an unmodifiable view. This is harmless to other
        // callers only because each call builds its own map.
        return map;
    }

    /**
     * Validates clazz with the inherited checkClass, then asks the matching proxy to derive its
     * ColumnInfo from the OsSchemaInfo it is given. Matching uses equals, not isAssignableFrom. If
     * checkClass lets a generated proxy subclass through, that subclass still matches no branch
     * here and reaches the final else.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs before the chain, so anything checkClass rejects is rejected before any proxy is
        // contacted or any column info is built.
        checkClass(clazz);

        // Worked example: createColumnInfo(StationLogo.class, info) fails the equality tests for
        // the first three classes and returns from the fourth branch. A request for
        // GenrePersonalityRealmDTO.class runs through all thirty tests before it matches.
        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            return jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return jp_solvolor_player_model_station_UserRecommendDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(StationLogo.class)) {
            return jp_solvolor_player_model_station_StationLogoRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ProgramDTO.class)) {
            return jp_solvolor_player_model_station_ProgramDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached by any class that gets past checkClass but equals none of the thirty models.
            // The exception object comes from the base class and is thrown here, so the method
            // never returns null.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a model class to its simple name as a literal string. This is the exact inverse of
     * getClazzImpl, so a round trip such as
     * getClazzImpl(getSimpleClassNameImpl(StationLogo.class)) gives back StationLogo.class.
     * Changing a string in one method without the other breaks that round trip for that model.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // As in createColumnInfo, validation comes first and matching is by exact class equality.
        checkClass(clazz);

        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            // These are hand-written literals, not calls to clazz.getSimpleName(). If a model
            // class is renamed, the compiler will not flag the stale string here or its
            // counterpart in getClazzImpl.
            return "SoundUDReceivedHistoryRealmDTO";
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return "UserRecommendResponse";
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return "UserRecommendDTO";
        } else if (clazz.equals(StationLogo.class)) {
            // Example: StationLogo.class gives "StationLogo". The string carries no package, so
            // the mapping depends on all thirty simple names being distinct, which they are across
            // both the station and realm.model packages.
            return "StationLogo";
        } else if (clazz.equals(ProgramDTO.class)) {
            return "ProgramDTO";
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return "MyListNoaListDTO";
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return "MyListAPIProgramDTO";
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return "MyListProgramDTO";
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return "GenreProgramRealmDTO";
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return "SearchHistoryRealmDTO";
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return "MyListProgramOwnerDTO";
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return "ProgramRealmDTO";
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return "TopicLastModifiedRealmDTO";
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return "LastChannelRealmDTO";
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return "GenreSelectedRealmDTO";
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return "TopicInformationRealmDTO";
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return "MyListNoaOwnerDTO";
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return "OnAirSongRealmDTO";
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return "TopicCampaignRealmDTO";
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return "FavoriteProgramRealmDTO";
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return "MyListAPINoaDTO";
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return "ProgramGenreRealmDTO";
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return "LastAreaRealmDTO";
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return "MyListNoaDTO";
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return "UserProfileRealmDTO";
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return "TopicBannerRealmDTO";
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return "MyListProgramListDTO";
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return "PopularProgramRealmDTO";
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return "ReadInformationRealmDTO";
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            return "GenrePersonalityRealmDTO";
        } else {
            // A class with no matching literal throws instead of falling back to a computed name.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reverse of getSimpleClassNameImpl. checkClassName runs first, then the name is compared with
     * String.equals, which is exact and case-sensitive. For example, "stationlogo" or the fully
     * qualified "jp.solvolor.player.model.station.StationLogo" matches no branch, while
     * "StationLogo" returns StationLogo.class after four failed comparisons.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        checkClassName(className);

        // Every literal in this chain equals the one returned for the same class in
        // getSimpleClassNameImpl. The two chains must be edited as a pair.
        if (className.equals("SoundUDReceivedHistoryRealmDTO")) {
            return SoundUDReceivedHistoryRealmDTO.class;
        } else if (className.equals("UserRecommendResponse")) {
            return UserRecommendResponse.class;
        } else if (className.equals("UserRecommendDTO")) {
            return UserRecommendDTO.class;
        } else if (className.equals("StationLogo")) {
            return StationLogo.class;
        } else if (className.equals("ProgramDTO")) {
            return ProgramDTO.class;
        } else if (className.equals("MyListNoaListDTO")) {
            return MyListNoaListDTO.class;
        } else if (className.equals("MyListAPIProgramDTO")) {
            return MyListAPIProgramDTO.class;
        } else if (className.equals("MyListProgramDTO")) {
            return MyListProgramDTO.class;
        } else if (className.equals("GenreProgramRealmDTO")) {
            return GenreProgramRealmDTO.class;
        } else if (className.equals("SearchHistoryRealmDTO")) {
            return SearchHistoryRealmDTO.class;
        } else if (className.equals("MyListProgramOwnerDTO")) {
            return MyListProgramOwnerDTO.class;
        } else if (className.equals("ProgramRealmDTO")) {
            return ProgramRealmDTO.class;
        } else if (className.equals("TopicLastModifiedRealmDTO")) {
            return TopicLastModifiedRealmDTO.class;
        } else if (className.equals("LastChannelRealmDTO")) {
            return LastChannelRealmDTO.class;
        } else if (className.equals("GenreSelectedRealmDTO")) {
            return GenreSelectedRealmDTO.class;
        } else if (className.equals("TopicInformationRealmDTO")) {
            return TopicInformationRealmDTO.class;
        } else if (className.equals("MyListNoaOwnerDTO")) {
            return MyListNoaOwnerDTO.class;
        } else if (className.equals("OnAirSongRealmDTO")) {
            return OnAirSongRealmDTO.class;
        } else if (className.equals("TopicCampaignRealmDTO")) {
            return TopicCampaignRealmDTO.class;
        } else if (className.equals("FavoriteProgramRealmDTO")) {
            return FavoriteProgramRealmDTO.class;
        } else if (className.equals("MyListAPINoaDTO")) {
            return MyListAPINoaDTO.class;
        } else if (className.equals("ProgramGenreRealmDTO")) {
            return ProgramGenreRealmDTO.class;
        } else if (className.equals("LastAreaRealmDTO")) {
            return LastAreaRealmDTO.class;
        } else if (className.equals("MyListNoaDTO")) {
            return MyListNoaDTO.class;
        } else if (className.equals("UserProfileRealmDTO")) {
            return UserProfileRealmDTO.class;
        } else if (className.equals("TopicBannerRealmDTO")) {
            return TopicBannerRealmDTO.class;
        } else if (className.equals("MyListProgramListDTO")) {
            return MyListProgramListDTO.class;
        } else if (className.equals("PopularProgramRealmDTO")) {
            return PopularProgramRealmDTO.class;
        } else if (className.equals("ReadInformationRealmDTO")) {
            return ReadInformationRealmDTO.class;
        } else if (className.equals("GenrePersonalityRealmDTO")) {
            return GenrePersonalityRealmDTO.class;
        } else {
            // Uses the String overload of getMissingProxyClassException, because here no Class
            // object exists, only the unmatched name.
            throw getMissingProxyClassException(className);
        }
    }

    /**
     * Returns true for the 22 models listed and false for the other eight: UserRecommendDTO,
     * StationLogo, ProgramDTO, ProgramRealmDTO, OnAirSongRealmDTO, TopicCampaignRealmDTO,
     * ProgramGenreRealmDTO and TopicBannerRealmDTO. Unlike the chains elsewhere, it uses
     * isAssignableFrom, so a generated proxy subclass of a listed model also gives true. It calls
     * neither checkClass nor an exception helper, so an unknown class simply gives false.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        // The OR chain stops at the first match. UserRecommendResponse gives true after two tests,
        // while each of the eight unlisted models is tested against all 22 entries before the
        // expression falls through to false.
        return SoundUDReceivedHistoryRealmDTO.class.isAssignableFrom(clazz)
                || UserRecommendResponse.class.isAssignableFrom(clazz)
                || MyListNoaListDTO.class.isAssignableFrom(clazz)
                || MyListAPIProgramDTO.class.isAssignableFrom(clazz)
                || MyListProgramDTO.class.isAssignableFrom(clazz)
                || GenreProgramRealmDTO.class.isAssignableFrom(clazz)
                || SearchHistoryRealmDTO.class.isAssignableFrom(clazz)
                || MyListProgramOwnerDTO.class.isAssignableFrom(clazz)
                || TopicLastModifiedRealmDTO.class.isAssignableFrom(clazz)
                || LastChannelRealmDTO.class.isAssignableFrom(clazz)
                || GenreSelectedRealmDTO.class.isAssignableFrom(clazz)
                || TopicInformationRealmDTO.class.isAssignableFrom(clazz)
                || MyListNoaOwnerDTO.class.isAssignableFrom(clazz)
                || FavoriteProgramRealmDTO.class.isAssignableFrom(clazz)
                || MyListAPINoaDTO.class.isAssignableFrom(clazz)
                || LastAreaRealmDTO.class.isAssignableFrom(clazz)
                || MyListNoaDTO.class.isAssignableFrom(clazz)
                || UserProfileRealmDTO.class.isAssignableFrom(clazz)
                || MyListProgramListDTO.class.isAssignableFrom(clazz)
                || PopularProgramRealmDTO.class.isAssignableFrom(clazz)
                || ReadInformationRealmDTO.class.isAssignableFrom(clazz)
                || GenrePersonalityRealmDTO.class.isAssignableFrom(clazz)
                ;
    }

    /**
     * Creates a proxy object of the requested model class for an existing row. The realm, row,
     * column info, default-value flag and excluded-field list are placed in the BaseRealm object
     * context first, and then the matching proxy is built with its no-argument constructor. None
     * of these parameters is passed to the constructor directly; the context is the only place
     * they are put before construction.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Fetched before the try so that the finally block can always reach the same context
        // object to clear it, whichever branch returns or throws.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm is declared as Object and cast to BaseRealm here. A non-BaseRealm argument
            // fails with ClassCastException before anything is stored, and the finally block still
            // runs clear.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass comes after set. If it throws, the values just stored are still removed
            // by the finally block, so a rejected class leaves nothing behind in the context.
            checkClass(clazz);

            if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
                // clazz.cast checks at run time that the new proxy is an instance of the requested
                // model class, and returns it typed as E without an unchecked cast.
                return clazz.cast(new jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy());
            } else if (clazz.equals(UserRecommendResponse.class)) {
                return clazz.cast(new jp_solvolor_player_model_station_UserRecommendResponseRealmProxy());
            } else if (clazz.equals(UserRecommendDTO.class)) {
                return clazz.cast(new jp_solvolor_player_model_station_UserRecommendDTORealmProxy());
            } else if (clazz.equals(StationLogo.class)) {
                return clazz.cast(new jp_solvolor_player_model_station_StationLogoRealmProxy());
            } else if (clazz.equals(ProgramDTO.class)) {
                return clazz.cast(new jp_solvolor_player_model_station_ProgramDTORealmProxy());
            } else if (clazz.equals(MyListNoaListDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy());
            } else if (clazz.equals(MyListAPIProgramDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy());
            } else if (clazz.equals(MyListProgramDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_MyListProgramDTORealmProxy());
            } else if (clazz.equals(GenreProgramRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy());
            } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy());
            } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy());
            } else if (clazz.equals(ProgramRealmDTO.class)) {
                // Example: a request for ProgramRealmDTO.class fails eleven comparisons and
                // constructs the ProgramRealmDTO proxy in the twelfth branch. The cleanup in
                // finally runs after this return value has been computed.
                return clazz.cast(new jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy());
            } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy());
            } else if (clazz.equals(LastChannelRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy());
            } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy());
            } else if (clazz.equals(TopicInformationRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy());
            } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy());
            } else if (clazz.equals(OnAirSongRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy());
            } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy());
            } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy());
            } else if (clazz.equals(MyListAPINoaDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy());
            } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy());
            } else if (clazz.equals(LastAreaRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy());
            } else if (clazz.equals(MyListNoaDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_MyListNoaDTORealmProxy());
            } else if (clazz.equals(UserProfileRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy());
            } else if (clazz.equals(TopicBannerRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy());
            } else if (clazz.equals(MyListProgramListDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy());
            } else if (clazz.equals(PopularProgramRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy());
            } else if (clazz.equals(ReadInformationRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy());
            } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
                return clazz.cast(new jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy());
            } else {
                // An unknown class throws from inside the try, so the context is cleared on this
                // path as well.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally ensures that the realm, row and column info stored above do not
            // stay in the context after a return or an exception. Without it, a later use of the
            // same context could see the values from this call.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared read-only set, not a copy, so every call yields the same object, and
     * callers cannot alter it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Derives the model class from the object itself rather than from a parameter. It then passes
     * the realm, that model's column info, the object, the update flag, the identity cache and the
     * import flags to that model's proxy. No checkClass call is made, so an object of a type
     * outside the thirty goes straight to the final else.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Each branch reads column info with realm.getSchema().getColumnInfo(model class) and
        // casts it to the proxy's own nested ColumnInfo type. If the schema held column info of a
        // different type for that class, the cast would throw ClassCastException before the proxy
        // is called.
        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            return clazz.cast(jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.SoundUDReceivedHistoryRealmDTOColumnInfo) realm.getSchema().getColumnInfo(SoundUDReceivedHistoryRealmDTO.class), (SoundUDReceivedHistoryRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return clazz.cast(jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.copyOrUpdate(realm, (jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.UserRecommendResponseColumnInfo) realm.getSchema().getColumnInfo(UserRecommendResponse.class), (UserRecommendResponse) obj, update, cache, flags));
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return clazz.cast(jp_solvolor_player_model_station_UserRecommendDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_model_station_UserRecommendDTORealmProxy.UserRecommendDTOColumnInfo) realm.getSchema().getColumnInfo(UserRecommendDTO.class), (UserRecommendDTO) obj, update, cache, flags));
        } else if (clazz.equals(StationLogo.class)) {
            // Example: a managed StationLogo proxy resolves to StationLogo through getSuperclass,
            // while a plain new StationLogo() resolves through getClass directly. Both reach this
            // branch and receive the same column info.
            return clazz.cast(jp_solvolor_player_model_station_StationLogoRealmProxy.copyOrUpdate(realm, (jp_solvolor_player_model_station_StationLogoRealmProxy.StationLogoColumnInfo) realm.getSchema().getColumnInfo(StationLogo.class), (StationLogo) obj, update, cache, flags));
        } else if (clazz.equals(ProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_model_station_ProgramDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_model_station_ProgramDTORealmProxy.ProgramDTOColumnInfo) realm.getSchema().getColumnInfo(ProgramDTO.class), (ProgramDTO) obj, update, cache, flags));
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.MyListNoaListDTOColumnInfo) realm.getSchema().getColumnInfo(MyListNoaListDTO.class), (MyListNoaListDTO) obj, update, cache, flags));
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.MyListAPIProgramDTOColumnInfo) realm.getSchema().getColumnInfo(MyListAPIProgramDTO.class), (MyListAPIProgramDTO) obj, update, cache, flags));
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.MyListProgramDTOColumnInfo) realm.getSchema().getColumnInfo(MyListProgramDTO.class), (MyListProgramDTO) obj, update, cache, flags));
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.GenreProgramRealmDTOColumnInfo) realm.getSchema().getColumnInfo(GenreProgramRealmDTO.class), (GenreProgramRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.SearchHistoryRealmDTOColumnInfo) realm.getSchema().getColumnInfo(SearchHistoryRealmDTO.class), (SearchHistoryRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.MyListProgramOwnerDTOColumnInfo) realm.getSchema().getColumnInfo(MyListProgramOwnerDTO.class), (MyListProgramOwnerDTO) obj, update, cache, flags));
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.ProgramRealmDTOColumnInfo) realm.getSchema().getColumnInfo(ProgramRealmDTO.class), (ProgramRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.TopicLastModifiedRealmDTOColumnInfo) realm.getSchema().getColumnInfo(TopicLastModifiedRealmDTO.class), (TopicLastModifiedRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.LastChannelRealmDTOColumnInfo) realm.getSchema().getColumnInfo(LastChannelRealmDTO.class), (LastChannelRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.GenreSelectedRealmDTOColumnInfo) realm.getSchema().getColumnInfo(GenreSelectedRealmDTO.class), (GenreSelectedRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.TopicInformationRealmDTOColumnInfo) realm.getSchema().getColumnInfo(TopicInformationRealmDTO.class), (TopicInformationRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.MyListNoaOwnerDTOColumnInfo) realm.getSchema().getColumnInfo(MyListNoaOwnerDTO.class), (MyListNoaOwnerDTO) obj, update, cache, flags));
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.OnAirSongRealmDTOColumnInfo) realm.getSchema().getColumnInfo(OnAirSongRealmDTO.class), (OnAirSongRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.TopicCampaignRealmDTOColumnInfo) realm.getSchema().getColumnInfo(TopicCampaignRealmDTO.class), (TopicCampaignRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.FavoriteProgramRealmDTOColumnInfo) realm.getSchema().getColumnInfo(FavoriteProgramRealmDTO.class), (FavoriteProgramRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.MyListAPINoaDTOColumnInfo) realm.getSchema().getColumnInfo(MyListAPINoaDTO.class), (MyListAPINoaDTO) obj, update, cache, flags));
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.ProgramGenreRealmDTOColumnInfo) realm.getSchema().getColumnInfo(ProgramGenreRealmDTO.class), (ProgramGenreRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.LastAreaRealmDTOColumnInfo) realm.getSchema().getColumnInfo(LastAreaRealmDTO.class), (LastAreaRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.MyListNoaDTOColumnInfo) realm.getSchema().getColumnInfo(MyListNoaDTO.class), (MyListNoaDTO) obj, update, cache, flags));
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.UserProfileRealmDTOColumnInfo) realm.getSchema().getColumnInfo(UserProfileRealmDTO.class), (UserProfileRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.TopicBannerRealmDTOColumnInfo) realm.getSchema().getColumnInfo(TopicBannerRealmDTO.class), (TopicBannerRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.MyListProgramListDTOColumnInfo) realm.getSchema().getColumnInfo(MyListProgramListDTO.class), (MyListProgramListDTO) obj, update, cache, flags));
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.PopularProgramRealmDTOColumnInfo) realm.getSchema().getColumnInfo(PopularProgramRealmDTO.class), (PopularProgramRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.ReadInformationRealmDTOColumnInfo) realm.getSchema().getColumnInfo(ReadInformationRealmDTO.class), (ReadInformationRealmDTO) obj, update, cache, flags));
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.copyOrUpdate(realm, (jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.GenrePersonalityRealmDTOColumnInfo) realm.getSchema().getColumnInfo(GenrePersonalityRealmDTO.class), (GenrePersonalityRealmDTO) obj, update, cache, flags));
        } else {
            // Thrown for any object whose resolved class is none of the thirty models, including a
            // subclass of a model that is not itself a proxy, because equality is exact.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Resolves the class in the same way as copyOrUpdate, then returns the long produced by that
     * proxy's insert. The caller's cache map is passed through unchanged, so the caller controls
     * whether it is shared between calls.
     */
    @Override
    public long insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // Unlike copyOrUpdate, these branches pass no column info or flags. Each proxy's insert
        // receives only the realm, the object cast to its model type, and the cache.
        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            return jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insert(realm, (SoundUDReceivedHistoryRealmDTO) object, cache);
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insert(realm, (UserRecommendResponse) object, cache);
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insert(realm, (UserRecommendDTO) object, cache);
        } else if (clazz.equals(StationLogo.class)) {
            // Example: inserting an unmanaged StationLogo takes the fourth branch, and its result
            // is returned directly without any cast, because the declared return type is a
            // primitive long.
            return jp_solvolor_player_model_station_StationLogoRealmProxy.insert(realm, (StationLogo) object, cache);
        } else if (clazz.equals(ProgramDTO.class)) {
            return jp_solvolor_player_model_station_ProgramDTORealmProxy.insert(realm, (ProgramDTO) object, cache);
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insert(realm, (MyListNoaListDTO) object, cache);
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insert(realm, (MyListAPIProgramDTO) object, cache);
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insert(realm, (MyListProgramDTO) object, cache);
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insert(realm, (GenreProgramRealmDTO) object, cache);
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insert(realm, (SearchHistoryRealmDTO) object, cache);
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insert(realm, (MyListProgramOwnerDTO) object, cache);
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insert(realm, (ProgramRealmDTO) object, cache);
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insert(realm, (TopicLastModifiedRealmDTO) object, cache);
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insert(realm, (LastChannelRealmDTO) object, cache);
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insert(realm, (GenreSelectedRealmDTO) object, cache);
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insert(realm, (TopicInformationRealmDTO) object, cache);
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insert(realm, (MyListNoaOwnerDTO) object, cache);
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insert(realm, (OnAirSongRealmDTO) object, cache);
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insert(realm, (TopicCampaignRealmDTO) object, cache);
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insert(realm, (FavoriteProgramRealmDTO) object, cache);
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insert(realm, (MyListAPINoaDTO) object, cache);
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insert(realm, (ProgramGenreRealmDTO) object, cache);
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insert(realm, (LastAreaRealmDTO) object, cache);
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insert(realm, (MyListNoaDTO) object, cache);
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insert(realm, (UserProfileRealmDTO) object, cache);
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insert(realm, (TopicBannerRealmDTO) object, cache);
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insert(realm, (MyListProgramListDTO) object, cache);
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insert(realm, (PopularProgramRealmDTO) object, cache);
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insert(realm, (ReadInformationRealmDTO) object, cache);
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insert(realm, (GenrePersonalityRealmDTO) object, cache);
        } else {
            // No value is returned for an unknown class; the exception replaces the long.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection, with routing decided by the class of the first element alone.
     * That element goes through the single-object insert, and the rest of the same iterator goes
     * to the proxy's iterator overload. One cache map is shared by both steps. An empty collection
     * makes no insert call at all.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // A single iterator is used for both steps, which is what lets the bulk call below
        // continue from the second element instead of starting over.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Holds the first element once it is read; for an empty collection it stays null and is
        // never used.
        RealmModel object = null;
        // Sized to the element count. For example, 100 objects give a 128-bucket table with a
        // threshold of 96, so more than 96 cache entries cause a resize. The map is created even
        // when the collection is empty.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // Without at least one element no class can be derived, so an empty collection skips both
        // steps.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element is inserted on its own because it was already taken from the
            // iterator to work out clazz. The iterator overload below only sees the elements from
            // the second one onward.
            if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
                jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insert(realm, (SoundUDReceivedHistoryRealmDTO) object, cache);
            } else if (clazz.equals(UserRecommendResponse.class)) {
                jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insert(realm, (UserRecommendResponse) object, cache);
            } else if (clazz.equals(UserRecommendDTO.class)) {
                jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insert(realm, (UserRecommendDTO) object, cache);
            } else if (clazz.equals(StationLogo.class)) {
                jp_solvolor_player_model_station_StationLogoRealmProxy.insert(realm, (StationLogo) object, cache);
            } else if (clazz.equals(ProgramDTO.class)) {
                jp_solvolor_player_model_station_ProgramDTORealmProxy.insert(realm, (ProgramDTO) object, cache);
            } else if (clazz.equals(MyListNoaListDTO.class)) {
                jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insert(realm, (MyListNoaListDTO) object, cache);
            } else if (clazz.equals(MyListAPIProgramDTO.class)) {
                jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insert(realm, (MyListAPIProgramDTO) object, cache);
            } else if (clazz.equals(MyListProgramDTO.class)) {
                jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insert(realm, (MyListProgramDTO) object, cache);
            } else if (clazz.equals(GenreProgramRealmDTO.class)) {
                jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insert(realm, (GenreProgramRealmDTO) object, cache);
            } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
                jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insert(realm, (SearchHistoryRealmDTO) object, cache);
            } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
                jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insert(realm, (MyListProgramOwnerDTO) object, cache);
            } else if (clazz.equals(ProgramRealmDTO.class)) {
                jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insert(realm, (ProgramRealmDTO) object, cache);
            } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
                jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insert(realm, (TopicLastModifiedRealmDTO) object, cache);
            } else if (clazz.equals(LastChannelRealmDTO.class)) {
                jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insert(realm, (LastChannelRealmDTO) object, cache);
            } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
                jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insert(realm, (GenreSelectedRealmDTO) object, cache);
            } else if (clazz.equals(TopicInformationRealmDTO.class)) {
                jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insert(realm, (TopicInformationRealmDTO) object, cache);
            } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
                jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insert(realm, (MyListNoaOwnerDTO) object, cache);
            } else if (clazz.equals(OnAirSongRealmDTO.class)) {
                jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insert(realm, (OnAirSongRealmDTO) object, cache);
            } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
                jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insert(realm, (TopicCampaignRealmDTO) object, cache);
            } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
                jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insert(realm, (FavoriteProgramRealmDTO) object, cache);
            } else if (clazz.equals(MyListAPINoaDTO.class)) {
                jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insert(realm, (MyListAPINoaDTO) object, cache);
            } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
                jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insert(realm, (ProgramGenreRealmDTO) object, cache);
            } else if (clazz.equals(LastAreaRealmDTO.class)) {
                jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insert(realm, (LastAreaRealmDTO) object, cache);
            } else if (clazz.equals(MyListNoaDTO.class)) {
                jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insert(realm, (MyListNoaDTO) object, cache);
            } else if (clazz.equals(UserProfileRealmDTO.class)) {
                jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insert(realm, (UserProfileRealmDTO) object, cache);
            } else if (clazz.equals(TopicBannerRealmDTO.class)) {
                jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insert(realm, (TopicBannerRealmDTO) object, cache);
            } else if (clazz.equals(MyListProgramListDTO.class)) {
                jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insert(realm, (MyListProgramListDTO) object, cache);
            } else if (clazz.equals(PopularProgramRealmDTO.class)) {
                jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insert(realm, (PopularProgramRealmDTO) object, cache);
            } else if (clazz.equals(ReadInformationRealmDTO.class)) {
                jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insert(realm, (ReadInformationRealmDTO) object, cache);
            } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
                jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insert(realm, (GenrePersonalityRealmDTO) object, cache);
            } else {
                // Thrown before any bulk call, so for an unrecognised first element nothing from
                // the collection is inserted by this method.
                throw getMissingProxyClassException(clazz);
            }
            // A one-element collection stops here. With five elements, the first went through the
            // single insert above and the iterator overload below receives the remaining four.
            if (iterator.hasNext()) {
                // This second chain repeats the test on the first element's class. clazz is not
                // recomputed for later elements, so all of them are handed to the proxy chosen for
                // the first.
                if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
                    jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(UserRecommendResponse.class)) {
                    jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(UserRecommendDTO.class)) {
                    jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(StationLogo.class)) {
                    jp_solvolor_player_model_station_StationLogoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ProgramDTO.class)) {
                    jp_solvolor_player_model_station_ProgramDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyListNoaListDTO.class)) {
                    jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyListAPIProgramDTO.class)) {
                    jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyListProgramDTO.class)) {
                    jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(GenreProgramRealmDTO.class)) {
                    jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
                    jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
                    jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ProgramRealmDTO.class)) {
                    jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
                    jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LastChannelRealmDTO.class)) {
                    jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
                    jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TopicInformationRealmDTO.class)) {
                    jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
                    jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(OnAirSongRealmDTO.class)) {
                    jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
                    jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
                    jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyListAPINoaDTO.class)) {
                    jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
                    jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LastAreaRealmDTO.class)) {
                    jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyListNoaDTO.class)) {
                    jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(UserProfileRealmDTO.class)) {
                    jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TopicBannerRealmDTO.class)) {
                    jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyListProgramListDTO.class)) {
                    jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PopularProgramRealmDTO.class)) {
                    jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ReadInformationRealmDTO.class)) {
                    jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
                    jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insert(realm, iterator, cache);
                } else {
                    // When the first chain matched, this branch cannot be reached, because clazz
                    // is unchanged and both chains test the same thirty classes. Keeping that true
                    // requires editing the two chains together.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Mirrors the single-object insert but delegates to each proxy's insertOrUpdate. The class
     * resolution, the pass-through cache and the final exception are the same.
     */
    @Override
    public long insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Example: a managed SoundUDReceivedHistoryRealmDTO proxy resolves, through getSuperclass,
        // to the first class tested, so it is dispatched after a single comparison.
        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            return jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insertOrUpdate(realm, (SoundUDReceivedHistoryRealmDTO) obj, cache);
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insertOrUpdate(realm, (UserRecommendResponse) obj, cache);
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insertOrUpdate(realm, (UserRecommendDTO) obj, cache);
        } else if (clazz.equals(StationLogo.class)) {
            return jp_solvolor_player_model_station_StationLogoRealmProxy.insertOrUpdate(realm, (StationLogo) obj, cache);
        } else if (clazz.equals(ProgramDTO.class)) {
            return jp_solvolor_player_model_station_ProgramDTORealmProxy.insertOrUpdate(realm, (ProgramDTO) obj, cache);
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insertOrUpdate(realm, (MyListNoaListDTO) obj, cache);
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insertOrUpdate(realm, (MyListAPIProgramDTO) obj, cache);
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insertOrUpdate(realm, (MyListProgramDTO) obj, cache);
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insertOrUpdate(realm, (GenreProgramRealmDTO) obj, cache);
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insertOrUpdate(realm, (SearchHistoryRealmDTO) obj, cache);
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insertOrUpdate(realm, (MyListProgramOwnerDTO) obj, cache);
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insertOrUpdate(realm, (ProgramRealmDTO) obj, cache);
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insertOrUpdate(realm, (TopicLastModifiedRealmDTO) obj, cache);
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insertOrUpdate(realm, (LastChannelRealmDTO) obj, cache);
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insertOrUpdate(realm, (GenreSelectedRealmDTO) obj, cache);
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insertOrUpdate(realm, (TopicInformationRealmDTO) obj, cache);
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insertOrUpdate(realm, (MyListNoaOwnerDTO) obj, cache);
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insertOrUpdate(realm, (OnAirSongRealmDTO) obj, cache);
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insertOrUpdate(realm, (TopicCampaignRealmDTO) obj, cache);
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insertOrUpdate(realm, (FavoriteProgramRealmDTO) obj, cache);
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insertOrUpdate(realm, (MyListAPINoaDTO) obj, cache);
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insertOrUpdate(realm, (ProgramGenreRealmDTO) obj, cache);
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insertOrUpdate(realm, (LastAreaRealmDTO) obj, cache);
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insertOrUpdate(realm, (MyListNoaDTO) obj, cache);
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insertOrUpdate(realm, (UserProfileRealmDTO) obj, cache);
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insertOrUpdate(realm, (TopicBannerRealmDTO) obj, cache);
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insertOrUpdate(realm, (MyListProgramListDTO) obj, cache);
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insertOrUpdate(realm, (PopularProgramRealmDTO) obj, cache);
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insertOrUpdate(realm, (ReadInformationRealmDTO) obj, cache);
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            return jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insertOrUpdate(realm, (GenrePersonalityRealmDTO) obj, cache);
        } else {
            // As with insert, an unrecognised object produces an exception instead of a returned
            // value.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Collection form of insertOrUpdate, with the same two-step shape as the collection insert.
     * The first element determines the proxy, is processed alone, and then the remaining iterator
     * goes to the same proxy's iterator overload, with one cache map shared across both steps.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves both steps, so the bulk call continues after the first element
        // rather than processing it twice.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Sized to the collection length, following the same sizing rule as the collection insert;
        // it is allocated even when the collection turns out to be empty.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection leaves this method without calling any proxy.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element is written with the single-object insertOrUpdate because the
            // iterator has already moved past it.
            if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
                jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insertOrUpdate(realm, (SoundUDReceivedHistoryRealmDTO) object, cache);
            } else if (clazz.equals(UserRecommendResponse.class)) {
                jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insertOrUpdate(realm, (UserRecommendResponse) object, cache);
            } else if (clazz.equals(UserRecommendDTO.class)) {
                jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insertOrUpdate(realm, (UserRecommendDTO) object, cache);
            } else if (clazz.equals(StationLogo.class)) {
                jp_solvolor_player_model_station_StationLogoRealmProxy.insertOrUpdate(realm, (StationLogo) object, cache);
            } else if (clazz.equals(ProgramDTO.class)) {
                jp_solvolor_player_model_station_ProgramDTORealmProxy.insertOrUpdate(realm, (ProgramDTO) object, cache);
            } else if (clazz.equals(MyListNoaListDTO.class)) {
                jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insertOrUpdate(realm, (MyListNoaListDTO) object, cache);
            } else if (clazz.equals(MyListAPIProgramDTO.class)) {
                jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insertOrUpdate(realm, (MyListAPIProgramDTO) object, cache);
            } else if (clazz.equals(MyListProgramDTO.class)) {
                jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insertOrUpdate(realm, (MyListProgramDTO) object, cache);
            } else if (clazz.equals(GenreProgramRealmDTO.class)) {
                jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insertOrUpdate(realm, (GenreProgramRealmDTO) object, cache);
            } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
                jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insertOrUpdate(realm, (SearchHistoryRealmDTO) object, cache);
            } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
                jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insertOrUpdate(realm, (MyListProgramOwnerDTO) object, cache);
            } else if (clazz.equals(ProgramRealmDTO.class)) {
                jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insertOrUpdate(realm, (ProgramRealmDTO) object, cache);
            } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
                jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insertOrUpdate(realm, (TopicLastModifiedRealmDTO) object, cache);
            } else if (clazz.equals(LastChannelRealmDTO.class)) {
                jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insertOrUpdate(realm, (LastChannelRealmDTO) object, cache);
            } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
                jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insertOrUpdate(realm, (GenreSelectedRealmDTO) object, cache);
            } else if (clazz.equals(TopicInformationRealmDTO.class)) {
                jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insertOrUpdate(realm, (TopicInformationRealmDTO) object, cache);
            } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
                jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insertOrUpdate(realm, (MyListNoaOwnerDTO) object, cache);
            } else if (clazz.equals(OnAirSongRealmDTO.class)) {
                jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insertOrUpdate(realm, (OnAirSongRealmDTO) object, cache);
            } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
                jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insertOrUpdate(realm, (TopicCampaignRealmDTO) object, cache);
            } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
                jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insertOrUpdate(realm, (FavoriteProgramRealmDTO) object, cache);
            } else if (clazz.equals(MyListAPINoaDTO.class)) {
                jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insertOrUpdate(realm, (MyListAPINoaDTO) object, cache);
            } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
                jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insertOrUpdate(realm, (ProgramGenreRealmDTO) object, cache);
            } else if (clazz.equals(LastAreaRealmDTO.class)) {
                jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insertOrUpdate(realm, (LastAreaRealmDTO) object, cache);
            } else if (clazz.equals(MyListNoaDTO.class)) {
                jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insertOrUpdate(realm, (MyListNoaDTO) object, cache);
            } else if (clazz.equals(UserProfileRealmDTO.class)) {
                jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insertOrUpdate(realm, (UserProfileRealmDTO) object, cache);
            } else if (clazz.equals(TopicBannerRealmDTO.class)) {
                jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insertOrUpdate(realm, (TopicBannerRealmDTO) object, cache);
            } else if (clazz.equals(MyListProgramListDTO.class)) {
                jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insertOrUpdate(realm, (MyListProgramListDTO) object, cache);
            } else if (clazz.equals(PopularProgramRealmDTO.class)) {
                jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insertOrUpdate(realm, (PopularProgramRealmDTO) object, cache);
            } else if (clazz.equals(ReadInformationRealmDTO.class)) {
                jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insertOrUpdate(realm, (ReadInformationRealmDTO) object, cache);
            } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
                jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insertOrUpdate(realm, (GenrePersonalityRealmDTO) object, cache);
            } else {
                // An unknown first element aborts before any write is made by this method.
                throw getMissingProxyClassException(clazz);
            }
            // Example: for three elements, one is handled above and two are left for the iterator
            // overload; for a single element nothing more happens.
            if (iterator.hasNext()) {
                // Later elements are not type-checked here; they all go to the proxy matching the
                // first element's class.
                if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
                    jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(UserRecommendResponse.class)) {
                    jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(UserRecommendDTO.class)) {
                    jp_solvolor_player_model_station_UserRecommendDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(StationLogo.class)) {
                    jp_solvolor_player_model_station_StationLogoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ProgramDTO.class)) {
                    jp_solvolor_player_model_station_ProgramDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyListNoaListDTO.class)) {
                    jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyListAPIProgramDTO.class)) {
                    jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyListProgramDTO.class)) {
                    jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(GenreProgramRealmDTO.class)) {
                    jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
                    jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
                    jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ProgramRealmDTO.class)) {
                    jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
                    jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(LastChannelRealmDTO.class)) {
                    jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
                    jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TopicInformationRealmDTO.class)) {
                    jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
                    jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(OnAirSongRealmDTO.class)) {
                    jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
                    jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
                    jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyListAPINoaDTO.class)) {
                    jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
                    jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(LastAreaRealmDTO.class)) {
                    jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyListNoaDTO.class)) {
                    jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(UserProfileRealmDTO.class)) {
                    jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TopicBannerRealmDTO.class)) {
                    jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyListProgramListDTO.class)) {
                    jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PopularProgramRealmDTO.class)) {
                    jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ReadInformationRealmDTO.class)) {
                    jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
                    jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    // This branch is unreachable once the first chain has matched, since clazz is
                    // unchanged between the two chains.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Validates clazz with checkClass, then passes the JSONObject and update flag to the matching
     * proxy, whose result is cast to E. Nothing here catches JSONException, so a parse or content
     * error from the proxy reaches the caller unchanged.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // Validation happens before any JSON field is read, so a rejected class leaves the realm
        // and the JSONObject untouched by this method.
        checkClass(clazz);

        // Example: a request for UserRecommendDTO.class fails two comparisons and matches the
        // third branch, and the proxy's return value passes through clazz.cast before it is
        // returned.
        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            return clazz.cast(jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return clazz.cast(jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return clazz.cast(jp_solvolor_player_model_station_UserRecommendDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(StationLogo.class)) {
            return clazz.cast(jp_solvolor_player_model_station_StationLogoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_model_station_ProgramDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // An unknown class fails here only after checkClass has accepted it, because the check
            // runs first.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds one object from an android.util.JsonReader through the matching proxy. Unlike the
     * JSONObject variant it takes no update flag, and an IOException from the reader propagates to
     * the caller because nothing here catches it.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
            throws IOException {
        // The class is checked before the reader is handed to any proxy, so a rejected class
        // leaves the reader where it was.
        checkClass(clazz);

        // The result is cast with clazz.cast, as in the other create methods, so a proxy returning
        // an object of the wrong type would fail here with ClassCastException.
        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            return clazz.cast(jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return clazz.cast(jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return clazz.cast(jp_solvolor_player_model_station_UserRecommendDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(StationLogo.class)) {
            return clazz.cast(jp_solvolor_player_model_station_StationLogoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_model_station_ProgramDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            return clazz.cast(jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // Reached only by a class that checkClass accepted but that matches no branch.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Takes the class from getSuperclass without checking for RealmObjectProxy first, so
     * realmObject must be a generated proxy. A plain model instance resolves to its own
     * superclass, which is none of the thirty models, and therefore ends in
     * getMissingProxyClassException. The caller's maxDepth and cache are passed through to the
     * proxy unchanged.
     */
    @Override
@SuppressWarnings("cast")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // An unchecked generic cast that only changes the static type; no runtime check is made at
        // this point.
        Class<? super E> clazz = (Class<? super E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            // Passes 0 as the starting depth with the caller's maxDepth. clazz.cast checks the
            // result against the model class at run time, while the outer (E) cast is unchecked.
            return (E) clazz.cast(jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.createDetachedCopy((SoundUDReceivedHistoryRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return (E) clazz.cast(jp_solvolor_player_model_station_UserRecommendResponseRealmProxy.createDetachedCopy((UserRecommendResponse) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_model_station_UserRecommendDTORealmProxy.createDetachedCopy((UserRecommendDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(StationLogo.class)) {
            return (E) clazz.cast(jp_solvolor_player_model_station_StationLogoRealmProxy.createDetachedCopy((StationLogo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ProgramDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_model_station_ProgramDTORealmProxy.createDetachedCopy((ProgramDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_MyListNoaListDTORealmProxy.createDetachedCopy((MyListNoaListDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_MyListAPIProgramDTORealmProxy.createDetachedCopy((MyListAPIProgramDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_MyListProgramDTORealmProxy.createDetachedCopy((MyListProgramDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_GenreProgramRealmDTORealmProxy.createDetachedCopy((GenreProgramRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_SearchHistoryRealmDTORealmProxy.createDetachedCopy((SearchHistoryRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_MyListProgramOwnerDTORealmProxy.createDetachedCopy((MyListProgramOwnerDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_ProgramRealmDTORealmProxy.createDetachedCopy((ProgramRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_TopicLastModifiedRealmDTORealmProxy.createDetachedCopy((TopicLastModifiedRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxy.createDetachedCopy((LastChannelRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_GenreSelectedRealmDTORealmProxy.createDetachedCopy((GenreSelectedRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_TopicInformationRealmDTORealmProxy.createDetachedCopy((TopicInformationRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_MyListNoaOwnerDTORealmProxy.createDetachedCopy((MyListNoaOwnerDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_OnAirSongRealmDTORealmProxy.createDetachedCopy((OnAirSongRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_TopicCampaignRealmDTORealmProxy.createDetachedCopy((TopicCampaignRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_FavoriteProgramRealmDTORealmProxy.createDetachedCopy((FavoriteProgramRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxy.createDetachedCopy((MyListAPINoaDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_ProgramGenreRealmDTORealmProxy.createDetachedCopy((ProgramGenreRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_LastAreaRealmDTORealmProxy.createDetachedCopy((LastAreaRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_MyListNoaDTORealmProxy.createDetachedCopy((MyListNoaDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_UserProfileRealmDTORealmProxy.createDetachedCopy((UserProfileRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_TopicBannerRealmDTORealmProxy.createDetachedCopy((TopicBannerRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_MyListProgramListDTORealmProxy.createDetachedCopy((MyListProgramListDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_PopularProgramRealmDTORealmProxy.createDetachedCopy((PopularProgramRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_ReadInformationRealmDTORealmProxy.createDetachedCopy((ReadInformationRealmDTO) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            return (E) clazz.cast(jp_solvolor_player_realm_model_GenrePersonalityRealmDTORealmProxy.createDetachedCopy((GenrePersonalityRealmDTO) realmObject, 0, maxDepth, cache));
        } else {
            // Reached by any object whose superclass is not one of the thirty models, which
            // includes every unmanaged plain model instance.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * All thirty models answer false, so none is embedded. The test is exact equality with no
     * checkClass call, so passing a proxy subclass or any other class throws instead of returning
     * false.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        // Example: SoundUDReceivedHistoryRealmDTO.class returns false after one comparison, and
        // GenrePersonalityRealmDTO.class returns false after thirty.
        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            return false;
        } else if (clazz.equals(UserRecommendResponse.class)) {
            return false;
        } else if (clazz.equals(UserRecommendDTO.class)) {
            return false;
        } else if (clazz.equals(StationLogo.class)) {
            return false;
        } else if (clazz.equals(ProgramDTO.class)) {
            return false;
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            return false;
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            return false;
        } else if (clazz.equals(MyListProgramDTO.class)) {
            return false;
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            return false;
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            return false;
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            return false;
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            return false;
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            return false;
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            return false;
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            return false;
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            return false;
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            return false;
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            return false;
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            return false;
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            return false;
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            return false;
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            return false;
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            return false;
        } else if (clazz.equals(MyListNoaDTO.class)) {
            return false;
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            return false;
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            return false;
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            return false;
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            return false;
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            return false;
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            // Last of the thirty false answers; no path through this method returns true.
            return false;
        } else {
            // Unknown classes throw rather than defaulting to false, so this method cannot be used
            // as a membership test.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Every branch throws, so the method never returns normally. This matches isEmbedded, which
     * answers false for all thirty models. The class is taken from getSuperclass of the managed
     * destination object, so a destination that is not a generated proxy ends in
     * getMissingProxyClassException.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedSrcObject, E managedDstObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The managed object is a generated RealmProxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) managedDstObject.getClass().getSuperclass();

        // The exceptions carry each model's fully qualified name as a string literal. Moving a
        // model to another package leaves the literal stale without any compiler error.
        if (clazz.equals(SoundUDReceivedHistoryRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO");
        } else if (clazz.equals(UserRecommendResponse.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.model.station.UserRecommendResponse");
        } else if (clazz.equals(UserRecommendDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.model.station.UserRecommendDTO");
        } else if (clazz.equals(StationLogo.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.model.station.StationLogo");
        } else if (clazz.equals(ProgramDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.model.station.ProgramDTO");
        } else if (clazz.equals(MyListNoaListDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListNoaListDTO");
        } else if (clazz.equals(MyListAPIProgramDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListAPIProgramDTO");
        } else if (clazz.equals(MyListProgramDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListProgramDTO");
        } else if (clazz.equals(GenreProgramRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.GenreProgramRealmDTO");
        } else if (clazz.equals(SearchHistoryRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.SearchHistoryRealmDTO");
        } else if (clazz.equals(MyListProgramOwnerDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListProgramOwnerDTO");
        } else if (clazz.equals(ProgramRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.ProgramRealmDTO");
        } else if (clazz.equals(TopicLastModifiedRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO");
        } else if (clazz.equals(LastChannelRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.LastChannelRealmDTO");
        } else if (clazz.equals(GenreSelectedRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.GenreSelectedRealmDTO");
        } else if (clazz.equals(TopicInformationRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.TopicInformationRealmDTO");
        } else if (clazz.equals(MyListNoaOwnerDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListNoaOwnerDTO");
        } else if (clazz.equals(OnAirSongRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.OnAirSongRealmDTO");
        } else if (clazz.equals(TopicCampaignRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.TopicCampaignRealmDTO");
        } else if (clazz.equals(FavoriteProgramRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.FavoriteProgramRealmDTO");
        } else if (clazz.equals(MyListAPINoaDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListAPINoaDTO");
        } else if (clazz.equals(ProgramGenreRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.ProgramGenreRealmDTO");
        } else if (clazz.equals(LastAreaRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.LastAreaRealmDTO");
        } else if (clazz.equals(MyListNoaDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListNoaDTO");
        } else if (clazz.equals(UserProfileRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.UserProfileRealmDTO");
        } else if (clazz.equals(TopicBannerRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.TopicBannerRealmDTO");
        } else if (clazz.equals(MyListProgramListDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.MyListProgramListDTO");
        } else if (clazz.equals(PopularProgramRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.PopularProgramRealmDTO");
        } else if (clazz.equals(ReadInformationRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.ReadInformationRealmDTO");
        } else if (clazz.equals(GenrePersonalityRealmDTO.class)) {
            // The name given here repeats the package of the matching import; for the station
            // models and the soundud model, the literal differs in package accordingly.
            throw getNotEmbeddedClassException("jp.solvolor.player.realm.model.GenrePersonalityRealmDTO");
        } else {
            // Reached when the destination's superclass is not one of the thirty models.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns a constant that does not depend on the model set, on any arguments or on state.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
