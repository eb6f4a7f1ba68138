/*
 * Routes each schema and object operation that Realm asks of this module to the generated proxy of
 * its single model class, SoundUDReceivedHistoryRealmDTO. Every dispatcher compares the incoming
 * class, class name or object class with that model. On a match it calls the proxy's static method
 * of the same purpose; otherwise it throws the missing-proxy exception. For object arguments, the
 * model class is recovered with getSuperclass when the object is a RealmObjectProxy, because proxy
 * instances subclass the model. The bulk insert methods share one cache per call and choose the
 * proxy from the first element's class.
 */
package io.realm;

import io.realm.internal.RealmObjectProxy;

@io.realm.annotations.RealmModule
class SoundUDRealmModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Filled once in the static block and wrapped unmodifiable, so getModelClasses can return this
     * same instance on every call without callers being able to add or remove classes; initial
     * capacity 1 matches the single model.
     */
    private static final java.util.Set<java.lang.Class<? extends io.realm.RealmModel>> MODEL_CLASSES;
    static {
        java.util.Set<java.lang.Class<? extends io.realm.RealmModel>> modelClasses = new java.util.HashSet<java.lang.Class<? extends io.realm.RealmModel>>(1);
        modelClasses.add(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class);
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public java.util.Map<java.lang.Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is built on each call rather than cached, holding one entry keyed by the model
        // class with the proxy's expected schema description as its value.
        java.util.Map<java.lang.Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo> infoMap = new java.util.HashMap<java.lang.Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo>(1);
        infoMap.put(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class, io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public io.realm.internal.ColumnInfo createColumnInfo(java.lang.Class<? extends io.realm.RealmModel> clazz, io.realm.internal.OsSchemaInfo schemaInfo) {
        // The base mediator's checkClass runs first, before the proxy is chosen; the same order is
        // kept in the other class-taking dispatchers below.
        checkClass(clazz);

        // The test is equals, not isAssignableFrom, so passing the proxy class itself instead of
        // the model class falls through to the missing-proxy exception.
        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            return io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.createColumnInfo(schemaInfo);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String getSimpleClassNameImpl(java.lang.Class<? extends io.realm.RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            // This literal must stay identical to the one tested in getClazzImpl, since the two
            // methods map name and class in opposite directions.
            return "SoundUDReceivedHistoryRealmDTO";
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    @SuppressWarnings({"unchecked", "cast"})
    public Class<? extends RealmModel> getClazzImpl(java.lang.String className) {
        checkClassName(className);

        if (className.equals("SoundUDReceivedHistoryRealmDTO")) {
            return (Class<? extends RealmModel>) jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class;
        }
        throw getMissingProxyClassException(className);
    }

    @Override
    public boolean hasPrimaryKeyImpl(java.lang.Class<? extends io.realm.RealmModel> clazz) {
        // Unlike the other dispatchers this uses isAssignableFrom and never throws. Both the model
        // class and its proxy subclass give true, and any unrelated model class simply gives
        // false.
        return jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class.isAssignableFrom(clazz);
    }

    @Override
    public <E extends io.realm.RealmModel> E newInstance(java.lang.Class<E> clazz, Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, java.util.List<java.lang.String> excludeFields) {
        // The context is filled before the proxy is constructed, and the finally block clears it.
        // This leaves it empty again even when checkClass or the missing-proxy path throws.
        io.realm.BaseRealm.RealmObjectContext objectContext = io.realm.BaseRealm.objectContext.get();
        try {
            objectContext.set((io.realm.BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);

            checkClass(clazz);

            if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
                // The cast succeeds because the proxy is a subclass of the model class that clazz
                // equals at this point.
                return (E) clazz.cast(new io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            objectContext.clear();
        }
    }

    @Override
    public java.util.Set<java.lang.Class<? extends io.realm.RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @SuppressWarnings({"unchecked", "cast"})
    @Override
    public <E extends io.realm.RealmModel> E copyOrUpdate(io.realm.Realm realm, E obj, boolean update, java.util.Map<io.realm.RealmModel,io.realm.internal.RealmObjectProxy> cache, java.util.Set<ImportFlag> flags) {
        // A managed object is a proxy instance, so its superclass is the model class. An unmanaged
        // model instance is used as is. Either way the equals test below sees
        // SoundUDReceivedHistoryRealmDTO.
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            // Column info is read from this realm's schema at call time and cast to the proxy's
            // own ColumnInfo subtype before being handed over with the object, flag and cache.
            return (E) clazz.cast(io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.copyOrUpdate(realm, (io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.SoundUDReceivedHistoryRealmDTOColumnInfo) realm.getSchema().getColumnInfo(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class), (jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO) obj, update, cache, flags));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public long insert(Realm realm, io.realm.RealmModel object, java.util.Map<io.realm.RealmModel,java.lang.Long> cache) {
        Class<?> clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            // Returns the long produced by the proxy's insert, with the caller's cache passed
            // through unchanged.
            return io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insert(realm, (jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO) object, cache);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insert(Realm realm, java.util.Collection<? extends io.realm.RealmModel> objects) {
        java.util.Iterator<? extends io.realm.RealmModel> iterator = objects.iterator();
        // A single cache is shared by the insert of the first element and the iterator-based
        // insert of the rest, so both calls see the same entries.
        java.util.Map<io.realm.RealmModel,java.lang.Long> cache = new java.util.HashMap<io.realm.RealmModel,java.lang.Long>(objects.size());
        Class<?> clazz = null;
        // An empty collection skips everything: no proxy call and no exception.
        if (iterator.hasNext()) {
            io.realm.RealmModel object = iterator.next();
            // Only the first element's class is inspected; later elements are not checked here and
            // go straight to the proxy with the same iterator.
            clazz =  (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
                io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insert(realm, (jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // With exactly one element the iterator is already exhausted, so only the
            // single-object insert above runs.
            if (iterator.hasNext()) {
                if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
                    // The iterator has already advanced past the first element, so the proxy
                    // receives only the remaining elements.
                    io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public long insertOrUpdate(Realm realm, io.realm.RealmModel obj, java.util.Map<io.realm.RealmModel,java.lang.Long> cache) {
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            return io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO) obj, cache);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public void insertOrUpdate(Realm realm, java.util.Collection<? extends io.realm.RealmModel> objects) {
        java.util.Iterator<? extends io.realm.RealmModel> iterator = objects.iterator();
        // Follows the same shape as the bulk insert above, with insertOrUpdate on both the first
        // element and the rest of the iterator.
        java.util.Map<io.realm.RealmModel,java.lang.Long> cache = new java.util.HashMap<io.realm.RealmModel,java.lang.Long>(objects.size());
        Class<?> clazz = null;
        if (iterator.hasNext()) {
            io.realm.RealmModel object = iterator.next();
            clazz =  (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
                io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insertOrUpdate(realm, (jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            if (iterator.hasNext()) {
                if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
                    io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends io.realm.RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, io.realm.Realm realm, org.json.JSONObject json, boolean update)
        throws org.json.JSONException {
        checkClass(clazz);

        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            // The proxy builds or updates the object from the JSON, and clazz.cast returns it
            // typed as E. JSONException from the proxy reaches the caller unchanged.
            return clazz.cast(io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends io.realm.RealmModel> E createUsingJsonStream(Class<E> clazz, io.realm.Realm realm, android.util.JsonReader reader)
        throws java.io.IOException {
        checkClass(clazz);

        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            // Reads one object from the stream reader through the proxy. IOException is passed to
            // the caller.
            return clazz.cast(io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.createUsingJsonStream(realm, reader));
        }
        throw getMissingProxyClassException(clazz);
    }

    @SuppressWarnings({"unchecked", "cast"})
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, java.util.Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The superclass is taken without an instanceof check, so the argument is expected to be a
        // managed proxy. An unmanaged model instance would yield the model's own superclass and
        // end in the missing-proxy exception.
        Class<?> clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            // The copy starts at depth 0 and the proxy is given maxDepth as its limit, along with
            // the caller's cache.
            return (E) clazz.cast(io.realm.jp_solvolor_soundud_realm_model_SoundUDReceivedHistoryRealmDTORealmProxy.createDetachedCopy((jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends io.realm.RealmModel> boolean isEmbedded(Class<E> clazz) {
        // The only model is not embedded. Any other class does not return false but throws the
        // missing-proxy exception.
        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            return false;
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends io.realm.RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject, java.util.Map<io.realm.RealmModel,io.realm.internal.RealmObjectProxy> cache, java.util.Set<ImportFlag> flags) {
        // Every path in this method throws. The known model is rejected as not embedded, and any
        // other class gets the missing-proxy exception.
        Class<?> clazz = managedObject.getClass().getSuperclass();
        if (clazz.equals(jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO.class)) {
            throw getNotEmbeddedClassException("jp.solvolor.soundud.realm.model.SoundUDReceivedHistoryRealmDTO");
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public boolean transformerApplied() {
        return true;
    }
}
