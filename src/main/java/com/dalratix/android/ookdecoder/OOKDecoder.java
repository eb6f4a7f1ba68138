package com.dalratix.android.ookdecoder;

import app.core.common.util.logging.AppLog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives results from a native OOK decode library. Setter values are held in mSetParams and only
 * reach the native side in startRecording. Results come back on a native thread and are re-posted
 * to a Handler before they reach the listener.
 */
public class OOKDecoder {
    public static final int SAMPLERATE_44100HZ = 44100;

    public static final int ERROR = -1;

    public static final int SUCCESS = 0;

    private static final String TAG = "OOKDecoder";

    /**
     * The internal state of the decoder.
     */
    private int mState = STATE_UNINITIALIZED;

    /**
     * Indicates the decoder is ready for use.
     */
    public static final int STATE_INITIALIZED = 0;

    /**
     * Indicates the decoder is not initialized.
     */
    public static final int STATE_UNINITIALIZED = 1;

    /**
     * Is currently recording
     */
    private boolean mIsRecording = false;

    /**
     * Indicates error decoding.
     */
    public static final int ERROR_DECODE = 1;

    public static final int ERROR_RECORD = 2;
    /**
     * Lock used to ensure that state changes to {@link #mIsRecording} are visible to other threads.
     */
    private static final Object mDecoderStateLock = new Object();

    /**
     * Lock used to ensure that listener-related changes are visible to other threads.
     */
    private static final Object mDecoderListenerLock = new Object();

    static {
        // Runs once when the class loads. libnative_ookdecoder is absent: the native_ methods below
        // go to its stand-in, OOKDecoderNative.
        OOKDecoderNative.load();
    }

    // Mainly used from native lib thread.
    private EventHandler mEventHandler;

    /**
     * Read and written under mDecoderListenerLock by setDecoderListener, release and
     * handleMessage.
     */
    private DecoderListener mOnDecoderListner;

    /**
     * Delivers results when setDecoderListener gets no Handler. init takes it from the
     * constructing thread, or uses the main looper if that thread has none.
     */
    private Looper mInitializationLooper = null;

    /**
     * Built with no looper argument, so it posts to the constructing thread. That thread must have
     * a Looper, or the Handler constructor throws.
     */
    private Handler mCheckRecordingHandler;

    /**
     * Pending parameters keyed by name. startRecording applies and removes them, so each value is
     * sent to the native side once.
     */
    private HashMap<String, Object> mSetParams;

    /**
     * interface for receiving decode result from the decoder.
     */
    public interface DecoderListener {
        /**
         * Called with a decode result.
         */
        public void onDecodeResult(DecodeResult result);

        /**
         * Called when an error occurs while decoding or recording.
         */
        public void onError(int error);
    }

    /**
     * Decode Result Structure.
     */
    public static class DecodeResult {
        /**
         * payload is the hex string from convert, with two lowercase digits per byte.
         */
        public DecodeResult(int speakerId, int categoryId, int segment, String payload) {
            this.speakerId = speakerId;
            this.categoryId = categoryId;
            this.segment = segment;
            this.payload = payload;
        }
        public int speakerId;
        public int categoryId;
        public int segment;
        public String payload;
    }

    /**
     * Event Handler for DecodeLib.
     *
     */
    private class EventHandler extends Handler {
        private final OOKDecoder decoder;

        public EventHandler(OOKDecoder decoder, Looper looper) {
            super(looper);
            this.decoder = decoder;
        }

        /**
         * Runs on the handler's looper. The listener is read when the message is handled, so
         * messages queued on an older handler still reach whichever listener is current.
         */
        @Override
        public void handleMessage(Message msg) {
            DecoderListener onDecoderListner = null;
            synchronized(mDecoderListenerLock) {
                // Copied under the lock and called outside it, so a slow listener does not hold
                // mDecoderListenerLock.
                onDecoderListner = decoder.mOnDecoderListner;
            }

            AppLog.d(TAG, "Recieve handleMessage");

            // decoder is currently stopped.
            if(!OOKDecoder.this.mIsRecording) return;

            // A result is delivered only while mIsRecording is set, even if it was queued before
            // stop(). what is SUCCESS for a decoded frame and ERROR for a failed one, and obj is
            // read only for SUCCESS.
            switch(msg.what) {
                case SUCCESS:
                    if (onDecoderListner != null) {
                        AppLog.d(TAG, "handleMessage call onDecodeResult");
                        onDecoderListner.onDecodeResult((DecodeResult) msg.obj);
                    }
                    break;
                case ERROR:
                    if (onDecoderListner != null) {
                        AppLog.d(TAG, "handleMessage call onError");
                        // A native decode failure reaches the listener as ERROR_DECODE, not as the
                        // ERROR (-1) message code.
                        onDecoderListner.onError(ERROR_DECODE);
                    }
                    break;
                default:
                    AppLog.e(TAG, "ADDS2DecodeLiblay unknown event :" + msg.arg1);
            }
        }
    }

    /**
     * Default constructor.
     */
    public OOKDecoder() {
        // Binds to the calling thread, like the looper that init picks up.
        mCheckRecordingHandler = new Handler();
        mSetParams = new HashMap<String, Object>();

        // Only 44100 Hz is accepted. A native setup failure leaves the state at
        // STATE_UNINITIALIZED instead of throwing.
        init(SAMPLERATE_44100HZ);
    }
    /**
     * Registers a listener to be called when ADDS2Decoder to receive decode result.
     * @param listener the callback that will be run
     */
    public void setDecoderListener(DecoderListener listener) {
        // With no Handler, results are delivered on mInitializationLooper.
        setDecoderListener(listener, null);
    }

    /**
     * Registers a listener to be called when a certain event occurs.
     *
     * @param listener the callback that will be run.
     */
    public void setDecoderListener(DecoderListener listener, Handler handler) {
        AppLog.d(TAG, "setDecoderListener");
        synchronized(mDecoderListenerLock) {
            mOnDecoderListner = listener;

            if(listener != null) {
                if (handler != null) {
                    // A fresh EventHandler is built for each registration. A null listener clears
                    // it, and receiveDecodeData then drops every native callback.
                    mEventHandler = new EventHandler(this, handler.getLooper());
                } else {
                    mEventHandler = new EventHandler(this, mInitializationLooper);
                }
            } else {
                mEventHandler = null;
            }
        }
    }

    /*
     * Called from the native decode library.
     */
    @SuppressWarnings("unused")
    private void receiveDecodeData(int speakerId, int categoryId, int segment, byte[] payload){

        // Called on the native library's thread. A null payload means the native side failed to
        // decode.
        AppLog.d(TAG, "receiveDecodeData: speakerId=" + speakerId);
        AppLog.d(TAG, "receiveDecodeData: categoryId=" + categoryId);
        AppLog.d(TAG, "receiveDecodeData: segment=" + segment);

        // convert(null) returns null, so a failed decode logs as "0xnull".
        AppLog.d(TAG, "receiveDecodeData: payload=" + "0x" + convert(payload));

        DecodeResult result;
        EventHandler eventHandler = mEventHandler;
        if (payload != null)
        {
            result = new DecodeResult(speakerId, categoryId, segment, convert(payload));
            // With no handler registered, the result is discarded.
            if(eventHandler == null) return;
            Message m = Message.obtain(eventHandler, SUCCESS, result);
            m.sendToTarget();
        }
        else
        {
            if(eventHandler == null) return;
            // handleMessage does not read this Integer; only what selects its branch.
            Message m = Message.obtain(eventHandler, ERROR, Integer.valueOf(ERROR));
            m.sendToTarget();
        }
    }

    /**
     * Hex-encodes bytes, e.g. {0x0A, (byte) 0xFF} gives "0aff". An empty array gives "" and null
     * gives null.
     */
    private static String convert(byte[] a) {

        if (a == null){
            return null;
        }

        StringBuffer sb = new StringBuffer();
        int i, imax;
        imax = a.length;

        for (i = 0; i < imax; ++i) {
            // toHexString drops leading zeros, so values below 0x10 get a "0" to keep two digits
            // per byte.
            sb.append((a[i] & 0xff) < 0x10 ? "0" : "");
            // The 0xff mask stops sign extension; unmasked, (byte) 0xFF would print as "ffffffff".
            sb.append(Integer.toHexString(a[i] & 0xff));
        }

        return sb.toString();
    }

    /**
     * State is reset first, so a failed setup leaves the decoder uninitialized and not recording.
     */
    private void init(int samplerate) {
        mState = STATE_UNINITIALIZED;
        mIsRecording = false;
        Looper looper;
        // Prefers the calling thread's looper, then falls back to the main looper.
        if ((looper = Looper.myLooper()) != null) {
            mInitializationLooper = looper;
        } else if ((looper = Looper.getMainLooper()) != null) {
            mInitializationLooper = looper;
        } else {
            mInitializationLooper = null;
        }

        // native initialization
        decoderParamCheck(samplerate);
        // Reached only for 44100 Hz. decoderParamCheck throws IllegalArgumentException for any
        // other rate before the native side is touched.
        int initResult = native_setup(samplerate);
        if (initResult != SUCCESS) {
            AppLog.e(TAG, "Error code " + initResult);
            // Returns without throwing; callers must check getState.
            return;
        }
        mState = STATE_INITIALIZED;

        AppLog.d(TAG, "STATE" + String.valueOf(mState));
    }

    private void decoderParamCheck(int samplerate) {
        // only support 44100Hz
        switch (samplerate) {
            case SAMPLERATE_44100HZ:
                break;
            default:
                throw new IllegalArgumentException(samplerate
                        + "Hz is not a supported sample rate.");
        }
    }
    /**
     * Returns the current signal level reported by the native decoder.
     * @return the signal level
     */
    public float getSignalLevel() {
        return native_get_signal_level();
    }

    /**
     * Returns the state of the decoder instance.
     * @return the state of the decoder instance
     * @see #STATE_INITIALIZED
     * @see #STATE_UNINITIALIZED
     */
    public int getState() {
        return mState;
    }

    /**
     * Applies the pending parameters and starts recording.
     * @return whether recording is running
     */
    public boolean startRecording() {
        // Parameters are applied only when a recording starts. Setters called while recording stay
        // pending until the next start.
        if(!mIsRecording) {
            AppLog.d(TAG, "startRecording: mSetParams=" + mSetParams);
            // Set params
            if(mSetParams.containsKey("Fftsize")) {
                native_set_fftsize((Integer) mSetParams.remove("Fftsize"));
            }
            if(mSetParams.containsKey("CarrierFreqbins")) {
                ArrayList<Integer> cFreq = (ArrayList<Integer>)mSetParams.remove("CarrierFreqbins");
                // setCarrierFreqbins always stores exactly six entries, so indexes 0 to 5 exist.
                native_set_carrier_freqbins(cFreq.get(0), cFreq.get(1), cFreq.get(2), cFreq.get(3), cFreq.get(4), cFreq.get(5));
            }
            if(mSetParams.containsKey("Segmentsize")) {
                native_set_segmentsize((Integer) mSetParams.remove("Segmentsize"));
            }
            if(mSetParams.containsKey("SignalFreqbins")) {
                HashMap<Integer, HashMap<String, Object>> sFreqMap = (HashMap<Integer, HashMap<String, Object>>)mSetParams.remove("SignalFreqbins");
                // Entries are keyed by segment, so a repeat setter call for a segment replaced the
                // earlier one. Iteration follows HashMap order, not segment order.
                for (Map.Entry<Integer, HashMap<String, Object>> entry : sFreqMap.entrySet()) {
                    final HashMap<String, Object> sFreq = entry.getValue();
                    // The array is the caller's own reference, exactly as setSignalFreqbins stored
                    // it.
                    native_set_signal_freqbins((Integer) sFreq.get("segment"), (int[])sFreq.get("freq"), (Integer)sFreq.get("size"));
                }
            }
            if(mSetParams.containsKey("NoiseFreqbins")) {
                HashMap<Integer, HashMap<String, Object>> nFreqMap = (HashMap<Integer, HashMap<String, Object>>)mSetParams.remove("NoiseFreqbins");
                for (Map.Entry<Integer, HashMap<String, Object>> entry : nFreqMap.entrySet()) {
                    final HashMap<String, Object> nFreq = entry.getValue();
                    native_set_noise_freqbins((Integer) nFreq.get("segment"), (int [])nFreq.get("freq"), (Integer)nFreq.get("size"));
                }
            }
            if(mSetParams.containsKey("TrackRange")) {
                HashMap<Integer, HashMap<String, Object>> sTrackRange = (HashMap<Integer, HashMap<String, Object>>)mSetParams.remove("TrackRange");
                for (Map.Entry<Integer, HashMap<String, Object>> entry : sTrackRange.entrySet()) {
                    final HashMap<String, Object> trackRange = entry.getValue();
                    native_set_signal_trackrange((Integer) trackRange.get("segment"), (Integer)trackRange.get("min"), (Integer)trackRange.get("max"));
                }
            }
            if(mSetParams.containsKey("use2ndMic")) {
                native_use_2nd_mic((Boolean)mSetParams.remove("use2ndMic"));
            }
            // Every known key was removed above. This drops anything left so the next start begins
            // empty.
            mSetParams.clear();

            // mIsRecording takes the native result. On failure native_stop_recording is still
            // called and false is returned.
            if(!(mIsRecording = native_start_recording())) {
                // record failed
                native_stop_recording();
            } else {
                // Check that the recording thread is working.
                mCheckRecordingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A false mIsRecording means recording was stopped in the meantime, so
                        // nothing is reported.
                        if(mIsRecording && !native_is_recording()) {
                            stopRecording();
                            DecoderListener listener;
                            synchronized (mDecoderListenerLock) {
                                listener = mOnDecoderListner;
                            }
                            if (listener != null) {
                                listener.onError(ERROR_RECORD);
                            }
                        }
                    }
                }, 500);
            }
        }
        return mIsRecording;
    }

    /**
     * Stops recording.
     * @throws IllegalStateException if the decoder is not initialized
    **/
    public void stop() throws IllegalStateException {
        // Only clears the flag; native recording goes on until stopRecording or release.
        AppLog.d(TAG, "call stop");
        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException(
                    "stop() called on an uninitialized ADDS2Decoder");
        }

        // stop recording
        synchronized (mDecoderStateLock) {
            // Once this is false, handleMessage discards queued results and the 500 ms check stays
            // silent.
            mIsRecording = false;
        }
    }

    /**
     * Stops recording and releases native resources.
     */
    public void release() {
        try {
            // The exception is ignored so release also works when native setup failed.
            stop();
        } catch(IllegalStateException ex) {
            //do nothing
        }

        synchronized(mDecoderListenerLock) {
            mOnDecoderListner = null;
        }

        // release resources
        AppLog.d(TAG, "release");
        // Runs whether or not native setup succeeded.
        native_release();
        mState = STATE_UNINITIALIZED;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Sets the FFT size.
     * @param size the FFT size.
     * @see #startRecording()
     */
    public void setFftsize(int size) {
        // Stored only; takes effect at the next startRecording.
        mSetParams.put("Fftsize", Integer.valueOf(size));
    }

    /**
     * Sets the carrier bins used for all segments.
     * @see #startRecording()
     **/
    public void setCarrierFreqbins(int carrierFreq1, int carrierFreq2, int carrierFreq3,
                                   int carrierFreq4, int carrierFreq5, int carrierFreq6) {
        // Six values in argument order, read back by index 0 to 5 in startRecording.
        ArrayList<Integer> carrierFreq = new ArrayList<Integer>(6);
        carrierFreq.add(Integer.valueOf(carrierFreq1));
        carrierFreq.add(Integer.valueOf(carrierFreq2));
        carrierFreq.add(Integer.valueOf(carrierFreq3));
        carrierFreq.add(Integer.valueOf(carrierFreq4));
        carrierFreq.add(Integer.valueOf(carrierFreq5));
        carrierFreq.add(Integer.valueOf(carrierFreq6));
        mSetParams.put("CarrierFreqbins", carrierFreq);
    }

    /**
     * Sets the segment size.
     * @param size the segment size.
     * @see #startRecording()
     */
    public void setSegmentsize(int size) {
        mSetParams.put("Segmentsize", Integer.valueOf(size));
    }

    /**
     * Sets the signal frequency bins.
     * @param segment the segment number.
     * @param freq the signal frequency bins.
     * @param size The array size.
     * @see #startRecording()
     */
    public void setSignalFreqbins(int segment, int[] freq, int size) {
        // freq is kept by reference, so changes to the array before startRecording are what the
        // native side receives.
        HashMap<String, Object> sFreq = new HashMap<String, Object>();
        sFreq.put("segment", Integer.valueOf(segment));
        sFreq.put("freq", freq);
        sFreq.put("size", Integer.valueOf(size));

        HashMap<Integer, HashMap<String, Object>> signalFreqbins;

        if(mSetParams.containsKey("SignalFreqbins")) {
            signalFreqbins = (HashMap<Integer, HashMap<String, Object>>)mSetParams.get("SignalFreqbins");
        } else {
            signalFreqbins = new HashMap<Integer, HashMap<String, Object>>();
        }
        // Replaces any earlier entry for this segment.
        signalFreqbins.put(segment, sFreq);
        mSetParams.put("SignalFreqbins", signalFreqbins);
    }

    /**
     * Sets the noise frequency bins.
     * @param segment the segment number.
     * @param freq the noise frequency bins.
     * @param size The array size.
     * @see #startRecording()
     */
    public void setNoiseFreqbins(int segment, int[] freq, int size) {
        HashMap<String, Object> nFreq = new HashMap<String, Object>();
        nFreq.put("segment", Integer.valueOf(segment));
        nFreq.put("freq", freq);
        nFreq.put("size", Integer.valueOf(size));

        HashMap<Integer, HashMap<String, Object>> noiseFreqbins;

        if(mSetParams.containsKey("NoiseFreqbins")) {
            noiseFreqbins = (HashMap<Integer, HashMap<String, Object>>)mSetParams.get("NoiseFreqbins");
        } else {
            noiseFreqbins = new HashMap<Integer, HashMap<String, Object>>();
        }
        // Replaces any earlier entry for this segment.
        noiseFreqbins.put(segment, nFreq);
        mSetParams.put("NoiseFreqbins", noiseFreqbins);
    }

    /**
     * Sets the signal track range.
     * @param segment the segment number.
     * @param min the min of range.
     * @param max the max of range.
     * @see #startRecording()
     */
    public void setSignalTrackRange(int segment, int min, int max) {
        HashMap<String, Object> trackRange = new HashMap<String, Object>();
        trackRange.put("segment", Integer.valueOf(segment));
        trackRange.put("min", Integer.valueOf(min));
        trackRange.put("max", Integer.valueOf(max));

        HashMap<Integer, HashMap<String, Object>> signalTrackRange;

        if(mSetParams.containsKey("TrackRange")) {
            signalTrackRange = (HashMap<Integer, HashMap<String, Object>>)mSetParams.get("TrackRange");
        } else {
            signalTrackRange = new HashMap<Integer, HashMap<String, Object>>();
        }
        // Replaces any earlier entry for this segment.
        signalTrackRange.put(segment, trackRange);
        mSetParams.put("TrackRange", signalTrackRange);
    }

    /**
     * Enables or disables signal level measurement.
     */
    public void useSignalLevel(boolean isUse) {
        // Sent to the native side at once, unlike the pending parameter setters.
        native_use_signal_level(isUse);
    }

    /**
     * Enables or disables the 2nd microphone.
     */
    public void use2ndMic(boolean isUse) {
        // Held until the next startRecording, like the other pending parameters.
        mSetParams.put("use2ndMic", Boolean.valueOf(isUse));
    }

    /**
     * Stops recording in the decoder and the native library.
     */
    public void stopRecording() {
        // If stop() throws because the decoder is uninitialized, native_stop_recording is skipped
        // as well.
        if(mIsRecording || (mState == STATE_INITIALIZED && native_is_recording())) {
            try {
                stop();
                native_stop_recording();
                mCheckRecordingHandler.removeCallbacksAndMessages(null);
            } catch(IllegalStateException ex) {
                //do nothing
            }
        }
    }
    /* Native method : NDK access start */

    /*
     * Communications with decode library
     */
    private int native_setup(int sample_rate) { return OOKDecoderNative.setup(this, sample_rate); }

    private void native_set_fftsize(int fftsize) { OOKDecoderNative.set_fftsize(this, fftsize); }

    private void native_set_carrier_freqbins(int freq1, int freq2, int freq3, int freq4, int freq5, int freq6) { OOKDecoderNative.set_carrier_freqbins(this, freq1, freq2, freq3, freq4, freq5, freq6); }

    private void native_set_segmentsize(int segsize) { OOKDecoderNative.set_segmentsize(this, segsize); }

    private void native_set_signal_freqbins(int segment, int[] freq, int size) { OOKDecoderNative.set_signal_freqbins(this, segment, freq, size); }

    private void native_set_noise_freqbins(int segment, int[] freq, int size) { OOKDecoderNative.set_noise_freqbins(this, segment, freq, size); }

    private void native_set_signal_trackrange(int segment, int min, int max) { OOKDecoderNative.set_signal_trackrange(this, segment, min, max); }

    private void native_use_signal_level(boolean isUse) { OOKDecoderNative.use_signal_level(this, isUse); }

    private void native_use_2nd_mic(boolean isUse) { OOKDecoderNative.use_2nd_mic(this, isUse); }

    private float native_get_signal_level() { return OOKDecoderNative.get_signal_level(this); }

    private boolean native_start_recording() { return OOKDecoderNative.start_recording(this); }

    private void native_stop_recording() { OOKDecoderNative.stop_recording(this); }

    private boolean native_is_recording() { return OOKDecoderNative.is_recording(this); }

    private void native_release() { OOKDecoderNative.release(this); }
    /* Native method : NDK access end */
}
