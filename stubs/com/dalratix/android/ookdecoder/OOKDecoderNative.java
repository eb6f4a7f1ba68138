// Stand-in for libnative_ookdecoder (absent here): the microphone and the native
// OOK decoder are a device. It keeps each decoder's parameters and recording state, and feed() makes
// the same upcall the native library makes (OOKDecoder.receiveDecodeData) on every decoder that is
// recording, with what a test or run feeds it. It decodes no audio.
package com.dalratix.android.ookdecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class OOKDecoderNative {
    private OOKDecoderNative() {
    }

    /** What the native side holds for one decoder. */
    public static final class State {
        public final Map<String, Object> params = new HashMap<>();
        public boolean recording;
        public boolean useSignalLevel;
        public boolean use2ndMic;
    }

    private static final Map<OOKDecoder, State> states = new WeakHashMap<>();
    private static float signalLevel;
    private static boolean microphoneAvailable = true;

    static void load() {
    }

    /** Feeds one decoded frame (null payload: a failed decode) to every recording decoder. */
    public static void feed(int speakerId, int categoryId, int segment, byte[] payload) {
        List<OOKDecoder> recording = new ArrayList<>();
        synchronized (states) {
            for (Map.Entry<OOKDecoder, State> e : states.entrySet()) {
                if (e.getValue().recording) recording.add(e.getKey());
            }
        }
        for (OOKDecoder decoder : recording) {
            try {
                Method upcall = OOKDecoder.class.getDeclaredMethod("receiveDecodeData", int.class, int.class, int.class, byte[].class);
                upcall.setAccessible(true);
                upcall.invoke(decoder, speakerId, categoryId, segment, payload);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The level the microphone reports (read while a decoder uses the signal level). */
    public static void setSignalLevel(float level) {
        signalLevel = level;
    }

    /** Whether the microphone can record (false: start_recording fails). */
    public static void setMicrophoneAvailable(boolean available) {
        microphoneAvailable = available;
    }

    private static State state(OOKDecoder decoder) {
        synchronized (states) {
            State state = states.get(decoder);
            if (state == null) {
                state = new State();
                states.put(decoder, state);
            }
            return state;
        }
    }

    static int setup(OOKDecoder decoder, int sampleRate) {
        state(decoder);
        return OOKDecoder.SUCCESS;
    }

    static void set_fftsize(OOKDecoder decoder, int fftsize) {
        state(decoder).params.put("fftsize", fftsize);
    }

    static void set_carrier_freqbins(OOKDecoder decoder, int f1, int f2, int f3, int f4, int f5, int f6) {
        state(decoder).params.put("carrier_freqbins", new int[]{f1, f2, f3, f4, f5, f6});
    }

    static void set_segmentsize(OOKDecoder decoder, int segsize) {
        state(decoder).params.put("segmentsize", segsize);
    }

    static void set_signal_freqbins(OOKDecoder decoder, int segment, int[] freq, int size) {
        state(decoder).params.put("signal_freqbins." + segment, freq.clone());
    }

    static void set_noise_freqbins(OOKDecoder decoder, int segment, int[] freq, int size) {
        state(decoder).params.put("noise_freqbins." + segment, freq.clone());
    }

    static void set_signal_trackrange(OOKDecoder decoder, int segment, int min, int max) {
        state(decoder).params.put("signal_trackrange." + segment, new int[]{min, max});
    }

    static void use_signal_level(OOKDecoder decoder, boolean isUse) {
        state(decoder).useSignalLevel = isUse;
    }

    static void use_2nd_mic(OOKDecoder decoder, boolean isUse) {
        state(decoder).use2ndMic = isUse;
    }

    static float get_signal_level(OOKDecoder decoder) {
        State state = state(decoder);
        return state.recording && state.useSignalLevel ? signalLevel : 0f;
    }

    static boolean start_recording(OOKDecoder decoder) {
        State state = state(decoder);
        state.recording = microphoneAvailable;
        return state.recording;
    }

    static void stop_recording(OOKDecoder decoder) {
        state(decoder).recording = false;
    }

    static boolean is_recording(OOKDecoder decoder) {
        return state(decoder).recording && microphoneAvailable;
    }

    static void release(OOKDecoder decoder) {
        synchronized (states) {
            states.remove(decoder);
        }
    }
}
