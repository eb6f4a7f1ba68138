// Stand-in for the guide SDK's missing sensor manager (jp.co.dalratix.omotenashiguidelib.SensorManager2).
// The Mic sensor records through the signal detector (OOK decoder); each decoded frame is a trigger
// code (category = type, speaker = spid, payload in hex) posted as an event, marked repeated while the
// same code keeps coming. Beacon and GPS sensors are devices this build has no stand-in for: they do
// not start.
package jp.co.dalratix.omotenashiguidelib;

import java.util.EnumSet;

import audio.signal.detector.core.SignalDetector;
import com.dalratix.android.ookdecoder.OOKDecoder;
import jp.co.dalratix.omotenashiguidelib.checkin.AdHocCheckinManager;
import jp.co.dalratix.omotenashiguidelib.checkin.CheckinManager;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.DefaultCommand;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.SUDContentReceivedErrorEnum;
import jp.co.dalratix.omotenashiguidelib.event.Event;
import jp.co.dalratix.omotenashiguidelib.event.EventObserver;
import jp.co.dalratix.omotenashiguidelib.event.SensorController;

public class SensorManager2 {
    private EventObserver eventObserver;
    private boolean micStarted;
    private boolean useSecondMic;
    private int gpsRange = 1000;
    private int gpsInterval = 60;

    private final OOKDecoder.DecoderListener micListener = new OOKDecoder.DecoderListener() {
        @Override
        public void onDecodeResult(OOKDecoder.DecodeResult result) {
            TriggerCode code;
            try {
                code = new TriggerCode(result.categoryId, result.speakerId, result.payload);
            } catch (NumberFormatException e) {
                Logger2.warn("undecodable payload: " + result.payload);
                return;
            }
            boolean repeated = SensorController.getInstance().received(code);
            if (eventObserver != null) eventObserver.post(Event.fromTriggerCode(code), repeated);
        }

        @Override
        public void onError(int error) {
            if (error == OOKDecoder.ERROR_RECORD) {
                micStarted = false;
                DefaultCommand.sendError(SUDContentReceivedErrorEnum.MicStopped, null);
            }
        }
    };

    public void setEventObserver(EventObserver eventObserver) {
        this.eventObserver = eventObserver;
    }

    private static boolean has(EnumSet<OmotenashiGuide.SensorModeEnum> modes, OmotenashiGuide.SensorModeEnum mode) {
        return modes.contains(mode) || modes.contains(OmotenashiGuide.SensorModeEnum.All);
    }

    public void start(EnumSet<OmotenashiGuide.SensorModeEnum> modes) {
        if (has(modes, OmotenashiGuide.SensorModeEnum.Mic) && !micStarted) {
            micStarted = SignalDetector.getInstance().start(useSecondMic, micListener);
            if (!micStarted) DefaultCommand.sendError(SUDContentReceivedErrorEnum.MicStartFail, null);
        }
        if (has(modes, OmotenashiGuide.SensorModeEnum.Beacon) || has(modes, OmotenashiGuide.SensorModeEnum.Gps)) {
            Logger2.warn("beacon and GPS sensors are not available");
        }
    }

    public void stop(EnumSet<OmotenashiGuide.SensorModeEnum> modes) {
        if (has(modes, OmotenashiGuide.SensorModeEnum.Mic) && micStarted) {
            SignalDetector.getInstance().stop();
            micStarted = false;
        }
    }

    /** The periodic server polling (check-in, broadcast logs) belongs to the beacon and GPS sensors: none runs here. */
    public void stopPolling() {
    }

    public void clear() {
        SensorController.getInstance().clear();
    }

    public boolean isSensorStarted(OmotenashiGuide.SensorModeEnum mode) {
        return (mode == OmotenashiGuide.SensorModeEnum.Mic || mode == OmotenashiGuide.SensorModeEnum.All) && micStarted;
    }

    public int getGpsRange() {
        return gpsRange;
    }

    public void setGpsRange(int range) {
        gpsRange = range;
    }

    public void setGpsInterval(int interval) {
        gpsInterval = interval;
    }

    public void setUseSecondMic(boolean use) {
        useSecondMic = use;
    }

    public CheckinManager getCheckinManager() {
        return null;
    }

    public AdHocCheckinManager getAdHocCheckinManager() {
        return null;
    }
}
