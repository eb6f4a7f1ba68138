/*
 * Immutable error event that carries a single Type value set in the constructor and exposed by its
 * getter; Type lists the five error kinds reported.
 */
package jp.solvolor.soundud.model.event;

/**
 * SoundUDエラーイベント用イベントクラス
 */
public class SUDError {
    private final Type contentReceivedError;

    public SUDError(Type contentReceivedError) {
        this.contentReceivedError = contentReceivedError;
    }

    public Type getContentReceivedError() {
        return contentReceivedError;
    }

    /**
     * エラー種別
     */
    public enum Type {
        NetworkUnreachable,
        ContentNotFound,
        MicStopped,
        MicStartFail,
        Unknown,
    }
}
