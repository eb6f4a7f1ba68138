// Stand-in for the guide SDK's missing FAQ holder (jp.co.dalratix.omotenashiguidelib.assets.Faq).
package jp.co.dalratix.omotenashiguidelib.assets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.dalratix.omotenashiguidelib.contents.IFaq;

public class Faq implements IFaq, Serializable {
    private final List<FaqData> faqDataList;

    public Faq(List<FaqData> faqDataList) {
        this.faqDataList = faqDataList == null ? new ArrayList<FaqData>() : faqDataList;
    }

    @Override
    public List<FaqData> getFaqDataList() {
        return faqDataList;
    }
}
