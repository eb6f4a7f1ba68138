/*
 * Pairs an icon asset with its localizable title.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface IIconInformation {
    IAsset getIconAsset();
    LocalizableText getTitle();
}
