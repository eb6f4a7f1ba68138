/*
 * Extends IContent with a list of localizable text entries and an exit flag.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface ICaptionContent extends IContent {
    List<LocalizableText> getLocalizableTextList();
    boolean isExit();
}
