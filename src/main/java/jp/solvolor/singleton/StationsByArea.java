/*
 * Keeps the station list in memory and also in preferences as Gson JSON, split into area-free and
 * non-area-free lists. setStations saves the list and then rebuilds all three lists, and each
 * getter calls restoreStations when its list is empty. The current location ID is likewise written
 * to preferences and reloaded when the field is empty.
 */
package jp.solvolor.singleton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.player.App1;
import jp.solvolor.player.model.station.Station;

public class StationsByArea {
    private static StationsByArea instance;
    private List<Station> stations = new ArrayList<>();
    private String currentLocationId = "";
    private List<Station> areaFreeStations = new ArrayList<>();
    private List<Station> nonAreaFreeStations = new ArrayList<>();

    private StationsByArea() {

    }

    public static StationsByArea getInstance() {
        if (instance == null) instance = new StationsByArea();

        return instance;
    }

    public List<Station> getStations() {
        // An empty list triggers a reload from preferences on every call until some stations are
        // stored.
        if (stations.isEmpty()) {
            restoreStations();
        }

        return stations;
    }

    public void setStations(List<Station> stations) {
        saveStations(stations);

        this.stations.clear();
        this.areaFreeStations.clear();
        this.nonAreaFreeStations.clear();

        // Copies the given items into the existing lists, so references returned earlier by the
        // getters see the new contents.
        this.stations.addAll(stations);
        for (Station station : stations) {
            // Only an area-free value of exactly 1 counts as area-free; 0 and any other value go
            // to the non-area-free list.
            if (station.getAreaFree().intValue() == 1) {
                this.areaFreeStations.add(station);
            } else {
                this.nonAreaFreeStations.add(station);
            }
        }
    }

    public void setCurrentLocationId(String currentLocationId) {
        // commit writes synchronously, so the saved ID is on disk before this method returns.
        App1.ui_backend.pref.edit().putString(SolvolorPref.KEY_LAST_SET_CURRENT_LOCATION_ID,
                currentLocationId).commit();
        this.currentLocationId = currentLocationId;
    }

    public String getCurrentLocationId() {
        // A null or empty field falls back to the last stored ID, and that is "" when none was
        // ever saved.
        if (currentLocationId == null || currentLocationId.isEmpty()) {
            currentLocationId = App1.ui_backend.pref.getString(SolvolorPref.KEY_LAST_SET_CURRENT_LOCATION_ID, "");
        }
        return currentLocationId;
    }

    public List<Station> getAreaFreeStations() {
        if (areaFreeStations.isEmpty()) {
            restoreStations();
        }
        return areaFreeStations;
    }

    public List<Station> getNonAreaFreeStations() {
        if (nonAreaFreeStations.isEmpty()) {
            restoreStations();
        }
        return nonAreaFreeStations;
    }

    private void saveStations(List<Station> stations) {
        Gson gson = new Gson();
        String json = gson.toJson(stations);
        App1.ui_backend.pref.edit().putString(SolvolorPref.KEY_LAST_SET_STATIONS, json).commit();
    }

    private void restoreStations() {
        Gson gson = new Gson();
        // With nothing stored, or JSON that parses to null or an empty list, the lists are left
        // unchanged. A non-empty result goes through setStations, which also writes the same JSON
        // back.
        String json = App1.ui_backend.pref.getString(SolvolorPref.KEY_LAST_SET_STATIONS, "");
        List<Station> list = gson.fromJson(json,
                new TypeToken<List<Station>>() {
                }.getType());
        if (list != null && !list.isEmpty()) {
            setStations(list);
        }
    }
}
