// Stand-in for the vendor's native apm library (echo cancellation + iLBC, 8 kHz mono PCM16 LE):
// iLBC from libjitsi through IlbcCoder, echo cancellation from webrtc-java's AudioProcessing.
package com.branodex;

import dev.onvoid.webrtc.media.audio.AudioProcessing;
import dev.onvoid.webrtc.media.audio.AudioProcessingConfig;
import dev.onvoid.webrtc.media.audio.AudioProcessingStreamConfig;

import org.jitsi.impl.neomedia.codec.audio.ilbc.IlbcCoder;

public class apm {

	private static final apm INSTANCE = new apm();

	public static apm getInstance() {
		return INSTANCE;
	}

	// 80 samples (10 ms at 8000 Hz), the chunk AudioProcessing works on.
	private static final int CHUNK = 160;

	private final AudioProcessing processing = new AudioProcessing();
	private final AudioProcessingStreamConfig streamConfig = new AudioProcessingStreamConfig(8000, 1);
	private final IlbcCoder encoder = new IlbcCoder();
	private final IlbcCoder decoder = new IlbcCoder();
	private final byte[] nearIn = new byte[CHUNK];
	private final byte[] nearOut = new byte[CHUNK];
	private final byte[] farIn = new byte[CHUNK];
	private final byte[] farOut = new byte[CHUNK];
	private final byte[] cleaned = new byte[320];

	private apm() {
		AudioProcessingConfig config = new AudioProcessingConfig();
		config.echoCanceller.enabled = true;
		processing.applyConfig(config);
	}

	/**
	 * Cancels echo on the 160 samples at pcm[off] (delayMs: sound card delay) and encodes them
	 * into one 38-byte iLBC frame at out[outOff]; returns 38.
	 */
	public int ProcessApmEncode(byte[] pcm, int off, int len, byte[] out, int outOff, int delayMs) {
		for (int i = 0; i < len; i += CHUNK) {
			System.arraycopy(pcm, off + i, nearIn, 0, CHUNK);
			processing.setStreamDelayMs(delayMs);
			processing.processStream(nearIn, streamConfig, streamConfig, nearOut);
			System.arraycopy(nearOut, 0, cleaned, i, CHUNK);
		}
		return encoder.encode(cleaned, 0, out, outOff);
	}

	/**
	 * Decodes the 38-byte frame at in[off] into 320 bytes at out[outOff] and feeds them to the
	 * echo canceller as the far end; returns 320.
	 */
	public int AnalyzeReverseApmDecode(byte[] in, int off, int len, byte[] out, int outOff) {
		int size = decoder.decode(in, off, out, outOff);
		for (int i = 0; i < size; i += CHUNK) {
			System.arraycopy(out, outOff + i, farIn, 0, CHUNK);
			processing.processReverseStream(farIn, streamConfig, streamConfig, farOut);
		}
		return size;
	}
}
