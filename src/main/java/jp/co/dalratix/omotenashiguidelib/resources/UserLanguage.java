/*
 * Realm-persisted mapping from a language code and OS name to up to three ranked ContentLanguage
 * entries. findByLanguageCode asks ResourceRepository for one record by code, while getAll asks
 * for all records whose os field is android and narrows each result to UserLanguage. Both go
 * through the shared repository singleton and build their filters as field-name to value maps.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.ResourceKind;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.utils.ListChain;

public class UserLanguage extends RealmObject implements IResource {
    /**
     * Fixed filter value for getAll, so records stored with any other os value are left out of its
     * result.
     */
    private static final String OS_TYPE = "android";

    @PrimaryKey
    @Required
    private String uuid;

    @Required
    private String code;

    @Required
    private String os;

    /**
     * Primary, secondary and tertiary carry no Required annotation, so any of the three may be
     * null.
     */
    private ContentLanguage primary;

    private ContentLanguage secondary;

    private ContentLanguage tertiary;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs() {
        return this.os;
    }

    public void setPrimary(ContentLanguage primary) {
        this.primary = primary;
    }

    public ContentLanguage getPrimary() {
        return this.primary;
    }

    public void setSecondary(ContentLanguage secondary) {
        this.secondary = secondary;
    }

    public ContentLanguage getSecondary() {
        return this.secondary;
    }

    public void setTertiary(ContentLanguage tertiary) {
        this.tertiary = tertiary;
    }

    public ContentLanguage getTertiary() {
        return this.tertiary;
    }

    /**
     * Filters only on code, not on os, so a code stored for several operating systems yields
     * whichever record findOne returns.
     */
    public static UserLanguage findByLanguageCode(String code) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("code", code);
        IResource resource = ResourceRepository.getInstance().findOne(ResourceKind.UserLanguage, conditions);
        if(resource == null) {
            return null;
        }
        if(resource instanceof UserLanguage) {
            return (UserLanguage) resource;
        }
        return null;
    }

    /**
     * The mapper turns null and non-UserLanguage items into null instead of dropping them.
     */
    public static List<UserLanguage> getAll() {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("os", OS_TYPE);
        // ListChain wraps the repository list so each item passes through the mapper before toList
        // collects the results.
        return ListChain.wrap(ResourceRepository.getInstance()
                .findAll(ResourceKind.UserLanguage, conditions))
                .map(new ListChain.Mapper<IResource, UserLanguage>() {
                    @Override
                    public UserLanguage call(IResource iResource) {
                        if(iResource == null) {
                            return null;
                        }
                        if(iResource instanceof UserLanguage) {
                            return (UserLanguage) iResource;
                        }
                        return null;
                    }
                }).toList();
    }

    @Override
    public String getCacheKey() {
        return getUuid();
    }
}
