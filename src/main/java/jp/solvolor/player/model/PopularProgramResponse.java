/*
 * Gson model of a popular-program response: an expiry string and three Program lists read from
 * their own keys. copy can also rebuild the whole object from a PopularProgramRealmDTO. It reuses
 * each existing list by clearing it, or creates it when null. It then converts every
 * ProgramRealmDTO into a new Program through Program.copy, keeping source order.
 */
package jp.solvolor.player.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.realm.model.PopularProgramRealmDTO;
import jp.solvolor.player.realm.model.ProgramRealmDTO;

public class PopularProgramResponse {

    @SerializedName("expires_at")
    private String expire;
    @SerializedName("popular_program_card")
    private List<Program> popularPrograms;
    @SerializedName("popular_program_list_inside")
    private List<Program> popularProgramsInside;
    @SerializedName("popular_program_list_outside")
    private List<Program> popularProgramsOutside;

    /**
     * Overwrites all state from the realm DTO: the expiry is replaced and each list ends up
     * holding only the converted programs. Lists passed in through the setters are cleared in
     * place, so any other holder of the same list reference sees them emptied.
     */
    public void copy(PopularProgramRealmDTO popularProgramRealmDTO) {
        expire = popularProgramRealmDTO.getExpireTime();
        if (popularPrograms == null) {
            this.popularPrograms = new ArrayList<>();
        } else {
            this.popularPrograms.clear();
        }
        if (popularProgramsInside == null) {
            this.popularProgramsInside = new ArrayList<>();
        } else {
            this.popularProgramsInside.clear();
        }
        if (popularProgramsOutside == null) {
            this.popularProgramsOutside = new ArrayList<>();
        } else {
            this.popularProgramsOutside.clear();
        }
        // Each source list must be non-null, since the loops iterate it directly; an empty source
        // leaves its target list empty.
        for (ProgramRealmDTO programRealmDTO : popularProgramRealmDTO.getPopularPrograms()) {
            Program program = new Program();
            program.copy(programRealmDTO);
            this.popularPrograms.add(program);
        }
        for (ProgramRealmDTO programRealmDTO : popularProgramRealmDTO.getPopularProgramsInside()) {
            Program program = new Program();
            program.copy(programRealmDTO);
            this.popularProgramsInside.add(program);
        }
        for (ProgramRealmDTO programRealmDTO : popularProgramRealmDTO.getPopularProgramsOutside()) {
            Program program = new Program();
            program.copy(programRealmDTO);
            this.popularProgramsOutside.add(program);
        }
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public List<Program> getPopularPrograms() {
        return popularPrograms;
    }

    public void setPopularPrograms(List<Program> popularPrograms) {
        this.popularPrograms = popularPrograms;
    }

    public List<Program> getPopularProgramsInside() {
        return popularProgramsInside;
    }

    public void setPopularProgramsInside(List<Program> popularProgramsInside) {
        this.popularProgramsInside = popularProgramsInside;
    }

    public List<Program> getPopularProgramsOutside() {
        return popularProgramsOutside;
    }

    public void setPopularProgramsOutside(List<Program> popularProgramsOutside) {
        this.popularProgramsOutside = popularProgramsOutside;
    }

}
