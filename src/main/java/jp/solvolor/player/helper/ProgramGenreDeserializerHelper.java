/*
 * Gson deserializer for a program's genre that parses a JSON object with a plain Gson and returns
 * null for any other JSON value, such as a string or array, so the enclosing program still parses.
 */
package jp.solvolor.player.helper;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import jp.solvolor.player.model.program.Program;

public class ProgramGenreDeserializerHelper implements JsonDeserializer<Program.ProgramGenre> {

    @Override
    public Program.ProgramGenre deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Gson gson = new Gson();

        if (json.isJsonObject()) {
            // A fresh Gson without this adapter does the parsing, so the call does not come back
            // here.
            return gson.fromJson(json, Program.ProgramGenre.class);
        } else {
            return null;
        }
    }
}
