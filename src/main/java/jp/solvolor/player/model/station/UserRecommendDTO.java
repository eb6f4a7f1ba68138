/*
 * A Realm-stored recommendation entry that pairs a station id with a program, filled by Gson from
 * the JSON keys "station_id" and "program". The public getters and setters do not touch the fields
 * themselves. They go through the realmGet$/realmSet$ pair, which in this class reads and writes
 * the fields directly. The constructor injects the Realm object context only when the instance is
 * a RealmObjectProxy.
 */
package jp.solvolor.player.model.station;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_solvolor_player_model_station_UserRecommendDTORealmProxyInterface;

public class UserRecommendDTO extends RealmObject
        implements jp_solvolor_player_model_station_UserRecommendDTORealmProxyInterface {

    @SerializedName("station_id")
    String station_id;
    @SerializedName("program")
    ProgramDTO program;

    public UserRecommendDTO() {
        // Only a proxy instance gets the Realm context injected; an object built with new or by
        // Gson skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getStation_id() {
        // Reads through the accessor rather than the field, so a subclass that overrides
        // realmGet$station_id is the one that answers.
        return realmGet$station_id();
    }

    public void setStation_id(String station_id) {
        realmSet$station_id(station_id);
    }

    public ProgramDTO getProgram() {
        return realmGet$program();
    }

    public void setProgram(ProgramDTO program) {
        realmSet$program(program);
    }

    @Override
    public ProgramDTO realmGet$program() {
        return program;
    }

    @Override
    public String realmGet$station_id() {
        return station_id;
    }

    @Override
    public void realmSet$program(ProgramDTO program) {
        this.program = program;
    }

    @Override
    public void realmSet$station_id(String station_id) {
        this.station_id = station_id;
    }
}
