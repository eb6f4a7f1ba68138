/*
 * Realm record identifying a content language by its code alone, which is both primary key and
 * cache key. findByCode queries the shared ResourceRepository with a code filter, and findOrCreate
 * falls back to writing a new record inside a RealmManager transaction. getAll returns the stored
 * "all" language or, failing that, an unmanaged in-memory instance that is never saved.
 * getDisplayName turns the code into a language name in the JVM default locale.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_co_dalratix_omotenashiguidelib_resources_ContentLanguageRealmProxyInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.RealmManager;
import jp.co.dalratix.omotenashiguidelib.ResourceKind;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;

@SuppressWarnings("unused")
public class ContentLanguage extends RealmObject
        implements IResource, jp_co_dalratix_omotenashiguidelib_resources_ContentLanguageRealmProxyInterface {

    @PrimaryKey
    @Required
    private String code;

    public ContentLanguage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public static ContentLanguage findByCode(String code) {
        Map<String, String> params= new HashMap<String, String>();
        params.put("code", code);
        // The filter map holds a single key, code, matched against the ContentLanguage kind.
        IResource resource = ResourceRepository.getInstance().findOne(ResourceKind.ContentLanguage, params);
        if (resource != null && (resource instanceof ContentLanguage)){
            return (ContentLanguage)resource;
        }
        return null;
    }

    public static ContentLanguage findOrCreate(final String code) {
        ContentLanguage model = ContentLanguage.findByCode(code);
        if (model != null) {
            return model;
        } else {
            // The lookup and the write are separate steps, so another writer can add the same code
            // in between.
            return OmotenashiGuide.getInstance()
                .getRealmManager()
                .execute(new RealmManager.Transaction<ContentLanguage, RuntimeException>() {
                    @Override
                    public ContentLanguage execute(Realm realm) {
                        ContentLanguage model = new ContentLanguage();
                        model.setCode(code);
                        // copyToRealmOrUpdate upserts by primary key, so a code inserted meanwhile
                        // is updated rather than duplicated, and the managed copy is returned, not
                        // the local model.
                        return realm.copyToRealmOrUpdate(model);
                    }
                });

        }
    }

    public static ContentLanguage getAll() {
        ContentLanguage all = findByCode("all");
        if (all == null) {
            all = getAllDefault();
        }
        return all;
    }

    /**
     * Builds a fresh unmanaged object on each call, so two calls give distinct instances and
     * nothing is written to Realm.
     */
    private static ContentLanguage getAllDefault() {
        ContentLanguage all = new ContentLanguage();
        all.setCode("all");
        return all;
    }

    @Override
    public String getCacheKey() {
        return realmGet$code();
    }

    public String getCode() {
        return realmGet$code();
    }

    public String getDisplayName() {
        // A null code yields an empty string instead of building a Locale; for example code ja
        // under an English default locale gives Japanese.
        if (realmGet$code() == null) {
            return "";
        } else {
            Locale locale = new Locale(realmGet$code());
            return locale.getDisplayLanguage(Locale.getDefault());
        }
    }

    public void setCode(String code) {
        realmSet$code(code);
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }
}
