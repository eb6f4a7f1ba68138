/*
 * Routes Realm operations for sixteen entity classes to the matching proxy helper for each class,
 * so the Realm core can build schemas, create objects, copy, insert, import JSON and make detached
 * copies without knowing the concrete types. Each method finds the entity class, either from an
 * argument or from an object's own class (its superclass when the object is a proxy). It then
 * walks one if-else chain and forwards to that proxy's static helper. MODEL_CLASSES, the schema
 * map, the name lookups and every chain list the same classes, and in most methods an unmatched
 * class ends in the inherited missing-proxy exception.
 */
package io.realm;

import android.util.JsonReader;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RealmProxyMediator, whose inherited checkClass, checkClassName,
 * getMissingProxyClassException and getNotEmbeddedClassException are called below; this subclass
 * only supplies the per-class dispatch. A new entity class must be added to MODEL_CLASSES, to the
 * schema map and to every chain here. Otherwise calls for it fall through to the missing-proxy
 * exception, or to false in hasPrimaryKeyImpl.
 */
@io.realm.annotations.RealmModule
class BbModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of the sixteen entity classes this mediator serves, built once when the class is
     * initialised and handed out read-only by getModelClasses. It holds the entity classes
     * themselves, never their proxy subclasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The 16 is only an initial capacity: with HashSet's default load factor of 0.75 the table
        // is resized once after the twelfth add, and all sixteen entries still fit.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(16);
        // Each class added here needs a matching branch in every dispatch chain below. The order
        // of the adds has no effect, because a HashSet keeps no insertion order.
        modelClasses.add(jp.valnerio.entities.GeofenceInfo.class);
        modelClasses.add(jp.valnerio.entities.NotificationOption.class);
        modelClasses.add(jp.valnerio.entities.Contents.class);
        modelClasses.add(jp.valnerio.entities.LocationLog.class);
        modelClasses.add(jp.valnerio.entities.BeaconLog.class);
        modelClasses.add(jp.valnerio.entities.UserGroup.class);
        modelClasses.add(jp.valnerio.entities.TargetBeaconInfo.class);
        modelClasses.add(jp.valnerio.entities.SdkConfigData.class);
        modelClasses.add(jp.valnerio.entities.UserStatus.class);
        modelClasses.add(jp.valnerio.entities.Holiday.class);
        modelClasses.add(jp.valnerio.entities.ContentsLog.class);
        modelClasses.add(jp.valnerio.entities.BbSettings.class);
        modelClasses.add(jp.valnerio.entities.RichPushUIOption.class);
        modelClasses.add(jp.valnerio.entities.ContentSendSetting.class);
        modelClasses.add(jp.valnerio.entities.CachedBeacon.class);
        modelClasses.add(jp.valnerio.entities.BeaconGroup.class);
        // The builder set is reachable only through this unmodifiable view once the static block
        // ends, so add or remove on the set from getModelClasses throws
        // UnsupportedOperationException and the model cannot change after class initialisation.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a fresh map on every call, keyed by entity class, with each value taken from the
     * proxy's static getExpectedObjectSchemaInfo. Adding or removing entries in the returned map
     * therefore has no effect on later calls. No class check is needed because nothing here comes
     * from the caller.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Sized like MODEL_CLASSES: sixteen puts into an initial capacity of 16 cross the
        // twelve-entry threshold once and trigger a single resize.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(16);
        infoMap.put(jp.valnerio.entities.GeofenceInfo.class, jp_valnerio_entities_GeofenceInfoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.NotificationOption.class, jp_valnerio_entities_NotificationOptionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.Contents.class, jp_valnerio_entities_ContentsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.LocationLog.class, jp_valnerio_entities_LocationLogRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.BeaconLog.class, jp_valnerio_entities_BeaconLogRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.UserGroup.class, jp_valnerio_entities_UserGroupRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.TargetBeaconInfo.class, jp_valnerio_entities_TargetBeaconInfoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.SdkConfigData.class, jp_valnerio_entities_SdkConfigDataRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.UserStatus.class, jp_valnerio_entities_UserStatusRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.Holiday.class, jp_valnerio_entities_HolidayRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.ContentsLog.class, jp_valnerio_entities_ContentsLogRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.BbSettings.class, jp_valnerio_entities_BbSettingsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.RichPushUIOption.class, jp_valnerio_entities_RichPushUIOptionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.ContentSendSetting.class, jp_valnerio_entities_ContentSendSettingRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.CachedBeacon.class, jp_valnerio_entities_CachedBeaconRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.valnerio.entities.BeaconGroup.class, jp_valnerio_entities_BeaconGroupRealmProxy.getExpectedObjectSchemaInfo());
        // The key set matches MODEL_CLASSES entry for entry, so schema info exists for every class
        // the mediator reports through getModelClasses.
        return infoMap;
    }

    /**
     * Hands the schema info to the proxy of the requested class, which builds the column info for
     * that class. Matching uses equals, so clazz must be the entity class itself; a proxy class or
     * any other subclass matches no branch and reaches the exception at the end.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // The inherited check runs before any comparison, so whatever it rejects never reaches a
        // proxy.
        checkClass(clazz);
        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            return jp_valnerio_entities_GeofenceInfoRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return jp_valnerio_entities_NotificationOptionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return jp_valnerio_entities_ContentsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return jp_valnerio_entities_LocationLogRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return jp_valnerio_entities_BeaconLogRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return jp_valnerio_entities_UserGroupRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return jp_valnerio_entities_TargetBeaconInfoRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return jp_valnerio_entities_SdkConfigDataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return jp_valnerio_entities_UserStatusRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return jp_valnerio_entities_HolidayRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return jp_valnerio_entities_ContentsLogRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return jp_valnerio_entities_BbSettingsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return jp_valnerio_entities_RichPushUIOptionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return jp_valnerio_entities_ContentSendSettingRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return jp_valnerio_entities_CachedBeaconRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return jp_valnerio_entities_BeaconGroupRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached by a class that passed the inherited check but has no branch here, for
            // example an entity added to the model without a chain entry. Throwing means callers
            // never receive null.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps an entity class to its short name without the package. getClazzImpl below performs the
     * reverse mapping, so the strings in both chains must stay identical. Example:
     * GeofenceInfo.class gives "GeofenceInfo", and getClazzImpl turns "GeofenceInfo" back into
     * GeofenceInfo.class.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Checked first because clazz comes straight from the caller; like the other equals-based
        // chains, a proxy class does not match the entity branch.
        checkClass(clazz);

        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            return "GeofenceInfo";
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return "NotificationOption";
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return "Contents";
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return "LocationLog";
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return "BeaconLog";
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return "UserGroup";
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return "TargetBeaconInfo";
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return "SdkConfigData";
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return "UserStatus";
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return "Holiday";
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return "ContentsLog";
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return "BbSettings";
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return "RichPushUIOption";
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return "ContentSendSetting";
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return "CachedBeacon";
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return "BeaconGroup";
        } else {
            // Any class outside the sixteen ends here rather than returning a name, so callers
            // never see null or an empty string.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inverse of getSimpleClassNameImpl: compares the short name exactly, case included, and
     * returns the entity class. Example: "Holiday" yields Holiday.class, while "holiday" or a name
     * with its package prefix matches no branch and throws.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        // The inherited name check runs before any String.equals, so a name it rejects never
        // reaches the chain.
        checkClassName(className);

        if (className.equals("GeofenceInfo")) {
            return jp.valnerio.entities.GeofenceInfo.class;
        } else if (className.equals("NotificationOption")) {
            return jp.valnerio.entities.NotificationOption.class;
        } else if (className.equals("Contents")) {
            return jp.valnerio.entities.Contents.class;
        } else if (className.equals("LocationLog")) {
            return jp.valnerio.entities.LocationLog.class;
        } else if (className.equals("BeaconLog")) {
            return jp.valnerio.entities.BeaconLog.class;
        } else if (className.equals("UserGroup")) {
            return jp.valnerio.entities.UserGroup.class;
        } else if (className.equals("TargetBeaconInfo")) {
            return jp.valnerio.entities.TargetBeaconInfo.class;
        } else if (className.equals("SdkConfigData")) {
            return jp.valnerio.entities.SdkConfigData.class;
        } else if (className.equals("UserStatus")) {
            return jp.valnerio.entities.UserStatus.class;
        } else if (className.equals("Holiday")) {
            return jp.valnerio.entities.Holiday.class;
        } else if (className.equals("ContentsLog")) {
            return jp.valnerio.entities.ContentsLog.class;
        } else if (className.equals("BbSettings")) {
            return jp.valnerio.entities.BbSettings.class;
        } else if (className.equals("RichPushUIOption")) {
            return jp.valnerio.entities.RichPushUIOption.class;
        } else if (className.equals("ContentSendSetting")) {
            return jp.valnerio.entities.ContentSendSetting.class;
        } else if (className.equals("CachedBeacon")) {
            return jp.valnerio.entities.CachedBeacon.class;
        } else if (className.equals("BeaconGroup")) {
            return jp.valnerio.entities.BeaconGroup.class;
        } else {
            // Uses the String overload of the missing-proxy exception, because here only a name is
            // available and no Class object exists.
            throw getMissingProxyClassException(className);
        }
    }

    /**
     * Reports whether a class has a primary key; ten of the sixteen return true. Unlike the other
     * chains, this one tests with isAssignableFrom, so a proxy subclass gets the same answer as
     * its entity class. No checkClass call is made and no exception is thrown, so a class outside
     * the model simply gets false.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        // isAssignableFrom is true when clazz is GeofenceInfo or any subclass of it. Example: both
        // GeofenceInfo.class and the GeofenceInfo proxy class reach this branch and return true.
        if (jp.valnerio.entities.GeofenceInfo.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.NotificationOption.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.Contents.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.TargetBeaconInfo.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.SdkConfigData.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.UserStatus.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.BbSettings.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.RichPushUIOption.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.ContentSendSetting.class.isAssignableFrom(clazz)) {
            return true;
        } else if (jp.valnerio.entities.BeaconGroup.class.isAssignableFrom(clazz)) {
            return true;
        } else {
            // Covers LocationLog, BeaconLog, UserGroup, Holiday, ContentsLog and CachedBeacon as
            // well as unknown classes. Nothing here reads the schema, so giving one of those six a
            // primary key needs a new branch above.
            return false;
        }
    }

    /**
     * Creates an empty proxy of the requested entity class for a given row. The realm, row, column
     * info, default-value flag and excluded field names are not passed to the proxy constructor;
     * they are stored in the object context from BaseRealm.objectContext before the proxy is
     * built.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched once and kept in a final local, so the clear in finally acts on
        // exactly the instance this call filled.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Filled before checkClass and before the chain, and inside try. If the BaseRealm cast
            // fails, the check rejects clazz, or a constructor throws, the finally block still
            // clears the context.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
                // clazz.cast succeeds because the proxy extends the entity class, so the caller
                // gets the object typed as the entity and never sees the proxy type.
                return clazz.cast(new jp_valnerio_entities_GeofenceInfoRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
                return clazz.cast(new jp_valnerio_entities_NotificationOptionRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
                return clazz.cast(new jp_valnerio_entities_ContentsRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
                return clazz.cast(new jp_valnerio_entities_LocationLogRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
                return clazz.cast(new jp_valnerio_entities_BeaconLogRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
                return clazz.cast(new jp_valnerio_entities_UserGroupRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
                return clazz.cast(new jp_valnerio_entities_TargetBeaconInfoRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
                return clazz.cast(new jp_valnerio_entities_SdkConfigDataRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
                return clazz.cast(new jp_valnerio_entities_UserStatusRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
                return clazz.cast(new jp_valnerio_entities_HolidayRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
                return clazz.cast(new jp_valnerio_entities_ContentsLogRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
                return clazz.cast(new jp_valnerio_entities_BbSettingsRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
                return clazz.cast(new jp_valnerio_entities_RichPushUIOptionRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
                return clazz.cast(new jp_valnerio_entities_ContentSendSettingRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
                return clazz.cast(new jp_valnerio_entities_CachedBeaconRealmProxy());
            } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
                return clazz.cast(new jp_valnerio_entities_BeaconGroupRealmProxy());
            } else {
                // Thrown inside try, so the context is cleared even on this path.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing here means this call's row and column info stay out of the context seen by
            // a later newInstance call, whether the call returned or threw.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set on every call without copying it, so repeated calls yield
     * identical set instances.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the realm, or updates an existing one when update is true, by
     * forwarding to the proxy's static copyOrUpdate together with the column info for that class
     * from the realm schema. The cache map and the import flags pass through by reference, so
     * anything the proxy records in the cache stays visible to the caller after return.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Example: a managed GeofenceInfo is a proxy, so getSuperclass gives GeofenceInfo.class. A
        // plain new GeofenceInfo() is not a RealmObjectProxy, so its own class is already
        // GeofenceInfo.class. Both reach this branch. A caller-defined subclass of GeofenceInfo
        // that is not a proxy keeps its own class and falls through to the exception.
        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            // The column info is looked up in the realm's schema for the exact entity class and
            // downcast to the proxy's nested column info type. Each branch pairs its entity with
            // its own column info class, so the branches must not be mixed when edited.
            return clazz.cast(jp_valnerio_entities_GeofenceInfoRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_GeofenceInfoRealmProxy.GeofenceInfoColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.GeofenceInfo.class), (jp.valnerio.entities.GeofenceInfo) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return clazz.cast(jp_valnerio_entities_NotificationOptionRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_NotificationOptionRealmProxy.NotificationOptionColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.NotificationOption.class), (jp.valnerio.entities.NotificationOption) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return clazz.cast(jp_valnerio_entities_ContentsRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_ContentsRealmProxy.ContentsColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.Contents.class), (jp.valnerio.entities.Contents) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return clazz.cast(jp_valnerio_entities_LocationLogRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_LocationLogRealmProxy.LocationLogColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.LocationLog.class), (jp.valnerio.entities.LocationLog) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return clazz.cast(jp_valnerio_entities_BeaconLogRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_BeaconLogRealmProxy.BeaconLogColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.BeaconLog.class), (jp.valnerio.entities.BeaconLog) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return clazz.cast(jp_valnerio_entities_UserGroupRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_UserGroupRealmProxy.UserGroupColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.UserGroup.class), (jp.valnerio.entities.UserGroup) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return clazz.cast(jp_valnerio_entities_TargetBeaconInfoRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_TargetBeaconInfoRealmProxy.TargetBeaconInfoColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.TargetBeaconInfo.class), (jp.valnerio.entities.TargetBeaconInfo) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return clazz.cast(jp_valnerio_entities_SdkConfigDataRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_SdkConfigDataRealmProxy.SdkConfigDataColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.SdkConfigData.class), (jp.valnerio.entities.SdkConfigData) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return clazz.cast(jp_valnerio_entities_UserStatusRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_UserStatusRealmProxy.UserStatusColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.UserStatus.class), (jp.valnerio.entities.UserStatus) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return clazz.cast(jp_valnerio_entities_HolidayRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_HolidayRealmProxy.HolidayColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.Holiday.class), (jp.valnerio.entities.Holiday) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return clazz.cast(jp_valnerio_entities_ContentsLogRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_ContentsLogRealmProxy.ContentsLogColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.ContentsLog.class), (jp.valnerio.entities.ContentsLog) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return clazz.cast(jp_valnerio_entities_BbSettingsRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_BbSettingsRealmProxy.BbSettingsColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.BbSettings.class), (jp.valnerio.entities.BbSettings) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return clazz.cast(jp_valnerio_entities_RichPushUIOptionRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_RichPushUIOptionRealmProxy.RichPushUIOptionColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.RichPushUIOption.class), (jp.valnerio.entities.RichPushUIOption) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return clazz.cast(jp_valnerio_entities_ContentSendSettingRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_ContentSendSettingRealmProxy.ContentSendSettingColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.ContentSendSetting.class), (jp.valnerio.entities.ContentSendSetting) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return clazz.cast(jp_valnerio_entities_CachedBeaconRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_CachedBeaconRealmProxy.CachedBeaconColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.CachedBeacon.class), (jp.valnerio.entities.CachedBeacon) obj, update, cache, flags));
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return clazz.cast(jp_valnerio_entities_BeaconGroupRealmProxy.copyOrUpdate(realm, (jp_valnerio_entities_BeaconGroupRealmProxy.BeaconGroupColumnInfo) realm.getSchema().getColumnInfo(jp.valnerio.entities.BeaconGroup.class), (jp.valnerio.entities.BeaconGroup) obj, update, cache, flags));
        } else {
            // No checkClass runs in this method, so an object whose derived class is outside the
            // model is stopped only here.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes one object through the proxy's static insert and returns the long that call produces.
     * The cache is forwarded unchanged, so the entries the proxy adds remain in the caller's map.
     */
    @Override
    public long insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // The class is derived exactly as in copyOrUpdate, so a proxy and a plain instance of the
        // same entity share a branch.
        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            return jp_valnerio_entities_GeofenceInfoRealmProxy.insert(realm, (jp.valnerio.entities.GeofenceInfo) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return jp_valnerio_entities_NotificationOptionRealmProxy.insert(realm, (jp.valnerio.entities.NotificationOption) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return jp_valnerio_entities_ContentsRealmProxy.insert(realm, (jp.valnerio.entities.Contents) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return jp_valnerio_entities_LocationLogRealmProxy.insert(realm, (jp.valnerio.entities.LocationLog) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return jp_valnerio_entities_BeaconLogRealmProxy.insert(realm, (jp.valnerio.entities.BeaconLog) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return jp_valnerio_entities_UserGroupRealmProxy.insert(realm, (jp.valnerio.entities.UserGroup) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return jp_valnerio_entities_TargetBeaconInfoRealmProxy.insert(realm, (jp.valnerio.entities.TargetBeaconInfo) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return jp_valnerio_entities_SdkConfigDataRealmProxy.insert(realm, (jp.valnerio.entities.SdkConfigData) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return jp_valnerio_entities_UserStatusRealmProxy.insert(realm, (jp.valnerio.entities.UserStatus) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return jp_valnerio_entities_HolidayRealmProxy.insert(realm, (jp.valnerio.entities.Holiday) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return jp_valnerio_entities_ContentsLogRealmProxy.insert(realm, (jp.valnerio.entities.ContentsLog) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return jp_valnerio_entities_BbSettingsRealmProxy.insert(realm, (jp.valnerio.entities.BbSettings) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return jp_valnerio_entities_RichPushUIOptionRealmProxy.insert(realm, (jp.valnerio.entities.RichPushUIOption) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return jp_valnerio_entities_ContentSendSettingRealmProxy.insert(realm, (jp.valnerio.entities.ContentSendSetting) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return jp_valnerio_entities_CachedBeaconRealmProxy.insert(realm, (jp.valnerio.entities.CachedBeacon) object, cache);
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return jp_valnerio_entities_BeaconGroupRealmProxy.insert(realm, (jp.valnerio.entities.BeaconGroup) object, cache);
        } else {
            // As in copyOrUpdate, nothing is written when the derived class matches no branch.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection using one class for every element. The first element's class
     * picks the proxy, that element goes through the single-object insert, and the remaining
     * elements go through the proxy's iterator-based insert. An empty collection returns without
     * writing anything.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves both stages. Once next() has taken the first element, the proxy's
        // iterator insert resumes at the second, so no element is passed twice.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache, sized to the collection, is shared by the first insert and the iterator
        // insert. Example: three objects give an initial capacity of 3, then one single insert for
        // the first object and one iterator call for the other two.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // False for an empty collection; the method then returns, and the unused cache is dropped.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
                jp_valnerio_entities_GeofenceInfoRealmProxy.insert(realm, (jp.valnerio.entities.GeofenceInfo) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
                jp_valnerio_entities_NotificationOptionRealmProxy.insert(realm, (jp.valnerio.entities.NotificationOption) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
                jp_valnerio_entities_ContentsRealmProxy.insert(realm, (jp.valnerio.entities.Contents) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
                jp_valnerio_entities_LocationLogRealmProxy.insert(realm, (jp.valnerio.entities.LocationLog) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
                jp_valnerio_entities_BeaconLogRealmProxy.insert(realm, (jp.valnerio.entities.BeaconLog) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
                jp_valnerio_entities_UserGroupRealmProxy.insert(realm, (jp.valnerio.entities.UserGroup) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
                jp_valnerio_entities_TargetBeaconInfoRealmProxy.insert(realm, (jp.valnerio.entities.TargetBeaconInfo) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
                jp_valnerio_entities_SdkConfigDataRealmProxy.insert(realm, (jp.valnerio.entities.SdkConfigData) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
                jp_valnerio_entities_UserStatusRealmProxy.insert(realm, (jp.valnerio.entities.UserStatus) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
                jp_valnerio_entities_HolidayRealmProxy.insert(realm, (jp.valnerio.entities.Holiday) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
                jp_valnerio_entities_ContentsLogRealmProxy.insert(realm, (jp.valnerio.entities.ContentsLog) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
                jp_valnerio_entities_BbSettingsRealmProxy.insert(realm, (jp.valnerio.entities.BbSettings) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
                jp_valnerio_entities_RichPushUIOptionRealmProxy.insert(realm, (jp.valnerio.entities.RichPushUIOption) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
                jp_valnerio_entities_ContentSendSettingRealmProxy.insert(realm, (jp.valnerio.entities.ContentSendSetting) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
                jp_valnerio_entities_CachedBeaconRealmProxy.insert(realm, (jp.valnerio.entities.CachedBeacon) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
                jp_valnerio_entities_BeaconGroupRealmProxy.insert(realm, (jp.valnerio.entities.BeaconGroup) object, cache);
            } else {
                // Thrown before the iterator advances again, so when the first element's class is
                // unknown nothing is inserted and no later element is examined.
                throw getMissingProxyClassException(clazz);
            }
            // Skipped for a one-element collection, which the single insert above has already
            // written.
            if (iterator.hasNext()) {
                // Repeats the branch order for the remaining elements using the class taken from
                // the first element; the later elements' classes are not examined here.
                if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
                    jp_valnerio_entities_GeofenceInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
                    jp_valnerio_entities_NotificationOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
                    jp_valnerio_entities_ContentsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
                    jp_valnerio_entities_LocationLogRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
                    jp_valnerio_entities_BeaconLogRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
                    jp_valnerio_entities_UserGroupRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
                    jp_valnerio_entities_TargetBeaconInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
                    jp_valnerio_entities_SdkConfigDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
                    jp_valnerio_entities_UserStatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
                    jp_valnerio_entities_HolidayRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
                    jp_valnerio_entities_ContentsLogRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
                    jp_valnerio_entities_BbSettingsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
                    jp_valnerio_entities_RichPushUIOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
                    jp_valnerio_entities_ContentSendSettingRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
                    jp_valnerio_entities_CachedBeaconRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
                    jp_valnerio_entities_BeaconGroupRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same routing as the single-object insert, but forwards to the proxy's insertOrUpdate and
     * passes its long result back unchanged.
     */
    @Override
    public long insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Each branch casts obj to the entity type matched by clazz, so the cast cannot fail once
        // a branch is chosen.
        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            return jp_valnerio_entities_GeofenceInfoRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.GeofenceInfo) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return jp_valnerio_entities_NotificationOptionRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.NotificationOption) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return jp_valnerio_entities_ContentsRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.Contents) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return jp_valnerio_entities_LocationLogRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.LocationLog) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return jp_valnerio_entities_BeaconLogRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.BeaconLog) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return jp_valnerio_entities_UserGroupRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.UserGroup) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return jp_valnerio_entities_TargetBeaconInfoRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.TargetBeaconInfo) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return jp_valnerio_entities_SdkConfigDataRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.SdkConfigData) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return jp_valnerio_entities_UserStatusRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.UserStatus) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return jp_valnerio_entities_HolidayRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.Holiday) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return jp_valnerio_entities_ContentsLogRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.ContentsLog) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return jp_valnerio_entities_BbSettingsRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.BbSettings) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return jp_valnerio_entities_RichPushUIOptionRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.RichPushUIOption) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return jp_valnerio_entities_ContentSendSettingRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.ContentSendSetting) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return jp_valnerio_entities_CachedBeaconRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.CachedBeacon) obj, cache);
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return jp_valnerio_entities_BeaconGroupRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.BeaconGroup) obj, cache);
        } else {
            // Reached only when the derived class matches none of the sixteen; no checkClass call
            // guards this method.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the collection insert step for step: the first element picks the class and is
     * written alone, the rest follow through the iterator overload, and one cache is shared by
     * both. A routing change made in either collection method has to be repeated in the other to
     * keep them alike.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Sized from objects.size() before iteration starts; an empty collection leaves it unused.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything below and the call returns with nothing written.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
                jp_valnerio_entities_GeofenceInfoRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.GeofenceInfo) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
                jp_valnerio_entities_NotificationOptionRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.NotificationOption) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
                jp_valnerio_entities_ContentsRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.Contents) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
                jp_valnerio_entities_LocationLogRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.LocationLog) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
                jp_valnerio_entities_BeaconLogRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.BeaconLog) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
                jp_valnerio_entities_UserGroupRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.UserGroup) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
                jp_valnerio_entities_TargetBeaconInfoRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.TargetBeaconInfo) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
                jp_valnerio_entities_SdkConfigDataRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.SdkConfigData) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
                jp_valnerio_entities_UserStatusRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.UserStatus) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
                jp_valnerio_entities_HolidayRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.Holiday) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
                jp_valnerio_entities_ContentsLogRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.ContentsLog) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
                jp_valnerio_entities_BbSettingsRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.BbSettings) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
                jp_valnerio_entities_RichPushUIOptionRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.RichPushUIOption) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
                jp_valnerio_entities_ContentSendSettingRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.ContentSendSetting) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
                jp_valnerio_entities_CachedBeaconRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.CachedBeacon) object, cache);
            } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
                jp_valnerio_entities_BeaconGroupRealmProxy.insertOrUpdate(realm, (jp.valnerio.entities.BeaconGroup) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // After the first element, only a remaining element triggers the iterator overload; a
            // one-element collection stops here.
            if (iterator.hasNext()) {
                if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
                    // The iterator already points past the first element, which the single
                    // insertOrUpdate above has handled.
                    jp_valnerio_entities_GeofenceInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
                    jp_valnerio_entities_NotificationOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
                    jp_valnerio_entities_ContentsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
                    jp_valnerio_entities_LocationLogRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
                    jp_valnerio_entities_BeaconLogRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
                    jp_valnerio_entities_UserGroupRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
                    jp_valnerio_entities_TargetBeaconInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
                    jp_valnerio_entities_SdkConfigDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
                    jp_valnerio_entities_UserStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
                    jp_valnerio_entities_HolidayRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
                    jp_valnerio_entities_ContentsLogRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
                    jp_valnerio_entities_BbSettingsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
                    jp_valnerio_entities_RichPushUIOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
                    jp_valnerio_entities_ContentSendSettingRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
                    jp_valnerio_entities_CachedBeaconRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
                    jp_valnerio_entities_BeaconGroupRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates an object of the requested class from a JSONObject by passing realm, json
     * and update to the proxy; which object gets updated is decided there. A JSONException from
     * the proxy propagates to the caller unchanged.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // clazz comes from the caller rather than from an object, so it is checked before dispatch
        // and must be the entity class itself, not a proxy class.
        checkClass(clazz);

        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            // The proxy's result is cast back to E; the cast holds because the branch was chosen
            // by equality with the entity class.
            return clazz.cast(jp_valnerio_entities_GeofenceInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return clazz.cast(jp_valnerio_entities_NotificationOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return clazz.cast(jp_valnerio_entities_ContentsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return clazz.cast(jp_valnerio_entities_LocationLogRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return clazz.cast(jp_valnerio_entities_BeaconLogRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return clazz.cast(jp_valnerio_entities_UserGroupRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return clazz.cast(jp_valnerio_entities_TargetBeaconInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return clazz.cast(jp_valnerio_entities_SdkConfigDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return clazz.cast(jp_valnerio_entities_UserStatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return clazz.cast(jp_valnerio_entities_HolidayRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return clazz.cast(jp_valnerio_entities_ContentsLogRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return clazz.cast(jp_valnerio_entities_BbSettingsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return clazz.cast(jp_valnerio_entities_RichPushUIOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return clazz.cast(jp_valnerio_entities_ContentSendSettingRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return clazz.cast(jp_valnerio_entities_CachedBeaconRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return clazz.cast(jp_valnerio_entities_BeaconGroupRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // Thrown for a class that passed the check but has no branch, so no JSON is consumed
            // by this method.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds one object from an android JsonReader through the proxy's createUsingJsonStream.
     * Unlike the JSONObject path, there is no update flag, and an IOException from reading
     * propagates to the caller.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Checked before dispatch for the same reason as in the JSONObject method: clazz is taken
        // from the caller, not from an object.
        checkClass(clazz);

        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            return clazz.cast(jp_valnerio_entities_GeofenceInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return clazz.cast(jp_valnerio_entities_NotificationOptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return clazz.cast(jp_valnerio_entities_ContentsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return clazz.cast(jp_valnerio_entities_LocationLogRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return clazz.cast(jp_valnerio_entities_BeaconLogRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return clazz.cast(jp_valnerio_entities_UserGroupRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return clazz.cast(jp_valnerio_entities_TargetBeaconInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return clazz.cast(jp_valnerio_entities_SdkConfigDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return clazz.cast(jp_valnerio_entities_UserStatusRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return clazz.cast(jp_valnerio_entities_HolidayRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return clazz.cast(jp_valnerio_entities_ContentsLogRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return clazz.cast(jp_valnerio_entities_BbSettingsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return clazz.cast(jp_valnerio_entities_RichPushUIOptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return clazz.cast(jp_valnerio_entities_ContentSendSettingRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return clazz.cast(jp_valnerio_entities_CachedBeaconRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return clazz.cast(jp_valnerio_entities_BeaconGroupRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // An unknown class throws here without calling any proxy, so nothing is read from the
            // reader in this method.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes a copy detached from the realm by calling the proxy's createDetachedCopy with a
     * current depth of 0, the caller's maxDepth and the caller's cache map.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Unlike copyOrUpdate, the class always comes from the superclass, so realmObject must be
        // a proxy instance. Example: a managed Holiday proxy gives Holiday.class; a plain new
        // Holiday() gives its parent class instead, which matches no branch and throws.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            // 0 marks the root object passed in; maxDepth and cache are forwarded unchanged to the
            // proxy.
            return clazz.cast(jp_valnerio_entities_GeofenceInfoRealmProxy.createDetachedCopy((jp.valnerio.entities.GeofenceInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return clazz.cast(jp_valnerio_entities_NotificationOptionRealmProxy.createDetachedCopy((jp.valnerio.entities.NotificationOption) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return clazz.cast(jp_valnerio_entities_ContentsRealmProxy.createDetachedCopy((jp.valnerio.entities.Contents) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return clazz.cast(jp_valnerio_entities_LocationLogRealmProxy.createDetachedCopy((jp.valnerio.entities.LocationLog) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return clazz.cast(jp_valnerio_entities_BeaconLogRealmProxy.createDetachedCopy((jp.valnerio.entities.BeaconLog) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return clazz.cast(jp_valnerio_entities_UserGroupRealmProxy.createDetachedCopy((jp.valnerio.entities.UserGroup) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return clazz.cast(jp_valnerio_entities_TargetBeaconInfoRealmProxy.createDetachedCopy((jp.valnerio.entities.TargetBeaconInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return clazz.cast(jp_valnerio_entities_SdkConfigDataRealmProxy.createDetachedCopy((jp.valnerio.entities.SdkConfigData) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return clazz.cast(jp_valnerio_entities_UserStatusRealmProxy.createDetachedCopy((jp.valnerio.entities.UserStatus) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return clazz.cast(jp_valnerio_entities_HolidayRealmProxy.createDetachedCopy((jp.valnerio.entities.Holiday) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return clazz.cast(jp_valnerio_entities_ContentsLogRealmProxy.createDetachedCopy((jp.valnerio.entities.ContentsLog) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return clazz.cast(jp_valnerio_entities_BbSettingsRealmProxy.createDetachedCopy((jp.valnerio.entities.BbSettings) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return clazz.cast(jp_valnerio_entities_RichPushUIOptionRealmProxy.createDetachedCopy((jp.valnerio.entities.RichPushUIOption) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return clazz.cast(jp_valnerio_entities_ContentSendSettingRealmProxy.createDetachedCopy((jp.valnerio.entities.ContentSendSetting) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return clazz.cast(jp_valnerio_entities_CachedBeaconRealmProxy.createDetachedCopy((jp.valnerio.entities.CachedBeacon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return clazz.cast(jp_valnerio_entities_BeaconGroupRealmProxy.createDetachedCopy((jp.valnerio.entities.BeaconGroup) realmObject, 0, maxDepth, cache));
        } else {
            // Also the result for a non-proxy argument, since its superclass is never one of the
            // entity classes.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reports that none of the sixteen classes is embedded: every branch returns false. Matching
     * uses equals, so a proxy class, like any class outside the model, goes to the exception
     * rather than returning false.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            return false;
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            return false;
        } else {
            // Unlike hasPrimaryKeyImpl, an unknown class throws here instead of getting false.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Never completes normally. Each known class throws the not-embedded exception, matching
     * isEmbedded's false for all of them, and any other class throws the missing-proxy exception.
     * The class comes from the destination object's superclass; the source object and the cache
     * are not read.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedSrcObject, E unmanagedDstObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) unmanagedDstObject.getClass().getSuperclass();

        if (clazz.equals(jp.valnerio.entities.GeofenceInfo.class)) {
            // The argument is the fully qualified class name written out as a string, so moving or
            // renaming an entity class requires editing this text by hand as well.
            throw getNotEmbeddedClassException("jp.valnerio.entities.GeofenceInfo");
        } else if (clazz.equals(jp.valnerio.entities.NotificationOption.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.NotificationOption");
        } else if (clazz.equals(jp.valnerio.entities.Contents.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.Contents");
        } else if (clazz.equals(jp.valnerio.entities.LocationLog.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.LocationLog");
        } else if (clazz.equals(jp.valnerio.entities.BeaconLog.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.BeaconLog");
        } else if (clazz.equals(jp.valnerio.entities.UserGroup.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.UserGroup");
        } else if (clazz.equals(jp.valnerio.entities.TargetBeaconInfo.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.TargetBeaconInfo");
        } else if (clazz.equals(jp.valnerio.entities.SdkConfigData.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.SdkConfigData");
        } else if (clazz.equals(jp.valnerio.entities.UserStatus.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.UserStatus");
        } else if (clazz.equals(jp.valnerio.entities.Holiday.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.Holiday");
        } else if (clazz.equals(jp.valnerio.entities.ContentsLog.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.ContentsLog");
        } else if (clazz.equals(jp.valnerio.entities.BbSettings.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.BbSettings");
        } else if (clazz.equals(jp.valnerio.entities.RichPushUIOption.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.RichPushUIOption");
        } else if (clazz.equals(jp.valnerio.entities.ContentSendSetting.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.ContentSendSetting");
        } else if (clazz.equals(jp.valnerio.entities.CachedBeacon.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.CachedBeacon");
        } else if (clazz.equals(jp.valnerio.entities.BeaconGroup.class)) {
            throw getNotEmbeddedClassException("jp.valnerio.entities.BeaconGroup");
        } else {
            // Reached when the destination's superclass is not an entity, for example when the
            // destination is not a proxy instance.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the constant true; no other method in this class reads it.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
