package jp.solvolor.player.model.event;

import jp.solvolor.LibBase.SolvolorPlaySpec;

public class SendPlaybackEvent {

    /**
     * Passes the SolvolorPlaySpec by reference; null is accepted unchecked.
     */
    private SolvolorPlaySpec solvolorPlaySpec;

    public SendPlaybackEvent(SolvolorPlaySpec solvolorPlaySpec) {
        this.solvolorPlaySpec = solvolorPlaySpec;
    }

    public SolvolorPlaySpec getSolvolorPlaySpec() {
        return solvolorPlaySpec;
    }
}
