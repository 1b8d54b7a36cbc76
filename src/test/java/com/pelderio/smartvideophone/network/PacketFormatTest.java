/*
 * Checks byte for byte the frames the client builds and the headers it parses, and compares the
 * AppUtils and mSingleApp helpers with the MessagePacker and DeviceMessage builders so both give
 * identical bytes. One frame family starts with '@' and a four-digit decimal length, then a type
 * byte, a priority byte and 1, then a GB2312 body, sent either raw or Base64 encoded. The other
 * family starts with '@' and the type and carries a little-endian two-byte body length.
 */
package com.pelderio.smartvideophone.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.pelderio.smartvideophone.AppUtils;
import com.pelderio.smartvideophone.mSingleApp;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frames the client sends to the dispatch, message and media servers, and its header parsers. */
@RunWith(RobolectricTestRunner.class)
public class PacketFormatTest {
	/**
	 * Bodies are encoded in GB2312, where each Chinese character takes two bytes.
	 */
	private static final Charset GB = Charset.forName("GB2312");

	@Test
	public void base64PacketCarriesTypeAndGb2312BodyBehindItsLength() {
		String body = "dev#13800000000#1234#";
		byte[] p = AppUtils.encodeBase64Packet(body);
		assertEquals('@', p[0]);
		// The length counts the bytes after the five-byte header, which here is the Base64 text.
		int len = Integer.parseInt(new String(p, 1, 4));
		assertEquals(p.length - 5, len);
		byte[] raw = Base64.decode(Arrays.copyOfRange(p, 5, p.length), Base64.DEFAULT);
		// The decoded bytes are type 'q', priority 3, then 1, then the body.
		assertEquals('q', raw[0]);
		assertEquals(3, raw[1]);
		assertEquals(1, raw[2]);
		assertEquals(body, new String(raw, 3, raw.length - 3, GB));
		// The same frame as the generic builder gives for type 'q', priority 3
		assertArrayEquals(MessagePacker.buildEncodedPacket((byte) 'q', (byte) 3, body), p);
	}

	@Test
	public void rawPacketsPadTheLengthAndCountGb2312Bytes() {
		byte[] photo = AppUtils.encodeMessage("报案#1#");
		// 3 header bytes + 4 GB2312 bytes for two characters + 3 ASCII
		assertEquals("@0010", new String(photo, 0, 5));
		assertArrayEquals(new byte[] { 'q', 8, 1 }, Arrays.copyOfRange(photo, 5, 8));
		assertEquals("报案#1#", new String(photo, 8, photo.length - 8, GB));
		assertArrayEquals(MessagePacker.buildRawPacket((byte) 'q', (byte) 8, "报案#1#"), photo);
		// An empty body still has the three header bytes, so the length reads 0003.
		assertArrayEquals(new byte[] { '@', '0', '0', '0', '3', 'q', 7, 1 },
				MessagePacker.buildRawPacket((byte) 'q', (byte) 7, ""));
	}

	@Test
	public void replyHeadersAreParsedOrRefused() {
		assertEquals(42, AppUtils.parseHeaderLength(new byte[] { '@', '0', '0', '4', '2', 0, 0, 2 }));
		// A header that does not start with '@', or is shorter than eight bytes, gives -1.
		assertEquals(-1, AppUtils.parseHeaderLength(new byte[] { '#', '0', '0', '4', '2', 0, 0, 2 }));
		assertEquals(-1, AppUtils.parseHeaderLength(new byte[] { '@', '0', '0', '4', '2', 0, 0 }));
		assertEquals(17, MessagePacker.parseLength("@0017".getBytes()));
		// A non-digit in the length field gives -1.
		assertEquals(-1, MessagePacker.parseLength("@00x7".getBytes()));
		assertEquals(2, MessagePacker.getStatusByte(new byte[] { '@', '0', '0', '0', '3', 'q', 3, 2 }));
		// getStatusByte returns byte 7 of the frame (2 above) and returns 0 when the frame is too
		// short to hold it.
		assertEquals(0, MessagePacker.getStatusByte(new byte[] { '@', 2 }));
	}

	@Test
	public void messageChannelFramesHaveALittleEndianByteLength() {
		String body = "dev#phoneonline#13800000000#信号";
		byte[] f = mSingleApp.buildPacket((byte) 26, body);
		int n = body.getBytes(GB).length;
		assertEquals('@', f[0]);
		assertEquals(26, f[1]);
		// The body length sits in bytes 4 and 5, low byte first; byte 2 holds 1, as the empty
		// frames below show.
		assertEquals(n, (f[4] & 0xff) | (f[5] & 0xff) << 8);
		assertEquals(body, new String(f, 6, f.length - 6, GB));
		assertArrayEquals(DeviceMessage.buildFrame((byte) 26, body), f);
		// A null or empty body gives a six-byte frame with a zero length.
		assertArrayEquals(new byte[] { '@', 9, 1, 0, 0, 0 }, mSingleApp.buildPacket((byte) 9, null));
		assertArrayEquals(new byte[] { '@', 9, 1, 0, 0, 0 }, DeviceMessage.buildFrame((byte) 9, ""));
	}

	@Test
	public void serverFramesGiveTypeParamAndLength() {
		// type 24, param 1, length 300, as the message server sends them
		byte[] h = { 24, 1, 0, 0, 0, 0x2C, 0x01 };
		assertEquals(24, DeviceMessage.getType(h));
		assertEquals(24, mSingleApp.unsignedFirstByte(h));
		// Bytes 1 to 4 read little-endian give 1; bytes 5 and 6 give 0x012C, which is 300.
		assertEquals(1, DeviceMessage.getLength(h));
		assertEquals(1, mSingleApp.bytesToInt(h));
		assertEquals(300, DeviceMessage.parseShort(h));
		assertEquals(300, mSingleApp.bytesToShort(h));
		assertEquals(0x01020304, AppUtils.bytesToInt(AppUtils.intToBytes(0x01020304)));
		// intToBytes is little-endian: 0x01020304 becomes 4, 3, 2, 1.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, AppUtils.intToBytes(0x01020304));
	}

	@Test
	public void statusQueryIsAnXmlFrameOfType0x29() {
		byte[] f = DeviceMessage.buildXmlMessage("860000000000001");
		// The type is at byte 1 and the XML body starts at byte 6, as in the other message frames.
		assertEquals(0x29, f[1]);
		String xml = new String(f, 6, f.length - 6, GB);
		assertEquals(true, xml.contains("<Message><DevHard>860000000000001</DevHard></Message>"));
	}
}
