/*
 * Declares a single accessor that returns an asset's file as LocalizableText.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface IAsset {
    LocalizableText getLocalizableFile();
}
