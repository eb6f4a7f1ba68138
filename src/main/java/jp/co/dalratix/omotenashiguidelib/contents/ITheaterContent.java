/*
 * Extends IContent with an audio asset, a sequence, and localizable title, description and web
 * URL; getDescriptionModeAsEnum reports one of the DescriptionMode values text, web or none.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface ITheaterContent extends IContent {
    IAsset getAudioAsset();
    DescriptionMode getDescriptionModeAsEnum();
    LocalizableText getLocalizableDescription();
    LocalizableText getLocalizableTitle();
    LocalizableText getLocalizableWebUrl();
    ISequenceContent getSequenceContent();

    enum DescriptionMode {
        text,
        web,
        none
    }
}
