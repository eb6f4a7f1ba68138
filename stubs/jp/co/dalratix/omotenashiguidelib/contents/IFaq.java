// Stand-in for the guide SDK's missing content interface (members its present files call).
package jp.co.dalratix.omotenashiguidelib.contents;

public interface IFaq {
    java.util.List<? extends IFaqData> getFaqDataList();
}
