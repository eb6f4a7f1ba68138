package jp.solvolor.player.model.program;

import java.util.List;

/**
 * The "prog" entries of a station (one object or an array, see ProgramDeserializerHelper).
 */
public class Programs {

    private List<Program> programList;

    public List<Program> getProgramList() {
        return programList;
    }

    public void setProgramList(List<Program> programList) {
        this.programList = programList;
    }
}
