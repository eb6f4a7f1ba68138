/*
 * Read-only view of a floor guide: four localizable texts (description, link text, message,
 * title), an icon information object, and the guide's floors as a list of IFloor subtypes.
 */
package jp.co.dalratix.omotenashiguidelib.contents;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

public interface IFloorguide {
    LocalizableText getLocalizableDescription();
    LocalizableText getLocalizableLinkText();
    LocalizableText getLocalizableMessage();
    LocalizableText getLocalizableTitle();

    IIconInformation getIconInformation();
    List<? extends IFloor> getFloors();
}
