/*
 * Gson deserializer that turns a program container into Programs, accepting "prog" as either one
 * object or an array. Programs are parsed by a Gson with ProgramGenreDeserializerHelper registered
 * for genres. The same JSON text is then read again with org.json to build each program's tag list
 * by hand and attach it to the program at the same index. A JSONException in that second pass is
 * printed, and the programs are returned with whatever tags were attached before it.
 */
package jp.solvolor.player.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.model.program.Programs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDeserializerHelper implements JsonDeserializer<Programs> {

    @Override
    public Programs deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject progsObj = json.getAsJsonObject();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Genres that are not JSON objects become null instead of failing the whole parse.
        gsonBuilder.registerTypeAdapter(Program.ProgramGenre.class, new ProgramGenreDeserializerHelper());
        Gson gson = gsonBuilder.create();

        Programs programs = new Programs();
        List<Program> list;

        // A single object is wrapped in a one-element list, so the tag pass below can index the
        // list the same way in both cases.
        if (progsObj.get("prog").isJsonObject()) {
            Program program = gson.fromJson(progsObj.get("prog"), Program.class);
            list = new ArrayList<>();
            list.add(program);
        } else {
            Type type = new TypeToken<List<Program>>(){}.getType();
            list = gson.fromJson(progsObj.get("prog").getAsJsonArray(), type);
        }

        // Add tagList
        try {
            // The Gson element is written back to text so org.json can read it again. List index i
            // and array index i refer to the same program because both come from the same "prog"
            // array in order.
            JSONObject progsJSONObj = new JSONObject(json.toString());
            JSONArray items = progsJSONObj.optJSONArray("prog");

            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);

                    // Only an object "tag" is read; a missing tag, or a tag of any other JSON
                    // type, leaves that program's tag list as Gson set it.
                    if (item.opt("tag") instanceof JSONObject) {
                        SolvolorProgram.TagList tagList = parseJsonObjectToTagList(item.getJSONObject("tag"));
                        list.get(i).setTagList(tagList);
                    }
                }
            } else {
                // Single-program case: the tag list goes on list element 0.
                JSONObject item = progsJSONObj.optJSONObject("prog");
                if (item != null && item.opt("tag") instanceof JSONObject) {
                    SolvolorProgram.TagList tagList = parseJsonObjectToTagList(item.getJSONObject("tag"));
                    list.get(0).setTagList(tagList);
                }
            }
        } catch (JSONException e) {
            // A tag item missing "name" throws and ends the tag pass here. Earlier programs keep
            // their tags, and the method still returns every program.
            e.printStackTrace();
        }

        programs.setProgramList(list);

        return programs;
    }

    /**
     * Returns null when the tag object has no "item" key, and setTagList then receives null.
     * Otherwise "item" may be an array of name objects or a single one; for example,
     * {"item":{"name":"x"}} gives a list holding one Tag named x. An "item" of any other type
     * gives an empty list.
     */
    private SolvolorProgram.TagList parseJsonObjectToTagList(JSONObject itemObject) throws JSONException {
        if (!itemObject.has("item")) return null;

        JSONArray itemArray = itemObject.optJSONArray("item");
        JSONObject singleItem = itemObject.optJSONObject("item");
        ArrayList<SolvolorProgram.Tag> tagList = new ArrayList<>();

        if (itemArray != null) {
            for(int j = 0; j < itemArray.length(); j++) {
                SolvolorProgram.Tag tag = new SolvolorProgram.Tag();
                JSONObject nameObj = itemArray.getJSONObject(j);
                // getString throws JSONException when "name" is missing.
                tag.setName(nameObj.getString("name"));

                tagList.add(tag);
            }
        } else if (singleItem != null) {
            SolvolorProgram.Tag tag = new SolvolorProgram.Tag();
            tag.setName(singleItem.getString("name"));
            tagList.add(tag);
        }

        SolvolorProgram.TagList list = new SolvolorProgram.TagList();
        list.setItems(tagList);
        return list;
    }
}
