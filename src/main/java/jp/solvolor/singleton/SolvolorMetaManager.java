/*
 * Holds one shared SolvolorMeta1 value behind a process-wide instance, with a plain getter and
 * setter and no other logic.
 */
package jp.solvolor.singleton;

import jp.solvolor.player.common.SolvolorMeta1;

@Deprecated
public class SolvolorMetaManager {
    private SolvolorMeta1 solvolorMeta;

    /**
     * The holder class loads on the first getInstance call, and class initialization creates the
     * instance exactly once.
     */
    private static class SolvolorMetaManagerHolder {
        private static final SolvolorMetaManager instance = new SolvolorMetaManager();
    }

    public static SolvolorMetaManager getInstance() {
        return SolvolorMetaManagerHolder.instance;
    }

    public SolvolorMeta1 getSolvolorMeta() {
        return solvolorMeta;
    }

    public void setSolvolorMeta(SolvolorMeta1 solvolorMeta) {
        this.solvolorMeta = solvolorMeta;
    }
}
