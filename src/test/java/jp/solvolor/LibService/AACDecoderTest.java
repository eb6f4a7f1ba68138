/*
 * Fetches one AAC segment from a test server, stopping the server as soon as the bytes are in. It
 * then runs the segment through AACDecoder's start, step, reset and end sequence. The expected
 * step count is the number of frames times 1024 samples times 2 channels. After reset, a 64-byte
 * block of zeros must give a count of zero or below.
 */
package jp.solvolor.LibService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;

import server.StandInServer;

/** The decoding step: a loaded chunk of ADTS AAC becomes the stereo PCM the audio thread plays. */
public class AACDecoderTest {
	@Test
	public void aChunkDecodesToStereoPcmAndABadBlockFails() throws Exception {
		StandInServer server = StandInServer.start();
		byte[] chunk;
		try {
			chunk = new URL(server.baseUrl() + "/hls/TBS/seg1.aac").openStream().readAllBytes();
		} finally {
			server.stop();
		}
		int frames = chunk.length / 13;
		AACDecoder decoder = new AACDecoder(false);
		decoder.start();
		short[] pcm = new short[1152000];
		// The count is in shorts of interleaved stereo; for example, 10 frames give 10 * 1024 * 2
		// = 20480.
		assertEquals(frames * 1024 * 2, decoder.step(() -> false, chunk, chunk.length, pcm));
		assertEquals(0, pcm[0]);

		decoder.reset();
		byte[] bad = new byte[64];
		assertTrue(decoder.step(() -> false, bad, bad.length, pcm) <= 0);
		decoder.end();
	}
}
