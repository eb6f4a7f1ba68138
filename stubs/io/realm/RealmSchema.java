/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/** The class and field names of a Realm, as a migration sees and changes them. */
public class RealmSchema {
    final RealmStore store;
    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public Set<RealmObjectSchema> getAll() {
        return new LinkedHashSet<>(classes.values());
    }

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(this, className);
        classes.put(className, schema);
        return schema;
    }

    public void remove(String className) {
        if (classes.remove(className) == null) {
            throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        }
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        RealmObjectSchema schema = classes.remove(oldClassName);
        if (schema == null) {
            throw new IllegalArgumentException(oldClassName + " cannot be renamed because it doesn't exist.");
        }
        if (classes.containsKey(newClassName)) {
            throw new IllegalArgumentException(newClassName + " cannot be created because it already exists.");
        }
        schema.className = newClassName;
        classes.put(newClassName, schema);
        return schema;
    }

    // ---- the schema of the model classes ----

    void addClasses(Set<Class<? extends RealmModel>> modelClasses) {
        if (modelClasses == null) {
            return;
        }
        for (Class<?> cls : modelClasses) {
            classes.put(RealmStore.className(cls), fromClass(cls));
        }
    }

    private RealmObjectSchema fromClass(Class<?> cls) {
        RealmObjectSchema schema = new RealmObjectSchema(this, RealmStore.className(cls));
        for (Field f : RealmStore.persistedFields(cls)) {
            RealmObjectSchema.Property p = new RealmObjectSchema.Property(typeOf(f), nullableOf(f));
            schema.properties.put(f.getName(), p);
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                schema.primaryKey = f.getName();
            }
        }
        return schema;
    }

    static String typeOf(Field f) {
        Class<?> t = f.getType();
        if (RealmList.class.isAssignableFrom(t)) {
            java.lang.reflect.Type g = f.getGenericType();
            Class<?> element = Object.class;
            if (g instanceof java.lang.reflect.ParameterizedType) {
                java.lang.reflect.Type a = ((java.lang.reflect.ParameterizedType) g).getActualTypeArguments()[0];
                if (a instanceof Class) {
                    element = (Class<?>) a;
                } else if (a instanceof java.lang.reflect.WildcardType) {
                    element = (Class<?>) ((java.lang.reflect.WildcardType) a).getUpperBounds()[0];
                }
            }
            if (RealmModel.class.isAssignableFrom(element)) {
                return "LIST<" + RealmStore.className(element) + ">";
            }
            return "LIST<" + typeOf(element) + ">";
        }
        if (RealmModel.class.isAssignableFrom(t)) {
            return "OBJECT<" + RealmStore.className(t) + ">";
        }
        return typeOf(t);
    }

    static String typeOf(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class) {
            return "INTEGER";
        }
        if (t == boolean.class || t == Boolean.class) return "BOOLEAN";
        if (t == String.class) return "STRING";
        if (t == byte[].class) return "BINARY";
        if (t == java.util.Date.class) return "DATE";
        if (t == float.class || t == Float.class) return "FLOAT";
        if (t == double.class || t == Double.class) return "DOUBLE";
        throw new IllegalArgumentException("Realm doesn't support this field type: " + t.getName());
    }

    private static boolean nullableOf(Field f) {
        Class<?> t = f.getType();
        if (t.isPrimitive() || RealmList.class.isAssignableFrom(t)) {
            return false;
        }
        if (RealmModel.class.isAssignableFrom(t)) {
            return true;
        }
        return !f.isAnnotationPresent(Required.class);
    }

    /** What Realm would report as needing a migration, comparing this schema with the classes. */
    List<String> differencesFrom(Set<Class<? extends RealmModel>> modelClasses) {
        List<String> errors = new ArrayList<>();
        if (modelClasses == null) {
            return errors;
        }
        for (Class<?> cls : modelClasses) {
            String name = RealmStore.className(cls);
            RealmObjectSchema have = classes.get(name);
            RealmObjectSchema want = fromClass(cls);
            if (have == null) {
                errors.add("Class '" + name + "' has been added.");
                continue;
            }
            for (Map.Entry<String, RealmObjectSchema.Property> e : want.properties.entrySet()) {
                RealmObjectSchema.Property p = have.properties.get(e.getKey());
                if (p == null) {
                    errors.add("Property '" + name + "." + e.getKey() + "' has been added.");
                } else if (!p.type.equals(e.getValue().type)) {
                    errors.add("Property '" + name + "." + e.getKey() + "' has been changed from '" + p.type + "' to '" + e.getValue().type + "'.");
                } else if (p.nullable != e.getValue().nullable) {
                    errors.add("Property '" + name + "." + e.getKey() + "' has been made " + (e.getValue().nullable ? "optional" : "required") + ".");
                }
            }
            for (String f : have.properties.keySet()) {
                if (!want.properties.containsKey(f)) {
                    errors.add("Property '" + name + "." + f + "' has been removed.");
                }
            }
            String havePk = have.primaryKey == null ? "" : have.primaryKey;
            String wantPk = want.primaryKey == null ? "" : want.primaryKey;
            if (!havePk.equals(wantPk)) {
                errors.add("Primary Key for class '" + name + "' has been " + (wantPk.isEmpty() ? "removed." : havePk.isEmpty() ? "added." : "changed from '" + havePk + "' to '" + wantPk + "'."));
            }
        }
        return errors;
    }
}
