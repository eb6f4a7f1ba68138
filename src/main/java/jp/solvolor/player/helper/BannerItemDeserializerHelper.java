/*
 * Gson deserializer that turns a banner container into BannerItems, filling the list whether the
 * "item" member holds one object or an array. Input that is not a JSON object yields an empty list
 * rather than an error.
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

import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.BannerItems;

public class BannerItemDeserializerHelper implements JsonDeserializer<BannerItems> {

    @Override
    public BannerItems deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BannerItems bannerItems = new BannerItems();

        if (!json.isJsonObject()) {
            bannerItems.setItemList(new ArrayList<>());
            return bannerItems;
        }

        JsonObject itemsObj = json.getAsJsonObject();
        // A plain Gson parses the items, so adapters registered on the calling Gson are not
        // applied to BannerItem.
        Gson gson = new Gson();

        List<BannerItem> list;

        // A lone object becomes a one-element list, so callers always get a List; otherwise "item"
        // is read as an array.
        if (itemsObj.get("item").isJsonObject()) {
            BannerItem bannerItem = gson.fromJson(itemsObj.get("item"), BannerItem.class);
             list = new ArrayList<>();
             list.add(bannerItem);
        } else {
            Type type = new TypeToken<List<BannerItem>>(){}.getType();
            list = gson.fromJson(itemsObj.get("item").getAsJsonArray(), type);
        }

        bannerItems.setItemList(list);
        return bannerItems;
    }
}
