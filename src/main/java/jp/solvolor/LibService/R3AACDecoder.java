package jp.solvolor.LibService;

import net.sourceforge.jaad.aac.AACException;
import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;

import jp.solvolor.LibUtil.CancelChecker;

/**
 * The decoder that AACDecoder's native methods call: the native library R3AACDecoder is absent,
 * so the ADTS AAC frames of a block are decoded with JAAD (served in org.jcodec:jcodec) into
 * 16-bit stereo PCM, SBR (AAC+) on or off as asked.
 */
class R3AACDecoder {
	private Decoder decoder;
	private boolean enableAacPlus;
	private final SampleBuffer buffer = new SampleBuffer();

	void start(boolean enableAacPlus) {
		this.enableAacPlus = enableAacPlus;
		decoder = null;
		buffer.setBigEndian(false);
	}

	void end() {
		decoder = null;
	}

	/** Decodes the ADTS frames of in[0..src_size) into out; the shorts written, -1 on an error. */
	int step(CancelChecker canceller, byte[] in, int src_size, short[] out) {
		int pos = 0, used = 0;
		try {
			while (pos + 7 <= src_size && !canceller.isCancelled()) {
				if ((in[pos] & 0xFF) != 0xFF || (in[pos + 1] & 0xF6) != 0xF0) return -1;
				int length = ((in[pos + 3] & 3) << 11) | ((in[pos + 4] & 0xFF) << 3) | ((in[pos + 5] & 0xE0) >> 5);
				int header = (in[pos + 1] & 1) != 0 ? 7 : 9;
				if (length <= header || pos + length > src_size) return -1;
				if (decoder == null) {
					int profile = ((in[pos + 2] >> 6) & 3) + 1, rate = (in[pos + 2] >> 2) & 0xF;
					int channels = ((in[pos + 2] & 1) << 2) | ((in[pos + 3] >> 6) & 3);
					decoder = new Decoder(new byte[]{(byte) ((profile << 3) | (rate >> 1)), (byte) (((rate & 1) << 7) | (channels << 3))});
					decoder.getConfig().setSBREnabled(enableAacPlus);
				}
				byte[] frame = new byte[length - header];
				System.arraycopy(in, pos + header, frame, 0, frame.length);
				decoder.decodeFrame(frame, buffer);
				byte[] pcm = buffer.getData();
				int stereo = buffer.getChannels() == 1 ? 2 : 1;
				for (int i = 0; i + 1 < pcm.length && used + stereo <= out.length; i += 2) {
					short s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
					for (int c = 0; c < stereo; c++) out[used++] = s;
				}
				pos += length;
			}
		} catch (AACException e) {
			return -1;
		}
		return used;
	}
}
