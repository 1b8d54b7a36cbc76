// Adapter (not a stand-in for vendor code): makes libjitsi's package-private iLBC coder
// usable from the stand-ins for com.branodex.apm and tianan.Codec. 20 ms mode, 8 kHz mono,
// PCM16 little-endian: 320 PCM bytes <-> one 38-byte frame. Each instance keeps its own state.
package org.jitsi.impl.neomedia.codec.audio.ilbc;

public class IlbcCoder {
	private final ilbc_encoder encoder = new ilbc_encoder(20);
	private final ilbc_decoder decoder = new ilbc_decoder(20, 1);

	/** Encodes 320 bytes of PCM at pcm[off] into out[outOff]; returns 38. */
	public int encode(byte[] pcm, int off, byte[] out, int outOff) {
		return encoder.encode(out, outOff, pcm, off);
	}

	/** Decodes the 38-byte frame at in[off] into out[outOff]; returns 320 (bytes of PCM). */
	public int decode(byte[] in, int off, byte[] out, int outOff) {
		return decoder.decode(out, outOff, in, off, (short) 1) * 2;
	}
}
