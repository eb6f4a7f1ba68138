/*
 * Gson model holding two Genre lists, read from the "personality" and "program" keys.
 */
package jp.solvolor.player.model.genre;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.solvolor.player.genre.Genre;

public class GenreList {

    @SerializedName("personality")
    private List<Genre> personality;
    @SerializedName("program")
    private List<Genre> program;

    /**
     * Both lists start null, and a key missing from the JSON leaves its list null, so callers must
     * check before iterating.
     */
    public GenreList() {
        this.personality = null;
        this.program = null;
    }

    public List<Genre> getPersonality() {
        return personality;
    }

    public void setPersonality(List<Genre> personality) {
        this.personality = personality;
    }

    public List<Genre> getProgram() {
        return program;
    }

    public void setProgram(List<Genre> program) {
        this.program = program;
    }

}
