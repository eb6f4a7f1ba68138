/*
 * Describes one floor by plain name, with a localizable description, facility strings and a list
 * of tenants.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface IFloor {
    List<String> getFacilities();

    LocalizableText getLocalizableDescription();

    String getName();

    List<? extends ITenant> getTenants();
}
