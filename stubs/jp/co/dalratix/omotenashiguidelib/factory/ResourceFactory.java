// Stand-in for the guide SDK's missing resource factory: a sync resource's JSON names its "kind"
// (ResourceKind value); its fields fill the model, and models that keep their JSON get the compressed
// bytes as stored in the sync file. A user language names its content languages by code.
package jp.co.dalratix.omotenashiguidelib.factory;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Method;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.ResourceKind;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.resources.ContentLanguage;
import jp.co.dalratix.omotenashiguidelib.resources.IResource;
import jp.co.dalratix.omotenashiguidelib.resources.UserLanguage;

public class ResourceFactory {
    private static final ResourceFactory instance = new ResourceFactory();

    public static ResourceFactory getInstance() {
        return instance;
    }

    public IResource create(JsonNode json, byte[] binary) throws ResourceRepository.SaveException {
        ResourceKind kind = ResourceKind.fromValue(json.path("kind").asText(null));
        if (kind == null) throw new ResourceRepository.SaveException("unknown resource kind: " + json.path("kind"));
        if (kind == ResourceKind.UserLanguage) return userLanguage(json);
        try {
            Object model = OmotenashiGuide.objectMapper.treeToValue(json, kind.modelClass);
            try {
                Method setJson = kind.modelClass.getMethod("setJson", byte[].class);
                setJson.invoke(model, (Object) binary);
            } catch (NoSuchMethodException ignored) {
                // this kind keeps no JSON
            }
            return (IResource) model;
        } catch (Exception e) {
            throw new ResourceRepository.SaveException(e.toString());
        }
    }

    private static UserLanguage userLanguage(JsonNode json) {
        UserLanguage language = new UserLanguage();
        language.setUuid(json.path("uuid").asText(null));
        language.setCode(json.path("code").asText(null));
        language.setOs(json.path("os").asText(null));
        language.setPrimary(contentLanguage(json.path("primary").asText(null)));
        language.setSecondary(contentLanguage(json.path("secondary").asText(null)));
        language.setTertiary(contentLanguage(json.path("tertiary").asText(null)));
        return language;
    }

    private static ContentLanguage contentLanguage(String code) {
        if (code == null) return null;
        ContentLanguage language = new ContentLanguage();
        language.setCode(code);
        return language;
    }
}
