/*
 * Groups FAQ items of any IFaqItem subtype under one localizable group title.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface IFaqData {
    LocalizableText getLocalizableGroupTitle();
    List<? extends IFaqItem> getFaqItems();
}
