// Stand-in for the guide SDK's missing default command (jp.co.dalratix.omotenashiguidelib.defaultcommand.DefaultCommand):
// turns each event into what the app receives: the trigger's routing (channel = spot, content) is
// looked up in the SDK's Realm, the content is decorated and localized, and the result goes out as a
// LocalBroadcast (SUDNotificationEnum action; Serializable extras "Spot", "Meta", "Content"; a failure
// as ContentReceivedError with "Error" and "ContentId", the encrypted trigger). Broadcasts of the
// genres whose log is saved are recorded for sendLog.
package jp.co.dalratix.omotenashiguidelib.defaultcommand;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.AppSettings;
import jp.co.dalratix.omotenashiguidelib.Command;
import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.ResourceKind;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.TriggerCode;
import jp.co.dalratix.omotenashiguidelib.contents.IAsset;
import jp.co.dalratix.omotenashiguidelib.contents.IFreeLink;
import jp.co.dalratix.omotenashiguidelib.contents.ISpot;
import jp.co.dalratix.omotenashiguidelib.contents.IWifi;
import jp.co.dalratix.omotenashiguidelib.contents.IWifiAccount;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDAnnounce;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDAsset;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDEmergencyAnnounce;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDLinkData;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDMeta;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDSpot;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDWifiData;
import jp.co.dalratix.omotenashiguidelib.event.Event;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.UserLanguageDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators.ContentDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators.ContentDecoratorFactory;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators.ITextContentDecorator;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;
import jp.co.dalratix.omotenashiguidelib.resources.IResource;
import jp.co.dalratix.omotenashiguidelib.resources.Routing;
import jp.co.dalratix.omotenashiguidelib.utils.LogSender;

public class DefaultCommand implements Command {
    private final OmotenashiGuide guide;

    public DefaultCommand(OmotenashiGuide guide) {
        this.guide = guide;
    }

    @Override
    public void execute(Event event, boolean repeated) {
        if (repeated) return;
        UserLanguageDecorator language = guide.getCurrentLanguage();
        if (event.getTriggerCode() != null) {
            received(event, event.getTriggerCode(), language);
        } else if (event.getSpot() != null && language != null) {
            send(SUDNotificationEnum.SpotContentReceived, event.getSpot(), null, null, language);
        }
    }

    private void received(Event event, TriggerCode code, UserLanguageDecorator language) {
        String contentId = code.getEncryptedTriggerCode();
        Map<String, String> conditions = new HashMap<>();
        conditions.put("triggerCode", code.parseIdentifier().toString());
        IResource found = ResourceRepository.getInstance().findOne(ResourceKind.Routing, conditions);
        Routing routing = found instanceof Routing ? (Routing) found : null;
        Channel channel = routing == null ? null : Channel.findByUuid(routing.getChannelUuid());
        Content content = routing == null ? null : Content.findByUuid(routing.getContentUuid());
        ContentDecorator decorator = channel == null || content == null ? null
                : new ContentDecoratorFactory().create(content, channel, event);
        if (decorator == null || decorator.getSpot() == null) {
            sendError(SUDContentReceivedErrorEnum.ContentNotFound, contentId);
            return;
        }
        if (language == null) {
            sendError(SUDContentReceivedErrorEnum.LanguageNotSet, contentId);
            return;
        }
        if (!(decorator instanceof ITextContentDecorator)) {
            send(SUDNotificationEnum.SpotContentReceived, decorator.getSpot(), null, contentId, language);
            return;
        }
        ITextContentDecorator text = (ITextContentDecorator) decorator;
        Pair<String, String> converted = text.getConvertedTextAndCode(language);
        if (converted == null || converted.first == null) {
            sendError(SUDContentReceivedErrorEnum.ContentNotFound, contentId);
            return;
        }
        SUDAsset image = asset(text.getImageAsset(), language);
        if (text.isEmergency()) {
            send(SUDNotificationEnum.EmergencyAnnounceContentReceived, decorator.getSpot(),
                    new SUDEmergencyAnnounce(content.getUuid(), converted.first, image), contentId, language);
        } else {
            send(SUDNotificationEnum.AnnounceContentReceived, decorator.getSpot(),
                    new SUDAnnounce(content.getUuid(), converted.first, image), contentId, language);
        }
    }

    private void send(SUDNotificationEnum action, ISpot spot, Serializable content, String contentId, UserLanguageDecorator language) {
        Intent intent = new Intent(action.toString());
        intent.putExtra("Spot", spot(spot, language));
        LocalizableText category = spot.getCategoryText();
        intent.putExtra("Meta", new SUDMeta(spot.getGeoLatitude(), spot.getGeoLongitude(),
                category == null ? null : category.localize(language)));
        if (content != null) intent.putExtra("Content", content);
        if (contentId != null) intent.putExtra("ContentId", contentId);
        broadcast(intent, action, contentId);
    }

    /** Sends a ContentReceivedError broadcast. */
    public static void sendError(SUDContentReceivedErrorEnum error, String contentId) {
        Intent intent = new Intent(SUDNotificationEnum.ContentReceivedError.toString());
        intent.putExtra("Error", error.name());
        if (contentId != null) intent.putExtra("ContentId", contentId);
        broadcast(intent, SUDNotificationEnum.ContentReceivedError, contentId);
    }

    private static void broadcast(Intent intent, SUDNotificationEnum action, String contentId) {
        Context context = OmotenashiGuide.getContext();
        AppSettings settings = AppSettings.getInstance();
        if (settings.isLogEnabled() && settings.getLogGenres().contains(action.toString())) {
            LogSender.getInstance().record(context, action.toString(), contentId);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static SUDSpot spot(ISpot spot, UserLanguageDecorator language) {
        List<SUDLinkData> links = null;
        if (spot.getFreeLinks() != null) {
            links = new ArrayList<>();
            for (IFreeLink link : spot.getFreeLinks()) {
                boolean icon = link.getIconInformation() != null;
                links.add(new SUDLinkData(icon ? asset(link.getIconInformation().getIconAsset(), language) : null,
                        link.getWebUrl(), icon ? localize(link.getIconInformation().getTitle(), language) : null));
            }
        }
        SUDWifiData wifiData = null;
        IWifi wifi = spot.getWifi();
        if (wifi != null && wifi.getLocalizableWifiAccount() != null) {
            IWifiAccount account = wifi.getLocalizableWifiAccount().localize(language);
            if (account != null) {
                boolean icon = wifi.getIconInformation() != null;
                wifiData = new SUDWifiData(icon ? asset(wifi.getIconInformation().getIconAsset(), language) : null,
                        icon ? localize(wifi.getIconInformation().getTitle(), language) : null,
                        account.getSsid(), account.getPassword());
            }
        }
        return new SUDSpot(spot.getUuid(), localize(spot.getTitle(), language), asset(spot.getIconAsset(), language), links, wifiData);
    }

    private static String localize(LocalizableText text, UserLanguageDecorator language) {
        return text == null ? null : text.localize(language);
    }

    /** The asset's cached file (filesDir/cache/<file>), or null. */
    private static SUDAsset asset(IAsset asset, UserLanguageDecorator language) {
        if (asset == null || asset.getLocalizableFile() == null) return null;
        String file = asset.getLocalizableFile().localize(language);
        if (file == null) return null;
        return new SUDAsset(new File(new File(OmotenashiGuide.getContext().getFilesDir(), "cache"), file).getPath());
    }
}
