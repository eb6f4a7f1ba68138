/*
 * Realm cache of one popular-program response: copy takes the expiry string and three program
 * lists from a PopularProgramResponse and rebuilds the three RealmLists of ProgramRealmDTO. The
 * two id constants let the live and time-free results be kept in separate rows under different
 * primary keys.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.program.Program;

/**
 * 人気番組をRealmで管理するためのモデル
 */
public class PopularProgramRealmDTO extends RealmObject {

    /**
     * Used as primary keys, so the time-free and live results occupy different rows.
     */
    public static final String POPULAR_PROGRAM_TIME_FREE_ID = "POPULAR_PROGRAM_ID";
    public static final String POPULAR_PROGRAM_LIVE_ID = "POPULAR_PROGRAM_LIVE_ID";

    @PrimaryKey
    private String id;
    private RealmList<ProgramRealmDTO> popularPrograms;
    private RealmList<ProgramRealmDTO> popularProgramsInside;
    private RealmList<ProgramRealmDTO> popularProgramsOutside;
    /**
     * Stored exactly as the response's expire string; nothing here parses it or checks it against
     * the current time.
     */
    private String expireTime;


    /**
     * The expiry is set first, then each list is emptied and refilled, so after the call the
     * object holds only this response's programs. A null list in the response throws
     * NullPointerException in its loop, after the earlier lists have already been replaced.
     */
    public void copy(PopularProgramResponse response){
        setExpireTime(response.getExpire());
        // A fresh unmanaged object has null lists, so they are created; an existing list is
        // cleared in place instead of being swapped for a new one.
        if (this.getPopularPrograms() == null) {
            this.setPopularPrograms(new RealmList<>());
        } else {
            this.getPopularPrograms().clear();
        }
        if (this.getPopularProgramsInside() == null) {
            this.setPopularProgramsInside(new RealmList<>());
        } else {
            this.getPopularProgramsInside().clear();
        }
        if (this.getPopularProgramsOutside() == null) {
            this.setPopularProgramsOutside(new RealmList<>());
        } else {
            this.getPopularProgramsOutside().clear();
        }

        // copy
        for(Program program : response.getPopularPrograms()) {
            // Null entries are skipped, so a response list of [p1, null, p2] stores two programs
            // in their original order.
            if (program != null) {
                ProgramRealmDTO realmDTO = new ProgramRealmDTO();
                realmDTO.copy(program);
                this.getPopularPrograms().add(realmDTO);
            }
        }

        for(Program program : response.getPopularProgramsInside()) {
            if (program != null) {
                ProgramRealmDTO realmDTO = new ProgramRealmDTO();
                realmDTO.copy(program);
                this.getPopularProgramsInside().add(realmDTO);
            }
        }

        for(Program program : response.getPopularProgramsOutside()) {
            if (program != null) {
                ProgramRealmDTO realmDTO = new ProgramRealmDTO();
                realmDTO.copy(program);
                this.getPopularProgramsOutside().add(realmDTO);
            }
        }
    }

    /**
     * primary key
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public RealmList<ProgramRealmDTO> getPopularPrograms() {
        return popularPrograms;
    }

    public void setPopularPrograms(RealmList<ProgramRealmDTO> popularPrograms) {
        this.popularPrograms = popularPrograms;
    }

    public RealmList<ProgramRealmDTO> getPopularProgramsInside() {
        return popularProgramsInside;
    }

    public void setPopularProgramsInside(RealmList<ProgramRealmDTO> popularProgramsInside) {
        this.popularProgramsInside = popularProgramsInside;
    }

    public RealmList<ProgramRealmDTO> getPopularProgramsOutside() {
        return popularProgramsOutside;
    }

    public void setPopularProgramsOutside(RealmList<ProgramRealmDTO> popularProgramsOutside) {
        this.popularProgramsOutside = popularProgramsOutside;
    }
}
