/*
 * Event object that carries one SolvolorPlaySpec, set at construction and read back through its
 * getter; there is no setter.
 */
package jp.solvolor.player.model.event;

import jp.solvolor.LibBase.SolvolorPlaySpec;

public class SendReproPlaybackEvent {
    private SolvolorPlaySpec solvolorPlaySpec;

    public SendReproPlaybackEvent(SolvolorPlaySpec solvolorPlaySpec) {
        this.solvolorPlaySpec = solvolorPlaySpec;
    }

    public SolvolorPlaySpec getSolvolorPlaySpec() {
        return solvolorPlaySpec;
    }
}
