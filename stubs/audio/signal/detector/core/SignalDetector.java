// Stand-in for the guide SDK's missing acoustic signal detector (audio.signal.detector.core.SignalDetector,
// a renamed library absent here): records through the OOK decoder (whose native side is
// a stand-in) and hands its decode results to the listener.
package audio.signal.detector.core;

import com.dalratix.android.ookdecoder.OOKDecoder;

public class SignalDetector {
    private static final SignalDetector instance = new SignalDetector();

    public static SignalDetector getInstance() {
        return instance;
    }

    private OOKDecoder decoder;

    /** Starts recording; must run on a thread with a Looper. Returns whether recording runs. */
    public synchronized boolean start(boolean useSecondMic, OOKDecoder.DecoderListener listener) {
        if (decoder == null) decoder = new OOKDecoder();
        if (decoder.getState() != OOKDecoder.STATE_INITIALIZED) return false;
        decoder.setDecoderListener(listener);
        decoder.use2ndMic(useSecondMic);
        decoder.useSignalLevel(true);
        return decoder.startRecording();
    }

    public synchronized void stop() {
        if (decoder == null) return;
        decoder.stopRecording();
        decoder.release();
        decoder = null;
    }

    public synchronized boolean isRecording() {
        return decoder != null && decoder.isRecording();
    }

    public synchronized float getSignalLevel() {
        return decoder == null ? 0f : decoder.getSignalLevel();
    }
}
