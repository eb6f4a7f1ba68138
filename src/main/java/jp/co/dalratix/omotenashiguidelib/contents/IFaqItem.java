/*
 * One FAQ entry: a localizable question, a localizable answer and an answer image asset.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface IFaqItem {
    IAsset getAnswerImageAsset();
    LocalizableText getLocalizableAnswer();
    LocalizableText getLocalizableQuestion();
}
