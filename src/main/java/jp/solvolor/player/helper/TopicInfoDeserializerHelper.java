/*
 * Gson deserializer for Informations that accepts "info" either as one object or as an array and
 * always produces a list of Info.
 */
package jp.solvolor.player.helper;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.solvolor.player.model.topic.Info;
import jp.solvolor.player.model.topic.Informations;

public class TopicInfoDeserializerHelper implements JsonDeserializer<Informations> {

    @Override
    public Informations deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // A plain Gson with no adapters is used, so Info fields follow Gson's default mapping.
        Gson gson = new Gson();
        Informations informations = new Informations();
        List<Info> infoList = null;
        // A lone object becomes a one-element list. A missing "info" key throws
        // NullPointerException here, and a primitive value fails in getAsJsonArray.
        if(jsonObject.get("info").isJsonObject()){
            Info info = gson.fromJson(jsonObject.get("info"), Info.class);
            infoList = new ArrayList<>();
            infoList.add(info);
        }else{
            Type listType = new TypeToken<List<Info>>(){}.getType();
            infoList = gson.fromJson(jsonObject.get("info").getAsJsonArray(), listType);
        }

        informations.setInfoList(infoList);

        return informations;
    }
}
