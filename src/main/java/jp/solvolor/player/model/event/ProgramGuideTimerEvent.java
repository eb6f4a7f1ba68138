/*
 * Empty event; construction takes no arguments and instances hold no state.
 */
package jp.solvolor.player.model.event;

/**
 * 番組表タブのタイマーを開始させるやつ
 */

public class ProgramGuideTimerEvent {

    public ProgramGuideTimerEvent() {
    }
}
