// Stand-in for the guide SDK's missing text content interface (what AnnounceContentDecorator implements).
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import android.util.Pair;

import java.util.List;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.contents.IAsset;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.UserLanguageDecorator;

public interface ITextContentDecorator {
    boolean isEmergency();

    Pair<String, String> getConvertedTextAndCode(UserLanguageDecorator currentLanguage);

    IAsset getImageAsset();

    List<Map<String, Object>> getMetadata();

    String getTriggerHash();

    void setTriggerHash(String triggerHash);
}
