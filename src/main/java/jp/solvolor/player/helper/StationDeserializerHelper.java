/*
 * Gson deserializer for Stations that accepts "station" either as a single object or as an array,
 * and always yields a list.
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

import jp.solvolor.player.model.program.Programs;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.model.station.Stations;

public class StationDeserializerHelper implements JsonDeserializer<Stations> {
    @Override
    public Stations deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // A separate Gson with ProgramDeserializerHelper registered is built, so each station's
        // nested Programs are parsed by that helper; the context passed in is not used.
        gsonBuilder.registerTypeAdapter(Programs.class, new ProgramDeserializerHelper());
        Gson gson = gsonBuilder.create();

        Stations stations = new Stations();
        List<Station> stationList = null;
        // A lone object is wrapped in a one-element list. A missing "station" key makes get return
        // null and this call throw NullPointerException; a primitive value fails in
        // getAsJsonArray.
        if(jsonObject.get("station").isJsonObject()){
            Station station = gson.fromJson(jsonObject.get("station"), Station.class);
            stationList = new ArrayList<>();
            stationList.add(station);
        }else{
            Type listType = new TypeToken<List<Station>>(){}.getType();
            // The TypeToken subclass keeps the List<Station> generic type, which Gson needs in
            // order to build Station elements.
            stationList = gson.fromJson(jsonObject.get("station").getAsJsonArray(), listType);
        }

        stations.setStationList(stationList);

        return stations;
    }
}
