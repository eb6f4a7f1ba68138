/*
 * A tenant with a plain category string and a localizable name.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface ITenant {
    String getCategory();
    LocalizableText getLocalizableName();
}
