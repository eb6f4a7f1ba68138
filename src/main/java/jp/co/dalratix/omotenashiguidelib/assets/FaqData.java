/*
 * Holds one FAQ group bound from JSON: "group_title" becomes the localized group title and
 * "qa_data" becomes the list of FaqItem entries, and the IFaqData getters return both as stored.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.contents.IFaqData;
import jp.co.dalratix.omotenashiguidelib.LocalizableText;

/**
 * FAQのグループタイトル（ローカライズテキスト）と質問項目のリストを保持します。
 */
public class FaqData implements IFaqData {
    private final LocalizableText localizableGroupTitle;
    private final List<FaqItem> faqItems;

    /**
     * The constructor is private, so instances come only from reflective creation such as Jackson
     * binding the annotated parameters.
     */
    private FaqData(@JsonProperty("group_title") LocalizableText localizableGroupTitle,
                      @JsonProperty("qa_data") List<FaqItem> faqItems) {
        this.localizableGroupTitle = localizableGroupTitle;
        this.faqItems = faqItems;
    }

    @Override
    public List<FaqItem> getFaqItems() {
        return this.faqItems;
    }

    @Override
    public LocalizableText getLocalizableGroupTitle() {
        return this.localizableGroupTitle;
    }
}
