package com.pelderio.smartvideophone.tianan;

import org.jitsi.impl.neomedia.codec.audio.ilbc.IlbcCoder;

/**
 * iLBC decoder for played-back recordings (20 ms frames, 8 kHz mono PCM16 little-endian), with
 * no echo cancellation.
 */
public class Codec {

	/**
	 * Every caller shares this one coder instance.
	 */
	private static final Codec INSTANCE = new Codec();

	public static Codec getInstance() {
		return INSTANCE;
	}

	private final IlbcCoder coder = new IlbcCoder();

	/**
	 * Decodes the 38-byte frame at in[off] into out[outOff]; returns the number of PCM bytes
	 * written (320).
	 */
	public int decode(byte[] in, int off, int len, byte[] out, int outOff) {
		// 20 ms at 8 kHz is 160 samples, 320 bytes of PCM16.
		return coder.decode(in, off, out, outOff);
	}
}
