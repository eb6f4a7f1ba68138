/*
 * Turns receiver results into RxBus events. A received payload is wrapped in SUDContentReceived,
 * and a receive error is first mapped to SUDError.Type and then published as SUDError. The two
 * methods are independent and share nothing but the log category.
 */
package jp.solvolor.soundud;

import jp.co.dalratix.omotenashiguidelib.defaultcommand.SUDContentReceivedErrorEnum;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.soundud.model.event.SUDContentReceived;
import jp.solvolor.soundud.model.event.SUDError;

/**
 * サウンドFUDからの受信イベントを送信するクラス
 *
 */
public class SoundUDEventSender {

    private static final LogCategory log = new LogCategory(SoundUDEventSender.class.getSimpleName());

    /** 受信データをセットして受信イベントを送信する */
    public void sendTriggerReceived(SoundUDReceivedData soundUDReceivedData) {
        log.d("sendTriggerReceived");

        RxBus.publish(new SUDContentReceived(soundUDReceivedData));
    }

    /** 受信時エラーのイベントを送信する */
    public void sendErrorReceived(SUDContentReceivedErrorEnum sudContentReceivedErrorEnum) {
        log.d("sendErrorReceived");

        RxBus.publish(new SUDError(convertErrorType(sudContentReceivedErrorEnum)));
    }

    /**
     * Maps each listed library constant to the SUDError.Type of the same name, and any other
     * constant falls to Unknown instead of throwing; a null argument makes the switch throw
     * NullPointerException.
     */
    private SUDError.Type convertErrorType(SUDContentReceivedErrorEnum sudContentReceivedErrorEnum) {
        switch (sudContentReceivedErrorEnum) {
            case NetworkUnreachable:
                return SUDError.Type.NetworkUnreachable;
            case ContentNotFound:
                return SUDError.Type.ContentNotFound;
            case MicStopped:
                return SUDError.Type.MicStopped;
            case MicStartFail:
                return SUDError.Type.MicStartFail;
            default:
                return SUDError.Type.Unknown;
        }
    }
}
