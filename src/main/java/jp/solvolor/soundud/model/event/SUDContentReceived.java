/*
 * Immutable event that carries one received SoundUD data object, set once in the constructor and
 * read back through its getter.
 */
package jp.solvolor.soundud.model.event;

import jp.solvolor.soundud.SoundUDReceivedData;

/**
 * SoundUDコンテンツ受信イベント用イベントクラス
 */
public class SUDContentReceived {
    private final SoundUDReceivedData soundUDReceivedData;

    public SUDContentReceived(SoundUDReceivedData soundUDReceivedData) {
        this.soundUDReceivedData = soundUDReceivedData;
    }

    public SoundUDReceivedData getSoundUDReceivedData() {
        return soundUDReceivedData;
    }
}
