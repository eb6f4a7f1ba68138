/*
 * Holds one floor of a floor guide bound from the JSON keys "name", "description", "facilities"
 * and "tenants". Facilities stay plain strings, while tenants are bound as Tenant objects, and the
 * getters return both lists as stored.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.contents.IFloor;
import jp.co.dalratix.omotenashiguidelib.LocalizableText;

/**
 * 次の内容を保持します。
 *
 * <ul>
 *     <li>フロアの名称</li>
 *     <li>フロアの説明（ローカライズテキスト）</li>
 *     <li>施設のリスト</li>
 *     <li>テナントのリスト</li>
 * </ul>
 */
class Floor implements IFloor {
    private final String name;
    private final LocalizableText localizableDescription;
    /**
     * Facilities are kept as the raw strings from JSON and are not resolved to other objects here.
     */
    private final List<String> facilities;
    private final List<Tenant> tenants;

    /**
     * The constructor is private, so floors are created only by reflective binding of the
     * annotated parameters.
     */
    private Floor(@JsonProperty("name") String name,
                  @JsonProperty("description") LocalizableText localizableDescription,
                  @JsonProperty("facilities") List<String> facilities,
                  @JsonProperty("tenants") List<Tenant> tenants) {
        this.name = name;
        this.localizableDescription = localizableDescription;
        this.facilities = facilities;
        this.tenants = tenants;
    }

    @Override
    public List<String> getFacilities() {
        return this.facilities;
    }
    @Override
    public LocalizableText getLocalizableDescription() {
        return this.localizableDescription;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public List<Tenant> getTenants() {
        return this.tenants;
    }
}
