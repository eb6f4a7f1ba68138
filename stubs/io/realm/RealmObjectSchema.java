/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One class of a Realm's schema: its fields with their types, nullability and primary key. */
public class RealmObjectSchema {
    static final class Property {
        final String type;
        boolean nullable;
        boolean indexed;

        Property(String type, boolean nullable) {
            this.type = type;
            this.nullable = nullable;
        }
    }

    private final RealmSchema schema;
    String className;
    final Map<String, Property> properties = new LinkedHashMap<>();
    String primaryKey;

    RealmObjectSchema(RealmSchema schema, String className) {
        this.schema = schema;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public RealmObjectSchema setClassName(String className) {
        schema.rename(this.className, className);
        return this;
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(properties.keySet());
    }

    public boolean hasField(String fieldName) {
        return properties.containsKey(fieldName);
    }

    /**
     * Names are not checked for length here, unlike Realm, which rejects field names longer than
     * 63 characters.
     */
    private void checkNew(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fieldName.contains(".")) {
            throw new IllegalArgumentException("Field name can not contain '.'");
        }
        if (properties.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    private Property existing(String fieldName) {
        Property p = properties.get(fieldName);
        if (p == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        return p;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkNew(fieldName);
        List<FieldAttribute> attrs = Arrays.asList(attributes == null ? new FieldAttribute[0] : attributes);
        boolean nullable = !fieldType.isPrimitive() && !attrs.contains(FieldAttribute.REQUIRED);
        Property p = new Property(RealmSchema.typeOf(fieldType), nullable);
        if (attrs.contains(FieldAttribute.PRIMARY_KEY)) {
            if (primaryKey != null) {
                throw new IllegalStateException("A primary key is already defined");
            }
            primaryKey = fieldName;
            p.indexed = true;
        }
        if (attrs.contains(FieldAttribute.INDEXED)) {
            p.indexed = true;
        }
        properties.put(fieldName, p);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        properties.put(fieldName, new Property("OBJECT<" + objectSchema.getClassName() + ">", true));
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        properties.put(fieldName, new Property("LIST<" + objectSchema.getClassName() + ">", false));
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        checkNew(fieldName);
        properties.put(fieldName, new Property("LIST<" + RealmSchema.typeOf(primitiveType) + ">", false));
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        existing(fieldName);
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        properties.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        Property p = existing(currentFieldName);
        checkNew(newFieldName);
        Map<String, Property> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Property> e : properties.entrySet()) {
            copy.put(e.getKey().equals(currentFieldName) ? newFieldName : e.getKey(), e.getValue());
        }
        properties.clear();
        properties.putAll(copy);
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        Property p = existing(fieldName);
        if (p.type.startsWith("LIST<") || p.type.startsWith("OBJECT<")) {
            throw new IllegalArgumentException("Cannot modify the required state for RealmObject references: " + fieldName);
        }
        p.nullable = nullable;
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        return setNullable(fieldName, !required);
    }

    public boolean isNullable(String fieldName) {
        return existing(fieldName).nullable;
    }

    public boolean isRequired(String fieldName) {
        return !existing(fieldName).nullable;
    }

    /**
     * The field is not marked indexed here, unlike Realm, where adding a primary key also adds an
     * index, so hasIndex gives false afterwards in this stub.
     */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        existing(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        }
        primaryKey = fieldName;
        return this;
    }

    /**
     * The index on the former key field is kept here, unlike Realm, which drops that field's index
     * together with the primary key.
     */
    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        primaryKey = null;
        return this;
    }

    public boolean hasPrimaryKey() {
        return primaryKey != null;
    }

    public String getPrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        return primaryKey;
    }

    public boolean isPrimaryKey(String fieldName) {
        return fieldName.equals(primaryKey);
    }

    public RealmObjectSchema addIndex(String fieldName) {
        Property p = existing(fieldName);
        if (p.indexed) {
            throw new IllegalStateException(fieldName + " already has an index.");
        }
        p.indexed = true;
        return this;
    }

    public RealmObjectSchema removeIndex(String fieldName) {
        Property p = existing(fieldName);
        if (!p.indexed) {
            throw new IllegalStateException("Field is not indexed: " + fieldName);
        }
        p.indexed = false;
        return this;
    }

    public boolean hasIndex(String fieldName) {
        return existing(fieldName).indexed;
    }
}
