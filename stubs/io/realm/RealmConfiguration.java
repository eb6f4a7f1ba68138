/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.realm.annotations.RealmModule;

/** Where a Realm lives (its path is the key of its in-memory store), its schema version and classes. */
public class RealmConfiguration {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File directory;
    private final String fileName;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final boolean deleteRealmIfMigrationNeeded;
    private final boolean inMemory;
    private final boolean readOnly;
    private final boolean allowWritesOnUiThread;
    private final boolean allowQueryOnUiThread;
    /** null: every class (no module given, or a module with allClasses). */
    private final Set<Class<? extends RealmModel>> classes;

    private RealmConfiguration(Builder b) {
        this.directory = b.directory;
        this.fileName = b.fileName;
        this.schemaVersion = b.schemaVersion;
        this.migration = b.migration;
        this.deleteRealmIfMigrationNeeded = b.deleteRealmIfMigrationNeeded;
        this.inMemory = b.inMemory;
        this.readOnly = b.readOnly;
        this.allowWritesOnUiThread = b.allowWritesOnUiThread;
        this.allowQueryOnUiThread = b.allowQueryOnUiThread;
        this.classes = b.classes;
    }

    public String getPath() {
        return new File(directory, fileName).getAbsolutePath();
    }

    public File getRealmDirectory() {
        return directory;
    }

    public String getRealmFileName() {
        return fileName;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isAllowWritesOnUiThread() {
        return allowWritesOnUiThread;
    }

    public boolean isAllowQueryOnUiThread() {
        return allowQueryOnUiThread;
    }

    public Set<Class<? extends RealmModel>> getRealmObjectClasses() {
        // Realm lists every model class of the schema here even when no module is given; this stub
        // gives an empty set for that case.
        return classes == null ? Collections.emptySet() : Collections.unmodifiableSet(classes);
    }

    /** Whether the class belongs to this Realm's schema. */
    boolean hasClass(Class<?> cls) {
        return classes == null || classes.contains(cls);
    }

    Set<Class<? extends RealmModel>> classesOrNull() {
        return classes;
    }

    public static class Builder {
        private File directory;
        private String fileName = DEFAULT_REALM_NAME;
        private long schemaVersion = 0;
        private RealmMigration migration;
        private boolean deleteRealmIfMigrationNeeded;
        private boolean inMemory;
        private boolean readOnly;
        private boolean allowWritesOnUiThread = false;
        private boolean allowQueryOnUiThread = true;
        private Set<Class<? extends RealmModel>> classes;

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = Realm.applicationContext.getFilesDir();
        }

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        /**
         * Realm keeps an in-memory Realm only until its last instance closes; this stub only
         * records the flag, and its stores stay in memory by path either way.
         */
        public Builder inMemory() {
            this.inMemory = true;
            return this;
        }

        public Builder readOnly() {
            this.readOnly = true;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            this.allowWritesOnUiThread = allow;
            return this;
        }

        public Builder allowQueryOnUiThread(boolean allow) {
            this.allowQueryOnUiThread = allow;
            return this;
        }

        /**
         * Realm keeps the key and encrypts the file with it; this stub checks only the key's
         * length and then drops it.
         */
        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes.");
            }
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            Set<Class<? extends RealmModel>> set = new LinkedHashSet<>();
            List<Object> all = new ArrayList<>();
            all.add(baseModule);
            if (additionalModules != null) {
                Collections.addAll(all, additionalModules);
            }
            for (Object module : all) {
                RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(module.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
                }
                if (annotation.allClasses() || annotation.classes().length == 0) {
                    this.classes = null;
                    return this;
                }
                for (Class<?> cls : annotation.classes()) {
                    @SuppressWarnings("unchecked")
                    Class<? extends RealmModel> model = (Class<? extends RealmModel>) cls;
                    set.add(model);
                }
            }
            this.classes = set;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
