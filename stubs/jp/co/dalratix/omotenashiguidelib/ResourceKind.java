// Stand-in for the guide SDK's missing resource kinds (jp.co.dalratix.omotenashiguidelib.ResourceKind):
// each kind is a Realm model class of the SDK, found by its primary key field.
package jp.co.dalratix.omotenashiguidelib;

import io.realm.RealmObject;
import jp.co.dalratix.omotenashiguidelib.resources.AnnounceTemplate;
import jp.co.dalratix.omotenashiguidelib.resources.Asset;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.ChannelCategory;
import jp.co.dalratix.omotenashiguidelib.resources.Content;
import jp.co.dalratix.omotenashiguidelib.resources.ContentLanguage;
import jp.co.dalratix.omotenashiguidelib.resources.IconInformation;
import jp.co.dalratix.omotenashiguidelib.resources.Preset;
import jp.co.dalratix.omotenashiguidelib.resources.PresetTemplate;
import jp.co.dalratix.omotenashiguidelib.resources.ResourceInfo;
import jp.co.dalratix.omotenashiguidelib.resources.Routing;
import jp.co.dalratix.omotenashiguidelib.resources.SupportStatus;
import jp.co.dalratix.omotenashiguidelib.resources.TriggerPayload;
import jp.co.dalratix.omotenashiguidelib.resources.UpdateGroupVersion;
import jp.co.dalratix.omotenashiguidelib.resources.UserLanguage;
import jp.co.dalratix.omotenashiguidelib.resources.UserPreset;

public enum ResourceKind {
    Asset("asset", Asset.class, "uuid"),
    AnnounceTemplate("announce_template", AnnounceTemplate.class, "uuid"),
    Channel("channel", Channel.class, "uuid"),
    ChannelCategory("channel_category", ChannelCategory.class, "uuid"),
    Content("content", Content.class, "uuid"),
    ContentLanguage("content_language", ContentLanguage.class, "code"),
    IconInformation("icon_information", IconInformation.class, "uuid"),
    Preset("preset", Preset.class, "uuid"),
    PresetTemplate("preset_template", PresetTemplate.class, "uuid"),
    ResourceInfo("resource_info", ResourceInfo.class, "name"),
    Routing("routing", Routing.class, "uuid"),
    SupportStatus("support_status", SupportStatus.class, "uuid"),
    TriggerPayload("trigger_payload", TriggerPayload.class, "uuid"),
    UpdateGroupVersion("update_group_version", UpdateGroupVersion.class, "name"),
    UserLanguage("user_language", UserLanguage.class, "uuid"),
    UserPreset("user_preset", UserPreset.class, "uuid");

    public final String value;
    public final Class<? extends RealmObject> modelClass;
    public final String primaryKey;

    ResourceKind(String value, Class<? extends RealmObject> modelClass, String primaryKey) {
        this.value = value;
        this.modelClass = modelClass;
        this.primaryKey = primaryKey;
    }

    /** The kind named by a resource json's "kind" value, or null. */
    public static ResourceKind fromValue(String value) {
        for (ResourceKind kind : values()) {
            if (kind.value.equals(value)) return kind;
        }
        return null;
    }
}
