/*
 * Holds one station as read from JSON through the Gson names, including its logo list and its
 * nested Programs. It also keeps a local-membership flag set by callers and a delay value whose
 * getter substitutes a fallback for zero.
 */
package jp.solvolor.player.model.station;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.solvolor.player.model.program.Programs;

public class Station{

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * These fields are boxed Integers, so they are null when the key is absent. Unboxing a null
     * value into an int throws a NullPointerException.
     */
    @SerializedName("areafree")
    private Integer areaFree;

    @SerializedName("timefree")
    private Integer timeFree;

    @SerializedName("logo")
    private List<StationLogo> logo;

    @SerializedName("progs")
    private Programs programs;

    @SerializedName("ruby")
    private String ruby;

    /**
     * This field has no JSON name. It starts as false and changes only through setBelongLocal.
     */
    private boolean isBelongLocal = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAreaFree() {
        return areaFree;
    }

    public void setAreaFree(Integer areaFree) {
        this.areaFree = areaFree;
    }

    public Integer getTimeFree() {
        return timeFree;
    }

    public void setTimeFree(Integer timeFree) {
        this.timeFree = timeFree;
    }

    public List<StationLogo> getLogo() {
        return logo;
    }

    public void setLogo(List<StationLogo> logo) {
        this.logo = logo;
    }

    public Programs getPrograms() {
        return programs;
    }

    public void setPrograms(Programs programs) {
        this.programs = programs;
    }

    public String getRuby() {
        return ruby;
    }

    public void setRuby(String ruby) {
        this.ruby = ruby;
    }

    public boolean isBelongLocal() {
        return isBelongLocal;
    }

    public void setBelongLocal(boolean belongLocal) {
        isBelongLocal = belongLocal;
    }

    /**
     * Starts at 0, so a missing tf_max_delay key leaves 0, which the getter reports as 60.
     */
    @SerializedName("tf_max_delay")
    private long tfMaxDelay = 0l;

    // An unset delay falls back to 60
    public long getTfMaxDelay() {
        return tfMaxDelay==0?60l:tfMaxDelay;
    }

    /**
     * A stored value of 0 cannot be read back: setTfMaxDelay(0) makes the getter return 60. A
     * value of 30 returns 30, and negative values are returned unchanged.
     */
    public void setTfMaxDelay(long tfMaxDelay) {
        this.tfMaxDelay = tfMaxDelay;
    }
}
